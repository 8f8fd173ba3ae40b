/*
 * Wraps View.announceForAccessibility so callers can ask for a spoken accessibility announcement
 * on a view.
 */
package com.bellelin.coral.ui.widget.lockpattern;

import android.view.View;

public class ViewCompat_v16 {
    private ViewCompat_v16() {}

    public static void announceForAccessibility(View view, CharSequence text) {
        view.announceForAccessibility(text);
    }
}
