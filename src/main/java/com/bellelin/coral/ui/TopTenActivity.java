/*
 * Shows product ranking pages in tabs: one leading all-types page plus one page per product type
 * fetched from the server. onCreate wires the views and calls getData, which requests the class
 * list for ROOT_TYPE. On success MyPagerAdapter is built from the response and bound to the tab
 * strip; on failure a network-error layout appears, and tapping it retries. Pages come from
 * newInstance, which caches TopTenFragment objects by position in mListFragment. A cart badge
 * shows ShoppingCartHelper's count, refreshed in onResume and by a listener registered in onStart
 * and removed in onStop.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductClassListAPI;
import com.bellelin.coral.model.CoralProductClassListItem;
import com.bellelin.coral.ui.fragment.TopTenFragment;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.ui.widget.PagerSlidingTabStrip;
import com.bellelin.coral.util.ShoppingCartHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TopTenActivity extends BaseActivity implements
        View.OnClickListener,ShoppingCartHelper.OnShoppingCatCountTotalChangeListener,Callback<CoralProductClassListAPI> {
    /**
     * Type code sent with the class-list request. The types it returns become pages 1 onward.
     */
    private static final String ROOT_TYPE = "01";
    /**
     * Title of page 0, which is not part of the server list.
     */
    private static final String ALL = "全部";
    /**
     * Fragment cache indexed by page position, grown on demand by newInstance.
     */
    private List<TopTenFragment> mListFragment = new ArrayList<>();
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private ShoppingCartHelper helper;
    private View mNetErrorLayout;
    private ImageView mCartView;
    private TextView mCartCountView;
    private ProgressBar mProgressBar;
    private CoralPopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_ten);
        mListFragment = new ArrayList<>();
        findViewById(R.id.back_left).setOnClickListener(this);
        findViewById(R.id.ok_more).setOnClickListener(this);
        findViewById(R.id.ok_more).setVisibility(View.VISIBLE);
        mNetErrorLayout = findViewById(R.id.network_error);
        mNetErrorLayout.setOnClickListener(this);
        mCartView = (ImageView) findViewById(R.id.top_ten_cart);
        mCartView.setOnClickListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.top_10_progress);
        mCartCountView = (TextView) findViewById(R.id.top_ten_cart_count);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.icon_tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        ((TextView) findViewById(R.id.title)).setText(R.string.title_top_10);

        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // 16 sp converted to pixels for the current scaled density, e.g. 32 px at a scaled density
        // of 2.0.
        tabs.setTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,16,getResources().getDisplayMetrics()));
        tabs.setColorStateList(getResources().getColorStateList(R.color.color_state_list_btn_top_ten));
        helper = ShoppingCartHelper.getInstance(this);
        // These views join the base class's hideable header and footer handling. onDestroy
        // deregisters the same ids.
        registerHideableHeaderView(findViewById(R.id.top_ten_action_bar));
        registerHideableHeaderView(findViewById(R.id.icon_tabs));
        registerHideableHeaderView(findViewById(R.id.slider_view));
        registerHideableFooterView(findViewById(R.id.cart_bar));
        mPopupWindow = new CoralPopupWindow(this);
        // The pager has no adapter until this request succeeds.
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so count changes arrive only while the screen is
        // started.
        ShoppingCartHelper.getInstance(this).registerOnShoppingCatCountTotalChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge shows only for a positive count and a logged-in user. Its text is capped at
        // 99, e.g. 150 shows 99.
        mCartCountView
                .setVisibility(helper.getCountTotal() > 0 && getCoralUser().isLogin() ? View.VISIBLE
                        : View.GONE);
        mCartCountView
                .setText(String.valueOf(helper.getCountTotal() > 99 ? 99 : helper.getCountTotal()));
    }

    public ImageView getCartView(){
        return this.mCartView;
    }

    @Override
    public void onShoppingCatCountTotalChanged(int count) {
        mCartCountView
                .setVisibility(count > 0 && getCoralUser().isLogin() ? View.VISIBLE
                        : View.GONE);
        // Written as received, e.g. 150 shows 150.
        mCartCountView.setText(String.valueOf(count));
    }

    private void getData() {
        // Asynchronous: the result comes back through success or failure on this activity, and
        // both hide the progress bar again.
        mCoralApiFactory.getProductApi().getProductClassList(ROOT_TYPE,this);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deregisterHideableHeaderView(findViewById(R.id.top_ten_action_bar));
        deregisterHideableHeaderView(findViewById(R.id.icon_tabs));
        deregisterHideableHeaderView(findViewById(R.id.slider_view));
        deregisterHideableFooterView(findViewById(R.id.cart_bar));
    }

    @Override
    protected void onStop() {
        super.onStop();
        helper.unregisterOnShoppingCatCountTotalChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (tabs == null)
            return;
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.ok_more:
                mPopupWindow.showOnWindow(v);
                break;
            case R.id.network_error:
                // Hides the error layout before requesting again; a new failure shows it again.
                mNetErrorLayout.setVisibility(View.GONE);
                getData();
                break;
            case R.id.top_ten_cart:
                Intent i = new Intent(this, ShoppingCatActivity.class);
                startActivity(i);
                break;
        }
    }

    @Override
    public void success(CoralProductClassListAPI coralProductClassListAPI, Response response) {
        mProgressBar.setVisibility(View.GONE);
        // A null body leaves the pager without an adapter and shows no message.
        if(null == coralProductClassListAPI)
            return;
        // On an unsuccessful status the server message is toasted. A successful response with null
        // data binds nothing.
        if(coralProductClassListAPI.isSuccess()){
            if(null != coralProductClassListAPI.getData()){
                // Each successful response builds a new adapter, e.g. after a retry.
                MyPagerAdapter adapter = new MyPagerAdapter(
                        getSupportFragmentManager(), coralProductClassListAPI);
                pager.setAdapter(adapter);
                tabs.setViewPager(pager);
            }
        }else{
            this.makeToast(coralProductClassListAPI.statusMsg);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        mProgressBar.setVisibility(View.GONE);
        mNetErrorLayout.setVisibility(View.VISIBLE);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        private CoralProductClassListAPI mTypes;

        public MyPagerAdapter(FragmentManager fm, CoralProductClassListAPI types) {
            super(fm);
            this.mTypes = types;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 is the fixed all-types page, so server item i sits at page i+1, e.g. page 3
            // shows the name of data item 2.
            return position == 0 ? ALL : mTypes.getData().get(position - 1).productTypeName;
        }

        @Override
        public int getCount() {
            // One extra page for the all-types entry, so three types give four pages.
            return mTypes.getData().size() + 1;
        }

        @Override
        public Fragment getItem(int position) {
            // The first page shows all types, so it needs no type code
            return newInstance(
                    position,
                    position == 0 ? null : mTypes.getData().get(position - 1).productTypeCode);
        }

    }

    /**
     * Adds new fragments until index id exists, e.g. id 2 on an empty list adds three. It then
     * sets the type fields and returns the cached fragment, so a position always maps to the same
     * object.
     */
    public TopTenFragment newInstance(int id, String type) {
        while (id > mListFragment.size() - 1) {
            TopTenFragment topTenFragment = new TopTenFragment();
            mListFragment.add(topTenFragment);
        }
        // Page 0 ignores its null type and uses "interested" for both fields. Other pages get the
        // server type code and the recommend type "hot".
        mListFragment.get(id).mType = id == 0 ? "interested" : type;
        mListFragment.get(id).recommendType = id == 0 ? "interested" : "hot";
        return mListFragment.get(id);
    }
}
