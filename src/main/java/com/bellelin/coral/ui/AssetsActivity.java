/*
 * Two-tab screen: a ViewPager with a FragmentPagerAdapter holds the points fragment and the
 * shopping-card fragment. The tab strip's page listener starts the animation of the selected page
 * and clears the other one. The adapter records each fragment as it is instantiated, and that is
 * how the listener reaches them.
 */
package com.bellelin.coral.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.AssetsFragment;
import com.bellelin.coral.ui.fragment.IntegralFragment;
import com.bellelin.coral.ui.widget.PagerSlidingTabStrip;

/**
 * My assets: page 0 is the points, page 1 the shopping-card total. Only the shown page animates.
 */
public class AssetsActivity extends BaseActivity {

    /**
     * Drives both the page count and the tab titles; index 0 must stay the points tab to match
     * getItem and instantiateItem.
     */
    private static final int[] TITLES_RES = {R.string.my_assets_my_integral, R.string.my_assets_shopping_card};
    private ViewPager mViewPager;
    private IntegralFragment mIntegralFragment;
    private AssetsFragment mAssetsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets);
        ((TextView) findViewById(R.id.title)).setText(R.string.profile_fn_assets);
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.assets_tabs);
        mViewPager = (ViewPager) findViewById(R.id.assets_pager);
        mViewPager.setAdapter(new AssetsPagerAdapter(getSupportFragmentManager()));
        tabs.setColorStateList(getResources().getColorStateList(R.color.btn_tab_title));
        tabs.setShouldExpand(true);
        tabs.setViewPager(mViewPager);
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Until both pages have been instantiated there is nothing to switch, so the event
                // is dropped.
                if (mIntegralFragment == null || mAssetsFragment == null) {
                    return;
                }
                // Any position other than 0 is the shopping-card page, since there are only two.
                if (position == 0) {
                    mAssetsFragment.clearAnimation();
                    mIntegralFragment.startAnimator();
                } else {
                    mIntegralFragment.clearAnimation();
                    mAssetsFragment.startAnimator();
                }
            }
        });
    }

    /**
     * Null until onCreate has run.
     */
    public ViewPager getViewPager() {
        return mViewPager;
    }

    private class AssetsPagerAdapter extends FragmentPagerAdapter {

        AssetsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same indexing as TITLES_RES; a position outside 0 and 1 would throw.
            return getString(TITLES_RES[position]);
        }

        @Override
        public int getCount() {
            return TITLES_RES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the FragmentManager holds no fragment for this position; new
            // instances start without arguments.
            return position == 0 ? new IntegralFragment() : new AssetsFragment();
        }

        // Also sees the fragments the FragmentManager restored, which getItem never returns.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the attached fragment when one exists, so the cast sees the
            // same types that getItem creates.
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                mIntegralFragment = (IntegralFragment) fragment;
            } else {
                mAssetsFragment = (AssetsFragment) fragment;
            }
            return fragment;
        }
    }
}
