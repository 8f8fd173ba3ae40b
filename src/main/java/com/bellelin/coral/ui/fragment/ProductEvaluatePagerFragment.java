/*
 * Hosts the three rating pages of product reviews in a view pager with a sliding tab strip. Tab
 * titles start with zero counts and are replaced when a child page calls setTabTitles with the
 * totals from its latest server reply. Pages are created through the child fragment manager, which
 * makes this fragment their parent and lets them reach it. setTabTitles touches the tab strip, so
 * it relies on onViewCreated having run.
 */
package com.bellelin.coral.ui.fragment;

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
import com.bellelin.coral.ui.widget.PagerSlidingTabStrip;
import com.squareup.phrase.Phrase;

public class ProductEvaluatePagerFragment extends BaseFragment {
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_COUNT = "count";
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private String mProductId;
    /**
     * Its length sets the page count, so three titles mean three pages, matching rating positions
     * 0–2.
     */
    private String[] tabTitles = new String[3];


    public static ProductEvaluatePagerFragment get(String productId) {
        ProductEvaluatePagerFragment fragment = new ProductEvaluatePagerFragment();
        Bundle arg = new Bundle();
        arg.putString(KEY_PRODUCT_ID, productId);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mProductId = getArguments().getString(KEY_PRODUCT_ID);
        // Placeholder counts so tabs have readable titles before any page has loaded.
        tabTitles = formatTabTitles(new String[]{"0", "0", "0"});
        return inflater.inflate(R.layout.fragment_product_evaluate, container, false);
    }

    /**
     * Expects three counts in good, middle, bad order; the strip is told to redraw so the
     * adapter's getPageTitle picks up the new array.
     */
    public void setTabTitles(String[] commentTotal) {
        tabTitles = formatTabTitles(commentTotal);
        pagerSlidingTabStrip.notifyDataSetChanged();
    }

    /**
     * Fills each tab's string resource through its "count" key, e.g. "99+" for the first entry
     * goes into the favorable-comment text.
     */
    public String[] formatTabTitles(String[] commentTotal) {
        String[] tabs = new String[]{
                Phrase.from(getActivity(), R.string.favorable_comment)
                        .put(KEY_COUNT, commentTotal[0]).format().toString(),
                Phrase.from(getActivity(), R.string.average_comment)
                        .put(KEY_COUNT, commentTotal[1]).format().toString(),
                Phrase.from(getActivity(), R.string.poor_comment)
                        .put(KEY_COUNT, commentTotal[2]).format().toString()};
        return tabs;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.product_evaluate_tabs);
        pagerSlidingTabStrip.setColorStateList(getResources().getColorStateList(R.color.btn_tab_title));
        pagerSlidingTabStrip.setTabsContainerbGravity(Gravity.CENTER);
        pagerSlidingTabStrip.setIndicatorColorResource(R.color.coral_blue);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.product_evaluate_view_pager);
        // The child fragment manager is used so each rating page can find this fragment as its
        // parent.
        viewPager.setAdapter(new ProductEvaluationPagerAdapter(
                getChildFragmentManager()));
        // Converts 4dp to pixels for the current screen, e.g. 8px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        pagerSlidingTabStrip.setShouldExpand(true);
        // Attached last, after adapter and styling are set, so the strip builds its tabs from the
        // ready pager.
        pagerSlidingTabStrip.setViewPager(viewPager);
    }

    private class ProductEvaluationPagerAdapter extends FragmentPagerAdapter {

        public ProductEvaluationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // The position doubles as the rating index, so page order here fixes the good, middle,
            // bad filter of each page.
            return ProductEvaluateFragment.get(mProductId, position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
