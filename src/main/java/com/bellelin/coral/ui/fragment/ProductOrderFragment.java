/*
 * Shows one tab of the user's product orders as a list backed by a local content provider, with
 * one fragment instance per tab chosen by the index argument. Each page is fetched from the order
 * API in loadInBackground and written into the provider by deliverResult, and a CursorLoader on
 * the same user, type and category URI feeds the rows to ListAdapter. bindView parses each row's
 * stored item JSON, then fills the row and attaches to its buttons the tag objects that the shared
 * click listener later casts and acts on. Row buttons lead to paying, deleting, commenting on or
 * buying an order again, and some of these call the server first. onCreate must run before
 * onViewCreated because the user id and category it sets are used to build the loader URI and the
 * API calls.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralCardInfo;
import com.bellelin.coral.model.CoralOrderProduct;
import com.bellelin.coral.model.CoralOrderProductList;
import com.bellelin.coral.model.CoralOrdersBuyAgain;
import com.bellelin.coral.model.CoralOrdersBuyAgainListNum;
import com.bellelin.coral.model.ProductOrderCommentTag;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.AddMyCardActivity;
import com.bellelin.coral.ui.MyCardListActivity;
import com.bellelin.coral.ui.OrderActivity;
import com.bellelin.coral.ui.OrdersEvaluationEndActivity;
import com.bellelin.coral.ui.ProductDetailActivity;
import com.bellelin.coral.ui.ShoppingCatActivity;
import com.bellelin.coral.ui.XProductOrderDetailedActivity;
import com.bellelin.coral.ui.widget.ContentLoadProgressDialog;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.PayUtil;
import com.bellelin.coral.util.ShoppingCartHelper;
import com.bellelin.coral.util.StringUtils;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProductOrderFragment extends BaseListFragment<CoralOrderProductList> implements AdapterView.OnItemClickListener {

    private static final String TAG = LogUtils.makeLogTag("ProductOrderFragment");

    /**
     * These three strings are sent as the category query value, used in provider URIs and stored
     * in the is_history column. ALL is the four-letter text "null", not a null reference.
     */
    private static final String BUYING = "false";
    private static final String HISTORY = "true";
    private static final String ALL = "null";

    private ShoppingCartHelper helper;

    /**
     * Set only inside the delete callback, which builds them from the user id, category and order
     * id just before the batch delete that uses them.
     */
    private Uri mOrderMessageAllUri;
    private Uri mOrderMessageHistoryUri;

    /**
     * Separates picture paths inside the single stored thumbnail column; bindView splits on the
     * same value, so both sides must agree.
     */
    private static final String SPLIT = ";";
    /**
     * Written in place of an empty item url so that each item still takes one slot in the joined
     * picture string.
     */
    private static final String NO_PIC = "no_pic";
    private static final String PRODUCT_ORDER_STRING_Y = "Y";
    private static final String PRODUCT_ORDER_STATUS_SUCCESS = "S";
    private static final String PRODUCT_ORDER_STATUS_FAILED = "F";
    /**
     * Status codes compared in viewShowOrHide: W shows the pay button, while S and F show delete
     * and buy again.
     */
    private static final String PRODUCT_ORDER_STATUS_WAITING = "W";
    private static final String LOAD_KEY_INDEX = "load_key_index";
    private String categoryParam;

    private PayUtil mPayUtil;


    /**
     * The index chosen here decides the category, the empty-list message and the loader id. Only
     * 0, 1 and 2 map to a category; any other index leaves categoryParam null.
     */
    public static ProductOrderFragment get(int index) {
        ProductOrderFragment f = new ProductOrderFragment();
        Bundle b = new Bundle();
        b.putInt(LOAD_KEY_INDEX, index);
        f.setArguments(b);
        return f;
    }

    private int index;
    private int screenWidth;
    private ContentLoadProgressDialog progressDialog = null;
    private ContentLoadProgressDialog progressBuyAgainDialog = null;

    private String mUserId;

    /**
     * The host activity is cast to OrderActivity to get the shared PayUtil, so this fragment can
     * only be attached to that activity. Both dialogs are created once here and reused for every
     * bank-card or buy-again request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getCoralUser().user.userId;
        index = getArguments().getInt(LOAD_KEY_INDEX);
        setCategoryParam();
        progressDialog = new ContentLoadProgressDialog(getActivity());
        progressBuyAgainDialog = new ContentLoadProgressDialog(getActivity());
        mPayUtil = ((OrderActivity) getActivity()).getProductPayUtil();
    }

    /**
     * Maps the tab index to the category: 0 gives all orders, 1 orders in progress and 2 history.
     */
    private void setCategoryParam() {
        switch (index) {
            case 0:
                categoryParam = ALL;
                break;
            case 1:
                categoryParam = BUYING;
                break;
            case 2:
                categoryParam = HISTORY;
                break;
        }
    }

    /**
     * The adapter starts without a cursor and shows rows only after the loader started by
     * initLoader delivers one. The screen width is read once here because bindView sizes each
     * delete button from it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);

        final OrderActivity activity = (OrderActivity) getActivity();
        setCursorAdapter(new ListAdapter(activity));

        helper = ShoppingCartHelper.getInstance(activity);

        screenWidth = getScreenWidth();

        initLoader(index);
    }

    /**
     * Reloads on every resume, so that a pay, comment or delete done in another screen shows up
     * when the user comes back. Unknown indices fall back to the all-orders empty message.
     */
    @Override
    public void onResume() {
        super.onResume();

        refresh();

        int message = R.string.orders_empty_list_all;
        switch (index) {
            case 0:
                message = R.string.orders_empty_list_all;
                break;
            case 1:
                message = R.string.orders_empty_list_ing;
                break;
            case 2:
                message = R.string.orders_empty_list_history;
                break;
        }
        setEmptyMessage(message);

    }

    /**
     * Returns null when the fragment is detached. The URI filters by user, order type "C" and
     * category, and deliverResult clears exactly this URI on refresh, so the loader only sees rows
     * written for this tab.
     */
    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        Activity activity = getActivity();

        return activity == null ? null : new CursorLoader(activity,
                CoralContract.FamilyServiceOrder.buildUserIdAndType(mUserId, "C", categoryParam),
                CoralDatabaseQuery.FamilyServiceOrdersQuery.PROJECTION, null, null, null);
    }

    /**
     * The offset is the page number times the page size, both sent as strings; for example page 2
     * with 10 per page requests offset "20", count "10".
     */
    @Override
    public void loadInBackground(int loadingItem, int pagedCount, Callback<CoralOrderProductList> callback) {
        mCoralApiFactory.getOrderApi()
                .getProductOrderList(mUserId, categoryParam, String.valueOf(loadingItem * pagedCount),
                        String.valueOf(pagedCount), callback);
    }

    /**
     * Writes one fetched page into the provider as a single batch, and the loader then picks up
     * the new rows. Nothing is written if the fragment has lost its activity.
     */
    @Override
    public void deliverResult(boolean fromRefresh, CoralOrderProductList result, Response response) {

        final Activity activity = getActivity();
        if (activity != null) {
            final ArrayList<ContentProviderOperation> batch = new ArrayList<>();

            // On a refresh, this tab's old rows are deleted in the same batch before the inserts,
            // so orders that no longer come back from the server vanish; later pages only append.
            if (fromRefresh) {
                ContentProviderOperation.Builder refresh = ContentProviderOperation
                        .newDelete(CoralContract.FamilyServiceOrder.buildUserIdAndType(mUserId, "C", categoryParam));

                batch.add(refresh.build());
            }
            for (CoralOrderProduct item : result.getData()) {
                ContentProviderOperation.Builder operation =
                        ContentProviderOperation.newInsert(CoralContract.FamilyServiceOrder.CONTENT_URI);

                // Picture urls of all items, joined by SPLIT
                StringBuilder productPics = new StringBuilder();
                for (CoralOrderProduct.OrderItem picUrl : item.arrAPPProductOrderItem) {
                    // For example items with urls "/a.jpg" and "" give "/a.jpg;no_pic;". The
                    // trailing separator adds nothing when read back, because String.split drops
                    // trailing empty strings.
                    productPics.append(TextUtils.isEmpty(picUrl.url) ? NO_PIC : picUrl.url).append(SPLIT);
                }

                operation.withValue("appraisal_status", item.appraisalStatus);
                operation.withValue("order_id", item.orderId);
                // Adding the category makes the key differ per tab, so the same order can be
                // stored once for each tab that lists it; the delete code relies on these
                // suffixes.
                operation.withValue("family_service_id", item.orderId + categoryParam);
                operation.withValue("pay_amount", item.payAmount);
                operation.withValue("product_id", item.productId);
                // The whole item list is kept as JSON in this column; bindView turns it back into
                // OrderItem objects to get the sku, activity and per-item appraisal data.
                operation.withValue("productAppraisalStatus", new Gson().toJson(item.arrAPPProductOrderItem));
                operation.withValue("product_name", item.productName);
                operation.withValue("row_add_time", item.rowAddTime);
                operation.withValue("status", item.status);
                operation.withValue("sum_number", item.sumNumber);
                operation.withValue("index_mobile_url_tumb", productPics.toString());
                operation.withValue("buyer_user_id", mUserId);
                operation.withValue("order_type", "C");
                operation.withValue("is_history", categoryParam);

                batch.add(operation.build());
            }
            try {
                // A failed batch is only printed, so the list keeps whatever rows were already
                // stored.
                activity.getContentResolver().applyBatch("com.bellelin.coral", batch);
            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header views, so they are removed first; a tap on a header gives a
        // negative value and is ignored. Column 1 of the loader projection holds the order id
        // passed to the detail screen.
        position -= mListView.getHeaderViewsCount();
        if (position > -1) {
            Cursor cursor = (Cursor) getCursorAdapter().getItem(position);
            if (cursor != null) {
                String orderId = cursor.getString(1);
                Intent it = new Intent();
                it.setClass(getActivity(), XProductOrderDetailedActivity.class);
                it.putExtra("orderId", orderId);
                startActivity(it);
            }
        }
    }

    /**
     * A single picture goes into the fixed image view of the single layout. Two or more are each
     * wrapped in a FrameLayout with the default background, 65 dp square with a 10 dp right gap,
     * inside the multiple layout. Requests are tagged with the activity so Picasso can group them
     * by that tag.
     */
    private void productPicOperation(String[] pics, HistoryViewHolder holder) {
        int picSize = DensityUtils.dip2px(getActivity(), 65);
        if (pics.length == 1) {
            holder.singleView.setVisibility(View.VISIBLE);
            holder.multipleView.setVisibility(View.GONE);
            mPicasso.load("http://image.shop.example" + pics[0]).resize(picSize, picSize)
                    .centerCrop().tag(getActivity()).into(holder.serviceTypeImg);
        } else {
            holder.singleView.setVisibility(View.GONE);
            holder.multipleView.setVisibility(View.VISIBLE);
            // Rows are recycled, so pictures added for an earlier order are removed before this
            // order's pictures are added.
            holder.multipleView.removeAllViews();

            for (String pic : pics) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picSize, picSize);
                layoutParams.setMargins(0, 0, DensityUtils.dip2px(getActivity(), 10), 0);

                FrameLayout frameLayout = new FrameLayout(getActivity());
                frameLayout.setBackgroundResource(R.drawable.bg_default_image_view);

                LinearLayout.LayoutParams picLayoutParams = new LinearLayout.LayoutParams(picSize,
                        picSize);
                ImageView picView = new ImageView(getActivity());
                picView.setLayoutParams(picLayoutParams);
                mPicasso.load("http://image.shop.example" + pic).resize(picSize, picSize)
                        .centerCrop().tag(getActivity()).into(picView);
                frameLayout.addView(picView, picLayoutParams);

                holder.multipleView.addView(frameLayout, layoutParams);
            }
        }
    }

    /**
     * Used for pay taps on zx or zxqc orders instead of the PayUtil sync. With at least one saved
     * card the card list opens with the cards as JSON, otherwise the add-card screen opens, and
     * both get the order id.
     */
    private void loadBankInfo(final String orderId) {
        progressDialog.show();
        mCoralApiFactory.getFlashCardApi().getCardInfoList(new Callback<CoralCardInfo>() {
            @Override
            public void success(CoralCardInfo coralBase, Response response) {

                // The dialog is dismissed before the isAdded check, so it closes even when the
                // fragment has gone; a response that is not a success closes it without any
                // message.
                progressDialog.dismiss();
                if (isAdded()) {
                    if (coralBase.isSuccess()) {
                        Intent intent = new Intent();
                        if (coralBase.card.size() > 0) {
                            intent.setClass(getActivity(), MyCardListActivity.class);
                            intent.putExtra("bankList", new Gson().toJson(coralBase.card));
                        } else {
                            intent.setClass(getActivity(), AddMyCardActivity.class);
                        }

                        intent.putExtra("key:order_id", orderId);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                // Only network failures show a toast; other kinds of error just close the dialog.
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    makeToast(R.string.description_network_error);
                }
            }

        });
    }

    /**
     * All four action controls are hidden first, then W shows pay, S shows delete, buy again and,
     * unless the order is fully appraised, comment, and F shows delete and buy again. Any other
     * status leaves all four hidden. An empty status leaves the controls as they were.
     * appraisalStatus must not be null; bindView passes "" or "Y".
     */
    private void viewShowOrHide(String mStatus, HistoryViewHolder holder, String appraisalStatus) {
        if (!TextUtils.isEmpty(mStatus)) {
            holder.delOrderView.setVisibility(View.GONE);
            holder.payMoneyBtn.setVisibility(View.GONE);
            holder.commentBtn.setVisibility(View.GONE);
            holder.buyAgainBtn.setVisibility(View.GONE);

            if (mStatus.equals(PRODUCT_ORDER_STATUS_WAITING)) {
                holder.payMoneyBtn.setVisibility(View.VISIBLE);
            }
            if (mStatus.equals(PRODUCT_ORDER_STATUS_SUCCESS)) {
                holder.delOrderView.setVisibility(View.VISIBLE);
                holder.buyAgainBtn.setVisibility(View.VISIBLE);
                if (!appraisalStatus.equals(PRODUCT_ORDER_STRING_Y)) {
                    holder.commentBtn.setVisibility(View.VISIBLE);
                }
            }
            if (mStatus.equals(PRODUCT_ORDER_STATUS_FAILED)) {
                holder.delOrderView.setVisibility(View.VISIBLE);
                holder.buyAgainBtn.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * The server delete comes first; only if it reports success are the local rows removed. The
     * list is refreshed in every success callback, whether or not the delete succeeded.
     */
    private void deleteOrderInfoByOrderId(final String orderId) {

        mCoralApiFactory.getOrderApi().delOrderByOrderId(orderId, new Callback<CoralBase>() {
            @Override
            public void success(CoralBase coralBase, Response response) {
                if (coralBase.isSuccess()) {
                    // Two URIs are built, keyed by the order id with the all-orders suffix and
                    // with the history suffix, so the copies stored by those two tabs are both
                    // removed.
                    mOrderMessageAllUri = CoralContract.FamilyServiceOrder.deleteServiceOrderByUri(mUserId, "C", categoryParam, orderId + ALL);
                    mOrderMessageHistoryUri = CoralContract.FamilyServiceOrder.deleteServiceOrderByUri(mUserId, "C", categoryParam, orderId + HISTORY);

                    Activity activity = getActivity();
                    if (activity != null) {
                        ArrayList<ContentProviderOperation> batch = new ArrayList<>();

                        ContentProviderOperation.Builder builderAll = ContentProviderOperation.newDelete(mOrderMessageAllUri);
                        ContentProviderOperation.Builder builderHistory = ContentProviderOperation.newDelete(mOrderMessageHistoryUri);

                        batch.add(builderAll.build());
                        batch.add(builderHistory.build());
                        try {
                            activity.getContentResolver().applyBatch("com.bellelin.coral", batch);
                        } catch (RemoteException | OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    }
                }
                refresh();
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    ErrorFilter.filter(getActivity(), error);
                }
            }
        });

    }

    /**
     * Every row uses the same layout and one view holder, and all row buttons share the fragment's
     * click listener.
     */
    private class ListAdapter extends CursorAdapter {

        public ListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.fragment_unhistory_product_order_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder is cached in the view tag, so findViewById runs only once per inflated
            // row.
            HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
            if (holder == null) {
                holder = new HistoryViewHolder(view);
                view.setTag(holder);
            }
            // Columns are read by position in FamilyServiceOrdersQuery.PROJECTION, so reordering
            // that projection changes what each index returns. A row with a null picture column is
            // left unbound.
            String mobileUrl = cursor.getString(67);
            if (mobileUrl != null) {
                String[] pics = mobileUrl.split(SPLIT);

                productPicOperation(pics, holder);
                String productName = cursor.getString(28);
                String mOrderId = cursor.getString(1);
                String mStatus = cursor.getString(44);
                String mRowAddTime = StringUtils.formatEmptyStr(cursor.getString(33));
                String payAmount = cursor.getString(20);
                String count = cursor.getString(66);

                String appraisalStatus = "";
                String productId = "";
                boolean isZXProduct = false;
                boolean isTransferDetail = false;
                String activityId = "";
                String skuCode = "";
                String skuCodeName = "";
                // Defaults are kept when the JSON is empty or absent: no product, sku or activity,
                // not appraised, not zx, and a CommentParam with no order id or tags.
                ArrayList<CoralOrderProduct.OrderItem> data = new Gson()
                        .fromJson(cursor.getString(69),
                                new TypeToken<ArrayList<CoralOrderProduct.OrderItem>>() {
                                }.getType());

                CommentParam cParam = new CommentParam();
                // The first item supplies the product id, sku and activity id shown on the row and
                // used by buy again. Each comment tag gets its own item's productId.
                if (data != null && data.size() > 0) {
                    String orderItemId = data.get(0).orderItemId;
                    productId = data.get(0).productId;
                    skuCodeName = data.get(0).skuCodeName;
                    activityId = data.get(0).activitiesId;
                    skuCode = data.get(0).skuCode;


                    cParam.orderId = mOrderId;
                    cParam.tag = new ArrayList<>();
                    for (CoralOrderProduct.OrderItem aData : data) {
                        cParam.tag.add(new ProductOrderCommentTag(aData.productId,
                                aData.productName, PRODUCT_ORDER_STRING_Y.equals(aData.productAppraisalStatus), aData.url, aData.orderItemId));
                    }


                    // The order counts as appraised only when every item is
                    for (CoralOrderProduct.OrderItem item : data) {
                        // For example items marked Y, N, Y stop at the second item with an empty
                        // status, while Y, Y gives "Y".
                        if (PRODUCT_ORDER_STRING_Y.equals(item.productAppraisalStatus)) {
                            appraisalStatus = PRODUCT_ORDER_STRING_Y;
                        } else {
                            appraisalStatus = "";
                            break;
                        }
                    }

                    // Stops at the first zx or zxqc item; only zx also sets isTransferDetail. For
                    // example items [plain, zxqc, zx] give isZXProduct true and isTransferDetail
                    // false.
                    for (CoralOrderProduct.OrderItem orderItem : data) {
                        if ("zx".equals(orderItem.activitiesType) || "zxqc".equals(orderItem.activitiesType)) {
                            if ("zx".equals(orderItem.activitiesType)) {
                                isTransferDetail = true;
                            }

                            isZXProduct = true;
                            break;
                        }
                    }
                }
                // Phrase fills the named placeholder in each string resource; formatEmptyStr is
                // applied to the id, time and count before they are inserted.
                CharSequence xOrderId = Phrase.from(getActivity(), R.string.orders_id)
                        .put("replace", StringUtils.formatEmptyStr(mOrderId)).format();
                CharSequence xCreateTime = Phrase.from(getActivity(), R.string.create_time)
                        .put("replace", StringUtils.formatEmptyStr(mRowAddTime)).format();
                CharSequence sumNumber = Phrase.from(getActivity(), R.string.product_count)
                        .put("count", StringUtils.formatEmptyStr(count)).format();

                holder.orderIdView.setText(xOrderId);
                holder.productNameView.setText(productName);
                holder.skuCodeNameView.setText(skuCodeName);
                holder.createTimeView.setText(xCreateTime);
                holder.moneyView.setText(Phrase.from(getActivity(), R.string.product_amount_flag)
                        .put("replace", StringUtils.formatNumberStr(String.valueOf(payAmount))).format());
                holder.productCountView.setText(sumNumber);
                holder.orderStatusView.setText(StringUtils.paymentStatus2Str(mStatus));

                LinearLayout.LayoutParams deleteParams
                        = (LinearLayout.LayoutParams) holder.delOrderView.getLayoutParams();
                // The delete button is a square of 6.9 percent of the screen width; on a 1080 px
                // wide screen that is (int) 74.52 = 74 px.
                int deleteSize = (int) (0.069 * screenWidth);
                deleteParams.width = deleteSize;
                deleteParams.height = deleteSize;
                holder.delOrderView.setLayoutParams(deleteParams);
                // Each button's tag type must match the cast in the shared listener's case for
                // that view id: a String for delete, CommentParam for comment, PayParam for pay
                // and BuyAgainZX for buy again.
                holder.delOrderView.setTag(mOrderId);
                holder.delOrderView.setOnClickListener(listener);
                holder.commentBtn.setTag(cParam);
                holder.commentBtn.setOnClickListener(listener);
                // The zx flag is stored as PayParam.activityType; it decides whether the pay tap
                // goes to the bank-card flow or to PayUtil.
                holder.payMoneyBtn.setTag(new PayParam(mOrderId, isZXProduct));
                holder.payMoneyBtn.setOnClickListener(listener);

                ViewOrderDetailListener jump2Detail = new ViewOrderDetailListener(mOrderId, appraisalStatus);

                // Both the whole row and the picture strip open the order detail screen.
                view.setOnClickListener(jump2Detail);
                holder.multipleView.setOnClickListener(jump2Detail);
                BuyAgainZX buyAgainZX = new BuyAgainZX();
                buyAgainZX.productId = productId;
                buyAgainZX.orderId = mOrderId;
                buyAgainZX.isTransferDetail = isTransferDetail;
                buyAgainZX.activityId = activityId;
                buyAgainZX.skuCode = skuCode;
                holder.buyAgainBtn.setTag(buyAgainZX);
                holder.buyAgainBtn.setOnClickListener(listener);
                viewShowOrHide(mStatus, holder, appraisalStatus);
            }
        }

        /**
         * Keeps the appraisal status given to it, but onClick passes only the order id to the
         * detail screen.
         */
        private class ViewOrderDetailListener implements View.OnClickListener {

            String orderId;
            String appraisalStatus;

            ViewOrderDetailListener(String orderId, String appraisalStatus) {
                this.orderId = orderId;
                this.appraisalStatus = appraisalStatus;
            }

            @Override
            public void onClick(View v) {

                Intent it = new Intent();
                it.setClass(getActivity(), XProductOrderDetailedActivity.class);
                it.putExtra("orderId", orderId);
                startActivity(it);
            }
        }
    }

    /**
     * Holds the row's views so bindView can fill them without lookups; singleView and multipleView
     * are shown one at a time by productPicOperation.
     */
    static class HistoryViewHolder {
        ImageView serviceTypeImg;
        TextView orderStatusView;
        TextView orderIdView;
        TextView skuCodeNameView;
        TextView productNameView;
        TextView createTimeView;
        TextView moneyView;
        TextView productCountView;
        TextView delOrderView;
        Button commentBtn;
        Button payMoneyBtn;
        Button buyAgainBtn;
        View singleView;
        ViewGroup multipleView;

        public HistoryViewHolder(View convertView) {

            skuCodeNameView = (TextView) convertView.findViewById(R.id.sku_code_name);
            orderIdView = (TextView) convertView.findViewById(R.id.orders_id);
            productNameView = (TextView) convertView.findViewById(R.id.product_name);
            createTimeView = (TextView) convertView.findViewById(R.id.create_time);
            moneyView = (TextView) convertView.findViewById(R.id.money);
            orderStatusView = (TextView) convertView.findViewById(R.id.order_status);
            delOrderView = (TextView) convertView.findViewById(R.id.del_order);
            serviceTypeImg = (ImageView) convertView.findViewById(R.id.service_type_img);
            commentBtn = (Button) convertView.findViewById(R.id.comment);
            payMoneyBtn = (Button) convertView.findViewById(R.id.pay_money);
            buyAgainBtn = (Button) convertView.findViewById(R.id.buy_again);
            productCountView = (TextView) convertView.findViewById(R.id.product_count);
            singleView = convertView.findViewById(R.id.order_single_layout);
            multipleView = (ViewGroup) convertView.findViewById(R.id.order_multiple_layout);
        }

    }

    /**
     * Routes each tap by the id of the clicked view and reads the request data from that view's
     * tag, set in bindView.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pay_money:
                    PayParam params = (PayParam) v.getTag();
                    // True for zx or zxqc orders, which go through the bank-card screens; other
                    // orders are handed to the shared PayUtil by order id.
                    if (params.activityType) {
                        loadBankInfo(params.orderId);
                    } else {

                        mPayUtil.syncOrder(params.orderId);
                    }
                    break;
                case R.id.del_order:
                    deleteOrderInfoByOrderId((String) v.getTag());
                    break;
                case R.id.service_type_img:
                    startActivity(new Intent(getActivity(), ProductDetailActivity.class));
                case R.id.buy_again:
                    BuyAgainZX buyAgainZX = (BuyAgainZX) v.getTag();
                    addToCartAgain(buyAgainZX);
                    break;
                case R.id.comment:
                    CommentParam cp = (CommentParam) v.getTag();
                    Intent commentIntent = new Intent(getActivity(), OrdersEvaluationEndActivity.class);
                    commentIntent.putExtra("order_id", cp.orderId);
                    commentIntent.putParcelableArrayListExtra("key_comment_param", cp.tag);
                    startActivity(commentIntent);
                    break;
            }
        }
    };

    /**
     * Orders with a zx item open the product detail screen with its product, activity and sku so
     * the user chooses again. All others call the server's buy-again endpoint, which answers with
     * new cart entries.
     */
    private void addToCartAgain(final BuyAgainZX buyAgainZX) {
        if (buyAgainZX.isTransferDetail) {
            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
            intent.putExtra("key_product_id", buyAgainZX.productId);
            intent.putExtra("key_product_type", "type");
            intent.putExtra("key_action_id", buyAgainZX.activityId);
            intent.putExtra("sku_code", buyAgainZX.skuCode);
            startActivity(intent);
        } else {
            progressBuyAgainDialog.show();
            mCoralApiFactory.getOrderApi().ordersBuyAgain(buyAgainZX.orderId, new Callback<CoralOrdersBuyAgainListNum>() {
                @Override
                public void success(CoralOrdersBuyAgainListNum coralOrdersBuyAgain, Response response) {
                    progressBuyAgainDialog.dismiss();
                    // On success the cart badge total is updated, and when at least one entry came
                    // back, the cart screen opens with their cart ids. A response that is not a
                    // success, has no info or arrives after the activity is gone shows the
                    // server's status message.
                    if (coralOrdersBuyAgain.isSuccess() && coralOrdersBuyAgain.data.info != null && getActivity() != null) {
                        helper.setCountTotal(coralOrdersBuyAgain.data.shoppingCartNum);
                        ArrayList<CoralOrdersBuyAgain> info = coralOrdersBuyAgain.data.info;
                        int size = info.size();
                        if (size != 0) {
                            Intent intent = new Intent(getActivity(), ShoppingCatActivity.class);
                            ArrayList<String> shoppingCartIds = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                shoppingCartIds.add(info.get(i).orderShoppingCartEntity.shoppingCartId);
                            }
                            intent.putStringArrayListExtra("buy_again_list", shoppingCartIds);

                            startActivity(intent);
                        }
                    } else {
                        makeToast(coralOrdersBuyAgain.statusMsg);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    progressBuyAgainDialog.dismiss();
                    // Every failure kind gets the same network error toast here, unlike
                    // loadBankInfo, which shows it only for network errors.
                    makeToast(R.string.description_network_error);
                }
            });
        }
    }

    /**
     * Built per row in bindView; activityType carries the zx flag, not an activity id.
     */
    class PayParam {
        String orderId;
        boolean activityType;

        PayParam(String orderId, boolean activityType) {
            this.orderId = orderId;
            this.activityType = activityType;
        }
    }

    /**
     * The tag list holds one entry per order item, each with its own product id, name, appraised
     * flag, picture url and item id, and is passed to the comment screen as parcelables.
     */
    class CommentParam {
        String orderId;
        ArrayList<ProductOrderCommentTag> tag;
    }

    /**
     * Snapshot of the first order item plus the order id, taken in bindView. orderId is used by
     * the server path, and the other fields are used when isTransferDetail is set.
     */
    public class BuyAgainZX {
        String orderId;
        String productId;
        boolean isTransferDetail;
        String activityId;
        String skuCode;
    }

}
