/*
 * Runs an Alipay payment in two server steps and a cashier step. syncOrder records the order id
 * and source, shows the loading dialog and posts the order with the Alipay channel name. On
 * success, the sync callback requests the Alipay info, and that callback passes payOrderUrl to
 * AlipayCashier.pay and maps its status to the AliPayResult. mOrderId and mIsFromOrder are shared
 * by these callbacks and the retry dialog, so one instance should handle one payment at a time.
 */
package com.bellelin.coral.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.AlipayCashier;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralAlipayModel;
import com.bellelin.coral.model.CoralSyncOrderAPI;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.PayShowResultActivity;
import com.bellelin.coral.ui.ProductPayResultActivity;
import com.bellelin.coral.ui.widget.ContentLoadProgressDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Pays an order with Alipay: submits it with the alipay channel, asks for the payment order URL
 * and hands that to the cashier. Without an AliPayResult the outcome is handled here, as in
 * UnionPayManager.
 */
public class AliPayManager {

	/**
	 * A status code on which the sync response's start and end times are shown on the result
	 * screen instead of a toast.
	 */
	private static final String WRONG_TIME = "100029";

	private ContentLoadProgressDialog mLoadingProgressBar;

	private BaseActivity mBaseActivity;

	private AliPayResult mAliPayResult;

	private String mOrderId;

	private boolean mIsFromOrder;

	public interface AliPayResult {
		void onSuccessResult(String orderId);

		void onFailedResult(String orderId);

		void onCancelResult(String orderId);
	}

	public static AliPayManager get(BaseActivity baseActivity) {
		return get(baseActivity, null);
	}

	public static AliPayManager get(BaseActivity baseActivity, AliPayResult aliPayResult) {
		return new AliPayManager(baseActivity, aliPayResult);
	}

	private AliPayManager(BaseActivity baseActivity, AliPayResult aliPayResult) {
		this.mBaseActivity = baseActivity;
		// A null result falls back to DefaultResult, so the callbacks never need a null check.
		this.mAliPayResult = aliPayResult != null ? aliPayResult : new DefaultResult();
		this.mLoadingProgressBar = new ContentLoadProgressDialog(mBaseActivity);
	}

	public void syncOrder(String orderId, boolean isFromOrder) {
		// The id and flag are stored before the request so the callbacks and a later retry can
		// reuse them.
		showLoading(orderId, isFromOrder);
		mBaseActivity.getCoralApiFactory()
				.getPaymentApi()
				.postOrderInfor(PayUtil.PaymentType.ALI_PAY.getName(), orderId,
						mSyncCallback);
	}

	public void syncOrder(String orderId, String cardNumber, boolean isFromOrder) {
		// Same flow for product orders, which also send the card number.
		showLoading(orderId, isFromOrder);
		mBaseActivity.getCoralApiFactory()
				.getPaymentApi()
				.postProductOrderInfor(PayUtil.PaymentType.ALI_PAY.getName(), orderId, cardNumber,
						mSyncCallback);
	}

	private void showLoading(String orderId, boolean isFromOrder) {
		mOrderId = orderId;
		mIsFromOrder = isFromOrder;
		mLoadingProgressBar.setMyMessage(R.string.pay_bill_sync_order);
		mLoadingProgressBar.show();
	}

	private final Callback<CoralSyncOrderAPI> mSyncCallback = new Callback<CoralSyncOrderAPI>() {

		@Override
		public void success(CoralSyncOrderAPI coralSyncOrderAPI, Response response) {
			// A failed sync stops here: WRONG_TIME opens PayShowResultActivity with type 3 and the
			// time range, and any other code shows the server's message.
			if (!coralSyncOrderAPI.isSuccess()) {
				mLoadingProgressBar.dismiss();
				if (WRONG_TIME.equals(coralSyncOrderAPI.statusCode)) {
					Intent intent = new Intent();
					intent.setClass(mBaseActivity, PayShowResultActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("start", coralSyncOrderAPI.startTime);
					intent.putExtra("end", coralSyncOrderAPI.endTime);
					mBaseActivity.startActivity(intent);
				} else {
					mBaseActivity.makeToast(coralSyncOrderAPI.statusMsg);
				}
				return;
			}
			// The loading dialog stays up through this second request and is dismissed in
			// mAlipayCallback.
			mBaseActivity.getCoralApiFactory()
					.getPaymentApi()
					.postAlipayInfo(mOrderId, mAlipayCallback);
		}

		@Override
		public void failure(RetrofitError error) {
			// A network error only closes the dialog; no result callback runs and no message is
			// shown.
			mLoadingProgressBar.dismiss();
		}
	};

	private final Callback<CoralAlipayModel> mAlipayCallback = new Callback<CoralAlipayModel>() {

		@Override
		public void success(CoralAlipayModel coralAlipayModel, Response response) {
			mLoadingProgressBar.dismiss();
			if (!coralAlipayModel.isSuccess()) {
				mBaseActivity.makeToast(coralAlipayModel.statusMsg);
				return;
			}
			// An empty payOrderUrl ends the flow with no result callback.
			if (!TextUtils.isEmpty(coralAlipayModel.doc.payOrderUrl)) {
				// The returned status picks the outcome: SUCCESS, CANCELLED, and any other value
				// counted as a failure.
				String resultStatus = AlipayCashier.pay(coralAlipayModel.doc.payOrderUrl);
				if (AlipayCashier.SUCCESS.equals(resultStatus)) {
					mAliPayResult.onSuccessResult(mOrderId);
				} else if (AlipayCashier.CANCELLED.equals(resultStatus)) {
					mAliPayResult.onCancelResult(mOrderId);
				} else {
					mAliPayResult.onFailedResult(mOrderId);
				}
			}
		}

		@Override
		public void failure(RetrofitError error) {
			mLoadingProgressBar.dismiss();
		}
	};

	private class DefaultResult implements AliPayResult {

		@Override
		public void onSuccessResult(String orderId) {
			// Reuses the activity's own intent, keeping its extras, and points it at
			// ProductPayResultActivity.
			Intent intent = mBaseActivity.getIntent();
			intent.setClass(mBaseActivity, ProductPayResultActivity.class);
			intent.putExtra("isSuccess", true);
			intent.putExtra("isFromOrder", mIsFromOrder);
			if (orderId != null) {
				intent.putExtra("orderId", orderId);
			}
			mBaseActivity.startActivity(intent);
		}

		@Override
		public void onFailedResult(String orderId) {
			showRePayDialog(orderId, "支付失败，是否重新支付？");
		}

		@Override
		public void onCancelResult(String orderId) {
			showRePayDialog(orderId, "支付被取消，是否重新支付？");
		}
	}

	private void showRePayDialog(final String orderId, String message) {
		// Without an order id there is nothing to pay again, so no dialog is shown.
		if (orderId == null) {
			return;
		}
		AlertDialog.Builder builderDialog = new AlertDialog.Builder(mBaseActivity);
		builderDialog.setMessage(message);
		builderDialog.setNegativeButton("取消", null);
		builderDialog.setPositiveButton("重新支付", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retries through postOrderInfor with the stored mIsFromOrder.
				syncOrder(orderId, mIsFromOrder);
				dialog.dismiss();
			}
		});
		builderDialog.create().show();
	}
}
