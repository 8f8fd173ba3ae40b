/*
 * Shows the detail of one estate fee payment order and offers pay, cancel or delete actions
 * depending on its status. onCreate reads the order id from the intent, binds the views and sets
 * up PayUtil. Each onResume requests the order from the server. success then fills every text row,
 * rebuilds the list of billed months, and picks which bottom buttons to show. Button clicks call
 * the server to cancel or delete the order, or hand the order id to PayUtil to pay. A delete that
 * succeeds on the server also removes the local provider row before the screen closes.
 */
package com.bellelin.coral.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralOrderService;
import com.bellelin.coral.model.CoralOrderServicePage;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.FeeUtil;
import com.bellelin.coral.util.PayUtil;
import com.bellelin.coral.util.StringUtils;
import com.squareup.phrase.Phrase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own Retrofit callback for the order request started in onResume, and as the click
 * listener for the action bar and the bottom buttons.
 */
public class XPaymentOrderEstateDetailedActivity extends BaseActivity implements
        View.OnClickListener,
        retrofit.Callback<CoralOrderServicePage> {

    @SuppressWarnings("unused")
    private static final String TAG = XPaymentOrderEstateDetailedActivity.class.getSimpleName();

    /**
     * Intent extra key whose string value becomes mOrderId; callers must set it, because every
     * server call here sends that id.
     */
    public static final String KEY_ORDER_ID = "orderId";

    private TextView mResidentNumberView;

    private TextView mServiceStatusView;

    private LinearLayout mOrderPaymentLinearlayout;

    private LinearLayout mOrderDeleteLinearLayout;

    private LinearLayout mOrderCancelLinearLayout;

    private TextView mRowAddTimeView;

    private TextView mPaymentTimeView;

    private TextView mEndTimeView;

    private TextView mOrderIdView;

    private TextView mPayFeesTypeView;

    private LinearLayout mBottomLayout;

    private CoralPopupWindow mPopupWindow;

    /**
     * Set once in onCreate from the intent and then used by the load, cancel, delete and pay
     * paths.
     */
    private String mOrderId;

    private TextView mTotalRechargeMonthView;

    private TextView mTotalRechargeDetailView;

    private TextView mTotalRechargeCashMoneyView;

    private TextView mTotalRechargeOnlineMoneyView;

    // 待付款
    private static final String PAYMENT_ORDER_STATUS_W = "W";
    /**
     * Status value that success displays as status "p" instead of its own value; it does not
     * enable any buttons.
     */
    private static final String PAYMENT_ORDER_STATUS_A = "A";

    /**
     * Created in onCreate; its order id is written to the saved state and restored from it under
     * the key "order_id_save".
     */
    private PayUtil mPayUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_x_payment_estate_detailed);

        Intent intent = getIntent();
        mOrderId = intent.getStringExtra(KEY_ORDER_ID);

        initActionBar();

        initView();

        // The saved order id is restored only after the PayUtil instance exists, so the null check
        // below must stay after this call.
        mPayUtil = PayUtil.getInstance(this, PayUtil.PayStuffType.PRODUCT, null);
        if (savedInstanceState != null) {
            mPayUtil.setOrderId(savedInstanceState.getString("order_id_save"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the id held by PayUtil rather than mOrderId, so whatever PayUtil last synced
        // survives recreation of the activity.
        outState.putString("order_id_save", mPayUtil.getOrderId());
        super.onSaveInstanceState(outState);
    }

    private void initActionBar() {
        findViewById(R.id.center).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.title)).setText(R.string.pay_bill_info);
        findViewById(R.id.back_left).setOnClickListener(this);
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        ImageView optionsView = (ImageView)findViewById(R.id.ok_more);
        optionsView.setOnClickListener(this);
        optionsView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the screen reloads after returning from
        // payment, the dialer or any other screen.
        mCoralApiFactory.getOrderApi().
                getOrderPayment(mOrderId, this);
    }

    @Override
    public void success(CoralOrderServicePage coralPage, Response response) {
        // A page without a service object leaves all views as they are, with no error shown.
        if (coralPage.service != null) {
            CoralOrderService item = coralPage.service;
            String mStatus = item.status;
            setTextWithReplace(mOrderIdView, R.string.orders_id,
                    StringUtils.formatEmptyStr(item.orderId));
            setTextWithReplaceForegroundColor(mPayFeesTypeView, R.string.pay_fees_type,
                    FeeUtil.getInstance(this).getPaymentTypeStr(item.paymentType),
                    getResources().getColor(R.color.text_color_02));
            setTextWithReplace(mTotalRechargeDetailView, R.string.product_amount_flag,
                    StringUtils.formatNumberStr(item.amount));

            final String status;
            // The "A" status is mapped only for the status text; the button logic further down
            // still tests the raw mStatus.
            if (mStatus.equals(PAYMENT_ORDER_STATUS_A)) {
                status = "p";
            } else {
                status = mStatus;
            }
            setTextWithReplaceForegroundColor(mServiceStatusView, R.string.state,
                    StringUtils.paymentStatus2Str(status),
                    getResources().getColor(R.color.dialog));
            setTextWithReplaceForegroundColor(mResidentNumberView, R.string.resident_number,
                    item.residentNum,
                    getResources().getColor(R.color.text_color_02));

            setTextWithReplace(mRowAddTimeView, R.string.create_time,
                    StringUtils.formatEmptyStr(item.rowAddTime));
            setTextWithReplace(mPaymentTimeView, R.string.payment_time,
                    StringUtils.formatEmptyStr(item.payTime));
            setTextWithReplace(mEndTimeView, R.string.success_time,
                    StringUtils.formatEmptyStr(item.orderEndTime));

            Date date = null;
            Calendar calendar = Calendar.getInstance();
            // Start times are parsed with this pattern. A value in another layout raises
            // ParseException, which is printed and the item gets no month row.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

            LinearLayout parentLayout = (LinearLayout) findViewById(R.id.recharge_detail_linearLayout);
            // The month rows are rebuilt on every response; clearing first keeps repeated resumes
            // from stacking duplicate rows.
            if (parentLayout.getChildCount() > 0) {
                parentLayout.removeAllViews();
            }
            // Holds the labels already added, so each distinct month, and the fixed label for
            // items with no start time, gets one row. For example, two items in the same month
            // plus one item with an empty start time give one month row, one fixed-label row, and
            // a count of 2.
            final List<String> detailList = new ArrayList<>();
            for (CoralOrderService.EstatesItems detailItem : item.estatesItems) {
                // Items with no start time all share the one fixed label, and skip date parsing
                // entirely.
                if (TextUtils.isEmpty(detailItem.startTime)) {
                    String str = "临时性收费";
                    if (!detailList.contains(str)) {
                        detailList.add(str);
                        TextView rechargeDetailView = new TextView(this);
                        rechargeDetailView.setText(str);
                        rechargeDetailView.setTextSize(16);
                        rechargeDetailView.setTextColor(getResources().getColor(R.color.text_color_02));
                        parentLayout.addView(rechargeDetailView);
                    }
                    continue;
                }
                try {
                    date = sdf.parse(detailItem.startTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }
                calendar.setTime(date);

                // Only year and month go into the label, with the zero-based Calendar month raised
                // by one, so any two start times in the same month collapse into one row.
                String detailStr = Phrase.from(mApp, R.string.item_pay_detail)
                        .put("year", calendar.get(Calendar.YEAR))
                        .put("month", calendar.get(Calendar.MONTH) + 1).format().toString();
                if (!detailList.contains(detailStr)) {
                    detailList.add(detailStr);
                    TextView rechargeDetailView = new TextView(this);
                    rechargeDetailView.setText(detailStr);
                    rechargeDetailView.setTextSize(16);
                    rechargeDetailView.setTextColor(getResources().getColor(R.color.text_color_02));
                    parentLayout.addView(rechargeDetailView);
                }
            }
            // The count is the number of distinct rows added, not the number of estate items, and
            // it includes the fixed-label row if there is one.
            mTotalRechargeMonthView.setText(Phrase.from(mApp, R.string.total_recharge_month).put("number", detailList.size()).
                    put("type", FeeUtil.getInstance(this).getPaymentTypeStr(item.paymentType)).format());

            // The amounts are parsed as whole-number strings. A positive card amount takes
            // precedence over the exchange amount; if neither is positive, the cash row shows
            // zero.
            if (!TextUtils.isEmpty(item.cardAmount) && Integer.parseInt(item.cardAmount) > 0) {
                setTextWithReplace(mTotalRechargeCashMoneyView, R.string.total_recharge_detail_card,
                        StringUtils.formatNumberStr(item.cardAmount));
            } else if(!TextUtils.isEmpty(item.exchangeAmount) && Integer.parseInt(item.exchangeAmount)>0) {
                setTextWithReplace(mTotalRechargeCashMoneyView, R.string.total_recharge_detail_exchange,
                        StringUtils.formatNumberStr(item.exchangeAmount));
            } else {
                setTextWithReplace(mTotalRechargeCashMoneyView, R.string.recharge_cash_money,
                        StringUtils.formatNumberStr("0"));
            }
            setTextWithReplace(mTotalRechargeOnlineMoneyView, R.string.product_amount_flag,
                    StringUtils.formatNumberStr(item.payAmount));

            // W, in any letter case, shows pay and cancel; s or f shows delete only; any other
            // status hides the whole bottom bar. The listeners are attached only to the buttons
            // that are made visible.
            if (mStatus.equalsIgnoreCase(PAYMENT_ORDER_STATUS_W)) {
                mOrderDeleteLinearLayout.setVisibility(View.GONE);
                mOrderPaymentLinearlayout.setVisibility(View.VISIBLE);
                mOrderCancelLinearLayout.setVisibility(View.VISIBLE);
                mOrderPaymentLinearlayout.setOnClickListener(this);
                mOrderCancelLinearLayout.setOnClickListener(this);
                mBottomLayout.setVisibility(View.VISIBLE);
            } else if("s".equalsIgnoreCase(mStatus)
                    || "f".equalsIgnoreCase(mStatus)){
                mOrderPaymentLinearlayout.setVisibility(View.GONE);
                mOrderCancelLinearLayout.setVisibility(View.GONE);
                mOrderDeleteLinearLayout.setVisibility(View.VISIBLE);
                mOrderDeleteLinearLayout.setOnClickListener(this);
                mBottomLayout.setVisibility(View.VISIBLE);
            }else {
                mOrderDeleteLinearLayout.setVisibility(View.GONE);
                mOrderPaymentLinearlayout.setVisibility(View.GONE);
                mOrderCancelLinearLayout.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setTextWithReplace(TextView textView, int resourceID, String text) {
        textView.setText(Phrase.from(mApp, resourceID).
                put("replace", text).format());
    }

    private void
    setTextWithReplaceForegroundColor(TextView textView, int resourceId, String text, int colorResourceId) {
        // The span covers the whole inserted value, so only that part of the template is tinted.
        SpannableString str = new SpannableString(text);
        // The last parameter receives a color value already resolved by getColor at each call
        // site, not a resource id.
        ForegroundColorSpan span = new ForegroundColorSpan(colorResourceId);
        str.setSpan(span, 0, text.length(), 2);
        textView.setText(Phrase.from(mApp, resourceId)
                .put("replace", str).format());
    }

    @Override
    public void failure(RetrofitError error) {
        // Errors are reported only while the activity still exists, because the callback can
        // arrive after it is destroyed.
        if (!isDestroyed()) {
            ErrorFilter.filter(mApp, error);
        }
    }

    void initView() {
        mOrderIdView = (TextView)findViewById(R.id.detailed_orders_id);
        mPayFeesTypeView = (TextView)findViewById(R.id.pay_fees_type);
        mResidentNumberView = (TextView)findViewById(R.id.resident_number);
        mServiceStatusView = (TextView)findViewById(R.id.service_status);
        mRowAddTimeView = (TextView)findViewById(R.id.row_add_time);
        mPaymentTimeView = (TextView)findViewById(R.id.payment_time);
        mEndTimeView = (TextView)findViewById(R.id.end_time);
        // Only the click listener is needed for this view, so it stays local and is not kept as a
        // field.
        TextView mConnectionService = (TextView)findViewById(R.id.connection_service);
        mBottomLayout = (LinearLayout)findViewById(R.id.bottom_view);
        mOrderPaymentLinearlayout = (LinearLayout)findViewById(R.id.order_payment);
        mOrderDeleteLinearLayout = (LinearLayout)findViewById(R.id.order_delete);
        mOrderCancelLinearLayout = (LinearLayout)findViewById(R.id.order_update);
        mConnectionService.setOnClickListener(this);
        mTotalRechargeMonthView = (TextView) findViewById(R.id.total_recharge_month);
        mTotalRechargeDetailView = (TextView) findViewById(R.id.total_recharge_detail);
        mTotalRechargeCashMoneyView = (TextView) findViewById(R.id.total_recharge_cash_money);
        mTotalRechargeOnlineMoneyView = (TextView) findViewById(R.id.total_recharge_online_money);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.ok_more:
                // The popup is created lazily on the first tap and then reused on later taps.
                if (mPopupWindow == null) {
                    mPopupWindow = new CoralPopupWindow(this);
                }
                mPopupWindow.showOnWindow(v);
                break;
            case R.id.connection_service:
                String phoneNumber = getString(R.string.customer_service_phone_number);
                // Opens the dialer with the support number filled in; it does not place the call
                // itself.
                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri
                        .parse("tel:" + phoneNumber));
                startActivity(phoneIntent);
                break;
            case R.id.order_update://取消订单
                cancelOrder(mOrderId);
                break;
            case R.id.order_delete://删除订单
                deleteOrderInfoByOrderId(mOrderId);
                break;
            // The payment flow runs inside PayUtil; a result from another activity comes back
            // through onActivityResult.
            case R.id.order_payment:
                mPayUtil.syncOrder(mOrderId);
            default:
                break;
        }
    }

    /**
     * 删除消息对应订单信息
     */
    private void deleteOrderInfoByOrderId(final String orderId) {
        // The local row is deleted only after the server confirms; a server failure only reports
        // the error and leaves the screen open.
        mCoralApiFactory.getOrderApi().
                delOrderByOrderId(orderId, new retrofit.Callback<CoralBase>() {
                    @Override
                    public void success(CoralBase coralBase, Response response) {
                        // An invalid session calls finish but does not return, so the success
                        // check below still runs.
                        if (coralBase.isInvalidCookie()) {
                            finish();
                        }
                        if (coralBase.isSuccess()) {
                            ContentResolver resolver = getContentResolver();
                            OrderMessageHandler mOrderMessageHandler = new OrderMessageHandler(resolver);
                            // The provider URI for this order id is removed asynchronously; the
                            // handler closes the screen once that delete completes.
                            Uri mOrderMessageUri = CoralContract.FamilyServiceOrder.buildServiceOrderIdUri(orderId);
                            mOrderMessageHandler.startDelete(DELETE_MESSAGE_TOKEN, null,
                                    mOrderMessageUri, null, null);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorFilter.filter(XPaymentOrderEstateDetailedActivity.this, error);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are passed on, and requestCode is not checked, so any successful
        // result from another activity reaches PayUtil.
        if (resultCode == Activity.RESULT_OK) {
            mPayUtil.dealWithUnionPayResult(data);
        }
    }

    /**
     * Inner class, so its completion callback can call finish on the enclosing activity.
     */
    private class OrderMessageHandler extends AsyncQueryHandler {
        public OrderMessageHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie,
                int result) {
            super.onDeleteComplete(token, cookie, result);

            // The screen closes whatever result count the delete returns, including zero.
            finish();
        }
    }

    /**
     * Only one kind of delete is started, so the token is not checked in onDeleteComplete.
     */
    private static final int DELETE_MESSAGE_TOKEN = 0;

    private void cancelOrder(String orderId){
        // Only a successful server response counts as a cancel and closes the screen.
        mCoralApiFactory.getOrderApi().calloffOrder(orderId, new retrofit.Callback<CoralBase>() {
            @Override
            public void success(CoralBase coralBase, Response response) {
                // A response without success leaves the screen open and shows no message.
                if (coralBase.isSuccess()) {
                    makeToast(R.string.order_detail_cancel_success);
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isDestroyed()) {
                    ErrorFilter.filter(mApp, error);
                }
            }
        });
    }
}
