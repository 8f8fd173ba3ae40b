/*
 * Wraps a ProductSpecificationLayout in a dialog pinned to the bottom of the screen at full width,
 * for choosing a product's specification. Nearly every public method forwards straight to that
 * layout, so the dialog keeps no selection state of its own. Callers set the product with
 * setParameter and wire in text views, listeners and limits, then read the chosen specification
 * and count back. The only event the dialog handles itself is the layout's cancel button, which
 * dismisses it.
 */
package com.bellelin.coral.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductDetailed;
import com.bellelin.coral.model.CoralProductSpecificationGroup;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.util.ToastHelper;

/**
 * 商品规格选择对话框
 */
public class ProductSpecificationDialog extends Dialog implements View.OnClickListener {
	/**
	 * Created once in init during construction, so it is non-null for every other method here.
	 */
	private ProductSpecificationLayout mSpecificationLayout;
	
	public ProductSpecificationDialog(Activity activity) {
		this(activity, R.style.LogDialog);
	}
	
	public ProductSpecificationDialog(Activity activity, int theme) {
		super(activity, theme);
		init(activity);
	}
	
	private void init(Activity activity) {
		mSpecificationLayout = new ProductSpecificationLayout(activity);
		setContentView(mSpecificationLayout);
		
		WindowManager.LayoutParams at = getWindow().getAttributes();
		at.gravity = Gravity.BOTTOM;
		at.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(at);
		
		// Runs after the layout is created, so the dialog can register itself as the layout's
		// cancel listener.
		bindEvent();
	}
	
	private void bindEvent() {
		mSpecificationLayout.setSpecificationCancelListener(this);
	}
	

	public void setParameter(CoralProductDetailed productParameter) {
		// With a product, the layout receives it and then runs its own init; with null, only a
		// toast is shown and the layout keeps whatever it showed before.
		if (null != productParameter) {
			mSpecificationLayout.setParameter(productParameter).init();
		} else {
			ToastHelper.get(CoralApplication.get(getContext())).show("该商品没有可选规格", 0);
		}
	}
	
	public void setActivity(BaseActivity activity) {
		mSpecificationLayout.setActivity(activity);
	}
	
	public void setShoppingCartVisibility(boolean isVisible) {
		mSpecificationLayout.setShoppingCartVisibility(isVisible);
	}
	
	public void setConsultOnLineVisbiel(boolean isVisible) {
		mSpecificationLayout.setConsultOnlineVisible(isVisible);
	}
	
	public void addSpecificationTextView(TextView textView) {
		mSpecificationLayout.addSpecificationTextView(textView);
	}
	
	
	public void addDetailedPriceTextView(TextView textView) {
		mSpecificationLayout.addDetailedPriceTextView(textView);
	}
	
	public void addDetailedMaketPriceTextView(TextView textView) {
		mSpecificationLayout.addDetailedMarketPriceTextView(textView);
	}
	
	public void setShoppingCartListener(View.OnClickListener clickListener) {
		mSpecificationLayout.setAdd2ShoppingCartListener(clickListener);
	}
	
	public void setBuyNowListener(View.OnClickListener clickListener) {
		mSpecificationLayout.setBuyNowListener(clickListener);
	}
	
	public void setConsultOnlineListener(View.OnClickListener clickListener) {
		mSpecificationLayout.setConsultOnlineListener(clickListener);
	}
	
	public void setBuyNowText(String text) {
		mSpecificationLayout.getBuyNowBtn().setText(text);
	}
	
	public void setBuyNowText(int textResId) {
		mSpecificationLayout.getBuyNowBtn().setText(textResId);
	}
	
	
	public CoralProductSpecificationGroup getSpecification() {
		return mSpecificationLayout.getSpecification();
	}
	
	public TextView getSpecificationTextView(){
		// Reads the layout's field directly rather than through a getter.
		return mSpecificationLayout.mChooseSpecificationTextView;
	}

	public void setSpecificationSkuCode(String skuCode) {
		 mSpecificationLayout.setSpecificationSkuCode(skuCode);
	}
	
	public void setProductStatus(String productStatus) {
		mSpecificationLayout.setProductStatus(productStatus);
	}

	public void setProductCount(String productCount) {
		mSpecificationLayout.setProductCount(productCount);
	}

	public void setMaxCount(int maxCount) {
		mSpecificationLayout.setMaxCount(maxCount);
	}

	public void setIsQuota(boolean isQuota) {
		mSpecificationLayout.setIsQuota(isQuota);
	}

	public String getProductCount() {
		return mSpecificationLayout.getProductCount();
	}

	public int getRemainingNumber() {
		return mSpecificationLayout.getRemainingNumber();
	}

	public void setBuyBtnVisible(boolean isVisible) {
		// A hidden button uses GONE, so it also gives up its space in the layout.
		mSpecificationLayout.getBuyNowBtn().setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public TextView getBuyBtn() {
		return mSpecificationLayout.getBuyNowBtn();
	}

	public Button getAddCartBtn() {
		return mSpecificationLayout.getAddCartBtn();
	}

	public void setCanChange(boolean canChange) {
		mSpecificationLayout.setCanChange(canChange);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button is handled; any other view routed here is ignored.
		switch (v.getId()) {
		case R.id.specification_cancel:
			this.dismiss();
			break;
		}
	}

}
