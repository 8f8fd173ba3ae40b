/*
 * Shows a list of recommended products for the current city: it fetches them from the product API,
 * writes them into a content provider table, and binds the rows it reads back from that table
 * through a cursor loader. A refresh clears the table in the same batch that inserts the new rows,
 * so the list only shows the latest response. Each row card can open the product detail screen, or
 * open an add-to-basket dialog that plays a fly-to-cart animation. The isAdding flag blocks a
 * second dialog until the handler clears it.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductsRecommendation;
import com.bellelin.coral.model.CoralProductsRecommendationList;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.ProductDetailActivity;
import com.bellelin.coral.ui.RecommendProductsActivity;
import com.bellelin.coral.util.AddToBasketDialog;
import com.bellelin.coral.util.AddToBasketUtils;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.StringUtils;
import com.squareup.phrase.Phrase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;

/**
 * Combines the paged list base class, which calls createLoader, loadInBackground and
 * deliverResult, with a click listener for list items.
 */
public class RecommendProductsFragment extends BaseListFragment<CoralProductsRecommendationList>
        implements AdapterView.OnItemClickListener {

    /**
     * Passed as the first argument of the recommendation request.
     */
    private static final String CURRENT_PARAMS = "recommend";

    /**
     * Image size in pixels for each card, computed in onViewCreated and used both for the image
     * view's layout size and for the Picasso resize.
     */
    private int targetWidth;
    private int targetHeight;

    /**
     * True while an add-to-basket animation is running; set in the dialog's buy callback and
     * cleared by MyHandler on message 1.
     */
    public boolean isAdding;

    /**
     * Handed to the cart animation so a later message can clear isAdding.
     */
    private MyHandler myHandler = new MyHandler(this);
    private static final String PRODUCT_STATUS_UP = "up";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A page size of 10000 makes the whole list one page; loadInBackground ignores the paging
        // arguments anyway.
        setPagedCount(10000);

        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);

        final int padding = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);

        // The adapter is set before initLoader and refresh so the first cursor the loader delivers
        // has somewhere to go.
        setCursorAdapter(new RecommendProductsAdapter(getActivity()));

        initLoader();
        refresh();

        // 50 dp is used as the top and bottom list padding and as the progress bar offset, so
        // content clears the action bar.
        final int actionBarHeight = DensityUtils.dip2px(getActivity(), 50);

        final int widthPixels = getScreenWidth();
        // The card width leaves the horizontal margin on both sides, e.g. 1080 px screen and a 32
        // px margin give 1016 px.
        targetWidth = widthPixels - padding * 2;
        // The height is half the full screen width, e.g. 1080 px gives 1080 * 506 / 1012 = 540 px.
        targetHeight = widthPixels * 506 / 1012;

        int paddingDistance = DensityUtils.dip2px(getActivity(), 4);

        mListView.setDividerHeight(paddingDistance);
        mListView.setPadding(padding, actionBarHeight, padding, actionBarHeight);
        mListView.setBackgroundColor(getResources().getColor(R.color.r_c_products_item_bg));

        final BaseActivity activity = ((BaseActivity) getActivity());

        activity.setupSwipeRefresh(mSwipeRefreshLayout);
        activity.setProgressBarTopWhenActionBarShown(actionBarHeight);
        activity.enableActionBarAutoHide(this);
    }

    @Override
    public void onDestroyView() {
        // Drops pending handler messages so none arrive after the view is gone.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        Activity activity = getActivity();
        // Reads every row of the recommendation table with no selection or sort order, so rows
        // appear in the table's stored order.
        return activity != null
                ? new CursorLoader(activity, CoralContract.ProductsRecommendation.CONTENT_URI,
                CoralDatabaseQuery.ProductsRecommendationQuery.PROJECTION,
                null, null, null)
                : null;
    }

    @Override
    public void loadInBackground(int loadingItem, int pagedCount, Callback<CoralProductsRecommendationList> callback) {
        mCoralApiFactory.getProductApi().getRecommendationList(CURRENT_PARAMS, getCurrentCity(), null, callback);
    }

    @Override
    public void deliverResult(
            final boolean fromRefresh,
            final CoralProductsRecommendationList result,
            final Response response
    ) {
        // Results that arrive after the fragment is detached are dropped without touching the
        // table.
        final Activity activity = getActivity();
        if (activity != null) {
            final ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();
            // On refresh, a delete of all rows is put first in the batch, so old rows are removed
            // before the new ones are inserted.
            if (fromRefresh) {
                final ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newDelete(CoralContract.ProductsRecommendation.CONTENT_URI);
                batchOperation.add(builder.build());
            }

            // An empty response hides the list. After a refresh the table is also left empty,
            // because the delete still runs.
            mListView.setVisibility(result.getData().size() == 0 ? View.GONE : View.VISIBLE);

            // Each item becomes one insert whose column names are written out here. They must
            // match the table columns that the loader's projection reads by position in bindView.
            for (CoralProductsRecommendation item : result.getData()) {
                final ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(CoralContract.ProductsRecommendation.CONTENT_URI);

                builder.withValue("activitiesid", item.activitiesId);
                builder.withValue("activitiesprice", item.activitiesPrice);
                builder.withValue("activitiesproductname", item.activitiesProductName);
                builder.withValue("activitiestype", item.activitiesType);
                builder.withValue("cityid", item.cityId);
                builder.withValue("cityname", item.cityName);
                builder.withValue("keyword", item.keyword);
                builder.withValue("label", item.label);
                builder.withValue("limitclause", item.limitClause);
                builder.withValue("looknumber", item.lookNumber);
                builder.withValue("marketprice", item.marketPrice);
                builder.withValue("monthlysales", item.monthlySales);
                builder.withValue("orderbyclause", item.orderByClause);
                builder.withValue("productid", item.productId);
                builder.withValue("productname", item.productName);
                builder.withValue("productprice", item.productPrice);
                builder.withValue("productstatus", item.productStatus);
                builder.withValue("productsubtitle", item.productSubtitle);
                builder.withValue("producttypecode", item.productTypeCode);
                builder.withValue("producttypename", item.productTypeName);
                builder.withValue("recommendaccount", item.recommendAccount);
                builder.withValue("rowaddtime", item.rowAddTime);
                builder.withValue("rowupdatetime", item.rowUpdateTime);
                builder.withValue("tradeprice", item.tradePrice);
                builder.withValue("indextouchurl_tumb", item.indextouchUrl_tumb);
                builder.withValue("indexmobileurl_tumb", item.indexmobileUrl_tumb);
                builder.withValue("stock", item.stock);

                batchOperation.add(builder.build());
            }

            try {
                // Applies the deletes and inserts as one batch under the provider authority. A
                // failure is only logged, and the list keeps whatever the table already held.
                activity.getContentResolver().applyBatch("com.bellelin.coral", batchOperation);
            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Binds cursor rows from the recommendation table to card views. It is built with a null
     * cursor, and the loader supplies the cursor later.
     */
    private class RecommendProductsAdapter extends CursorAdapter {

        public RecommendProductsAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return LayoutInflater.from(context)
                    .inflate(R.layout.fragment_rcproducts_item, viewGroup, false);
        }

        @Override
        public void bindView(final View view, Context context, Cursor cursor) {
            // A holder is built once per inflated row and cached in its tag, so recycled rows skip
            // the findViewById calls.
            CardViewHolder holder = (CardViewHolder) view.getTag();
            if (holder == null) {
                holder = new CardViewHolder(view, targetWidth, targetHeight);
                view.setTag(holder);
            }

            if (getActivity() != null) {
                // Columns are read by fixed index, so these positions must follow the order of
                // ProductsRecommendationQuery.PROJECTION.
                final String productId = cursor.getString(14);
                final String productPrice = cursor.getString(16);
                final String activitiesId = cursor.getString(1);
                final String productStatus = cursor.getString(17);
                final String imageUrl = cursor.getString(26);
                // Any status other than "down", including null, counts as available.
                final boolean isUp = !"down".equals(productStatus);
                final String productName = cursor.getString(15);

                // The whole card opens the product detail screen with this row's product and
                // activity ids. onItemClick does nothing, so this listener handles the tap.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(getActivity(), ProductDetailActivity.class);

                        intent.putExtra("key_product_id", productId);
                        intent.putExtra("key_action_id", activitiesId);

                        startActivity(intent);
                    }
                });
                holder.downViewFlag.setVisibility("down".equals(productStatus) ? View.VISIBLE : View.GONE);
                // A product that is down shows the cart icon in its selected state, and the cart
                // click below does nothing for it.
                holder.mRCProductsProductCartView.setSelected(!isUp);

                final String replaceStr = "replace";

                // Phrase puts the formatted price into the {replace} key of the string resource.
                // The resource must contain that key.
                holder.mRCProductsProductPriceView.setText(Phrase
                                .from(getActivity(), R.string.price_flag_1)
                                .put(replaceStr, StringUtils.formatNumberStr(cursor.getString(16)))
                                .format()
                );
                holder.mRCProductsProductTitleView.setText(cursor.getString(15));

                // The market price is shown struck through as the old price.
                setDeleteLineText(holder.mRCProductsProductDeletePriceView,
                        Phrase
                                .from(getActivity(), R.string.reasonable_price_market_price)
                                .put(replaceStr, StringUtils.formatNumberStr(cursor.getString(11)))
                                .format()
                );

                holder.mRCProductsRecommendContentView.setText(cursor.getString(21));

                // The sold-out badge shows when column 27 parses to 0.
                holder.soldOutView.setVisibility(StringUtils.stringParseInt(cursor.getString(27)) == 0 ? View.VISIBLE : View.GONE);

                // The image URL column holds a path joined to a fixed host. Tagging the request
                // with the activity groups it under that activity in Picasso.
                mPicasso.load("http://image.shop.example" + imageUrl)
                        .resize(targetWidth, targetHeight)
                        .centerCrop()
                        .error(R.drawable.img_error)
                        .placeholder(R.drawable.img_place_holder)
                        .config(Config.PRODUCT_BITMAP_CONFIG)
                        .tag(getActivity())
                        .into(holder.mRCProductsProductImgView);

                // A final copy lets the anonymous listeners reach the holder's image view.
                final CardViewHolder finalHolder = holder;
                holder.mRCProductsProductCartView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog opens only when no add animation is running and the product
                        // is available.
                        if (!isAdding && isUp) {
                            new AddToBasketDialog.Builder()
                                    .setActivity((BaseActivity) getActivity())
                                    .setProductId(productId)
                                    .setImageMobileUrl(imageUrl)
                                    .setAdd2CartEvent(new AddToBasketDialog.OnClickBuy() {
                                                          @Override
                                                          public void onClick(AddToBasketDialog dialog, String count) {
                                                              // Set before the animation starts so further cart
                                                              // taps are ignored until the handler resets it.
                                                              isAdding = true;
                                                              int[] cartLocation = new int[2];
                                                              ((RecommendProductsActivity) getActivity()).getCartView().getLocationInWindow(cartLocation);
                                                              AddToBasketUtils.startJoinCartAnim(getActivity(), finalHolder.mRCProductsProductImgView,
                                                                      cartLocation, myHandler, count, 0.1f);
                                                          }
                                                      }
                                    )
                                    .setProductPrice(productPrice)
                                    .setProductName(productName)
                                    .setActivityId(activitiesId)
                                    .build();
                        }
                    }
                });
            }
        }
    }

    /**
     * Caches a row's child views. The constructor also fixes the image size, so it needs the
     * target size on creation.
     */
    static class CardViewHolder {

        ImageView mRCProductsProductImgView;
        ImageView mRCProductsProductCartView;
        TextView mRCProductsProductTitleView;
        TextView mRCProductsProductPriceView;
        TextView mRCProductsProductDeletePriceView;
        TextView mRCProductsRecommendContentView;
        ImageView soldOutView;
        View downViewFlag;

        public CardViewHolder(
                View convertView,
                int targetWidth,
                int targetHeight
        ) {
            mRCProductsProductImgView = (ImageView) convertView.findViewById(R.id.r_c_products_product_img);
            // FrameLayout params are used, so the image's parent in the row layout must be a
            // FrameLayout.
            mRCProductsProductImgView.setLayoutParams(
                    new FrameLayout.LayoutParams(targetWidth, targetHeight)
            );
            mRCProductsProductCartView = (ImageView) convertView.findViewById(R.id.rcproducts_product_cart);
            mRCProductsProductTitleView = (TextView) convertView.findViewById(R.id.r_c_products_product_title);
            mRCProductsProductPriceView = (TextView) convertView.findViewById(R.id.r_c_products_product_price);
            // Fake bold draws the price heavier without needing a bold font.
            mRCProductsProductPriceView.getPaint().setFakeBoldText(true);

            mRCProductsProductDeletePriceView = (TextView) convertView.findViewById(R.id.r_c_products_product_delete_price);
            mRCProductsRecommendContentView = (TextView) convertView.findViewById(R.id.r_c_products_recommend_content);
            soldOutView = (ImageView) convertView.findViewById(R.id.recom_sold_out_img);
            downViewFlag = convertView.findViewById(R.id.r_c_products_down_product_img);
        }
    }

    /**
     * Colors the whole text and strikes it through. Both spans cover index 0 to the text's length,
     * and exclusive ends keep them from spreading to inserted text.
     */
    private void setDeleteLineText(TextView textView, CharSequence text) {
        SpannableString mstr = new SpannableString(text);
        mstr.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.rprice_item_delete_color)),
                0, mstr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        mstr.setSpan(new StrikethroughSpan(), 0, mstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(mstr);
    }

    /**
     * A static class with a weak reference, so messages queued for the animation do not keep the
     * fragment in memory.
     */
    static class MyHandler extends Handler {

        final WeakReference<RecommendProductsFragment> weakReference;

        MyHandler(RecommendProductsFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RecommendProductsFragment fragment = weakReference.get();
            // If the fragment was already collected, the message is ignored.
            if (fragment != null) {
                switch (msg.what) {
                    // Message 1 ends the add-to-basket lock so the cart button works again. Other
                    // message codes are ignored.
                    case 1:
                        fragment.isAdding = false;
                        break;
                }
            }
        }

    }
}
