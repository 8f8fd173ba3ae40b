/*
 * Draws a section index bar along the right side of a list and lets touches on it jump the list.
 * setFastScrollEnabled is used as the switch for this bar and does not call super. Sections come
 * from the adapter when it implements SectionIndexer; it is first unwrapped from
 * HeaderViewListAdapter, which is present when headers or footers were added. A gesture that
 * starts inside the bar is claimed, and each y position is turned into a section whose position is
 * then selected.
 */
package com.bellelin.coral.ui.widget.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView that, with fast scroll enabled, draws an index bar of its adapter's sections (the
 * adapter implements SectionIndexer) along its right edge instead of the platform fast scroller.
 * Touching or dragging on a letter selects the position the adapter gives for that section.
 */
public class IndexableListView extends ListView {

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private boolean mIndexEnabled;
    private boolean mIndexing;

    public IndexableListView(Context context) {
        this(context, null);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mBarPaint.setColor(0x22000000);
        mTextPaint.setColor(0xFF666666);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // super is not called, so this flag only turns the custom bar on or off.
        mIndexEnabled = enabled;
        invalidate();
    }

    private SectionIndexer getSectionIndexer() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Returns null while the bar is disabled, so every caller treats a disabled bar and a
        // missing indexer the same way.
        return mIndexEnabled && adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] getSections() {
        SectionIndexer indexer = getSectionIndexer();
        Object[] sections = indexer == null ? null : indexer.getSections();
        // Null and empty section arrays both become null, so callers need only one check.
        return sections == null || sections.length == 0 ? null : sections;
    }

    private RectF getBarRect() {
        float margin = 4 * mDensity;
        // A strip 20 dp wide, inset 4 dp from the right, top and bottom edges; it is computed on
        // each call so it follows size changes.
        return new RectF(getWidth() - margin - 20 * mDensity, margin, getWidth() - margin, getHeight() - margin);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bar is drawn after super.draw so it sits over the list rows.
        super.draw(canvas);
        Object[] sections = getSections();
        RectF bar = getBarRect();
        // The bar's height drops to zero or below when the view is shorter than 8 dp.
        if (sections == null || bar.height() <= 0) {
            return;
        }
        canvas.drawRoundRect(bar, 5 * mDensity, 5 * mDensity, mBarPaint);
        // Each section gets an equal slot, and the text is 80% of the slot but at most 12 dp; 26
        // sections in a 520 px bar give 20 px slots and 16 px text, unless 12 dp is smaller.
        float slot = bar.height() / sections.length;
        mTextPaint.setTextSize(Math.min(slot * 0.8f, 12 * mDensity));
        // ascent is negative, so this offset puts the middle of the text at the middle of the
        // slot.
        float baseline = (slot - mTextPaint.ascent() - mTextPaint.descent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), bar.top + slot * i + baseline, mTextPaint);
        }
    }

    private boolean inBar(MotionEvent ev) {
        return getSections() != null && getBarRect().contains(ev.getX(), ev.getY());
    }

    /**
     * Maps y to the section under it and selects that section's position.
     */
    private void selectSectionAt(float y) {
        Object[] sections = getSections();
        RectF bar = getBarRect();
        if (sections == null || bar.height() <= 0) {
            return;
        }
        // With 26 sections in a bar from y 8 to y 528, y 268 gives 260·26/520 = 13. The clamp
        // below covers drags above or below the bar, which keep delivering events after the finger
        // leaves it.
        int section = (int) ((y - bar.top) * sections.length / bar.height());
        section = Math.max(0, Math.min(sections.length - 1, section));
        setSelection(getSectionIndexer().getPositionForSection(section));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming touches that land in the bar keeps child rows from consuming them, so
        // onTouchEvent sees the whole gesture.
        return inBar(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Index mode is decided only on the down event, so a drag that starts in the list
                // never turns into indexing.
                mIndexing = inBar(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the index gesture without passing up or cancel on to ListView.
                if (mIndexing) {
                    mIndexing = false;
                    return true;
                }
                break;
        }
        if (mIndexing) {
            // Also runs on the down event, so a single tap selects a section immediately.
            selectSectionAt(ev.getY());
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
