/*
 * Drives the life-circle screens under Robolectric: each test builds an activity, clicks views by
 * id and checks the shown texts, toasts and started intents. A flow runs from the home tab's life
 * circle into a category list, from a list row into a store detail, and from the detail into
 * photos, a call and a route. Each screen is reached through `next`, which takes the activity
 * started by the screen before it. The guest and offline branches are reached by disabling the
 * location providers or clearing the active network through shadows, and the network is restored
 * before the flow goes on.
 */
package com.bellelin.coral.ui;

import static com.bellelin.coral.ui.GovernmentJobsTest.addEstate;
import static com.bellelin.coral.ui.GovernmentJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.ui.widget.ClassifyChooserView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Nearby places by category, a place's detail and route, the stand-alone life circle. */
public class LifeCircleJobsTest extends CoralTestCase {

    /**
     * Two estates are added so the title chooser has two rows to pick from. The title starts on
     * "龙湖花园", and picking the second row switches it to "金科世界城" before the category list is
     * opened.
     */
    @Test
    public void placesNearTheChosenEstateByCategory() {
        signIn("13800040021");
        addEstate("1001");
        addEstate("1002");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_life).performClick();
        TextView title = home.getTitleView();
        // The title is not filled right after setup, so the test waits for it before checking the
        // estate address.
        waitForClock(() -> "龙湖花园".contentEquals(title.getText()));
        assertTrue(texts(home).contains("重庆市渝北区新南路168号"));
        title.performClick();
        ListView estates = home.findViewById(R.id.vitasphere_estate_list_chooser);
        // The chooser rows only exist once both estates are listed, and clicking earlier would
        // hand a null child to performItemClick.
        waitForClock(() -> estates.getChildCount() == 2);
        // Position 1 is the second estate; the same number is passed as the item id.
        estates.performItemClick(estates.getChildAt(1), 1, 1);
        assertEquals("金科世界城", title.getText().toString());

        home.findViewById(R.id.vitasphere_ms).performClick();
        VitasphereListActivity list = next(home);
        waitForClock(() -> texts(list).contains("陶然居(渝中店)"));
        assertTrue(texts(list).contains("中餐"));
        assertTrue(texts(list).contains("890米") && texts(list).contains("德庄火锅(解放碑店)"));

        // The classify chooser holds two lists as its first two children. Picking row 1 in the
        // first and then in the second shows "好又来酸辣粉" and retitles the list "小吃".
        list.findViewById(R.id.vitasphere_classify_tv).performClick();
        ClassifyChooserView chooser = list.findViewById(R.id.vitasphere_chooser);
        ((ListView) chooser.getChildAt(0)).performItemClick(null, 1, 1);
        ((ListView) chooser.getChildAt(1)).performItemClick(null, 1, 1);
        waitForClock(() -> texts(list).contains("好又来酸辣粉"));
        assertEquals("小吃", ((TextView) list.findViewById(R.id.title)).getText().toString());

        // Narrowing the range to the first distance option leaves no stores, so the empty view
        // becomes visible and a "没有数据" toast is shown.
        list.findViewById(R.id.vitasphere_classify_range).performClick();
        list.findViewById(R.id.vitashpere_distance_1).performClick();
        waitForClock(() -> list.findViewById(R.id.vitashpere_no_content).getVisibility() == View.VISIBLE);
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs as a guest, because nothing signs in here.
     */
    @Test
    public void guestTilesNeedNetworkAndAFixThenListBaseStores() {
        // With both the GPS and network providers disabled, entering the tab toasts "GPS未开启". A
        // tile tap then answers "正在定位，请稍候" instead of opening a list.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_life).performClick();
        // Runs the pending fragment transaction so the tab's fragment has started, and its toast
        // exists, before the assertion.
        home.getSupportFragmentManager().executePendingTransactions();
        assertEquals("GPS未开启", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.vitasphere_yh).performClick();
        assertEquals("正在定位，请稍候", ShadowToast.getTextOfLatestToast());
        waitForClock(() -> texts(home).contains("重庆市"));
        // Once a city is shown, the title is the generic "我的生活圈", not an estate name.
        assertEquals("我的生活圈", home.getTitleView().getText().toString());

        // The current network is saved so it can be restored after the offline tap. While it is
        // null, the tile only toasts "网络连接失败，请检查网络".
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.vitasphere_yh).performClick();
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        home.findViewById(R.id.vitasphere_yh).performClick();
        VitasphereListActivity banks = next(home);
        waitForClock(() -> texts(banks).contains("珊瑚银行(解放路支行)"));
        assertTrue(texts(banks).contains("193米"));

