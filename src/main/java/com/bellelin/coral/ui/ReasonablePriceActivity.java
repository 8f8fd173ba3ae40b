/*
 * Hosts two tabbed ReasonablePriceFragment pages in a ViewPager linked to a tab strip, opening on
 * the page index given by the launching intent. The title bar offers back, a popup menu and a cart
 * icon with a count badge. The badge reads the shared ShoppingCartHelper: onStart registers the
 * listener and refreshes the badge, and onStop removes the listener.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.ReasonablePriceFragment;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.ui.widget.PagerSlidingTabStrip;
import com.bellelin.coral.util.ShoppingCartHelper;

public class ReasonablePriceActivity extends BaseActivity implements View.OnClickListener,
        ShoppingCartHelper.OnShoppingCatCountTotalChangeListener {

    /**
     * Intent extra with the page index to open; a missing value opens page 0.
     */
    public static final String CHOSEN_PAGE_KEY = "chosen_page";

    private CoralPopupWindow mPopupWindow;

    public TextView totalCartCountView;

    public ImageView cartView;

    private ShoppingCartHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reasonableprice);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The helper is fetched in onStart, and onStop relies on it having been set there.
        helper = ShoppingCartHelper.getInstance(this);
        helper.registerOnShoppingCatCountTotalChangeListener(this);
        // The badge is shown only for a positive total and a logged-in user, and the text is
        // capped, so 150 shows "99".
        totalCartCountView.setVisibility(helper.getCountTotal() > 0
                && getCoralUser().isLogin() ? View.VISIBLE : View.GONE);
        totalCartCountView.setText(String.valueOf(helper.getCountTotal() > 99 ?
                99 : helper.getCountTotal()));
    }

    private void init(){
        // The index is applied only at the end, after the adapter is attached, so that the pager
        // has pages to move to.
        int currentItme=getIntent().getIntExtra(CHOSEN_PAGE_KEY,0);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.rprice_tabs);
        tabs.setColorStateList(getResources().getColorStateList(R.color.btn_tab_title));
        tabs.setShouldExpand(true);
        ViewPager pager = (ViewPager) findViewById(R.id.rprice_pager);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // A 4 dip gap between pages, converted to pixels.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);

        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.center).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.title)).setText(R.string.reasonable_price_page_title);
        findViewById(R.id.back_left).setOnClickListener(this);
        ImageView optionsView = ((ImageView) findViewById(R.id.ok_more));
        optionsView.setVisibility(View.VISIBLE);
        optionsView.setOnClickListener(this);
        totalCartCountView = (TextView) findViewById(R.id.rprice_cart_total_count);
        cartView = (ImageView) findViewById(R.id.reasonable_cart);
        cartView.setOnClickListener(this);
        pager.setCurrentItem(currentItme);
    }

    @Override
    protected void onStop() {
        super.onStop();
        helper.unregisterOnShoppingCatCountTotalChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_left:
                finish();
                break;
            case R.id.ok_more:
                // The popup is created on first use and reused on later taps.
                if(mPopupWindow==null){
                    mPopupWindow=new CoralPopupWindow(this);
                }
                mPopupWindow.showOnWindow(view);
                break;
            case R.id.reasonable_cart:
                startActivity(new Intent(this, ShoppingCatActivity.class));
                break;
        }
    }

    @Override
    public void onShoppingCatCountTotalChanged(int countTotal) {
        // Visibility uses the helper's current total, while the text uses the countTotal passed
        // in.
        totalCartCountView.setVisibility(helper.getCountTotal() > 0
                && getCoralUser().isLogin() ? View.VISIBLE : View.GONE);
        totalCartCountView.setText(String.valueOf(countTotal > 99 ? 99 : countTotal));
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * The titles are resolved from resources when the adapter is built; the array length sets
         * the page count, so positions 0 and 1 are the only pages.
         */
        private final String[] TITLES={getString(R.string.haotuan_page_title) , getString(R.string.late8_page_title)};
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {

            // Each position is built by ReasonablePriceFragment.get with the same index;
            // FragmentPagerAdapter calls this only when no fragment for that position exists yet.
            return ReasonablePriceFragment.get(position);

        }
    }

}
