/*
 * ScrollView that forwards every onScrollChanged to one listener and re-posts a delayed Runnable
 * on each change. The Runnable therefore runs, and reports onEndScroll, only after no scroll
 * change has arrived for END_DELAY ms.
 */
package com.bellelin.coral.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change, and the end of scrolling once the scroll position
 * has stayed the same for END_DELAY ms (after a drag or a fling alike).
 */
public class NotifyingScrollView extends ScrollView {

    /**
     * In milliseconds: the quiet period after the last scroll change before onEndScroll fires.
     */
    private static final int END_DELAY = 100;

    private OnScrollChangedListener mOnScrollChangedListener;

    private final Runnable mEndCheck = new Runnable() {
        @Override
        public void run() {
            // The listener is read again when the check runs, because it may have been replaced or
            // cleared after the check was posted.
            if (mOnScrollChangedListener != null) {
                mOnScrollChangedListener.onEndScroll();
            }
        }
    };

    public NotifyingScrollView(Context context) {
        super(context);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Nothing is posted while no listener is registered, so onEndScroll can only follow a
        // reported scroll change.
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
            // Each change pushes the end check back, so it runs once scrolling has stopped.
            removeCallbacks(mEndCheck);
            postDelayed(mEndCheck, END_DELAY);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);

        void onEndScroll();
    }
}
