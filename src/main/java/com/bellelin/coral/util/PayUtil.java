/*
 * Drives one payment for an activity. The user chooses a channel, the order is either created or
 * has its channel changed on the server, and then Alipay or UnionPay is launched. executePay
 * starts a first payment, where the caller's OrderAddEvent creates the order and reports its id.
 * syncOrder and the repay dialog reuse an existing order and only change its channel. mPayStatus
 * tracks progress and stops a second launch while one is under way. Alipay results come back
 * through this object's AliPayResult methods; UnionPay results must be passed in from the activity
 * through dealWithUnionPayResult.
 */
package com.bellelin.coral.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralOrderInfoChange;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.PayShowResultActivity;
import com.bellelin.coral.ui.ProductPayResultActivity;
import com.bellelin.coral.ui.widget.CoralPayModeDialog;
import com.squareup.phrase.Phrase;

import java.io.Serializable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements AliPayResult itself so that AliPayManager reports to this instance, which forwards to
 * mAlipayResult.
 */
public class PayUtil implements AliPayManager.AliPayResult {
    /**
     * Id of the order being paid; set by the order-created callback, syncOrder or setOrderId, and
     * needed before goPay starts a channel.
     */
    private String mOrderId;
    /**
     * Receives Alipay results: either the caller's handler or an inner handler chosen by
     * mPayStuffType.
     */
    private AliPayManager.AliPayResult mAlipayResult;
    private PaymentType mPaymentType;
    private PayStatus mPayStatus;
    private BaseActivity mActivity;
    private OrderAddEvent mOrderAddEvent;
    /**
     * Null when the instance was built with a caller-supplied Alipay handler; showSuccessResult
     * switches on it.
     */
    private PayStuffType mPayStuffType;

    public static final String KEY_SAVE_INSTANCE_ORDER_ID = "order_id_save";

    /**
     * Channel names compared with the type chosen in the pay-mode dialog; PaymentType sends them
     * to the server through editChannel.
     */
    public static final String CYBER_PAYMENT = "cyber_payment";
    public static final String UNION_PAY = "union_pay";
    public static final String CASH_ON_DELIVERY = "cash_on_delivery";
    public static final String EXCHANGE_PAY = "exchange_pay";
    public static final String ALI_PAY = "alipay";

    @Override
    public void onSuccessResult(String orderId) {
        if (mAlipayResult != null) {
            mAlipayResult.onSuccessResult(mOrderId);
        }
    }

    @Override
    public void onFailedResult(String orderId) {
        if (mAlipayResult != null) {
            mAlipayResult.onFailedResult(mOrderId);
        }
    }

    @Override
    public void onCancelResult(String orderId) {
        if (mAlipayResult != null) {
            mAlipayResult.onCancelResult(mOrderId);
        }
    }

    /**
     * Only PAYING changes behaviour: goPay will not launch again while it is set.
     */
    public enum PayStatus {
        ORDER_NOT_ADD, ORDER_ADDED, PAYING, PAY_COMPLETE
    }

    /**
     * @param alipayResult 支付宝回调结果
     * @param addEvent     在该界面添加订单，必须实现
     */
    public static PayUtil getInstance(BaseActivity activity, AliPayManager.AliPayResult alipayResult,
                                      OrderAddEvent addEvent) {
        // A null alipayResult here reaches the private factory with both choices null, which
        // throws.
        return getInstance(activity, alipayResult, null, addEvent);
    }

    public static PayUtil getInstance(BaseActivity activity, PayStuffType payStuffType,
                                      OrderAddEvent addEvent) {
        // Selects the built-in success screen and repay dialog for products or for payments.
        return getInstance(activity, null, payStuffType, addEvent);
    }