        // Row 1 is the bank whose distance is "193米". Its detail repeats that distance and hides
        // the location comment view.
        ListView rows = banks.findViewById(R.id.vitasphere_store_list);
        rows.getChildAt(1).performClick();
        StoreDetailActivity detail = next(banks);
        assertTrue(texts(detail).contains("193米"));
        assertEquals(View.GONE, detail.findViewById(R.id.vitashpere_store_detail_location_comment).getVisibility());
    }

    /**
     * The list is built straight from extras: coordinates, sub-menu position 1 and the store
     * service type. This skips the home tab.
     */
    @Test
    public void placeDetailShowsReviewsPhotosCallAndRoute() {
        signIn("13800040022");
        addEstate("1001");
        VitasphereListActivity list = Robolectric.buildActivity(VitasphereListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VitasphereListActivity.class)
                        .putExtra("key_latitude", 29.571).putExtra("key_longitude", 106.548)
                        .putExtra("key_sub_menu_position", 1).putExtra("key_service_type", "type_service_store")).setup().get();
        waitForClock(() -> texts(list).contains("陶然居(渝中店)"));
        ((ListView) list.findViewById(R.id.vitasphere_store_list)).getChildAt(0).performClick();
        // The intent is kept so the same detail can be opened a second time later with the network
        // off.
        Intent open = shadowOf(list).getNextStartedActivity();
        StoreDetailActivity detail = next(list, open);
        assertTrue(texts(detail).contains("渝中区中山三路131号"));
        // Reviews and photos load from the test's local server, so the expected URLs are built
        // from its port and the store id B2.
        String base = "http://127.0.0.1:" + server.getPort();
        WebView reviews = detail.findViewById(R.id.vitashpere_store_detail_comment_web_view);
        assertEquals(base + "/stores/B2/reviews", shadowOf(reviews).getLastLoadedUrl());
        // Tapping the group comment hides the detail's map view.
        detail.findViewById(R.id.vitashpere_store_group_comment).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.vitashpere_store_detail_map_view).getVisibility());

        detail.findViewById(R.id.vitasphere_store_image_view).performClick();
        AdvDisplayActivity photos = next(detail);
        assertTrue(texts(photos).contains("商家信息"));
        assertEquals(base + "/stores/B2/photos", shadowOf((WebView) photos.findViewById(R.id.html_webView)).getLastLoadedUrl());
        detail.findViewById(R.id.vitasphere_store_call).performClick();
        assertEquals("tel:023-63722222", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.vitasphere_store_to).performClick();
        assertTrue(texts(next(detail)).contains("距目的地直线距离约1090米"));

        // With the active network cleared, opening the saved intent again shows the toast
        // "您的手机暂时无法连接网络".
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        next(list, open);
        assertEquals("您的手机暂时无法连接网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifeCircleCategoryShowsTheLifeCircleAndItsTilesOpenTheirLists() {
        // The standalone screen needs no extras. Once a city is shown, it lists the same tiles and
        // categories as the home tab, and its bank tile opens the same list.
        LifeCircleCategoryActivity circle = Robolectric.buildActivity(LifeCircleCategoryActivity.class).setup().get();
        waitForClock(() -> texts(circle).contains("重庆市"));
        assertTrue(texts(circle).containsAll(java.util.Arrays.asList("我的生活圈", "美食", "中餐", "休闲娱乐", "酒店")));
        circle.findViewById(R.id.vitasphere_yh).performClick();
        VitasphereListActivity banks = next(circle);
        waitForClock(() -> texts(banks).contains("珊瑚银行(解放路支行)"));
    }
}
