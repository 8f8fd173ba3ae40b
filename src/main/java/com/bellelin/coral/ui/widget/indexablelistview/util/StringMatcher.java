/*
 * Offers one static null-tolerant substring test; the private constructor keeps the class from
 * being instantiated.
 */
package com.bellelin.coral.ui.widget.indexablelistview.util;

public class StringMatcher {

    private StringMatcher() {
    }

    /**
     * @return whether value contains keyword (case-sensitive); false when either is null
     */
    public static boolean match(String value, String keyword) {
        return value != null && keyword != null && value.contains(keyword);
    }
}
