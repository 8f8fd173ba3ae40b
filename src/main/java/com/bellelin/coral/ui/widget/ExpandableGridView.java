/*
 * GridView with an expanded flag. While the flag is set, onMeasure replaces the height spec with a
 * practically unlimited AT_MOST, so all rows are measured; while it is clear, the grid measures
 * and scrolls as usual.
 */
package com.bellelin.coral.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, once expanded, measures all its rows instead of scrolling.
 */
public class ExpandableGridView extends GridView implements ExpandableAdapterView {

    /**
     * False by default, so a new grid scrolls normally until setExpanded(true) is called.
     */
    private boolean expanded;

    public ExpandableGridView(Context context) {
        super(context);
    }

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Without requestLayout, the new mode would wait until some other change triggers a
        // measure.
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest size a MeasureSpec can hold, so GridView takes the height of all its
            // rows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
