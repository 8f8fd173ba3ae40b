/*
 * Shows the evaluation summary for one order. The order id and comment tags come from the
 * launching intent, a type letter is derived from the id's first two characters, and both are
 * handed to MyEvaluateEndFragment. initDate has to run before initActionBar, which reads the
 * fields it sets.
 */
package com.bellelin.coral.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.ProductOrderCommentTag;
import com.bellelin.coral.ui.fragment.MyEvaluateEndFragment;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.util.StringUtils;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;

public class OrdersEvaluationEndActivity extends BaseActivity implements View.OnClickListener {

	public static final String KEY_ORDER_ID = "order_id";
	public static final String KEY_COMMENT_PARAM = "key_comment_param";

	public static final String CODE_PRODUCT_TYPE = "01";
	public static final String CODE_CHARGE_TYPE = "02";

	public static final String FAMILY_TYPE = "A";
	public static final String PRODUCT_TYPE= "C";
	public static final String CHARGE_TYPE = "B";

	public String orderId;
	public String currentType;
	public ArrayList<ProductOrderCommentTag> productOrderComments;

	private CoralPopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_evaluation_end);

		initDate();
		initActionBar();
	}

	/**
	 * The type comes from the id prefix: "0123" gives "01" and therefore "C", a "02" prefix gives
	 * "B", and any other prefix gives "A". A null id, or one shorter than two characters, throws
	 * inside the try and leaves currentType null.
	 */
	private void initDate() {
		orderId = getIntent().getStringExtra(KEY_ORDER_ID);
		productOrderComments = getIntent().getParcelableArrayListExtra(KEY_COMMENT_PARAM);

		try {
			String codeString = orderId.substring(0, 2);
			currentType = getType(codeString);
		} catch (Exception e) {

		}
	}

	private void initActionBar() {
		findViewById(R.id.center).setVisibility(View.VISIBLE);

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.orders_evaluate);

		findViewById(R.id.back_left).setOnClickListener(this);
		findViewById(R.id.ok_more).setVisibility(View.VISIBLE);
		findViewById(R.id.right).setOnClickListener(this);

		TextView orderIdView = (TextView) findViewById(R.id.order_evaluation_end_order_id);

		orderIdView.setTextSize(16);
		orderIdView.setText(Phrase.from(this,R.string.orders_id).put("replace", StringUtils.formatEmptyStr(orderId)).format());
		
		// The fragment is attached only when both the id and the comment list arrived; otherwise
		// only the action bar and the id line show.
		if (orderId != null && productOrderComments != null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.evaluation_container, MyEvaluateEndFragment.get(currentType, productOrderComments))
					.commit();
		}
	}

	private String getType(String code) {
		String type;
		switch (code) {
			case CODE_PRODUCT_TYPE:
				type = PRODUCT_TYPE;
				break;
			case CODE_CHARGE_TYPE:
				type = CHARGE_TYPE;
				break;
			default:
				type = FAMILY_TYPE;
				break;
		}
		return type;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The popup is created on the first tap of the right area and reused after that.
			case R.id.right:
				if (null == mPopupWindow) {
					mPopupWindow = new CoralPopupWindow(this);
				}
				mPopupWindow.showOnWindow(v);
				break;
			case R.id.back_left:
				finish();
				break;
		}
	}
}
