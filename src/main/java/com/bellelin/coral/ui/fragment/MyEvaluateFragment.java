/*
 * Shows the current user's orders with their evaluation status as a cursor-backed list, and opens
 * the evaluation screen for an order. Server data comes in through loadInBackground and lands in
 * deliverResult. deliverResult writes each order into the content provider, keyed by user id and a
 * fixed evaluate type. The CursorLoader from createLoader reads that same user and type URI back,
 * and ListAdapter draws each row. With an order id argument only that one order is fetched;
 * otherwise the user's list is fetched page by page. Coming back from the evaluation screen calls
 * refresh.
 */
package com.bellelin.coral.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralEvaluate;
import com.bellelin.coral.model.CoralEvaluateList;
import com.bellelin.coral.model.ProductOrderCommentTag;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.OrdersEvaluationEndActivity;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.StringUtils;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;

public class MyEvaluateFragment extends BaseListFragment<CoralEvaluateList> {
    private static final String TAG = LogUtils.makeLogTag("MyEvaluateFragment");
    private static final String ORDER_ID = "order_id";
    /**
     * Request code that links onActivityResult back to the evaluation screen started from the
     * adapter's click handler.
     */
    private static final int COMMENT_CODE = 0x77;
    /**
     * Written into the evaluate_type column and used in the type URI for the delete and for the
     * loader query, so all three refer to the same set of rows.
     */
    private static final String PRODUCT_EVALUATE_TYPE = "my_product_type";
    /**
     * productAppraisalStatus value for an already evaluated product; any other value, including
     * null, counts as still open for evaluation.
     */
    private static final String EVALUATED = "Y";
    /**
     * Order type code that switches a row to service rendering: local icon, decorated name, and
     * hidden SKU, price and quantity.
     */
    private static final String SERVICE_TYPE = "03";
    /**
     * Null or empty selects the paged list request in loadInBackground instead of the single-order
     * request.
     */
    private String mOrderId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCursorAdapter(new ListAdapter(getActivity()));
        setEmptyMessage(R.string.no_evaluation_data);
        initLoader();
        // Read before refresh() so that any load it starts sees the order id.
        mOrderId = getArguments().getString(ORDER_ID);
        refresh();
    }

    /**
     * Passing null or an empty id gives the paged list of all the user's orders.
     */
    public static Fragment get(String orderId) {
        MyEvaluateFragment fragment = new MyEvaluateFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ORDER_ID, orderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Returns null while detached; otherwise it queries only rows for the current user id and
     * PRODUCT_EVALUATE_TYPE, which are the rows deliverResult writes.
     */
    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        Activity activity = getActivity();
        return activity == null ? null :
                new CursorLoader(activity, CoralContract.
                        Evaluate.buildEvaluateTypeUri(getCoralUser().user.userId, PRODUCT_EVALUATE_TYPE),
                        CoralDatabaseQuery.EvaluateQuery.PROJECTION, null, null, null);
    }

    /**
     * Stores the server result as a single provider batch: on a refresh it deletes the user's rows
     * of this type, then adds one insert per order. If the batch fails, the error is only printed
     * and the list keeps whatever rows it had.
     */
    @Override
    public void deliverResult(boolean fromRefresh, CoralEvaluateList result,
                              Response response) {
        Activity activity = getActivity();
        if (activity != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            ContentProviderOperation.Builder providerOperation;
            // The delete goes first in the same batch, so a refresh replaces old rows instead of
            // adding copies; paged loads skip it and append.
            if (fromRefresh) {
                providerOperation = ContentProviderOperation.newDelete(CoralContract
                        .Evaluate.buildEvaluateTypeUri(getCoralUser().user.userId,
                                PRODUCT_EVALUATE_TYPE));
                batch.add(providerOperation.build());
            }
            for (CoralEvaluate item : result.data) {
                providerOperation = ContentProviderOperation
                        .newInsert(CoralContract.Evaluate.CONTENT_URI);
                providerOperation.withValue("product_appraisal_status", item.appraisalStatus);
                providerOperation.withValue("order_end_time", item.orderEndTime);
                providerOperation.withValue("order_type", item.orderType);
                providerOperation.withValue("evaluate_type", PRODUCT_EVALUATE_TYPE);
                // The product list is stored as one JSON string; bindView turns it back into a
                // list of ProductItem with a TypeToken.
                String gsonStr = new Gson().toJson(item.arrAPPProductOrderItem);
                providerOperation.withValue("product_item_data", gsonStr);
                providerOperation.withValue("order_id", item.orderId);
                providerOperation.withValue("row_add_time", item.rowAddTime);
                providerOperation.withValue("status", item.status);
                providerOperation.withValue("user_id", getCoralUser().user.userId);
                batch.add(providerOperation.build());
            }
            try {
                // The authority must be the one that serves CoralContract.Evaluate URIs; the whole
                // list goes in one applyBatch call.
                activity.getContentResolver().applyBatch("com.bellelin.coral", batch);
            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The offset is loadingItem times pagedCount; for example, page 2 at 10 per page sends offset
     * "20" and count "10". The single-order request ignores both values.
     */
    @Override
    public void loadInBackground(int loadingItem, int pagedCount, Callback callback) {
        if (TextUtils.isEmpty(mOrderId))
            mCoralApiFactory.getOrderApi().getCommentListByuserId(getCoralUser().user.userId, String.valueOf(loadingItem * pagedCount),
                    String.valueOf(pagedCount), callback);
        else
            mCoralApiFactory.getOrderApi().getProductOrder(mOrderId, callback);
    }

    /**
     * Draws each stored order as a header with one newly inflated sub-view per product. It sends
     * clicks on the order's evaluation-state view to the evaluation screen.
     */
    private class ListAdapter extends CursorAdapter implements View.OnClickListener {
        public ListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_evaluation, null);
        }

        @Override
        public void bindView(View view, Context context, final Cursor cursor) {
            // The ViewHolder is stored in the row's tag, so a reused row skips the findViewById
            // lookups.
            ViewHolder holder = (ViewHolder) view.getTag();
            ViewHolder currentHolder;
            if (null == holder) {
                currentHolder = new ViewHolder(view);
                view.setTag(currentHolder);
            } else {
                currentHolder = (ViewHolder) view.getTag();
            }
            // Column 4 holds the order id, column 30 the order type
            String orderIdStr = addResources2Str(context, R.string.orders_id, "replace",
                    cursor.getString(4));
            String orderTypeStr = cursor.getString(30);
            currentHolder.orderIdView.setText(orderIdStr);
            boolean isCapableEvaluate = false;
            // Gathers one tag per product for the evaluation screen; it is attached to the state
            // view at the end of bindView.
            CommentParam cParam = new CommentParam();
            cParam.orderId = cursor.getString(4);
            cParam.tag = new ArrayList<>();
            // Column 29 holds the order's product items as JSON
            String gsonStr = cursor.getString(29);
            ArrayList<CoralEvaluate.ProductItem> data = new Gson()
                    .fromJson(gsonStr, new TypeToken<ArrayList<CoralEvaluate.ProductItem>>() {
                    }.getType());
            // Clears the product views because the row may be reused from another order.
            currentHolder.productsContainer.removeAllViews();
            for (CoralEvaluate.ProductItem productItem : data) {
                View showView = LayoutInflater.from(context).inflate(R.layout.list_item_evaluate_show_view, null);
                ShowViewHolder showViewHolder = new ShowViewHolder(showView);
                String serviceTypeStr;
                if (SERVICE_TYPE.equals(orderTypeStr))
                    serviceTypeStr = addResources2Str(context, R.string.service_type,
                            "family_type", productItem.productName);
                else
                    serviceTypeStr = productItem.productName;
                // An amount that does not parse as a number becomes 0, so the row shows a price of
                // 0 and drawing continues.
                long amountInt = 0L;
                try {
                    amountInt = Long.parseLong(productItem.amount);
                } catch (Exception ignored) {
                }
                // The line total is quantity times unit amount, for example 3 × 25 gives "75"
                // before formatting.
                String money = StringUtils.formatNumberStr(String.valueOf(productItem.quantity * amountInt));
                String amountStr = addResources2Str(context, R.string.product_amount_flag,
                        "replace", money);
                String quantityStr = addResources2Str(context, R.string.sale_number, "number",
                        productItem.quantity.toString());
                String productPicUrl = productItem.indexmobileUrl_tumb;
                String skuCodeName = productItem.skuCodeName;
                // A single unevaluated product is enough to mark the whole order as open for
                // evaluation.
                if (!EVALUATED.equals(productItem.productAppraisalStatus))
                    isCapableEvaluate = true;
                // The flag for each product tells the evaluation screen whether that item is
                // already done.
                cParam.tag.add(new ProductOrderCommentTag(productItem.productId, productItem.productName,
                        EVALUATED.equals(productItem.productAppraisalStatus), productPicUrl,productItem.orderItemId));
                showViewHolder.priceView.setText(amountStr);
                showViewHolder.skuCodeNameView.setText(skuCodeName);
                showViewHolder.saleNumberView.setText(quantityStr);
                showViewHolder.typeView.setText(serviceTypeStr);
                showViewHolder.saleNumberView.setVisibility(SERVICE_TYPE.equals(orderTypeStr) ?
                        View.GONE : View.VISIBLE);
                // Column 7 is split on spaces and its first two pieces are joined back together;
                // an empty value gives an empty time.
                String[] createTimes = cursor.getString(7).split(" ");
                String addTimeStr = addResources2Str(context, R.string.create_time, "replace",
                        "".equals(cursor.getString(7)) ? "" : createTimes[0] + " " + createTimes[1]);
                showViewHolder.addTimeView.setText(createTimes.length > 0 ? addTimeStr : "");
                // Stays 0 when the product has no name; the icon is used only for service orders.
                int typeIconRes = 0;
                if (!TextUtils.isEmpty(productItem.productName)) {
                    String serviceName = productItem.productName;
                    typeIconRes = StringUtils.typeProNameFamilyService(serviceName);
                }
                // Service orders show the icon from the product name and hide SKU and price. Other
                // orders load the thumbnail path from the image host and show those views.
                if (SERVICE_TYPE.equals(orderTypeStr)) {
                    mPicasso.load(typeIconRes).resizeDimen(R.dimen.avatar_default_size,
                            R.dimen.avatar_default_size).centerCrop().tag(getActivity())
                            .into(showViewHolder.proPicView);
                    showViewHolder.skuCodeNameView.setVisibility(View.GONE);
                    showViewHolder.priceText.setVisibility(View.GONE);
                    showViewHolder.priceView.setVisibility(View.GONE);
                } else {
                    mPicasso.load("http://image.shop.example" + productPicUrl).resizeDimen(R.dimen.avatar_default_size,
                            R.dimen.avatar_default_size).centerCrop().tag(getActivity())
                            .into(showViewHolder.proPicView);
                    showViewHolder.skuCodeNameView.setVisibility(View.VISIBLE);
                    showViewHolder.priceText.setVisibility(View.VISIBLE);
                    showViewHolder.priceView.setVisibility(View.VISIBLE);
                }
                currentHolder.productsContainer.addView(showView);
            }
            // The tag carries the order id and product tags to onClick, because one listener is
            // shared by every row.
            currentHolder.evaluationState.setTag(cParam);
            currentHolder.evaluationState.setOnClickListener(this);
            // INVISIBLE keeps the view's space in the layout, so rows line up whatever their
            // status.
            currentHolder.evaluationState.setVisibility(isCapableEvaluate ? View.VISIBLE : View.INVISIBLE);
            currentHolder.evaluateStateText.setText(isCapableEvaluate ? R.string.my_evaluate_state_waiting_text : R.string.orders_state_evaluated);
            currentHolder.evaluateStateText.setTextColor(isCapableEvaluate ? getResources().getColor(R.color.evaluate_state_waiting_text_color):
                    getResources().getColor(R.color.tab_title_color));
        }

        /**
         * Only the evaluation-state view is handled. Its tag is the CommentParam set in bindView.
         * The screen is started for a result so that onActivityResult can refresh.
         */
        @Override
        public void onClick(View v) {
            CommentParam cp = (CommentParam) v.getTag();
            switch (v.getId()) {
                case R.id.list_item_evaluation_state:
                    Intent intentComment = new Intent(getActivity(),
                            OrdersEvaluationEndActivity.class);
                    intentComment.putExtra("order_id", cp.orderId);
                    intentComment.putParcelableArrayListExtra("key_comment_param", cp.tag);
                    MyEvaluateFragment.this.startActivityForResult(intentComment, COMMENT_CODE);
                    break;
            }
        }

        /**
         * Holds the row-level views looked up once per row view.
         */
        class ViewHolder {
            LinearLayout productsContainer;
            TextView orderIdView;
            TextView evaluationState;
            TextView evaluateStateText;

            ViewHolder(View view) {
                productsContainer = ((LinearLayout) view.findViewById(R.id.products_container));
                orderIdView = ((TextView) view.findViewById(R.id.list_item_evaluation_order_serial_number));
                evaluationState = ((TextView) view.findViewById(R.id.list_item_evaluation_state));
                evaluateStateText = ((TextView) view.findViewById(R.id.evaluate_state_text));
            }
        }

        /**
         * Holds the views of one product sub-view. It is built fresh for each product on every
         * bind.
         */
        class ShowViewHolder {
            ImageView proPicView;
            TextView addTimeView;
            TextView typeView;
            TextView priceView;
            TextView priceText;
            TextView saleNumberView;
            TextView state;
            TextView skuCodeNameView;

            ShowViewHolder(View view) {
                proPicView = ((ImageView) view.findViewById(R.id.list_item_evaluation_product_pic));
                addTimeView = ((TextView) view.findViewById(R.id.list_item_evaluation_order_created_time));
                typeView = ((TextView) view.findViewById(R.id.list_item_evaluation_order_type));
                priceView = ((TextView) view.findViewById(R.id.list_item_evaluation_order_price));
                priceText = (TextView) view.findViewById(R.id.list_item_evaluation_order_price_text);
                saleNumberView = ((TextView) view.findViewById(R.id.list_item_evaluation_order_sales_number));
                state = ((TextView) view.findViewById(R.id.list_item_evaluation_state));
                skuCodeNameView = ((TextView) view.findViewById(R.id.list_item_evaluation_order_sku_code_name));
            }
        }

        /**
         * Click data for one order: its id and a tag for each of its products.
         */
        class CommentParam {
            String orderId;
            ArrayList<ProductOrderCommentTag> tag;
        }
    }

    /**
     * Formats the string resource with Phrase, putting s in place of the named placeholder key.
     */
    private String addResources2Str(Context context, int resId, String placeholder, String s) {
        return Phrase.from(context, resId).put(placeholder, s).format().toString();
    }

    /**
     * Any result with COMMENT_CODE reloads the list, whatever the result code, so the evaluation
     * statuses are fetched again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case COMMENT_CODE:
                refresh();
                break;
        }
    }
}
