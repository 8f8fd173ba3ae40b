/*
 * SwipeRefreshLayout where a registered callback, when one is set, fully replaces the built-in
 * check for whether the child can scroll up, so the refresh gesture can depend on views other than
 * the direct child.
 */
package com.bellelin.coral.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout whose "can the child scroll up" answer may come from a callback. While the
 * callback answers true, the pull-to-refresh gesture does not start.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private CanChildScrollUpCallback mCanChildScrollUpCallback;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUp(CanChildScrollUpCallback callback) {
        mCanChildScrollUpCallback = callback;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mCanChildScrollUpCallback != null) {
            // The callback's answer is used as is, and the superclass check is skipped entirely.
            return mCanChildScrollUpCallback.canSwipeRefreshChildScrollUp();
        }
        // With no callback, or after it is set back to null, the layout falls back to the
        // superclass check.
        return super.canChildScrollUp();
    }

    public interface CanChildScrollUpCallback {
        boolean canSwipeRefreshChildScrollUp();
    }
}
