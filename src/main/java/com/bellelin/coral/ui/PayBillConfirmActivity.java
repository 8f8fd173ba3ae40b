/*
 * Confirms a fee payment and starts it. onCreate reads the bill from the intent, fills the summary
 * views, and creates a payment-type PayUtil with this activity as its OrderAddEvent; the pay
 * button calls executePay. onAddOrder creates the payment order on the server and hands the
 * returned id to goExecutePay. The PayUtil order id is saved and restored across recreation, and
 * onActivityResult passes results either back to the caller or to PayUtil.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralPaymentAddOrder;
import com.bellelin.coral.ui.fragment.ActionBarFragment;
import com.bellelin.coral.ui.widget.ContentLoadProgressDialog;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.FeeUtil;
import com.bellelin.coral.util.OnOrderAddedEvent;
import com.bellelin.coral.util.PayUtil;
import com.bellelin.coral.util.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PayBillConfirmActivity extends BaseActivity implements View.OnClickListener, PayUtil.OrderAddEvent {
	public static final String KEY_IS_MOBILE_UI_TYPE = "isKeyUiType";
	public static final String KEY_TYPE = "type";
	public static final String KEY_USER_NAME = "userName";
	public static final String KEY_USER_NUMBER = "userNumber";
	public static final String KEY_BALANCE = "balance";
	public static final String KEY_PAYMENT_UNIT = "paymentUnit";
	public static final String KEY_PAYMENT_UNIT_CODE = "paymentUnitCode";

	private static final String ORDER_SOURCE = "A";

	private TextView unitView;
	private TextView numberView;
	private TextView amountView;
	private TextView totalAmountView;

	private FeeUtil.FeeType mFeeType;
	private String paymentUnit;
	private String orderAmount;
	private String paymentNum;
	private String paymentUnitCode;
	private String orderId;

	private boolean isMobileUiType = false;

	private PayUtil mPayUtil = null;

	private ContentLoadProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_bill_confirm);

		progressDialog = new ContentLoadProgressDialog(this);

		unitView = (TextView) findViewById(R.id.pay_bill_confirm_unit);
		numberView = (TextView) findViewById(R.id.pay_bill_confirm_number);
		amountView = (TextView) findViewById(R.id.pay_bill_confirm_amount);
		totalAmountView = (TextView) findViewById(R.id.pay_bill_confirm_total_amount);

		mFeeType = (FeeUtil.FeeType) getIntent().getSerializableExtra("key_fee");
		paymentUnit = getIntent().getStringExtra(KEY_PAYMENT_UNIT);
		paymentUnitCode = getIntent().getStringExtra(KEY_PAYMENT_UNIT_CODE);
		paymentNum = getIntent().getStringExtra(KEY_USER_NUMBER);
		orderAmount = getIntent().getStringExtra(KEY_BALANCE);
		isMobileUiType = getIntent().getBooleanExtra(KEY_IS_MOBILE_UI_TYPE,false);
		findViewById(R.id.pay_confirm_go_pay).setOnClickListener(this);

		((ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.title_layout_fragment)).setActionTitle(R.string.bill_title);

		initTitle();
		// The third argument is this activity, which as a PayUtil.OrderAddEvent supplies
		// onAddOrder below. A saved order id is restored after creation, so a recreated screen
		// keeps the order already placed.
		mPayUtil = PayUtil.getInstance(this, PayUtil.PayStuffType.PAYMENT, this);
		if (savedInstanceState != null) {
			mPayUtil.setOrderId(savedInstanceState.getString("order_id_save"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("order_id_save", mPayUtil.getOrderId());
		super.onSaveInstanceState(outState);
	}

	private void initTitle() {
		TextView typeView = (TextView) findViewById(R.id.pay_charge_type);
		// Fee types other than water, electricity, gas and mobile leave the type label as the
		// layout set it.
		switch (mFeeType) {
			case WATER_FEE:
				typeView.setText(R.string.water_pay);
				break;
			case ELECTRICITY_FEE:
				typeView.setText(R.string.charge_pay);
				break;
			case GAS_FEE:// 煤气费
				typeView.setText(R.string.gas_pay);
				break;
			case MOBILE_FEE:
				typeView.setText(R.string.mobile_pay);
				break;
		}
		// In the mobile layout the unit row is hidden and the labels change to mobile number and
		// top-up amount.
		if (isMobileUiType) {
			findViewById(R.id.layout_pay_unit).setVisibility(View.GONE);
			((TextView)findViewById(R.id.pay_title_number)).setText("手机号码");
			((TextView)findViewById(R.id.pay_title_charge)).setText("充值金额");
		}

		// The same formatted amount, with the "元" suffix, fills both the amount and the total, so
		// the total always equals the bill amount.
		String amount = StringUtils.formatNumberStr(getIntent().getStringExtra(KEY_BALANCE)) + "元";
		unitView.setText(paymentUnit);
		numberView.setText(getIntent().getStringExtra(KEY_USER_NUMBER));
		amountView.setText(amount);
		totalAmountView.setText(amount);
	}

	@Override
	public void onClick(View v) {
		// Only the pay button has this listener, so the view id is not checked.
		mPayUtil.executePay();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 770, result 513 becomes this activity's result and closes it, and
		// PayBillActivity then forwards it further; other results for 770 are dropped. For any
		// other request, RESULT_OK is recorded as this screen's result and the returned intent
		// goes to dealWithUnionPayResult.
		switch (requestCode) {
			case 770:
				switch (resultCode) {
					case 513:
						setResult(resultCode);
						finish();
						break;
					default:
						break;
				}
				return;
			default:
				break;
		}

		switch (resultCode) {
			case RESULT_OK:
				setResult(resultCode);
				mPayUtil.dealWithUnionPayResult(data);
				break;
		}
	}

	@Override
	public void onAddOrder(PayUtil.PaymentType payType, final OnOrderAddedEvent onOrderAddedEvent) {
		mCoralApiFactory.getPaymentApi().addPaymentOrder(mFeeType.name(), paymentUnitCode, paymentNum, orderAmount,
				getCoralUser().user.mobile, getCurrentCity(), ORDER_SOURCE, payType.getName(), new Callback<CoralPaymentAddOrder>() {
					@Override
					public void success(CoralPaymentAddOrder coralBase, Response response) {
						if (coralBase != null) {
							if (coralBase.isSuccess()) {
								orderId = coralBase.data.orderId;
								onOrderAddedEvent.goExecutePay(orderId);
							} else {
								makeToast(coralBase.statusMsg);
								progressDialog.dismiss();
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// Error filtering and dismissing the dialog are skipped once the activity
						// is destroyed.
						if (!isDestroyed()) {
							ErrorFilter.filter(mApp, error);
							progressDialog.dismiss();
						}
					}
				});
	}
}
