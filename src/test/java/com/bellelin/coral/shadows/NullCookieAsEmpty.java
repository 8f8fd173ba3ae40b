/*
 * Makes Robolectric's CookieManager take a null cookie value: the shadowed getInstance puts a
 * subclass into Robolectric's stored field, and that subclass turns null into an empty string.
 */
package com.bellelin.coral.shadows;

import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.util.ReflectionHelpers;

/** As a device's WebView, setCookie(url, null) sets an empty cookie (Robolectric's cookie manager throws). */
@Implements(CookieManager.class)
public class NullCookieAsEmpty extends ShadowCookieManager {
    @Implementation
    protected static CookieManager getInstance() {
        // Kept in Robolectric's own field, so that its reset between tests clears it too.
        if (!(ShadowCookieManager.getInstance() instanceof Manager)) {
            ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", new Manager());
        }
        return ShadowCookieManager.getInstance();
    }

    static class Manager extends RoboCookieManager {
        @Override
        public void setCookie(String url, String value) {
            super.setCookie(url, value == null ? "" : value);
        }
    }
}
