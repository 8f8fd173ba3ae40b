package com.bellelin.coral.ui.widget.autoscroll;

/**
 * Adapter that reports how many items make up one cycle.
 */
public interface CyclePagerAdapter {

    /**
     * @return The number of discrete items that may be represented by this adapter
     */
    int getCycleCount();
}
