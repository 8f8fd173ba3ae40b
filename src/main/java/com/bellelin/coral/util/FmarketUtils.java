/*
 * Opens the marketplace screen that a channel entry points to. transfer matches the type string
 * against eight constants and calls one launcher. HTML, CATEGORY, LIST and DETAIL pass path as an
 * intent extra, and HTML and CATEGORY also pass name. The four fixed channels open their screen
 * without extras, and an unmatched or null type launches nothing.
 */
package com.bellelin.coral.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bellelin.coral.ui.AdvDisplayActivity;
import com.bellelin.coral.ui.ProductClassifyActivity;
import com.bellelin.coral.ui.ProductDetailActivity;
import com.bellelin.coral.ui.ProductSearchResultActivity;
import com.bellelin.coral.ui.ReasonablePriceActivity;
import com.bellelin.coral.ui.RecommendProductsActivity;
import com.bellelin.coral.ui.TopTenActivity;
import com.bellelin.coral.ui.WeeklyNewStuffActivity;

public class FmarketUtils {

    public static final String TYPE_CHANNEL_REDIRECT_HTML = "HTML";
    public static final String TYPE_CHANNEL_REDIRECT_CATEGORY = "CATEGORY";
    public static final String TYPE_CHANNEL_REDIRECT_LIST = "LIST";
    public static final String TYPE_CHANNEL_REDIRECT_DETAIL = "DETAIL";

    public static final String TYPE_CHANNEL_REDIRECT_JHS = "jhs";//合理价
    public static final String TYPE_CHANNEL_REDIRECT_RXTOP10 = "rxtop10";//热销TopTen
    public static final String TYPE_CHANNEL_REDIRECT_TJHP = "tjhp";//推荐好品
    public static final String TYPE_CHANNEL_REDIRECT_MZXP = "mzxp";//每周新品

    /**
     * Each comparison calls equals on a constant, so a null type falls through every branch
     * instead of throwing. Matching is case-sensitive, so "html" opens nothing.
     */
    public static void transfer(Context context, String type,
                                String path, String name) {
        if (TYPE_CHANNEL_REDIRECT_HTML.equals(type)) {
            channelTransferHtml(context, path, name);

        } else if (TYPE_CHANNEL_REDIRECT_CATEGORY.equals(type)) {
            channelTransferCategory(context, path, name);

        } else if (TYPE_CHANNEL_REDIRECT_LIST.equals(type)) {
            channelTransferList(context, path);

        } else if (TYPE_CHANNEL_REDIRECT_DETAIL.equals(type)) {
            channelTransferDetail(context, path);
        }else if (TYPE_CHANNEL_REDIRECT_JHS.equals(type)){//合理价
            channelTransferJHS(context);
        }else if (TYPE_CHANNEL_REDIRECT_RXTOP10.equals(type)){//热销TopTen
            channelTransferRXTOP10(context);
        }else if (TYPE_CHANNEL_REDIRECT_TJHP.equals(type)){//推荐好品
            channelTransferTJHP(context);
        }else if (TYPE_CHANNEL_REDIRECT_MZXP.equals(type)){//每周新品
            channelTransferMZXP(context);
        }
    }

    /**
     * The fixed channels ignore path and name; each just starts its activity from c.
     */
    public static void channelTransferJHS(Context c) {//合理价
        Intent i = new Intent(c, ReasonablePriceActivity.class);
        c.startActivity(i);

    }

    public static void channelTransferRXTOP10(Context c) {//热销TopTen
        Intent i = new Intent(c, TopTenActivity.class);
        c.startActivity(i);

    }

    public static void channelTransferTJHP(Context c) {//推荐好品
        Intent i = new Intent(c, RecommendProductsActivity.class);
        c.startActivity(i);
    }

    public static void channelTransferMZXP(Context c) {//每周新品
        Intent i = new Intent(c, WeeklyNewStuffActivity.class);
        c.startActivity(i);

    }

    /**
     * Both url and name must be non-empty or nothing starts; url goes under keyUrl and name under
     * content_name.
     */
    public static void channelTransferHtml(Context c, String url, String name) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
            Intent i = new Intent(c, AdvDisplayActivity.class);
            i.putExtra("keyUrl", url);
            i.putExtra("content_name", name);
            c.startActivity(i);

        }
    }

    /**
     * The value travels as the search keyword under key_keyword; empty or null opens nothing.
     */
    public static void channelTransferList(Context c, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent i = new Intent(c, ProductSearchResultActivity.class);
            i.putExtra("key_keyword", url);
            c.startActivity(i);

        }
    }

    /**
     * The value is passed as the product id under key_product_id; empty or null opens nothing.
     */
    public static void channelTransferDetail(Context c, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent i = new Intent(c, ProductDetailActivity.class);
            i.putExtra("key_product_id", url);
            c.startActivity(i);

        }
    }

    /**
     * url becomes the productType extra and name the title extra; both must be non-empty or
     * nothing starts.
     */
    public static void channelTransferCategory(Context c, String url,
                                               String name) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
            Intent i = new Intent(c, ProductClassifyActivity.class);
            i.putExtra("productType", url);
            i.putExtra("title", name);
            c.startActivity(i);

        }
    }

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private FmarketUtils() {

    }
}
