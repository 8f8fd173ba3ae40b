/*
 * GridView that passes a practically unlimited AT_MOST height to the superclass, so every row is
 * measured and the view grows to its full content height instead of scrolling.
 */
package com.bellelin.coral.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that does not scroll by itself: it measures all its rows, so it can sit inside a
 * ScrollView.
 */
public class CoralGridView extends GridView {

    public CoralGridView(Context context) {
        super(context);
    }

    public CoralGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in the 30 size bits of a
        // MeasureSpec. Using AT_MOST lets GridView size itself to the combined height of all its
        // rows.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