    private static PayUtil getInstance(BaseActivity activity, AliPayManager.AliPayResult alipayResult
            , PayStuffType payStuffType, OrderAddEvent addEvent) {
        PayUtil payUtil = new PayUtil();
        // alipayResult wins when it is given. Otherwise the stuff type chooses an inner handler
        // bound to this instance, so its callbacks use this object's activity and order id.
        if (alipayResult != null) {
            payUtil.mAlipayResult = alipayResult;
        } else if (payStuffType != null) {
            switch (payStuffType) {
                case PRODUCT:
                    payUtil.mAlipayResult = payUtil.new ProductAlipayResult();
                    break;
                case PAYMENT:
                    payUtil.mAlipayResult = payUtil.new PaymentAlipayResult();
                    break;
            }
        } else {
            throw new IllegalArgumentException("both stuffType and payResult can not be null");
        }
        payUtil.mPayStuffType = payStuffType;
        payUtil.mOrderAddEvent = addEvent;
        payUtil.mActivity = activity;
        // Every instance starts before any order exists.
        payUtil.mPayStatus = PayStatus.ORDER_NOT_ADD;
        return payUtil;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public void showRePayDialog(CharSequence cs) {
        // Leaves PAYING so that choosing a channel again can get past goPay's guard.
        mPayStatus = PayStatus.ORDER_ADDED;

        AlertDialog.Builder builderDialog = new AlertDialog.Builder(mActivity);
        // Phrase fills the placeholder named by result_type in pay_tips with the result text, such
        // as the failed or cancel string.
        CharSequence tips = Phrase.from(mActivity.getString(R.string.pay_tips)).put(mActivity.getString(R
                .string.result_type), cs).format();
        builderDialog.setMessage(tips);
        builderDialog.setNegativeButton(mActivity.getString(R.string.no), null);
        builderDialog.setPositiveButton(mActivity.getString(R.string.result_repay),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Repay keeps the existing order and only changes its channel.
                        checkPayStatus(true);
                    }
                });
        builderDialog.create().show();
    }

    /**
     * editChanged:判断是重新支付还是第一次支付
     *
     * @param editChanged 支付方式有无变更，true变更了，false没变更
     */
    private void checkPayStatus(final boolean editChanged) {
        // The channel choice arrives later, and only if the pay-mode request succeeds.
        PayModeUtils.reqPayMode(mActivity, new CoralPayModeDialog.OnItemClickListener() {
            @Override
            public void OnItemClick(String type) {
                // Only alipay and union_pay continue. Any other choice sets UNKNOWN, shows a toast
                // and stops, so goPay is only ever reached with these two.
                switch (type) {
                    case ALI_PAY:
                        mPaymentType = PaymentType.ALI_PAY;
                        break;
                    case UNION_PAY:
                        mPaymentType = PaymentType.UNION_PAY;
                        break;
                    default:
                        mPaymentType = PaymentType.UNKNOWN;
                        ToastHelper.get(mActivity).showShort((R.string.not_support_pay_channel));
                        return;
                }
                // true: the order exists, so its channel is updated on the server first; false:
                // the order is created through mOrderAddEvent.
                if (editChanged) {
                    editChannel();
                } else {
                    // An instance built with a null OrderAddEvent throws here on its first
                    // payment.
                    if (mOrderAddEvent == null) {
                        throw new IllegalArgumentException("mOrderEvent can not be null ," +
                                "payment must call addOrderEvent");
                    }
                    //第一次支付
                    mOrderAddEvent.onAddOrder(mPaymentType, new OnOrderAddedEvent() {
                        @Override
                        public void goExecutePay(String orderId) {
                            // The id must be stored before goPay, because both channels pay by
                            // mOrderId.
                            PayUtil.this.mOrderId = orderId;
                            PayUtil.this.mPayStatus = PayStatus.ORDER_ADDED;
                            goPay();
                        }
                    });
                }
            }
        });
    }

    // 针对已生成的订单重新选择支付方式并支付
    public void syncOrder(String orderId) {
        // Lets a screen that already holds an order resume payment without creating another order.
        mOrderId = orderId;
        mPayStatus = PayStatus.ORDER_ADDED;
        checkPayStatus(true);
    }

    public void executePay() {
        checkPayStatus(false);
    }

    private void editChannel() {
        // Sends the channel name, e.g. alipay, for the stored order; only a successful reply moves
        // on to goPay.
        mActivity.getCoralApiFactory().getOrderApi().editOrderChannel(
                mOrderId, mPaymentType.getName(), new Callback<CoralOrderInfoChange>() {
                    @Override
                    public void success(CoralOrderInfoChange coralOrderInfoChange, Response response) {
                        if (!mActivity.isDestroyed()) {
                            // A null body or a destroyed activity ends the flow without feedback.
                            if (coralOrderInfoChange != null) {
                                if (coralOrderInfoChange.isSuccess()) {
                                    goPay();
                                } else {
                                    ToastHelper.get(mActivity).showShort(coralOrderInfoChange.statusMsg);
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (mActivity != null && !mActivity.isDestroyed()) {
                            ErrorFilter.filter(mActivity, error);
                        }
                    }
                });
    }

    private void goPay() {
        // Stops a second launch while a payment is under way; PAYING ends only when another method
        // resets the status, such as the repay dialog or a success screen.
        if (mPayStatus == PayStatus.PAYING) {
            mActivity.makeToast(R.string.paying);
        } else {
            mPayStatus = PayStatus.PAYING;
            // Only UNION_PAY and ALI_PAY start anything; the other branches do nothing.
            switch (mPaymentType) {
                case CYBER_PAYMENT:
                    break;
                case UNION_PAY:
                    // The UnionPay result comes back as an activity result, which the activity has
                    // to pass to dealWithUnionPayResult.
                    UnionPayManager.get(mActivity).payUnit(mOrderId);
                    break;
                case CASH_ON_DELIVERY:
                    break;
                case EXCHANGE_PAY:
                    break;
                case ALI_PAY:
                    //针对商品支付和缴费，在支付宝相关的回调会分别调用showSuccessResult
                    AliPayManager.get(mActivity, this).syncOrder(mOrderId, false);
                    break;
                case UNKNOWN:
                    break;
            }
        }
    }

    /**
     * 根据支付对象类型跳转到对应的支付成功页面
     */
    public void showSuccessResult() {
        showSuccessResult(null, null);
    }


    public void showSuccessResult(String key, String value) {
        // Switching on a null mPayStuffType throws NullPointerException, so this needs an instance
        // built with a PayStuffType.
        switch (mPayStuffType) {
            case PRODUCT:
                showProductSuccessResult();
                break;
            case PAYMENT:
                showPaymentSuccessResult(key, value);
                break;
            default:
                break;
        }
    }

    public void dealWithUnionPayResult(Intent data) {
        dealWithUnionPayResult(data, null, null);
    }

    /**
     * key and value are only used by the payment success screen.
     */
    public void dealWithUnionPayResult(Intent data, String key, String value) {
        String payResult;
        // Without data or extras nothing happens and the status stays as it was.
        if (data == null || data.getExtras() == null) {
            return;
        }
        // The extras must carry pay_result, since switching on a null string throws
        // NullPointerException; values other than the three below are ignored.
        payResult = data.getExtras().getString("pay_result");
        switch (payResult) {
            case "success":
                showSuccessResult(key, value);
                break;
            case "fail":
                // Without an order id there is nothing to repay, so no dialog is shown.
                if (mOrderId != null) {
                    showRePayDialog(mActivity.getString(R.string.failed));
                }
                break;
            case "cancel":
                if (mOrderId != null) {
                    showRePayDialog(mActivity.getString(R.string.cancel));
                }
                break;
        }
    }

    private void showPaymentSuccessResult() {
        showPaymentSuccessResult(null, null);
    }

    private void showPaymentSuccessResult(String key, String value) {
        // Opens the payment result screen for a result under request code 770 and passes the
        // caller's key/value pair along as an extra.
        mPayStatus = PayStatus.PAY_COMPLETE;
        mActivity.startActivityForResult(new Intent().setClass(mActivity,
                        PayShowResultActivity.class)
                        .putExtra("type", mActivity.getIntent().getStringExtra("type"))
                        .putExtra(key, value)
                        .putExtra("type", 1)
                , 770
        );
    }

    private void showProductSuccessResult() {
        mPayStatus = PayStatus.PAY_COMPLETE;
        // Reuses and changes the activity's own launch intent, so all its extras go to the result
        // screen together with isSuccess and orderId; the result comes back under request code
        // 768.
        Intent intent = mActivity.getIntent();
        intent.setClass(mActivity, ProductPayResultActivity.class);
        intent.putExtra("isSuccess", true);
        if (mOrderId != null) {
            intent.putExtra("orderId", mOrderId);
        }
        mActivity.startActivityForResult(intent,
                768);
    }

    public enum PaymentType {
        CYBER_PAYMENT(PayUtil.CYBER_PAYMENT),
        UNION_PAY(PayUtil.UNION_PAY),
        CASH_ON_DELIVERY(PayUtil.CASH_ON_DELIVERY),
        EXCHANGE_PAY(PayUtil.EXCHANGE_PAY),
        ALI_PAY(PayUtil.ALI_PAY),
        UNKNOWN("");

        /**
         * Name that editChannel sends to the server and that matches the dialog's choice.
         */
        final String name;

        PaymentType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum PayStuffType {
        PRODUCT,
        PAYMENT
    }

    /**
     * Implementers create the order for the chosen channel and must call event.goExecutePay with
     * its id before payment can start.
     */
    public interface OrderAddEvent extends Serializable {
        void onAddOrder(PaymentType paymentType, OnOrderAddedEvent event);
    }

    /**
     * Product handler: success opens the product result screen; failure or cancel offers to pay
     * again.
     */
    private class ProductAlipayResult implements AliPayManager.AliPayResult {
        @Override
        public void onSuccessResult(String orderId) {
            showProductSuccessResult();
        }

        @Override
        public void onFailedResult(String orderId) {
            showRePayDialog(mActivity.getString(R.string.failed));
        }

        @Override
        public void onCancelResult(String orderId) {
            showRePayDialog(mActivity.getString(R.string.cancel));
        }
    }

    /**
     * Payment handler: success opens the payment result screen; failure or cancel offers to pay
     * again.
     */
    private class PaymentAlipayResult implements AliPayManager.AliPayResult {
        @Override
        public void onSuccessResult(String orderId) {
            showPaymentSuccessResult();
        }

        @Override
        public void onFailedResult(String orderId) {
            showRePayDialog(mActivity.getString(R.string.failed));
        }

        @Override
        public void onCancelResult(String orderId) {
            showRePayDialog(mActivity.getString(R.string.cancel));
        }
    }
}
