/*
 * Hosts the order list, where a category panel under the title switches between three categories
 * (index 0, 1 and 2), and a pager fragment for the chosen index fills the container. The index
 * uiType comes from the launching intent or from saved state. It drives the title and check marks,
 * and it is rewritten whenever a category row is tapped. Two PayUtil instances, one for product
 * orders and one for payment orders, are exposed through getters, and their order ids survive
 * recreation through onSaveInstanceState. onActivityResult routes a returned pay result to one of
 * them according to uiType.
 */
package com.bellelin.coral.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.OrderPagerFragment;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.PayUtil;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
	public static final String KEY_UI_ORDER_TYPE = "uiOrderType";
	public static final String PAYMENT_ORDER_TYPE = "B";
	public static final String GOODS_ORDER_TYPE  = "C";
	public static final String SERVICE_ORDER_TYPE = "A";
	public static final String KEY_IS_FROM_PROFILE = "isFromProfile";
	private RelativeLayout mRelativeLayout;
	private View mOtherView;
	private ImageView mActionBarTitleIcon;
	private CoralPopupWindow mPopupWindow;

	private ImageView mProductCheckedView;
	private ImageView mServiceCheckedView;
	private ImageView mPaymentCheckedView;
	private TextView order_title;
	private int uiType;

	public int[][] orderType = new int[][] {
			{ R.string.orders_class_commodity, R.drawable.vitasphere_minor_selected },
			{ R.string.orders_class_service, 0 },
			{ R.string.orders_class_payment, 0 } };

	/**
	 * Both are created in onCreate before init attaches the fragment, so they exist by the time
	 * anything calls getProductPayUtil or getPaymentPayUtil.
	 */
	private PayUtil mPaymentPayUtil;
	private PayUtil mProductPayUtil;
	private static final String ARGS_PAY_RESULT = "pay_result";
	private static final String KEY_PAYMENT_UTIL = "payment_save";
	private static final String KEY_PRODUCT_UTIL = "product_save";

	@Override
	@TargetApi(11)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_orders_x_product);
		mPaymentPayUtil = PayUtil.getInstance(this, PayUtil.PayStuffType.PAYMENT, null);
		mProductPayUtil = PayUtil.getInstance(this, PayUtil.PayStuffType.PRODUCT, null);
		// On recreation the saved order ids go back into both PayUtil instances and the index is
		// restored. On a fresh start the index comes from the intent extra and defaults to 0 when
		// absent.
		if (savedInstanceState != null) {
			//获取产品订单和支付订单id
			mProductPayUtil.setOrderId(savedInstanceState.getString(KEY_PRODUCT_UTIL));
			mPaymentPayUtil.setOrderId(savedInstanceState.getString(KEY_PAYMENT_UTIL));
			uiType = savedInstanceState.getInt(KEY_UI_ORDER_TYPE);
		} else {
			uiType = getIntent().getIntExtra(KEY_UI_ORDER_TYPE, 0);
		}

		// init reads uiType, so it has to run after the branch above has set it.
		init();
	}


	private void setOrderTitle(int id) {
		order_title.setText(getResources().getString(id));
	}

	private void actionBarInit() {
		mActionBarTitleIcon = (ImageView) findViewById(R.id.action_bar_title_icon);
		mActionBarTitleIcon.setVisibility(View.VISIBLE);

		findViewById(R.id.right).setVisibility(View.VISIBLE);
		ImageView rightView = (ImageView) findViewById(R.id.ok_more);
		rightView.setVisibility(View.VISIBLE);
		rightView.setOnClickListener(this);

		order_title = (TextView) findViewById(R.id.title);
		findViewById(R.id.center).setOnClickListener(this);

		findViewById(R.id.back_left).setOnClickListener(this);
	}

	private void init() {

		actionBarInit();

		mRelativeLayout = (RelativeLayout) findViewById(R.id.order_type_relative_layout);
		mRelativeLayout.setOnClickListener(this);
		mOtherView = findViewById(R.id.order_view);

		FrameLayout mProductTypeLayout = (FrameLayout) findViewById(R.id.order_product_type);
		FrameLayout mServiceTypeLayout = (FrameLayout) findViewById(R.id.order_service_type);
		FrameLayout mPaymentTypeLayout = (FrameLayout) findViewById(R.id.order_payment_type);

		mProductTypeLayout.setOnClickListener(mTypeChecked);
		mServiceTypeLayout.setOnClickListener(mTypeChecked);
		mPaymentTypeLayout.setOnClickListener(mTypeChecked);
		
		mProductCheckedView = (ImageView) findViewById(R.id.product_type_checked);
		mServiceCheckedView = (ImageView) findViewById(R.id.service_type_checked);
		mPaymentCheckedView = (ImageView) findViewById(R.id.payment_type_checked);
		
		// Sizes the title arrow to 10 by 6.25 dp, converted to pixels, with a 3 dp left gap, and
		// starts it in the collapsed state.
		int width = DensityUtils.dip2px(this, 10);
		int height = DensityUtils.dip2px(this, 6.25f);
		mActionBarTitleIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.leftMargin = DensityUtils.dip2px(this, 3);
		mActionBarTitleIcon.setLayoutParams(params);

		setOrderTitleIcon(R.drawable.icon_order_category_normal);

		// Picks the title and the single visible check mark for the index. A value outside 0 to 2
		// matches no case and leaves both as the layout had them, while the fragment below is
		// still built with that value.
		switch (uiType) {
			case 0:
				setOrderTitle(R.string.orders_class_commodity_title);
				mProductCheckedView.setVisibility(View.VISIBLE);
				mServiceCheckedView.setVisibility(View.GONE);
				mPaymentCheckedView.setVisibility(View.GONE);
				break;
			case 1:
				setOrderTitle(R.string.orders_class_service_title);
				mProductCheckedView.setVisibility(View.GONE);
				mServiceCheckedView.setVisibility(View.VISIBLE);
				mPaymentCheckedView.setVisibility(View.GONE);
				break;
			case 2:
				setOrderTitle(R.string.orders_class_payment_title);
				mProductCheckedView.setVisibility(View.GONE);
				mServiceCheckedView.setVisibility(View.GONE);
				mPaymentCheckedView.setVisibility(View.VISIBLE);
				break;
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.order_container, OrderPagerFragment.get(uiType)).commit();
	}

	public PayUtil getProductPayUtil() {
		return mProductPayUtil;
	}
	public PayUtil getPaymentPayUtil() {
		return mPaymentPayUtil;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without extras or without a "pay_result" string are ignored, and so are strings
		// other than success, fail and cancel.
		if (data == null || data.getExtras() == null) {
			return;
		}
		String resultStr = data.getExtras().getString(ARGS_PAY_RESULT);
		if (resultStr == null) {
			return;
		}
		// Index 2 sends the outcome to the payment PayUtil, while indexes 0 and 1 both use the
		// product PayUtil. Success calls showSuccessResult, and the payment variant passes an
		// extra key and value. Fail and cancel open a re-pay dialog labelled with the matching
		// string.
		switch (resultStr) {
			case "success":
				if (2 == uiType) {
					mPaymentPayUtil.showSuccessResult("back_to", "from_order");
				} else {
					mProductPayUtil.showSuccessResult();
				}
				break;
			case "fail":
				if (2 == uiType) {
					mPaymentPayUtil.showRePayDialog(getText(R.string.failed));
				} else {
					mProductPayUtil.showRePayDialog(getText(R.string.failed));
				}
				break;
			case "cancel":
				if (2 == uiType) {
					mPaymentPayUtil.showRePayDialog(getText(R.string.cancel));
				} else {
					mProductPayUtil.showRePayDialog(getText(R.string.cancel));
				}
				break;
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores both order ids and the index under the keys that onCreate reads back.
		outState.putString(KEY_PAYMENT_UTIL, mPaymentPayUtil.getOrderId());
		outState.putString(KEY_PRODUCT_UTIL, mProductPayUtil.getOrderId());
		outState.putInt(KEY_UI_ORDER_TYPE, uiType);
		super.onSaveInstanceState(outState);
	}


	/**
	 * Toggles the category panel. isVisible is true when the panel is currently hidden, so one tap
	 * shows it with the expanded icon and the next tap hides it with the normal icon. It also
	 * makes this activity the listener for order_view, and onClick sends those clicks back here.
	 */
	protected void onClickTitle(View v) {
		boolean isVisible = mRelativeLayout.getVisibility() == View.GONE;
		mRelativeLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		setOrderTitleIcon(isVisible ? R.drawable.icon_order_category_expanded : R.drawable.icon_order_category_normal);
		mOtherView.setOnClickListener(this);
	}
	
	public void setOrderTitleIcon(int drawableRes){
		mActionBarTitleIcon.setImageResource(drawableRes);
	}

	/**
	 * Shared listener for the three category rows. It maps the row id to index 0, 1 or 2 (0 if
	 * none match), updates the title and check marks, stores the index in uiType, replaces the
	 * pager fragment, and then toggles the panel. For example, tapping order_payment_type sets
	 * uiType to 2, so later pay results go to the payment PayUtil.
	 */
	private View.OnClickListener mTypeChecked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			int orderType = 0;
			switch (v.getId()) {
				case R.id.order_product_type:
					setOrderTitle(R.string.orders_class_commodity);
					orderType = 0;
					mProductCheckedView.setVisibility(View.VISIBLE);
					mServiceCheckedView.setVisibility(View.GONE);
					mPaymentCheckedView.setVisibility(View.GONE);
					break;
				case R.id.order_service_type:
					setOrderTitle(R.string.orders_class_service);
					orderType = 1;
					mProductCheckedView.setVisibility(View.GONE);
					mServiceCheckedView.setVisibility(View.VISIBLE);
					mPaymentCheckedView.setVisibility(View.GONE);
					break;
				case R.id.order_payment_type:
					setOrderTitle(R.string.orders_class_payment);
					orderType = 2;
					mProductCheckedView.setVisibility(View.GONE);
					mServiceCheckedView.setVisibility(View.GONE);
					mPaymentCheckedView.setVisibility(View.VISIBLE);
					break;
			}
			uiType = orderType;
			transaction.replace(R.id.order_container, OrderPagerFragment.get(uiType)).commit();
			onClickTitle(v);

		}

	};
	/**
	 * The popup is built on the first tap of ok_more and reused after that.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.center:
				onClickTitle(v);
				break;
			case R.id.back_left:
				finish();
				break;
			case R.id.ok_more:
				if (null == mPopupWindow) {
					mPopupWindow = new CoralPopupWindow(this);
				}
				mPopupWindow.showOnWindow(v);
				break;
			case R.id.order_view:
				onClickTitle(v);
				break;
		}
	}
}
