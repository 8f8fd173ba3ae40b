/*
 * Hosts a three-tab pager of order lists; the kind shown (product, service or payment) is chosen
 * by an int argument. get(int) stores the type, and onCreateView reads it, falling back to
 * product. The adapter builds one list fragment per tab, passing the tab position to the chosen
 * fragment's factory and setting the activity title. onViewCreated then binds the tab strip to the
 * pager.
 */
package com.bellelin.coral.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.widget.PagerSlidingTabStrip;

public class OrderPagerFragment extends BaseFragment {
    public static final String KEY_ORDER_TYPE = "key_order_type";
    /**
     * Tab titles; their count sets the number of pages, and each index is the position passed to
     * the child list fragments.
     */
    private static final int[] TITLES_RES = {R.string.orders_all, R.string.orders_curried_out, R.string.orders_history};
    /**
     * Also the default when the argument is missing or holds an unknown value.
     */
    public static final int ORDER_TYPE_PRODUCT = 0;
    public static final int ORDER_TYPE_LIFE_HELPER = 1;
    public static final int ORDER_TYPE_PAYMENT = 2;
    private int mOrderType;
    public static OrderPagerFragment get(int type) {
        OrderPagerFragment fragment = new OrderPagerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ORDER_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mOrderType = getArguments().getInt(KEY_ORDER_TYPE, ORDER_TYPE_PRODUCT);
        return inflater.inflate(R.layout.fragment_order_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PagerSlidingTabStrip mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.order_tabs);
        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager keeps the tab fragments nested inside this fragment's
        // lifecycle.
        mViewPager.setAdapter(new OrderPagerAdapter(getChildFragmentManager()));
        // Turns 4dp into pixels for the current display; for example, at density 2.0 it becomes
        // 8px.
        final int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
        mPagerSlidingTabStrip.setColorStateList(getResources().getColorStateList(R.color.btn_tab_title));
        mPagerSlidingTabStrip.setShouldExpand(true);
        // Bound after the adapter is set, so the strip can read the page count and titles.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
    }

    public class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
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

        /**
         * Sets the activity title as well as building the page. Any type other than service or
         * payment falls through to product orders.
         */
        @Override
        public Fragment getItem(int position) {
            BaseListFragment fragment;
            switch (mOrderType) {
                case ORDER_TYPE_LIFE_HELPER:
                    getActivity().setTitle(R.string.orders_class_service);
                    fragment = ServiceOrderFragment.get(position);
                    break;
                case ORDER_TYPE_PAYMENT:
                    getActivity().setTitle(R.string.orders_class_payment);
                    fragment = PaymentOrderFragment.get(position);
                    break;
                case ORDER_TYPE_PRODUCT:
                default:
                    getActivity().setTitle(R.string.orders_class_commodity);
                    fragment = ProductOrderFragment.get(position);
            }

            return fragment;
        }
    }
}
