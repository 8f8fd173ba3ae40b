/*
 * Shows one page of product reviews filtered by rating (good, middle or bad), chosen by the
 * position it is created with. Review pages are fetched from the product API in offset/limit form
 * and written into the content provider. A cursor loader on the same product-and-rating URI then
 * feeds the list adapter, so the screen redraws from the database, not from the network reply.
 * Each reply also carries the per-rating totals, which are capped at "99+" and pushed to the
 * parent pager fragment as tab titles.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductEvaluate;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.widget.roundimageview.RoundedTransformationBuilder;
import com.squareup.phrase.Phrase;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.client.Response;

public class ProductEvaluateFragment extends
    BaseListFragment<CoralProductEvaluate> {
  private static final String TAG = ProductEvaluateFragment.class
      .getSimpleName();
  /**
   * Shown in place of any rating total of 99 or more, so tab titles stay short.
   */
  private static final String COUNT_MORE_THAN_LIMIT = "99+";
  /**
   * Pager positions 0–2; they must match the page order used by the parent pager, because the
   * position alone picks the rating filter.
   */
  private static final int KEY_EVALUATE_GOOD = 0;
  private static final int KEY_EVALUATE_MIDDLE = 1;
  private static final int KEY_EVALUATE_BAD = 2;
  /**
   * Passed to showDate to choose relative wording (today, yesterday) for review times rather than
   * a full stamp for order times.
   */
  private static final boolean MARK_IS_EVALUATE_TIME = true;
  private static final boolean MARK_IS_ORDER_TIME = false;
  private static final String KEY_EVALUATE_TYPE_GOOD = "GOOD";
  private static final String KEY_EVALUATE_TYPE_MIDDLE = "MIDDLE";
  private static final String KEY_EVALUATE_TYPE_BAD = "BAD";
  private static final String KEY_PRODUCT_ID = "productId";
  private static final String KEY_POSITION = "position";
  private static final String KEY_TIME = "time";
  private String mProductId;
  private String mAppraisalStatus;
  private int mPosition;

  /**
   * Factory used by the pager adapter; the product id and position travel in the arguments bundle
   * so they are restored if the system recreates the fragment.
   */
  public static ProductEvaluateFragment get(String productId, int position) {
    ProductEvaluateFragment fragment = new ProductEvaluateFragment();
    Bundle args = new Bundle();
    args.putString(KEY_PRODUCT_ID, productId);
    args.putInt(KEY_POSITION, position);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mProductId = getArguments().getString(KEY_PRODUCT_ID);
    mPosition = getArguments().getInt(KEY_POSITION);
    // Must run after mPosition is read, since the rating filter string is derived from it and is
    // needed by both the loader URI and the API call.
    setCategoryParam();
  }

  /**
   * Maps the page position to the rating string sent to the server and used in the provider URI,
   * e.g. position 1 gives "MIDDLE"; any position outside 0–2 falls back to "GOOD".
   */
  private void setCategoryParam() {
    switch (mPosition) {
      case KEY_EVALUATE_GOOD:
        mAppraisalStatus = KEY_EVALUATE_TYPE_GOOD;
        break;
      case KEY_EVALUATE_MIDDLE:
        mAppraisalStatus = KEY_EVALUATE_TYPE_MIDDLE;
        break;
      case KEY_EVALUATE_BAD:
        mAppraisalStatus = KEY_EVALUATE_TYPE_BAD;
        break;
      default:
        mAppraisalStatus = KEY_EVALUATE_TYPE_GOOD;
        break;
    }
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The adapter starts with no cursor; the loader started next supplies rows for this product
    // and rating.
    setCursorAdapter(new ListAdapter(getActivity()));
    initLoader();
  }

  @Override public void onResume() {
    super.onResume();
    // Re-fetches on every resume so counts and reviews are current after returning to the screen.
    refresh();
    setEmptyMessage(getResources().getString(R.string.no_evaluation));
  }

  /**
   * Returns null while detached from an activity, so no loader is built without a context.
   */
  @Override public Loader<Cursor> createLoader(int id, Bundle args) {
    Activity activity = getActivity();
    return activity != null ? new CursorLoader(getActivity(),
        CoralContract.Evaluate.buildByProductIdAndAppraisalStatus(mProductId,
            mAppraisalStatus), CoralDatabaseQuery.EvaluateQuery.PROJECTION,
        null, null, null) : null;
  }

  /**
   * Converts a page index into an offset: with loadingItem 2 and pagedCount 10 the server is asked
   * for 10 items starting at offset "20".
   */
  @Override public void loadInBackground(int loadingItem, int pagedCount,
      Callback<CoralProductEvaluate> callback) {
    mCoralApiFactory.getProductApi()
        .getCommentList(mProductId, mAppraisalStatus,
            String.valueOf(loadingItem * pagedCount),
            String.valueOf(pagedCount), callback);
  }

  /**
   * Writes the network reply into the provider as one batch; the cursor loader, not this method,
   * updates the list.
   */
  @Override public void deliverResult(boolean fromRefresh,
      CoralProductEvaluate result, Response response) {
    Activity activity = getActivity();
    if (activity != null) {
      ArrayList<ContentProviderOperation> batch =
          new ArrayList<ContentProviderOperation>();
      // On a refresh, the delete for this product and rating is queued first, so old rows are
      // cleared before the new page is inserted in the same batch.
      if (fromRefresh) {
        ContentProviderOperation.Builder refresh =
            ContentProviderOperation.newDelete(
                CoralContract.Evaluate.buildByProductIdAndAppraisalStatus(
                    mProductId, mAppraisalStatus));
        batch.add(refresh.build());
      }
      int goodNumInt = result.data.goodNum;
      int middleNumInt = result.data.middleNum;
      int badNumInt = result.data.badNum;
      String[] tabTitle = new String[3];
      // Counts below 99 show as digits; 99 itself and anything larger show as "99+", e.g. 98 →
      // "98", 120 → "99+".
      tabTitle[0] = goodNumInt < 99 ? "" + goodNumInt : COUNT_MORE_THAN_LIMIT;
      tabTitle[1] =
          middleNumInt < 99 ? "" + middleNumInt : COUNT_MORE_THAN_LIMIT;
      tabTitle[2] = badNumInt < 99 ? "" + badNumInt : COUNT_MORE_THAN_LIMIT;
      // The parent is the pager only when this page was created by its child fragment manager;
      // otherwise the titles are skipped.
      Fragment fragment = getParentFragment();
      if (fragment instanceof ProductEvaluatePagerFragment) {
        ProductEvaluatePagerFragment pagerFragment =
            ((ProductEvaluatePagerFragment) fragment);
        pagerFragment.setTabTitles(tabTitle);
      }
      // Each review becomes one insert with column names as literal strings; they must match the
      // provider's table columns.
      for (CoralProductEvaluate.ProductCommentItems item : result.data.appraisalList) {
        ContentProviderOperation.Builder providerOperation =
            ContentProviderOperation.newInsert(
                CoralContract.Evaluate.CONTENT_URI);
        providerOperation.withValue("evaluate_id",
            item.orderAppraisalId);
        providerOperation.withValue("order_id",
            item.orderId);
        providerOperation.withValue("product_id",
            item.productId);
        providerOperation.withValue("user_name",
            item.userName);
        providerOperation.withValue("row_add_time",
            item.rowAddTime);
        providerOperation.withValue("appraisal_time",
            item.appraisalTime);
        providerOperation.withValue("reply_user_name",
            item.replyUserName);
        providerOperation.withValue("comment",
            item.comment);
        providerOperation.withValue("appraisal_status",
            item.appraisalStatus);
        providerOperation.withValue("good_number",
            item.goodNum);
        providerOperation.withValue("middle_number",
            item.middleNum);
        providerOperation.withValue("bad_number",
            item.badNum);
        providerOperation.withValue("description",
            item.description);
        providerOperation.withValue("user_head_img",
            item.headImg);
        providerOperation.withValue("sku_name",
            item.skuName);
        batch.add(providerOperation.build());
      }
      // Failures are only printed, so a failed batch leaves the list showing whatever rows were
      // there before.
      try {
        activity.getContentResolver().applyBatch("com.bellelin.coral",
            batch);
      } catch (RemoteException | OperationApplicationException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Expects "date time" separated by one space, with a seconds part to drop: time "14:30:15"
   * becomes "14:30". Review times matching today, yesterday or the day before get relative
   * wording; older ones show just the date. Order times always show date, tab and time. Empty
   * input returns null.
   */
  private String showDate(String evaluateDateStr, boolean isEvaluateTime) {
    String s = null;
    if (!TextUtils.isEmpty(evaluateDateStr)) {
      String[] evaluateDateSplit = evaluateDateStr.split(" ");
      String timeSplitStr = evaluateDateSplit[1];
      String timeSubStr =
          timeSplitStr.substring(0, evaluateDateSplit[1].length() - 3);
      //获取当前日期
      String currentDateStr = getDesignationDate(0);
      //获取昨天日期
      String yesterdayStr = getDesignationDate(1);
      //获取前天日期
      String beforeYesterdayStr = getDesignationDate(2);
      if (isEvaluateTime == MARK_IS_EVALUATE_TIME) {
        if (currentDateStr.equals(evaluateDateSplit[0])) {
          s = formatString(R.string.today, "time", timeSubStr);
        } else if (yesterdayStr.equals(evaluateDateSplit[0])) {
          s = formatString(R.string.yesterday, "time", timeSubStr);
        } else if (beforeYesterdayStr.equals(evaluateDateSplit[0])) {
          s = formatString(R.string.beforeYesterday, "time", timeSubStr);
        } else {
          s = evaluateDateSplit[0];
        }
      } else {
        s = formatString(R.string.product_order_time,
            "time", evaluateDateSplit[0] + "\t" + timeSubStr);
      }
    }
    return s;
  }

  /**
   * Returns the date N days before now in yyyy-MM-dd form, so matching in showDate works only if
   * the server's date part uses the same format.
   */
  private String getDesignationDate(int beforeToday) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DATE, -beforeToday);
    Date date = calendar.getTime();
    return sdf.format(date);
  }

  /**
   * Fills the named placeholder of a string resource through Phrase, e.g. key "time" with "14:30".
   */
  private String formatString(int resId, String key, CharSequence value) {
    return Phrase.from(getActivity(), resId)
        .put(key, value).format().toString();
  }

  /**
   * Converts through the decimal string so 12.67 becomes 12.67f; TextView.setTextSize(float) reads
   * it as sp.
   */
  private float formatSize(double sp) {
    return Float.valueOf(String.valueOf(sp));
  }

  /**
   * Binds provider rows to list items; columns are read by index, so every index must stay in step
   * with the order of EvaluateQuery.PROJECTION.
   */
  private class ListAdapter extends CursorAdapter {

    /**
     * One circular transform with a white 2dp border, shared by every avatar this adapter loads.
     */
    Transformation transformation = new RoundedTransformationBuilder()
        .borderColor(Color.WHITE)
        .borderWidthDp(2)
        .cornerRadiusDp(30)
        .oval(true)
        .build();

    public ListAdapter(Context context) {
      super(context, null);
    }

    @Override public View newView(Context context, Cursor cursor,
        ViewGroup parent) {
      return LayoutInflater.from(context).inflate(
          R.layout.fragment_product_evaluate_item_list, null);
    }

    /**
     * Builds a holder when the view has no tag; each text section is hidden when its column is
     * empty so no blank rows take space.
     */
    @Override public void bindView(View view, Context context, Cursor cursor) {
      ViewHolder vh = (ViewHolder) view.getTag();
      if (vh == null) {
        vh = new ViewHolder(view);
      }
      vh.userNameView.setText(cursor.getString(14));
      vh.userEvaluateTimeView.setText(showDate(cursor
              .getString(38),
          MARK_IS_EVALUATE_TIME));
      vh.orderTimeView.setText(showDate(cursor
              .getString(7),
          MARK_IS_ORDER_TIME));
      String evaluateDescription =
          cursor.getString(2);
      vh.userEvaluateDescriptionView
          .setVisibility(TextUtils.isEmpty(evaluateDescription) ? View.GONE
                  : View.VISIBLE);
      vh.userEvaluateDescriptionView.setText(
                  TextUtils.isEmpty(evaluateDescription) ? "": evaluateDescription);
      String comment = cursor.getString(32);
      vh.customerServiceDescriptionView
          .setVisibility(TextUtils.isEmpty(comment)? View.GONE: View.VISIBLE);
      vh.customerServiceDescriptionView
          .setText(TextUtils.isEmpty(comment) ? "" : comment);
      // The customer service label follows the reply text: it shows only when a reply comment
      // exists.
      vh.customerServiceNameView
              .setVisibility(TextUtils.isEmpty(comment)? View.GONE: View.VISIBLE);
      String productSize = cursor.getString(39);
      vh.productSizeView
              .setVisibility(TextUtils.isEmpty(productSize) ? View.GONE : View.VISIBLE);
      vh.productSizeView.setText(TextUtils.isEmpty(productSize) ? "" : productSize);
      String imgUrl = cursor.getString(16);
      // The cursor value is appended to a fixed host prefix; requests are tagged with the activity
      // so they can be grouped by that tag, and the default avatar covers both loading and
      // failure.
      mPicasso.load("http://image.example" + imgUrl)
          .transform(transformation).tag(getActivity())
          .resizeDimen(R.dimen.head_image_size, R.dimen.head_image_size)
          .centerCrop().placeholder(R.drawable.user_head_image).error(
          R.drawable.user_head_image).into(vh.headImgView);
    }

    /**
     * Looks up each item view and sets its text size in sp in one pass, replacing sizes from the
     * layout.
     */
    class ViewHolder {
      TextView userNameView;
      TextView userEvaluateTimeView;
      TextView userEvaluateDescriptionView;
      ImageView headImgView;
      TextView customerServiceNameView;
      TextView customerServiceDescriptionView;
      TextView productSizeView;
      TextView orderTimeView;

      public ViewHolder(View view) {
        userNameView = (TextView) view.findViewById(R.id.product_evaluate_user_name);
        userNameView
                .setTextSize(formatSize(12.67));
        userEvaluateTimeView =
                (TextView) view.findViewById(R.id.product_evaluate_time_item);
        userEvaluateTimeView
                .setTextSize(formatSize(11.3));
        userEvaluateDescriptionView =
                (TextView) view.findViewById(R.id.product_description_item);
        userEvaluateDescriptionView
                .setTextSize(formatSize(12.67));
        headImgView =
            (ImageView) view.findViewById(R.id.product_evaluate_user_img);
        customerServiceNameView =
                (TextView) view.findViewById(R.id.product_evaluate_customer_service_name);
        customerServiceNameView
                .setTextSize(formatSize(12.67));
        customerServiceDescriptionView =
            (TextView) view.findViewById(R.id.product_evaluate_customer_service_description);
        customerServiceDescriptionView
                .setTextSize(formatSize(12.67));
        productSizeView =
                (TextView) view.findViewById(R.id.product_size);
        productSizeView
                .setTextSize(formatSize(11.3));
        orderTimeView =
            (TextView) view.findViewById(R.id.product_order_time);
        orderTimeView
                .setTextSize(formatSize(11.3));
      }
    }
  }
}
