/*
 * Shared constants: product images decode as RGB_565, and both endpoints read JVM system
 * properties once at class load, falling back to built-in defaults.
 */
package com.bellelin.coral;

import android.graphics.Bitmap;

public final class Config {

    public static final Bitmap.Config PRODUCT_BITMAP_CONFIG = Bitmap.Config.RGB_565;

    public static final String API_ENDPOINT = System.getProperty("coral.api.endpoint", "http://api.server.example");
    public static final String VITASPHERE_ENDPOINT = System.getProperty("coral.vitasphere.endpoint", "http://api.dianping.com");

    private Config() {
    }
}
