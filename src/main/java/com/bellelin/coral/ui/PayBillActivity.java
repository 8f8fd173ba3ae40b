/*
 * Shows the details of one fee bill and forwards them to PayBillActivity's confirm screen.
 * onCreate copies the user, unit, number, amount and fee type from the launching intent, titles
 * the action bar by fee type, and displays the name, number and amount. The next button relaunches
 * the same values to PayBillConfirmActivity for a result, and whatever result returns is passed up
 * before this screen closes.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.ActionBarFragment;
import com.bellelin.coral.util.FeeUtil;
import com.bellelin.coral.util.StringUtils;

public class PayBillActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_2_CONFIRM = 0x10;

	private FeeUtil.FeeType mfeeType;
	private String paymentUnit;
	private String orderAmount;
	private String paymentNum;
	private String payType;
	private String paymentUnitCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_bill);

		TextView userName = (TextView) findViewById(R.id.pay_bill_username);
		TextView userNumber = (TextView) findViewById(R.id.pay_bill_user_number);
		TextView balance = (TextView) findViewById(R.id.pay_bill_balance);
		findViewById(R.id.pay_bill_next).setOnClickListener(this);

		payType = getIntent().getStringExtra("pay_type");
		mfeeType = (FeeUtil.FeeType) getIntent().getSerializableExtra("key_fee");
		paymentUnit = getIntent().getStringExtra("paymentUnit");
		paymentNum = getIntent().getStringExtra("userNumber");
		orderAmount = getIntent().getStringExtra("balance");
		paymentUnitCode = getIntent().getStringExtra("paymentUnitCode");

		String title = "";
		// Only water, electricity, gas and mobile fees get a title; the other four types leave it
		// empty. The intent must carry "key_fee", because switching on a null enum throws.
		switch (mfeeType) {
			case WATER_FEE:
				title = "缴水费";
				break;
			case ELECTRICITY_FEE:
				title = "缴电费";
				break;
			case GAS_FEE:// 煤气费
				title = "缴气费";
				break;
			case MOBILE_FEE:
				title = "手机缴费";
				break;
			case ESTATE_FEE:
			case PARKING_FEE:
			case CABLE_TELEVISION_FEE:
			case BROADBAND_FEE:
				break;
		}

		ActionBarFragment actionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.title_layout_fragment);
		actionBar.setActionTitle(title);

		userName.setText(getIntent().getStringExtra("userName"));
		userNumber.setText(paymentNum);
		// The amount is formatted by StringUtils.formatNumberStr and suffixed with "元".
		balance.setText(StringUtils.formatNumberStr(orderAmount) + "元");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pay_bill_next:
				Intent intent = new Intent();
				intent.setClass(this, PayBillConfirmActivity.class);
				// The fee type is sent twice: as its name under "type", and as the enum under
				// "key_fee", which is the one PayBillConfirmActivity reads. KEY_IS_MOBILE_UI_TYPE
				// is not sent, so the confirm screen keeps its default layout.
				intent.putExtra("type", mfeeType.name());
				intent.putExtra("userName", getIntent().getStringExtra("userName"));
				intent.putExtra("userNumber", paymentNum);
				intent.putExtra("balance", orderAmount);
				intent.putExtra("paymentUnit", paymentUnit);
				intent.putExtra("paymentUnitCode", paymentUnitCode);
				intent.putExtra("pay_type", payType);
				intent.putExtra("key_fee", mfeeType);

				startActivityForResult(intent, REQUEST_2_CONFIRM);
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result code from the confirm request, 512, 513 or any other, is copied into this
		// activity's result, and then the screen finishes so the outcome reaches whoever opened
		// it.
		switch (requestCode) {
			case REQUEST_2_CONFIRM:
				switch (resultCode) {
					case 512:
						setResult(resultCode);
						finish();
						break;
					case 513:
						setResult(resultCode);
						finish();
						break;
					default:
						setResult(resultCode);
						finish();
						break;
				}
				break;
			default:
				break;
        }
	}
}
