/*
 * Shows a two-page pager: page 0 is a shopping-cart fragment, held in mShoppingCarFragment, and
 * page 1 is a buy-record fragment. A user who is not logged in is sent to the login screen, and
 * this screen finishes without building its views. The toolbar's delete view flips mIsEdit and
 * pushes that flag into the cart fragment's list. Selecting page 0 while in edit mode resets it.
 * Scroll callbacks show the delete view only on page 0 when the cart holds items. Other screens
 * can switch pages, change the delete view's visibility or refresh the cart through the public
 * methods.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.BaseFragment;
import com.bellelin.coral.ui.fragment.BuyRecordFragment;
import com.bellelin.coral.ui.fragment.ShoppingCartFragment;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.ui.widget.PagerSlidingTabStrip;

public class ShoppingCatActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String INTENT_GOOD_VALUE_PAGE = "good_value_page";
	public static final String KEY_IS_FROM_DETAIL = "is_from_product_detail";
	public static final String KYE_BUY_AGAIN = "buy_again_list";
	/**
	 * Set from the KEY_IS_FROM_DETAIL extra only on the logged-in path of onCreate; it stays false
	 * otherwise.
	 */
	public  boolean isFromDetail;
	private ViewPager mViewPager;
	/**
	 * Cart edit mode. The delete view flips it, and selecting page 0 forces it back to false.
	 */
	public boolean mIsEdit = false;
	private CoralPopupWindow mPopupWindow;
	/**
	 * Tab titles in page order. Its length is the adapter's page count, so a new page needs both a
	 * title here and a case in getItem.
	 */
	private static final int[] TITLES_RES = { R.string.shopping_cart_title_1,
			R.string.shopping_cart_title_2 };
	/**
	 * Created lazily the first time the adapter is asked for page 0 and null until then, which is
	 * why every method that uses it checks for null.
	 */
	private ShoppingCartFragment mShoppingCarFragment;

	public TextView mDeleteView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 如果未登录，直接跳转到登录界面
		setContentView(R.layout.tab_shoppingcat);
		// The login check runs after setContentView. When it fails, the layout is set but initView
		// and initTable never run.
		if (!getCoralUser().isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			isFromDetail = getIntent().getBooleanExtra(KEY_IS_FROM_DETAIL,false);
			initView();
			initTable();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an intent flagged as coming from a product detail jumps back to the cart page. A
		// missing extra defaults to false and keeps the current page.
		boolean is = intent.getBooleanExtra(KEY_IS_FROM_DETAIL, false);
		if(is){
			if (null != mViewPager) {
				mViewPager.setCurrentItem(0);
			}
		}
	}

	private void initTable() {
		PagerSlidingTabStrip mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.table_host);
		mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new LabelPagerAdapter(getSupportFragmentManager()));
        // Converts 4 dp to pixels for the current density, e.g. 8 px at density 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
        mPagerSlidingTabStrip.setColorStateList(getResources().getColorStateList(R.color.btn_tab_title));
        mPagerSlidingTabStrip.setShouldExpand(true);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        // Page-change events reach labelChange through the strip, not through a listener set
        // directly on the pager.
        mPagerSlidingTabStrip.setOnPageChangeListener(labelChange);

	}

	private void initView() {
		findViewById(R.id.back_layout_view).setOnClickListener(this);
		mDeleteView = (TextView) findViewById(R.id.delete_view);
		mDeleteView.setOnClickListener(this);
		findViewById(R.id.menu_view).setOnClickListener(this);
	}

	public void setCurrentLabel(int position){
		if (mViewPager != null)
			mViewPager.setCurrentItem(position);
	}

	public void setDelViewVisibility(boolean isVisibility){
		// Visible only when the current page is the cart page and the caller passes true, e.g. on
		// page 1 it stays GONE even for true.
		mDeleteView.setVisibility(mViewPager.getCurrentItem() == 0 && isVisibility ? View.VISIBLE : View.GONE);
	}

	public void refreshCartData(){
		if (null != mShoppingCarFragment)
			mShoppingCarFragment.refresh();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_layout_view:
			finish();
			break;
		case R.id.menu_view:
			if (null == mPopupWindow)
				mPopupWindow = new CoralPopupWindow(this);
			mPopupWindow.showOnWindow(view);
			break;
		case R.id.delete_view:
			// Edit mode flips even before the cart fragment exists, but the fragment list and the
			// label are updated only once it does.
			mIsEdit = !mIsEdit;
			if (null != mShoppingCarFragment){
				mShoppingCarFragment.setListStatus(mIsEdit);
				// While editing, the label offers delete; otherwise it offers edit.
				mDeleteView.setText(mIsEdit ? R.string.shopping_cart_delete : R.string.address_edit);
			}
			break;
		}
	}

	public class LabelPagerAdapter extends FragmentPagerAdapter {

		public LabelPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TITLES_RES[position]);
		}

		@Override
		public int getCount() {
			return TITLES_RES.length;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				if (null == mShoppingCarFragment)
					mShoppingCarFragment = ShoppingCartFragment.getInstance();
				return mShoppingCarFragment;
			case 1:
				// FragmentPagerAdapter calls getItem only when its fragment manager has no
				// fragment for that position, so this is normally fetched once.
				return BuyRecordFragment.get();
			}
			return null;
		}
	}

	private ViewPager.OnPageChangeListener labelChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Returning to the cart page while editing cancels edit mode: the flag, the fragment
			// list and the label all return to the non-edit state.
			if (position == 0 && mIsEdit){
				mIsEdit = false;
				if (null != mShoppingCarFragment)
					mShoppingCarFragment.setListStatus(false);
				mDeleteView.setText(R.string.address_edit);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Runs on every scroll frame. With no cart fragment or an empty cart, the delete view
			// is left as it is.
			if (mShoppingCarFragment != null
					&& mShoppingCarFragment.getDataSize() > 0) {
				// The argument repeats the page-0 check inside setDelViewVisibility, so the view
				// shows exactly when page 0 is current.
				setDelViewVisibility(mViewPager.getCurrentItem() == 0);
			}
		}
	};
}
