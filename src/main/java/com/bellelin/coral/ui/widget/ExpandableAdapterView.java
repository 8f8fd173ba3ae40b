package com.bellelin.coral.ui.widget;

/**
 * Interface for Adapter Views that can expand to match their content size.
 */
public interface ExpandableAdapterView {

    /**
     * Checks whether the view is expanded or not.
     *
     * @return whether the view is expanded or not
     */
    boolean isExpanded();

    /**
     * See {@link android.view.View#onMeasure(int, int)}
     */
    void onMeasure(int widthMeasureSpec, int heightMeasureSpec);
}
