/*
 * Starts a UnionPay payment for an order and handles the result the plugin reports back, one
 * manager per activity. payUnit and payUnitN post the order to the payment API behind a loading
 * dialog, and both share one callback. On a good sync, that callback launches the UnionPay plugin
 * with the returned transaction number. The activity later passes the plugin's result string to
 * payResult, which opens the success screen or offers a retry dialog on fail or cancel.
 */
package com.bellelin.coral.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralSyncOrderAPI;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.PayShowResultActivity;
import com.bellelin.coral.ui.ProductPayResultActivity;
import com.bellelin.coral.ui.widget.ContentLoadProgressDialog;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UnionPayManager {

	private static final String TAG = LogUtils.makeLogTag("UnionPayManager");
	/**
	 * PAY_RESULT
	 */
	public static final int REQUEST_CODE = 10;

	private static final String WRONG_TIME = "100029";

	private ContentLoadProgressDialog mLoadingProgressBar;

	private BaseActivity mBaseActivity;

	private Callback<CoralSyncOrderAPI> mCallback;

	/**
	 * Each call builds a new manager bound to the given activity; nothing is cached between calls.
	 */
	public static UnionPayManager get(BaseActivity baseActivity) {
		return new UnionPayManager(baseActivity);
	}

	private UnionPayManager(BaseActivity baseActivity) {
		this.mBaseActivity = baseActivity;
		this.mLoadingProgressBar = new ContentLoadProgressDialog(mBaseActivity);
		// The same callback serves both payUnit and payUnitN, and it always dismisses the loading
		// dialog first, on success or failure.
		this.mCallback = new Callback<CoralSyncOrderAPI>() {

			@Override
			public void success(CoralSyncOrderAPI coralSyncOrderAPI,
					Response response) {
				mLoadingProgressBar.dismiss();
				if (!coralSyncOrderAPI.isSuccess()) {
					// A WRONG_TIME status forwards the server's start and end times to
					// PayShowResultActivity with type 3; any other rejection only toasts the
					// server's message.
					if (WRONG_TIME.equals(coralSyncOrderAPI.statusCode)) {
						Intent intent = new Intent();
						intent.setClass(mBaseActivity,
								PayShowResultActivity.class);
						intent.putExtra("type", 3);
						intent.putExtra("start", coralSyncOrderAPI.startTime);
						intent.putExtra("end", coralSyncOrderAPI.endTime);
						mBaseActivity.startActivity(intent);
					} else {
						mBaseActivity.makeToast(coralSyncOrderAPI.statusMsg);
					}
					return;
				}
				// The plugin starts only when a transaction number came back; an empty one ends
				// the flow silently.
				if (!TextUtils.isEmpty(coralSyncOrderAPI.doc.unionPayTransNumber)) {
					/*************************************************
					 * 步骤2：通过银联工具类启动支付插件
					 ************************************************/
					UPPayAssistEx.startPayByJAR(mBaseActivity, PayActivity.class,
							null, null,
							coralSyncOrderAPI.doc.unionPayTransNumber, "00");
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A network failure only closes the dialog, with no message to the user.
				mLoadingProgressBar.dismiss();
			}
		};
	}

	public void payUnit(String orderSeq) {
		mLoadingProgressBar.setMyMessage(R.string.pay_bill_sync_order);
		mLoadingProgressBar.show();
		mBaseActivity.getCoralApiFactory()
				.getPaymentApi()
				.postOrderInfor(PayUtil.PaymentType.UNION_PAY.getName(), orderSeq,
						mCallback);
	}
	
	/**
	 * Same flow as payUnit, but posts through postProductOrderInfor with the card number.
	 */
	public void payUnitN(String orderSeq,String cardNumber) {
		mLoadingProgressBar.setMyMessage(R.string.pay_bill_sync_order);
		mLoadingProgressBar.show();
		mBaseActivity.getCoralApiFactory()
				.getPaymentApi()
				.postProductOrderInfor(PayUtil.PaymentType.UNION_PAY.getName(), orderSeq,cardNumber,
						mCallback);
	}

	public void payResult(String payResult, final String orderId,
			boolean isFromOrder) {
		// A null or empty result is ignored, and so is any value other than success, fail or
		// cancel.
		if (TextUtils.isEmpty(payResult)) {
			return;
		}
		if ("success".equals(payResult)) {
			// 成功页面
			Intent intent = mBaseActivity.getIntent();
			// The current activity's intent is reused, so its existing extras reach
			// ProductPayResultActivity along with the success flags.
			intent.setClass(mBaseActivity,
					ProductPayResultActivity.class);
			intent.putExtra("isSuccess", true);
			intent.putExtra("isFromOrder", isFromOrder);
			if (orderId != null) {
				intent.putExtra("orderId", orderId);
			}
			mBaseActivity.startActivity(intent);
		} else if ("fail".equals(payResult)) {
			// Fail and cancel both lead to the retry dialog, and only when an order id is known.
			if (orderId != null) {
				showRePayDialog(orderId);
			}
		} else if ("cancel".equals(payResult)) {
			if (orderId != null) {
				showRePayDialog(orderId);
			}
		}
	}

	/* 支付被取消时，重新支付对话框 */
	private void showRePayDialog(final String orderId) {
		AlertDialog.Builder builderDialog = new AlertDialog.Builder(
				mBaseActivity);
		builderDialog.setMessage("支付被取消，是否重新支付？");
		builderDialog.setNegativeButton("取消", null);
		builderDialog.setPositiveButton("重新支付", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry goes through payUnit with the order id alone.
				payUnit(orderId);
				dialog.dismiss();
			}
		});
		builderDialog.create().show();
	}
}
