/*
 * Hosts two tabbed pages of goods consultation lists on a ViewPager, with a sliding tab strip
 * bound to it. The adapter creates both pages from the same fragment class and gives each a
 * different search type, keeping references so reFreshView can forward refreshes to whichever
 * pages exist. On every resume the pager jumps to a tab chosen from a static flag on
 * GoodsOnlineConsultActivity. A click on a view in the host activity opens ProductDetailActivity
 * with product, SKU and activity ids read from that same activity's static getters.
 */
package com.bellelin.coral.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.GoodsOnlineConsultActivity;
import com.bellelin.coral.ui.ProductDetailActivity;
import com.bellelin.coral.ui.widget.PagerSlidingTabStrip;
import com.bellelin.coral.util.ActivityManagerUtils;

/**
 * 购物资讯
 */
public class GoodsOnlineConsultPager extends BaseFragment {
    private static final String TAG = "GoodsOnlineConsultPager";

    /**
     * Tab titles; their order must match the cases in getItem (position 0 is the "all" list,
     * position 1 the "my" list), and the array length is the page count.
     */
    private static final int[] TITLES_RES = new int[]{R.string.goods_online_consult_title_all,
            R.string.goods_online_consult_title_my};
    private ViewPager mViewPager;
    /**
     * Set only inside getItem when the adapter builds each page; they stay null until then, which
     * is why reFreshView checks them.
     */
    private GoodsOnlineConsultFragment mGoodsOnlineConsultFragmentAll;
    private GoodsOnlineConsultFragment mGoodsOnlineConsultFragmentMy;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_online_consult_pager, container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PagerSlidingTabStrip mPagerSlidingTabStrip = (PagerSlidingTabStrip) view
                .findViewById(R.id.tabs);
        mPagerSlidingTabStrip.setShouldExpand(true);
        mPagerSlidingTabStrip.setColorStateList(getResources().getColorStateList(
                R.color.btn_tab_title));
        mPagerSlidingTabStrip.setTabsContainerbGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER);
        mPagerSlidingTabStrip.setShouldExpand(true);
        mPagerSlidingTabStrip
                .setIndicatorColorResource(R.color.rprice_tab_chosen_text_color);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // Uses the child fragment manager, so the page fragments belong to this fragment rather
        // than to the activity.
        mViewPager.setAdapter(new GoodsOnlineConsultPagerAdapter(getChildFragmentManager()));

        // Converts 4 dp to pixels for the device density; for example, a density of 2.0 gives an 8
        // px gap between pages.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
        mPagerSlidingTabStrip.setShouldExpand(true);
        mPagerSlidingTabStrip.setViewPager(mViewPager);

        // The clickable view is looked up in the host activity's layout, not in this fragment's
        // view, so the host activity must contain goods_online_product.
        getActivity().findViewById(R.id.goods_online_product).setOnClickListener(new OnClickListener());
    }


    @Override
    public void onResume() {
        super.onResume();
        // The tab is chosen again on every resume, not only the first time, so returning to this
        // screen can switch tabs.
        setShowPosition();
    }

    /**
     * Pages the adapter has not built yet are skipped, so only existing pages reload.
     */
    public void reFreshView() {
        if (mGoodsOnlineConsultFragmentAll!=null) {
            mGoodsOnlineConsultFragmentAll.reFreshView();
        }
        if (mGoodsOnlineConsultFragmentMy!=null) {
            mGoodsOnlineConsultFragmentMy.reFreshView();
        }
    }

    public class GoodsOnlineConsultPagerAdapter extends FragmentPagerAdapter {

        public GoodsOnlineConsultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return GoodsOnlineConsultPager.this.getString(TITLES_RES[position]);
        }

        @Override
        public int getCount() {
            return TITLES_RES.length;
        }

        /**
         * FragmentPagerAdapter calls this only when the manager holds no fragment for the
         * position. Search type 0 goes to the "all" page and 1 to the "my" page. Any other
         * position returns null, but getCount limits positions to 0 and 1.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    mGoodsOnlineConsultFragmentAll = new GoodsOnlineConsultFragment();
                    mGoodsOnlineConsultFragmentAll.setSearchType(0);

                    fragment = mGoodsOnlineConsultFragmentAll;
                    break;
                case 1:
                    mGoodsOnlineConsultFragmentMy = new GoodsOnlineConsultFragment();
                    mGoodsOnlineConsultFragmentMy.setSearchType(1);

                    fragment = mGoodsOnlineConsultFragmentMy;
                    break;
            }

            return fragment;
        }
    }

    /**
     * Shows page 0 when GoodsOnlineConsultActivity reports that it was opened from product detail,
     * and page 1 otherwise. mViewPager is set in onViewCreated, which runs before onResume.
     */
    private void setShowPosition() {
        if (GoodsOnlineConsultActivity.getIsFromProductDetailActivity()) {
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(1);
        }
    }

    private class OnClickListener implements
            android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.goods_online_product:

                // If ActivityManagerUtils reports GoodsOnlineConsultActivity as running,
                // ProductDetailActivity.close() is called before a new product detail screen is
                // started.
                if (ActivityManagerUtils.isActivityRun(mApp,
                        GoodsOnlineConsultActivity.class.getName())) {
                    ProductDetailActivity.close();
                }

                Intent gotoProduct = new Intent(getActivity(),
                        ProductDetailActivity.class);
                // All three extras come from static getters on GoodsOnlineConsultActivity, under
                // the keys key_product_id, sku_code and key_action_id.
                gotoProduct.putExtra("key_product_id",
                        GoodsOnlineConsultActivity.getProductId());

                gotoProduct.putExtra("sku_code",
                        GoodsOnlineConsultActivity.getSkuCode());

                gotoProduct.putExtra("key_action_id",
                        GoodsOnlineConsultActivity.getActivitiesId());

                startActivity(gotoProduct);
                break;

            default:
                break;
            }
        }
    }
}
