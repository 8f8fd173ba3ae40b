/*
 * Draws a row of dots for a ViewPager and fills the dot of the current page. When the adapter
 * implements CyclePagerAdapter, the dot count is its getCycleCount and the current dot is position
 * modulo that count, so an endlessly paging pager still shows a short row. setViewPager must run
 * before anything is shown. It subscribes to page selection and to adapter data changes, which
 * remeasure the view and recompute the filled dot.
 */
package com.bellelin.coral.ui.widget.autoscroll.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.bellelin.coral.ui.widget.autoscroll.CyclePagerAdapter;

/**
 * Row of circle dots for a cycling pager: one dot per page of a cycle (getCycleCount), not per
 * page of the pager, with the dot of the current page % cycle filled.
 */
public class AutoScrollCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;

    /**
     * Registered only in setViewPager after mViewPager is stored, so mViewPager is non-null when
     * this runs.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            onPageSelected(mViewPager.getCurrentItem());
        }
    };

    public AutoScrollCirclePageIndicator(Context context) {
        this(context, null);
    }

    public AutoScrollCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A radius of 3.5 dp in pixels; dots are placed 4 radii apart, which leaves a gap of 2
        // radii between neighbours.
        mRadius = 3.5f * getResources().getDisplayMetrics().density;
        mPaintPage.setColor(0x88FFFFFF);
        mPaintFill.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so its page changes no longer move the dot.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // The pager must have its adapter set before this call, because getAdapter's result is
        // used directly.
        viewPager.getAdapter().registerDataSetObserver(mObserver);
        // Runs the observer once, so the view is measured for the current count and the filled dot
        // is picked straight away.
        mObserver.onChanged();
    }

    private int getCount() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        return adapter instanceof CyclePagerAdapter
                ? ((CyclePagerAdapter) adapter).getCycleCount() : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // count dots of diameter 2r plus count−1 gaps of 2r give (4·count − 2)·r, with 1 added for
        // rounding; 5 dots at r = 7 px give 18·7 + 1 = 127 px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + (4 * count - 2) * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = 4 * mRadius;
        // Centers the row horizontally: x is the first dot's center, and each later dot is one
        // step further right; horizontal padding is not used here.
        float x = (getWidth() - (count - 1) * step) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * step, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }

    @Override
    public void onPageSelected(int position) {
        int count = getCount();
        // With a cycle of 4, pager position 1000001 maps to dot 1.
        mCurrentPage = count == 0 ? 0 : position % count;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
