/*
 * Draws a horizontally scrollable row of TextView tabs, one for each page of a ViewPager, titled
 * from the adapter's page titles. setViewPager registers an internal listener and builds the tabs.
 * Pager scroll events then update the current position and offset, which onDraw uses to slide an
 * indicator bar between tabs, and scrollToChild uses to keep the current tab centred. Page
 * selection refreshes the selected state of each tab, and every pager callback is forwarded to an
 * optional delegate listener. Style setters either restyle the existing tabs or rebuild them when
 * their layout params must change.
 */
package com.bellelin.coral.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per page of a ViewPager, titled by the adapter's page titles. Clicking a tab
 * shows its page; an indicator line under the tabs follows the pager's scrolling. The tab of the
 * current page is selected, so a ColorStateList set with setColorStateList marks it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds one TextView per page in adapter order, so a child's index equals its page position;
     * the click handlers, styling and indicator all rely on this.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private final ViewPager.OnPageChangeListener mPageListener = new PageListener();
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private ViewPager mPager;
    private ColorStateList mTextColor;
    private boolean mShouldExpand;
    private int mTextSize;
    /**
     * These pixel sizes are computed once from display metrics when the strip is constructed.
     */
    private final int mIndicatorHeight;
    private final int mTabPadding;
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport lets the tab container stretch to the strip's width when the tabs are
        // narrower, which the weighted tabs of expand mode need.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, so without this line the indicator would never be
        // drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Stored in pixels, converted from 14sp; setTextSize also takes pixels.
        mTextSize = dp(TypedValue.COMPLEX_UNIT_SP, 14);
        mIndicatorHeight = dp(TypedValue.COMPLEX_UNIT_DIP, 3);
        mTabPadding = dp(TypedValue.COMPLEX_UNIT_DIP, 12);
        mIndicatorPaint.setColor(0xFF666666);
    }

    private int dp(int unit, float value) {
        return (int) TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Removing the listener before adding it keeps a repeated setViewPager call with the same
        // pager from registering it twice.
        pager.removeOnPageChangeListener(mPageListener);
        pager.addOnPageChangeListener(mPageListener);
        // The tabs are built right away, so the pager needs its adapter by now, or
        // notifyDataSetChanged must be called again later.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter, reading the page titles again.
     */
    public void notifyDataSetChanged() {
        if (mPager == null) {
            return;
        }
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        // A pager with no adapter produces an empty strip.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A final copy of the index is needed so each click listener captures its own
            // position.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // In expand mode, each tab gets weight 1 and an equal share of the width; otherwise
            // each tab is only as wide as its text plus padding.
            mTabsContainer.addView(tab, mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Puts the indicator on the current page with no partial offset, since the pager may not
        // scroll to report its position.
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0;
        updateTabStyles();
    }

    private void updateTabStyles() {
        // Selection follows the pager's current item rather than mCurrentPosition, which during a
        // swipe holds the page on the left.
        int selected = mPager == null ? -1 : mPager.getCurrentItem();
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            // Uses COMPLEX_UNIT_PX because mTextSize already holds pixels.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            if (mTextColor != null) {
                tab.setTextColor(mTextColor);
            }
            // The selected state is what drives the selected color of a ColorStateList.
            tab.setSelected(i == selected);
        }
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        // Tab layout params are set only when tabs are created, so changing this flag needs a full
        // rebuild.
        notifyDataSetChanged();
    }

    public void setColorStateList(ColorStateList colorStateList) {
        mTextColor = colorStateList;
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTabsContainerbGravity(int gravity) {
        mTabsContainer.setGravity(gravity);
    }

    public void setIndicatorColorResource(int resId) {
        mIndicatorPaint.setColor(getResources().getColor(resId));
        invalidate();
    }

    private void scrollToChild(int position, float offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab, moved along by offset times its own width, sits in the middle of
            // the strip. For example, a tab with left 300 and width 100 in a strip 400 wide, at
            // offset 0.5, gives 300 + 50 - 150 = 200.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mCurrentPosition is the left page of a swipe in progress, and the indicator starts from
        // its tab.
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        // The indicator edges move linearly toward the next tab. For example, with the current tab
        // at 0..100, the next at 100..220 and an offset of 0.25, the bar spans 25..130.
        if (mCurrentPositionOffset > 0f && next != null) {
            left += (next.getLeft() - left) * mCurrentPositionOffset;
            right += (next.getRight() - right) * mCurrentPositionOffset;
        }
        int height = getHeight();
        // The bar runs along the bottom of the strip, mIndicatorHeight pixels tall.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The ViewPager reports the leftmost visible page and the fraction scrolled toward the
            // next one.
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection is updated as soon as a page is selected, which may come before the scroll
            // animation ends.
            updateTabStyles();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once scrolling stops, the strip snaps to exactly centre the current tab, with no
                // leftover offset.
                scrollToChild(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
