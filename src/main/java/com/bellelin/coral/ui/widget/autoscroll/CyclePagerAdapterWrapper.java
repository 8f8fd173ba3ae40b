/*
 * Wraps a PagerAdapter so a ViewPager can page through its items without end. With two or more
 * items the reported count is Integer.MAX_VALUE, and every position is folded to position % count
 * before it reaches the wrapped adapter. getCycleCount exposes the real count for indicators.
 * Changes in the wrapped adapter are forwarded through a DataSetObserver, and getItemPosition
 * forces every page to be recreated after each change.
 */
package com.bellelin.coral.ui.widget.autoscroll;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a wrapped adapter's pages over and over: with more than one page the count is
 * Integer.MAX_VALUE and position p is the wrapped page p % n. Data changes of the wrapped adapter
 * are passed on, and every page is rebuilt after one.
 */
class CyclePagerAdapterWrapper extends PagerAdapter implements CyclePagerAdapter {

    private final PagerAdapter wrapped;

    CyclePagerAdapterWrapper(PagerAdapter wrapped) {
        this.wrapped = wrapped;
        // Forwarding onChanged keeps this adapter's count in step with the wrapped one;
        // onInvalidated is not overridden, so it is not forwarded.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCycleCount() {
        return wrapped.getCount();
    }

    @Override
    public int getCount() {
        int count = wrapped.getCount();
        // With zero or one item the real count is returned, so a single page cannot be swiped
        // around onto itself.
        return count > 1 ? Integer.MAX_VALUE : count;
    }

    private int toInner(int position) {
        int count = wrapped.getCount();
        // With 3 items, position 7 maps to 1; with zero items every position maps to 0 instead of
        // dividing by zero.
        return count == 0 ? 0 : position % count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return wrapped.instantiateItem(container, toInner(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        wrapped.destroyItem(container, toInner(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return wrapped.isViewFromObject(view, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        wrapped.setPrimaryItem(container, toInner(position), object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        wrapped.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        wrapped.finishUpdate(container);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return wrapped.getPageTitle(toInner(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page after
        // notifyDataSetChanged, because a position here does not identify a single item.
        return POSITION_NONE;
    }
}
