/*
 * Shows one tab of the user's bill-payment orders, with the tab chosen by an index argument,
 * backed by a local content provider cache. Server pages are requested through loadInBackground,
 * and deliverResult writes each page into the FamilyServiceOrder table; on refresh it first clears
 * this tab's cached rows. A CursorLoader over the same user, type and category URI feeds the
 * ListAdapter, which shows a pay button for waiting orders and a delete link for finished or
 * failed ones. Pay goes through the host OrderActivity's PayUtil. Delete calls the server, then
 * removes the local row asynchronously and restarts the loader.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralOrderService;
import com.bellelin.coral.model.CoralOrderServiceList;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.OrderActivity;
import com.bellelin.coral.ui.XPaymentOrderDetailedActivity;
import com.bellelin.coral.ui.XPaymentOrderEstateDetailedActivity;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.FeeUtil;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.PayUtil;
import com.bellelin.coral.util.StringUtils;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PaymentOrderFragment extends BaseListFragment<CoralOrderServiceList>
        implements AdapterView.OnItemClickListener{
    private final static String TAG = LogUtils.makeLogTag("PaymentOrderFragment");

    // 默认第0个为全部，1为进行中，2为全部历史
    private static final String LOAD_KEY_INDEX = "load_key_index";
    /**
     * Token passed to AsyncQueryHandler.startDelete; onDeleteComplete restarts the loader whatever
     * token arrives.
     */
    private static final int DELETE_MESSAGE_TOKEN = 0;
    /**
     * Category values are sent to the server as strings and are also stored as is_history and
     * appended to family_service_id, so each tab caches its own rows.
     */
    private static final String CATEGORY_PARAM_ALL = "null";
    private static final String CATEGORY_PARAM_GOING = "false";
    private static final String CATEGORY_PARAM_HISTORY = "true";
    /**
     * Order status codes from the server: W shows the pay button, and S or F allow deletion.
     */
    private static final String PAY_ORDER_STATUS_WATING = "W";
    private static final String PAY_ORDER_STATUS_SUCCESS = "S";
    private static final String PAY_ORDER_STATUS_FAIL = "F";
    /**
     * Tab index read from the arguments; any value outside 0 to 2 behaves like tab 0, both for the
     * category and for the empty-list message.
     */
    private int index;
    private String mUserId;
    private String categoryParam;
    private OrderMessageHandler mOrderMessageHandler;
    private Uri mOrderMessageUri;
    private PayUtil mPayUtil;

    /**
     * Stores the tab index in the arguments, which the framework keeps across fragment
     * re-creation, so onCreate can read it back.
     */
    public static PaymentOrderFragment get(int index) {
        PaymentOrderFragment myFragment = new PaymentOrderFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(LOAD_KEY_INDEX, index);

        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a logged-in user and an OrderActivity host. The user id scopes every cache URI,
        // and the host supplies the PayUtil used by the pay button.
        mUserId = getCoralUser().user.userId;
        index = getArguments().getInt(LOAD_KEY_INDEX);
        setCategoryParam();

        mPayUtil = ((OrderActivity)getActivity()).getPaymentPayUtil();
    }

    private void setCategoryParam() {
        switch (index) {
            case 0:
                categoryParam = CATEGORY_PARAM_ALL;
                break;
            case 1:
                categoryParam = CATEGORY_PARAM_GOING;
                break;
            case 2:
                categoryParam = CATEGORY_PARAM_HISTORY;
                break;
            default:
                categoryParam = CATEGORY_PARAM_ALL;
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);
        // The default divider is removed, and its height setting becomes a plain gap of this
        // dimension between order cards.
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.my_order_item_interval));
        setCursorAdapter(new ListAdapter(getActivity()));
        initLoader();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes from the server on every resume, then picks the empty-list text for this tab.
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
            default:
                break;
        }

        setEmptyMessage(message);
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        Activity activity = getActivity();
        return activity != null ?
                new CursorLoader(activity,
                        CoralContract.FamilyServiceOrder.buildUserIdAndType(mUserId, "B", categoryParam),
                        CoralDatabaseQuery.FamilyServiceOrdersQuery.PROJECTION, null, null, null)
                : null;
    }

    @Override
    public void loadInBackground(int loadingItem, int pagedCount, Callback<CoralOrderServiceList> callback) {
        mCoralApiFactory.getOrderApi().
                getOrderPaymentList(categoryParam, String.valueOf(loadingItem * pagedCount), String.valueOf(pagedCount), callback);
    }

    @Override
    public void deliverResult(boolean fromRefresh, CoralOrderServiceList result, Response response) {
        final Activity activity = getActivity();
        if(activity != null) {
            final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            // A refresh first deletes this tab's cached rows for the user in the same batch, so
            // stale orders disappear; later pages only append.
            if (fromRefresh) {
                ContentProviderOperation.Builder refresh = ContentProviderOperation.newDelete(
                        CoralContract.FamilyServiceOrder.buildUserIdAndType(mUserId, "B", categoryParam));
                batch.add(refresh.build());
            }

            for (CoralOrderService item : result.getData()) {
                final ContentProviderOperation.Builder operation;
                operation = ContentProviderOperation.newInsert(CoralContract.FamilyServiceOrder.CONTENT_URI);
                operation.withValue("pay_amount", item.payAmount);
                operation.withValue("amount", item.amount);
                operation.withValue("appraisal_status", item.appraisalStatus);
                operation.withValue("buyer_user_id", item.buyerUserId);
                operation.withValue("buyer_user_name", item.buyerUserName);
                operation.withValue("count", item.count);
                operation.withValue("payment_type", item.paymentType);
                operation.withValue("row_add_time", item.rowAddTime);
                operation.withValue("order_id", item.orderId);
                // Appending the category keeps ids distinct per tab: order "123" becomes
                // "123false" when cached by the in-progress tab and "123true" when cached by the
                // history tab.
                operation.withValue("family_service_id", item.orderId + categoryParam);
                operation.withValue("status", item.status);
                operation.withValue("order_type", "B");
                operation.withValue("is_history", categoryParam);
                batch.add(operation.build());
            }

            try {
                getActivity().getContentResolver().applyBatch("com.bellelin.coral", batch);
            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header rows so the position maps onto the adapter; a click on a header
        // gives a negative value and is ignored.
        int index = position - mListView.getHeaderViewsCount();
        if(index > -1) {
            Cursor cursor = (Cursor)getCursorAdapter().getItem(index);

            if(cursor != null) {
                // Column positions follow FamilyServiceOrdersQuery.PROJECTION, with 1 read as the
                // order id and 24 as the payment type. Reordering that projection would change
                // these reads and the ones in bindView.
                String orderId = cursor.getString(1);
                String paymentType = cursor.getString(24);

                // Reuses the launch intent of the parent fragment's activity, so its existing
                // extras travel along with the order id; a new Intent is made only when it is
                // null.
                Intent it = getParentFragment().getActivity().getIntent();
                if(it == null) {
                    it = new Intent();
                }

                // Estate fee orders open their own detail screen, and every other payment type
                // shares the generic one.
                if("ESTATE_FEE".equals(paymentType)) {
                    it.setClass(getActivity(), XPaymentOrderEstateDetailedActivity.class);
                    it.putExtra("orderId", orderId);
                } else {
                    it.setClass(getActivity(), XPaymentOrderDetailedActivity.class);
                    it.putExtra("orderId", orderId);
                }

                startActivity(it);
            }
        }
    }

    /**
     * Starts with no cursor; rows appear only once a cursor is supplied to it.
     */
    private class ListAdapter extends CursorAdapter {

        public ListAdapter(final Context con) {
            super(con, null);
        }

        @Override
        public View newView(final Context con, final Cursor cursor, final ViewGroup par) {
            final LayoutInflater inflater = LayoutInflater.from(con);
            return inflater.inflate(R.layout.fragment_unhistory_payment_order_item, par, false);
        }

        @Override
        public void bindView(final View view, final Context con, final Cursor cursor) {
            // The holder is cached in the view's tag, so the child-view lookups run once per
            // recycled row.
            HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
            if (holder == null) {
                holder = new HistoryViewHolder(view);
                view.setTag(holder);
            }

            String paymentType = cursor.getString(24);
            String mOrderId = cursor.getString(1);
            // Status, creation time, amount and appraisal status come from columns 44, 33, 20 and
            // 5 of the same projection.
            String mStatus = cursor.getString(44);

            String mRowAddTime = cursor.getString(33);

            String mMoney = StringUtils.formatEmptyStr(cursor.getString(20));
            String appraisalStatus = StringUtils.formatEmptyStr(cursor.getString(5));

            CharSequence mOrderString = Phrase.from(getActivity(), R.string.orders_id)
                    .put("replace", StringUtils.formatEmptyStr(mOrderId))
                    .format();


            CharSequence mServiceTypeString = Phrase.from(getActivity(), R.string.payment_type)
                    .put("type", FeeUtil.getInstance((BaseActivity)getActivity()).getPaymentTypeStr(paymentType))
                    .format();

            CharSequence mCreateTimeString = Phrase.from(getActivity(), R.string.create_time)
                    .put("replace", StringUtils.formatEmptyStr(mRowAddTime))
                    .format();

            // Only a non-empty amount is run through number formatting; an empty one goes into the
            // price text as it is.
            if (!TextUtils.isEmpty(mMoney)) {
                mMoney = StringUtils.formatNumberStr(mMoney);
            }

            CharSequence mPaymentMoneyString = Phrase.from(getActivity(), R.string.payment_money_rmb)
                    .put("price", mMoney).format();
            SpannableStringBuilder builder = new SpannableStringBuilder(mPaymentMoneyString.toString());

            // Colours from character 3 to the end of the formatted price text, so the first three
            // characters of payment_money_rmb keep the default colour.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.login)), 3, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            holder.orderIdView.setText(mOrderString);
            holder.paymentTypeView.setText(mServiceTypeString);
            holder.createTimeView.setText(mCreateTimeString);
            holder.moneyView.setText(builder);

            int pic = FeeUtil.getInstance((BaseActivity)getActivity()).getPaymentTypePic(paymentType);
            holder.serviceTypeImg.setImageResource(pic > 0 ? pic : R.drawable.icon_no_image);
            // Status "A" is displayed with the same text as "P".
            holder.orderStatusView.setText(StringUtils.paymentStatus2Str("A".equals(mStatus)?
                    "P" : mStatus));

            // Both buttons get a listener that carries this row's order id and dispatches on the
            // clicked view's id.
            holder.delOrderView.setOnClickListener(new OrderClickListener(mOrderId));
            holder.payMoneyBtn.setOnClickListener(new OrderClickListener(mOrderId));

            viewShowOrHide(mStatus, holder, appraisalStatus);
        }
    }

    /**
     * Runs on every bind, so visibility is reset for each recycled row according to the current
     * order's status.
     */
    private void viewShowOrHide(String mStatus, HistoryViewHolder holder, String appraisalStatus) {
        // 已完成和服务失败的订单允许删除
        if(PAY_ORDER_STATUS_SUCCESS.equals(mStatus) || PAY_ORDER_STATUS_FAIL.equals(mStatus)) {
            holder.delOrderView.setVisibility(View.VISIBLE);
            holder.arrowsImg.setVisibility(View.GONE);
        } else {
            holder.delOrderView.setVisibility(View.GONE);
            holder.arrowsImg.setVisibility(View.VISIBLE);
        }

        // Hidden first and shown again only for W, so a recycled row never keeps a pay button from
        // another order.
        holder.payMoneyBtn.setVisibility(View.GONE);
        if(PAY_ORDER_STATUS_WATING.equals(mStatus)) {
            holder.payMoneyBtn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Holds a row's child views, each looked up once in the constructor.
     */
    static class HistoryViewHolder {
        TextView orderIdView;
        TextView paymentTypeView;
        TextView createTimeView;
        TextView moneyView;
        TextView orderStatusView;
        TextView delOrderView;
        ImageView serviceTypeImg;
        Button payMoneyBtn;
        ImageView arrowsImg;

        public HistoryViewHolder(View convertView) {
            orderIdView = (TextView) convertView.findViewById(R.id.orders_id);
            paymentTypeView = (TextView) convertView.findViewById(R.id.service_type);
            createTimeView = (TextView) convertView.findViewById(R.id.create_time);
            moneyView = (TextView) convertView.findViewById(R.id.payment_money);
            orderStatusView = (TextView) convertView.findViewById(R.id.order_status);
            delOrderView = (TextView) convertView.findViewById(R.id.del_order);
            serviceTypeImg = (ImageView) convertView.findViewById(R.id.service_type_img);
            payMoneyBtn = (Button) convertView.findViewById(R.id.pay_money);
            arrowsImg = (ImageView) convertView.findViewById(R.id.arrows);
        }
    }

    /**
     * Deletes the order on the server. On success it also deletes the local row by order id
     * through an AsyncQueryHandler, whose completion restarts the loader.
     */
    private void deleteOrderInfoByOrderId(final String orderId) {
        mCoralApiFactory.getOrderApi().delOrderByOrderId(orderId, new Callback<CoralBase>(){
            @Override
            public void success(CoralBase coralBase, Response response) {
                if (!isAdded()) {
                    return;
                }

                if(coralBase.isSuccess()) {
                    ContentResolver resolver = getActivity().getContentResolver();
                    mOrderMessageHandler = new OrderMessageHandler(resolver);
                    mOrderMessageUri = CoralContract.FamilyServiceOrder.buildServiceOrderIdUri(orderId);
                    mOrderMessageHandler.startDelete(DELETE_MESSAGE_TOKEN, null, mOrderMessageUri, null, null);
                }

                // Runs whether or not the server reported success, so the list is refreshed from
                // the server either way.
                refresh();
            }

            @Override
            public void failure(RetrofitError error) {
                // Skipped once detached, so ErrorFilter only receives an attached activity.
                if (!isAdded()) {
                    return;
                }

                ErrorFilter.filter(getActivity(), error);
            }
        });
    }

    /**
     * Performs the local delete through the content resolver asynchronously and restarts the
     * loader when it completes, so the list is requeried from the cache.
     */
    private class OrderMessageHandler extends AsyncQueryHandler {

        public OrderMessageHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
            restartLoader();
        }
    }

    /**
     * Each listener keeps the order id of the row it was bound to. Pay syncs that order through
     * the host's PayUtil, and delete starts deleteOrderInfoByOrderId.
     */
    private class OrderClickListener implements View.OnClickListener {
        private String mOrderId;

        public OrderClickListener(String orderId) {
            mOrderId = orderId;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pay_money:
                    mPayUtil.syncOrder(mOrderId);
                    break;
                case R.id.del_order:
                    deleteOrderInfoByOrderId(mOrderId);
                    break;
                default:
                    break;
            }
        }
    }
}
