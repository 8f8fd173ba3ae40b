/*
 * Shows the details of one convenience-payment order and lets the user pay, cancel or delete it
 * depending on its status. The order id comes from the launching intent, and the order is fetched
 * again through the order API on every resume. The activity is its own Retrofit callback: success
 * fills the text views and picks which bottom actions are visible and clickable, and failure
 * passes the error to ErrorFilter. Taps go through one switch in onClick. Payment results come
 * back through onActivityResult. A successful delete first removes the order's local provider row,
 * and the screen closes only when that delete completes.
 */
package com.bellelin.coral.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralOrderService;
import com.bellelin.coral.model.CoralOrderServicePage;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.ui.widget.CoralPayModeDialog;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.util.AliPayManager;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.FeeUtil;
import com.bellelin.coral.util.PayModeUtils;
import com.bellelin.coral.util.PayUtil;
import com.bellelin.coral.util.StringUtils;
import com.bellelin.coral.util.UnionPayManager;
import com.squareup.phrase.Phrase;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 便捷支付订单详情页面
 *
 */
public class XPaymentOrderDetailedActivity extends BaseActivity implements
        View.OnClickListener, retrofit.Callback<CoralOrderServicePage> {
    /**
     * Status code that enables the pay and cancel actions; the check in success ignores case, so
     * "w" also matches.
     */
    private static final String PAYMENT_ORDER_STATUS_W="W";
    private static final String PAYMENT_ORDER_STATUS_A="A";
    /**
     * Token passed to startDelete; onDeleteComplete never reads it, so its value only matters if
     * more delete kinds share the handler.
     */
    private static final int DELETE_MESSAGE_TOKEN = 0;
    /**
     * Intent extra key read in onCreate. Callers must store the order id under this key, or
     * mOrderId is null and that null is passed to every API call.
     */
    public static final String KEY_ORDER_ID = "orderId";
    private static final String TAG = XPaymentOrderDetailedActivity.class.getSimpleName();
    /**
     * Created in onCreate. Its order id is written to the saved state under "order_id_save" and
     * put back after the activity is recreated.
     */
    private PayUtil mPayUtil;
    private String mOrderId;
    /**
     * Created on the first "more" tap and reused for later taps.
     */
    private CoralPopupWindow mPopupWindow;
    /**订单编号**/
    private TextView mOrderIdView;
    /**支付罚款类型**/
    private TextView mPayFeesTypeView;
    /**电话号码**/
    private TextView mPhoneNumberView;
    /**充值金额**/
    private TextView mRechargeView;
    /**服务状态**/
    private TextView mServiceStatusView;
    /**应收金额**/
    private TextView mMoneyView;
    /**充值时间**/
    private TextView mRechargeTimeView;
    /**付款时间**/
    private TextView mPaymentTimeView;
    /**成功时间**/
    private TextView mSuccessTimeView;
    /**支付**/
    private LinearLayout mOrderPaymentLinearlayout;
    /**删除**/
    private LinearLayout mOrderDeleteLinearLayout;
    /**订单取消**/
    private LinearLayout mOrderCancelLinearLayout;

    /**
     * Container for all bottom actions; it is hidden completely when the status allows none of
     * them.
     */
    private LinearLayout mBottomLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_x_payment_detailed);
        mOrderId = getIntent().getStringExtra(KEY_ORDER_ID);
        initActionBar();
        initView();

        // getInstance must run before the restore below, because the saved order id is set on the
        // instance it returns.
        mPayUtil = PayUtil.getInstance(
                this, PayUtil.PayStuffType.PRODUCT, null);
        if (savedInstanceState != null) {
            mPayUtil.setOrderId(savedInstanceState.getString("order_id_save"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key that onCreate reads, so the pay order id survives the activity being
        // recreated.
        outState.putString("order_id_save", mPayUtil.getOrderId());
        super.onSaveInstanceState(outState);
    }

    private void initActionBar() {
        findViewById(R.id.center).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.pay_bill_info);
        findViewById(R.id.back_left).setOnClickListener(this);
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        final ImageView optionsView = (ImageView) findViewById(R.id.ok_more);
        optionsView.setOnClickListener(this);
        optionsView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the status and buttons update after coming
        // back from a payment screen; the result arrives in success or failure on this activity.
        mCoralApiFactory.getOrderApi().getOrderPayment(mOrderId, this);
    }

    @Override
    public void success(final CoralOrderServicePage page, final Response response) {
        // Without a service object the method returns early, and the views keep their layout text
        // or the values from an earlier fetch.
        if (page.service == null) {
            return;
        }
        final CoralOrderService item = page.service;

        final String mStatus = item.status;

        mOrderIdView.setText(Phrase
                .from(mApp, R.string.orders_id)
                .put("replace", StringUtils.formatEmptyStr(item.orderId))
                .format());
        mPayFeesTypeView.setText(Phrase
                .from(mApp, R.string.pay_fees_type)
                .put("replace", FeeUtil.getInstance(this).getPaymentTypeStr(item.paymentType))
                .format()
        );
        mPhoneNumberView.setText(Phrase
                .from(mApp, R.string.phone_number)
                .put("number", StringUtils.formatEmptyStr(item.paymentNum))
                .format()
        );
        mRechargeView.setText(Phrase
                .from(mApp, R.string.recharge)
                .put("much", StringUtils.formatNumberStr(item.payAmount))
                .format()
        );
        mMoneyView.setText(Phrase
                .from(mApp, R.string.product_amount_flag)
                .put("replace", StringUtils.formatNumberStr(item.amount))
                .format()
        );
        //A->P
        mServiceStatusView
                .setText(StringUtils.paymentStatus2Str(mStatus.equals("A") ? "P" : mStatus));
        mRechargeTimeView.setText(Phrase
                .from(mApp, R.string.recharge_time)
                .put("time", StringUtils.formatEmptyStr(item.rowAddTime))
                .format()
        );
        mPaymentTimeView.setText(Phrase
                .from(mApp, R.string.payment_time)
                .put("replace", StringUtils.formatEmptyStr(item.payTime))
                .format()
        );
        mSuccessTimeView.setText(Phrase
                .from(mApp, R.string.success_time)
                .put("replace", StringUtils.formatEmptyStr(item.orderEndTime))
                .format()
        );
        // Pending case: shows pay and cancel, hides delete, and attaches their click listeners.
        // Listeners are set only in the branch that makes the layout visible.
        if (mStatus.equalsIgnoreCase(PAYMENT_ORDER_STATUS_W)) {
            mOrderDeleteLinearLayout.setVisibility(View.GONE);
            mOrderPaymentLinearlayout.setVisibility(View.VISIBLE);
            mOrderCancelLinearLayout.setVisibility(View.VISIBLE);
            mOrderPaymentLinearlayout.setOnClickListener(XPaymentOrderDetailedActivity.this);
            mOrderCancelLinearLayout.setOnClickListener(XPaymentOrderDetailedActivity.this);
            mBottomLayout.setVisibility(View.VISIBLE);
        } else if ("s".equalsIgnoreCase(mStatus) || "f".equalsIgnoreCase(mStatus)) {
            // Statuses "S" or "F" in any case: only delete is offered. For example, "f" hides pay
            // and cancel and shows the delete layout with its listener.
            mOrderPaymentLinearlayout.setVisibility(View.GONE);
            mOrderCancelLinearLayout.setVisibility(View.GONE);
            mOrderDeleteLinearLayout.setVisibility(View.VISIBLE);
            mOrderDeleteLinearLayout.setOnClickListener(XPaymentOrderDetailedActivity.this);
            mBottomLayout.setVisibility(View.VISIBLE);
        } else {
            // Every other status, including "A" (shown as "P" above), hides all actions and the
            // whole bottom bar.
            mOrderDeleteLinearLayout.setVisibility(View.GONE);
            mOrderPaymentLinearlayout.setVisibility(View.GONE);
            mOrderCancelLinearLayout.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void failure(final RetrofitError error) {
        // The callback can arrive after the activity is destroyed, so the error is passed to
        // ErrorFilter only while it is alive.
        if (!isDestroyed()) {
            ErrorFilter.filter(mApp, error);
        }
    }

    void initView() {
        mOrderIdView = (TextView) findViewById(R.id.detailed_orders_id);
        mPayFeesTypeView = (TextView) findViewById(R.id.pay_fees_type);
        mPhoneNumberView = (TextView) findViewById(R.id.user_phone);
        mRechargeView = (TextView) findViewById(R.id.recharge);
        mServiceStatusView = (TextView) findViewById(R.id.service_status);
        mMoneyView = (TextView) findViewById(R.id.money);
        mRechargeTimeView = (TextView) findViewById(R.id.recharge_time);
        mPaymentTimeView = (TextView) findViewById(R.id.payment_time);
        mSuccessTimeView = (TextView) findViewById(R.id.success_time);
        // Kept local because only its click listener is needed after setup.
        Button mConnectionService = (Button) findViewById(R.id.connection_service);
        mOrderPaymentLinearlayout = (LinearLayout) findViewById(R.id.pay_money);
        mOrderDeleteLinearLayout = (LinearLayout) findViewById(R.id.order_delete);
        // The layout with id order_update is the cancel action; onClick sends it to cancelOrder.
        mOrderCancelLinearLayout = (LinearLayout) findViewById(R.id.order_update);

        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_view);
        mConnectionService.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            //popup window更多、在线客服
            case R.id.ok_more:
                if (mPopupWindow == null) {
                    mPopupWindow = new CoralPopupWindow(this);
                }
                mPopupWindow.showOnWindow(v);
                break;
            //联系客服
            case R.id.connection_service:

                String phoneNumber = getString(R.string.customer_service_phone_number);
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
                break;
            //取消订单
            case R.id.order_update:
                cancelOrder(mOrderId);
                break;
            //支付
            case R.id.pay_money:
                // The dialog returns the chosen type as a string, which is matched against the
                // enum names. Any other id does nothing. Both managers receive the same order id
                // and an empty second argument.
                PayModeUtils.reqPayMode(this, new CoralPayModeDialog.OnItemClickListener() {
                    @Override
                    public void OnItemClick(String typeId) {
                        if (typeId.equals(PayUtil.PaymentType.ALI_PAY.getName())) {
                            AliPayManager.get(XPaymentOrderDetailedActivity.this)
                                    .syncOrder(mOrderId, "", true);
                        } else if (typeId.equals(PayUtil.PaymentType.UNION_PAY.getName())) {
                            UnionPayManager.get(XPaymentOrderDetailedActivity.this)
                                    .payUnitN(mOrderId, "");
                        }
                    }
                });
                break;
            //删除订单
            case R.id.order_delete:
                deleteOrderInfoByOrderId(mOrderId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns are ignored when no extras come back.
        if (data == null || data.getExtras() == null) {
            return;
        }
        Bundle extras = data.getExtras();
        String str = extras.getString("pay_result");
        // Only the exact value "success" opens the result screen; any other value leaves this
        // screen as it is.
        if (!TextUtils.isEmpty(str)&&"success".equals(str)) {
            // Reuses and changes this activity's own intent, so the existing extras such as
            // orderId go to PayShowResultActivity together with isSuccess and type 1.
            Intent intent = getIntent();
            intent.setClass(this, PayShowResultActivity.class);
            intent.putExtra("isSuccess", true);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }


    /**
     * 取消订单
     *
     * @param orderId
     */
    private void cancelOrder(String orderId) {
        // On success the activity shows a toast and closes. If the server reports failure, no
        // message is shown and the screen stays open.
        mCoralApiFactory.getOrderApi().calloffOrder(orderId, new retrofit.Callback<CoralBase>() {
            @Override
            public void success(CoralBase coralBase, Response response) {
                //如果取消订单成功
                if (coralBase.isSuccess()) {
                    XPaymentOrderDetailedActivity.this.makeToast(R.string.order_detail_cancel_success);
                    XPaymentOrderDetailedActivity.this.finish();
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

    /**
     * 删除便捷订单
     *
     * @param orderId
     */
    private void deleteOrderInfoByOrderId(String orderId) {

        mCoralApiFactory.getOrderApi().delOrderByOrderId(orderId, new retrofit.Callback<CoralBase>() {
            @Override
            public void success(CoralBase coralBase, Response response) {
                // finish() does not return from this method, so the success check below still runs
                // after an invalid-cookie response.
                if(coralBase.isInvalidCookie()) {
                    XPaymentOrderDetailedActivity.this.finish();
                }
                if (coralBase.isSuccess()) {
                    // 更新订单列表
                    ContentResolver resolver = XPaymentOrderDetailedActivity.this.getContentResolver();

                    // A new handler is made for each deletion. It removes the order's row from the
                    // local content provider on a background thread and closes the screen when
                    // that finishes.
                    OrderMessageHandler mOrderMessageHandler = new OrderMessageHandler(resolver);
                    //缺省为0

                    Uri mOrderMessageUri = CoralContract.FamilyServiceOrder.buildServiceOrderIdUri(orderId);

                    // No cookie, selection or selection args are passed, so the URI built from the
                    // order id alone picks the row.
                    mOrderMessageHandler.startDelete(DELETE_MESSAGE_TOKEN, null, mOrderMessageUri,null,null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorFilter.filter(XPaymentOrderDetailedActivity.this, error);
            }
        });
    }

    /**删除订单后执行UI删除*/
    private class OrderMessageHandler extends AsyncQueryHandler {
        /**
         * Creates a new helper object.
         *
         * @param cr The content resolver to use.
         */
        public OrderMessageHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
            // Finishes whatever the deleted-row count is, so the screen closes even if no local
            // row matched.
            XPaymentOrderDetailedActivity.this.finish();
        }
    }

}
