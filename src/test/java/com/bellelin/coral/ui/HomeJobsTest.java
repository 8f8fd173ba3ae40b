/*
 * Robolectric tests of the home screen's banner pager, convenience phone list and smart-home
 * entry. The banner test seeds a stale cached advertisement, lets the home screen load fresh ads
 * from the test server, then reads the content provider back to prove the cache was replaced.
 * serviceCell finds a grid entry by its label and clicks it; the household tests reuse it to reach
 * their services. Outgoing actions are checked through the intents Robolectric records, not by
 * launching other apps.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.GridView;

import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralADHJCS;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.ui.widget.autoscroll.AutoScrollViewPager;
import com.bellelin.coral.ui.widget.autoscroll.CyclePagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Every test builds its own HomeActivity, so no screen state carries over between them.
 */
public class HomeJobsTest extends CoralTestCase {

    /**
     * The stale row shares city and type with the fresh ads, so only a replacement and not an
     * append leaves exactly the three new names in cache order.
     */
    @Test
    public void bannersShowTheChannelAdsReplaceTheCacheAndOpenTheirLinks() {
        ContentValues stale = new ContentValues();
        stale.put("ad_type", "home");
        stale.put("ad_city", "500000");
        stale.put("ad_data", "{\"contentName\":\"旧广告\"}");
        RuntimeEnvironment.getApplication().getContentResolver().insert(CoralContract.Advertisement.CONTENT_URI, stale);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AutoScrollViewPager pager = home.findViewById(R.id.pager);
        // getCycleCount of 3 means the adapter holds the three fresh ads; the stale one would have
        // made it larger.
        waitForClock(() -> pager.getAdapter() != null && ((CyclePagerAdapter) pager.getAdapter()).getCycleCount() == 3
                && cachedAds(pager).equals(List.of("春季水果节", "好团 邻里拼团", "红富士苹果")));

        // Pages are found by their tagged ad object, whose sequence is the 1-based page number,
        // because pager child order need not match page order.
        pager.findViewWithTag(ad(pager, 0)).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductClassifyActivity.class.getName(), next.getComponent().getClassName());
        // A category ad passes its product type and uses its content name as the next screen's
        // title.
        assertEquals("0101", next.getStringExtra("productType"));
        assertEquals("春季水果节", next.getStringExtra("title"));
        pager.findViewWithTag(ad(pager, 1)).performClick();
        assertEquals(ReasonablePriceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The third page is not created until the pager moves near it, so the test pages over and
        // waits for its view to exist.
        pager.setCurrentItem(2);
        waitForClock(() -> pager.findViewWithTag(ad(pager, 2)) != null);
        pager.findViewWithTag(ad(pager, 2)).performClick();
        assertEquals("1001", shadowOf(home).getNextStartedActivity().getStringExtra("key_product_id"));
    }

    /**
     * Emergency-style numbers open the dialer with ACTION_DIAL, while the text-only service opens
     * an SMS composer with ACTION_SENDTO and an smsto: address.
     */
    @Test
    public void conveniencePhonesDialOrText() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        serviceCell(home, "便民电话");
        ConveniencePhoneActivity phones = Robolectric.buildActivity(ConveniencePhoneActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("便民电话", texts(phones).get(1));

        phones.findViewById(R.id.btn_phone_num_1).performClick();
        Intent dial = shadowOf(phones).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:110", dial.getDataString());
        phones.findViewById(R.id.btn_phone_num_5).performClick();
        Intent sms = shadowOf(phones).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:12110", sms.getDataString());
    }

    /**
     * While the companion app is absent, a dialog offers its download: cancel starts nothing and
     * confirm opens the download page. Once the package is installed, the same cell opens the
     * app's login screen directly.
     */
    @Test
    public void smartHomeOpensTheAppOrOffersItsDownload() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        serviceCell(home, "智能家居");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您当前还未安装智能家居，是否立即下载安装？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog's button handler runs through the main looper, so it is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        serviceCell(home, "智能家居");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://download.app.example/smarthome/", download.getDataString());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.deng.smarthomeapp";
        // Registering the package with the shadow package manager is what the home screen's
        // installed-app check sees on the next click.
        shadowOf(home.getPackageManager()).installPackage(app);
        serviceCell(home, "智能家居");
        assertEquals("com.deng.smarthomeapp.LoginActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Each cell is made fresh from the adapter with a null convertView and compared with
     * contentEquals, so a styled CharSequence label still matches; an unknown name fails with an
     * AssertionError naming it.
     */
    static void serviceCell(HomeActivity home, String name) {
        GridView grid = home.findViewById(R.id.service_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.widget.TextView cell = (android.widget.TextView) grid.getAdapter().getView(i, null, grid);
            if (name.contentEquals(cell.getText())) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Only pages the pager has created are its children, so this returns null for a page not yet
     * built.
     */
    private static CoralADHJCS ad(AutoScrollViewPager pager, int page) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            CoralADHJCS ad = (CoralADHJCS) pager.getChildAt(i).getTag();
            if (ad != null && ad.sequence.equals(String.valueOf(page + 1))) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Reads the cache for city 500000 and type home in cursor order; column 3 holds the ad's JSON,
     * parsed with Gson just to get each content name. The cursor is closed by try-with-resources.
     */
    private static List<String> cachedAds(AutoScrollViewPager pager) {
        List<String> out = new ArrayList<>();
        try (Cursor c = pager.getContext().getContentResolver().query(
                CoralContract.Advertisement.buildAdvCityAndType("500000", "home"), null, null, null, null)) {
            while (c.moveToNext()) {
                out.add(new com.google.gson.Gson().fromJson(c.getString(3), CoralADHJCS.class).contentName);
            }
        }
        return out;
    }
}
