/*
 * Hosts the recommended-products fragment under a title bar with back, more-menu and cart buttons,
 * plus a cart-count badge. The badge listens to ShoppingCartHelper count changes only between
 * onStart and onStop, and onResume reads the current total again, capped at 99. The title bar and
 * bottom bar are registered as hideable in init and deregistered in onDestroy.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.RecommendProductsFragment;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.util.ShoppingCartHelper;

public class RecommendProductsActivity extends BaseActivity implements View.OnClickListener, ShoppingCartHelper.OnShoppingCatCountTotalChangeListener {
	private ImageView mCartView;
	private TextView mCartCountView;
	private CoralPopupWindow mPopupWindow;
	private ShoppingCartHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendproducts);
		mCartView = (ImageView) findViewById(R.id.recommend_cart);
		mCartView.setOnClickListener(this);
		mCartCountView = (TextView) findViewById(R.id.recommend_count);
		init();
	}
	
	public ImageView getCartView(){
		return mCartView;
	}

	private void init() {
		findViewById(R.id.center).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title)).setText(R.string.rcproducts_recommend_title);
		findViewById(R.id.back_left).setOnClickListener(this);
		ImageView okMore = (ImageView) findViewById(R.id.ok_more);
		okMore.setOnClickListener(this);
		okMore.setVisibility(View.VISIBLE);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Replace puts the fragment into the container, removing any fragment already there.
		transaction.replace(R.id.recommend_to_replace, new RecommendProductsFragment()).commit();
		
		// Kept for onResume and onStop so both talk to the same helper object.
		helper = ShoppingCartHelper.getInstance(RecommendProductsActivity.this);
		registerHideableHeaderView(findViewById(R.id.title_layout));
		registerHideableFooterView(findViewById(R.id.recommend_bottom_bar));

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so updates arrive only while the activity is
		// started.
		ShoppingCartHelper.getInstance(RecommendProductsActivity.this).registerOnShoppingCatCountTotalChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Caps the shown total, e.g. 150 is displayed as 99.
		setCartCount(helper.getCountTotal() > 99 ? 99 : helper.getCountTotal());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_left:
			finish();
			break;
		case R.id.ok_more:
			// The popup is created on first use and reused afterwards.
			if (mPopupWindow == null) {
				mPopupWindow = new CoralPopupWindow(this);
			}
			mPopupWindow.showOnWindow(v);
			break;
		case R.id.recommend_cart:
			startActivity(new Intent(this, ShoppingCatActivity.class));
			break;
		default:
			break;
		}
	}
	
	private void setCartCount(int count) {
		// The badge shows only for a positive count with a logged-in user; its text is still set
		// while hidden.
		mCartCountView.setVisibility(count > 0 && getCoralUser().isLogin() ? View.VISIBLE : View.GONE);
		mCartCountView.setText(String.valueOf(count));
	}

	@Override
	public void onShoppingCatCountTotalChanged(int countTotal) {
		setCartCount(countTotal);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the registrations made in init.
		deregisterHideableHeaderView(findViewById(R.id.title_layout));
		deregisterHideableFooterView(findViewById(R.id.recommend_bottom_bar));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		helper.unregisterOnShoppingCatCountTotalChangeListener(this);
	}
	
	

}
