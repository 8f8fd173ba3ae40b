/*
 * Runs shake-for-prize and in-app web page jobs against the test server. The `@Before` step
 * registers an accelerometer and media info for the shake sound, so the shake screen can listen
 * and play. The tests send synthetic sensor events: a gentle one must not count, and `shakeHard`
 * must count. Results are checked through the remaining-shakes label, the points total, the
 * product prize flow and the server's daily limit. The web test checks the headers sent with the
 * first load and the page's JavaScript bridge, which it calls through reflection with `bridge`.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.webkit.WebView;

import com.alipay.sdk.app.AlipayCashier;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralMyPoint;
import com.bellelin.coral.model.CoralProductReceiveModel;
import com.bellelin.coral.model.ShakeResultModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/** Shake for a prize and order a won product, web pages with the app's bridge. */
public class ShakeWebJobsTest extends ShopTestCase {

    private SensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void deviceParts() {
        // The device's accelerometer and the player's knowledge of the bundled sound.
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added to the shadow manager so that the shake screen finds an
        // accelerometer when it registers.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Registering info for the bundled raw resource lets the shadow media player prepare the
        // shake sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.bellelin.coral/" + R.raw.shake_voice),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void shakeGetsThePrizeTheServerDrew() {
        signIn("13800060041");
        long before = points();
        ShakePhoneActivity shake = open(ShakePhoneActivity.class, new Intent());
        waitForClock(() -> "3".equals(text(shake, R.id.shake_count_tips)));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{2, 3, 9.8f}).build());
        // After the gentle event is processed, the count must still be 3, so readings like these
        // do not count as a shake.
        settle();
        assertEquals("3", text(shake, R.id.shake_count_tips));

        shakeHard();
        waitForClock(() -> "2".equals(text(shake, R.id.shake_count_tips)));
        View scope = shake.findViewById(R.id.shark_scope_layout), normal = shake.findViewById(R.id.shark_normal_layout),
                product = shake.findViewById(R.id.shark_product_layout);
        // Whichever outcome the server drew, one of the three result layouts becomes visible.
        waitForClock(() -> scope.getVisibility() == View.VISIBLE || normal.getVisibility() == View.VISIBLE
                || product.getVisibility() == View.VISIBLE);
        // The prize is worked out from the points total. A gain of 50 means the label must show
        // that the user won 50 points.
        long won = points() - before;
        if (won > 0) {
            assertEquals(View.VISIBLE, scope.getVisibility());
            assertEquals("恭喜您，获得" + won + "积分", text(shake, R.id.shake_win_point_tips));
        } else if (product.getVisibility() != View.VISIBLE) {
            assertEquals(View.VISIBLE, normal.getVisibility());
            assertEquals("谢谢参与", text(shake, R.id.shark_normal_tips));
        }
    }

    @Test
    public void aWonProductIsOrderedAtItsPrizePriceOnce() {
        signIn("13800060044");
        addAddress("孙七", "13800060044");
        // The server is set to award this prize to the user, so the shake is sure to land on the
        // product layout.
        assertTrue(server.awardShakePrize("13800060044", "T3"));
        ShakePhoneActivity shake = open(ShakePhoneActivity.class, new Intent());
        waitForClock(() -> "3".equals(text(shake, R.id.shake_count_tips)));
        shakeHard();
        waitForClock(() -> shake.findViewById(R.id.shark_product_layout).getVisibility() == View.VISIBLE);
        assertTrue(texts(shake).containsAll(java.util.Arrays.asList("有机小白菜", "￥3.90", "市场价：￥7.90")));
        shake.findViewById(R.id.shark_product_submit).performClick();
        ProductDetailActivity detail = open(ProductDetailActivity.class, next(shake, ProductDetailActivity.class).intent);
        waitForClock(() -> texts(detail).contains("￥ 3.90"));
        // The same prize is paid for twice. The first payment opens the result page, and the
        // second ends in the prize-expired toast.
        for (String expected : new String[]{"支付成功", "奖品已失效"}) {
            detail.mBuy.performClick();
            ProductConfirmActivity confirm = open(ProductConfirmActivity.class, next(detail, ProductConfirmActivity.class).intent);
            waitForClock(() -> texts(confirm).containsAll(java.util.Arrays.asList("孙七", "￥8.90")));
            // Sets the payment SDK's next result to success, so the flow does not wait on an
            // outside cashier.
            AlipayCashier.setNextResultForTest(AlipayCashier.SUCCESS);
            confirm.findViewById(R.id.pay_now).performClick();
            waitForClock(() -> dialog().isShowing() && withText(dialog().getWindow().getDecorView(), "支付宝支付") != null);
            withText(dialog().getWindow().getDecorView(), "支付宝支付").performClick();
            if (expected.equals("支付成功")) next(confirm, ProductPayResultActivity.class);
            else waitForClock(() -> expected.equals(toast()));
        }
    }

    @Test
    public void noShakeLeftToday() {
        signIn("13800060042");
        for (int i = 0; i < 3; i++) {
            // Three direct draws use up today's shakes before the screen opens.
            ShopTestCase.<ShakeResultModel>call(cb -> api().getProductApi().shakeResults("500000", cb));
        }
        ShakePhoneActivity shake = open(ShakePhoneActivity.class, new Intent());
        waitForClock(() -> "0".equals(text(shake, R.id.shake_count_tips)));
        shakeHard();
        // With none left, shaking shows the limit toast.
        assertEquals("今天的摇奖次数已用完", toast());
    }

    @Test
    public void webPageLoadsWithTheUserAndBridgesToTheApp() throws Exception {
        signIn("13800060043");
        AdvDisplayActivity page = open(AdvDisplayActivity.class, new Intent()
                .putExtra(AdvDisplayActivity.KEY_URL, "m.shop.example/lottery").putExtra(AdvDisplayActivity.KEY_CONTENT_NAME, "抽大奖"));
        assertTrue(texts(page).contains("抽大奖"));
        WebView web = page.findViewById(R.id.html_webView);
        ShadowWebView shadow = shadowOf(web);
        // The page prefixes the given address with an http scheme before loading it.
        assertEquals("http://m.shop.example/lottery", shadow.getLastLoadedUrl());
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        // The first load carries the user id, city id and app version as extra HTTP headers.
        assertEquals(userId(), headers.get("userId"));
        assertEquals("500000", headers.get("cityId"));
        assertEquals("40200", headers.get("Version"));

        shadow.getWebChromeClient().onProgressChanged(web, 100);
        // Progress of 100 hides the web view's first child.
        assertEquals(View.GONE, web.getChildAt(0).getVisibility());
        shadow.getWebViewClient().onReceivedError(web, -2, "net error", "http://m.shop.example/lottery");
        // A load error sends the view to the bundled 404 page.
        assertEquals("file:///android_asset/404.html", shadow.getLastLoadedUrl());

        // The page script reaches the app through the interface registered as `webView`.
        Object bridge = shadow.getJavascriptInterface("webView");
        bridge(bridge, "toProduct", "1002", "A01", "P1002-W3");
        Intent detail = next(page, ProductDetailActivity.class).intent;
        assertEquals("1002", detail.getStringExtra(ProductDetailActivity.KEY_PRODUCT_ID));
        assertEquals("A01", detail.getStringExtra(ProductDetailActivity.KEY_PRODUCT_ACTIVITIES_ID));
        bridge(bridge, "toOrderPage", "{\"productId\":\"1007\",\"activitiesId\":\"A04\",\"skuCode\":\"P1007-B24\","
                + "\"activitiesProductPrice\":\"4990\",\"activitiesProductName\":\"维达超韧抽纸\",\"groupName\":\"24包\","
                + "\"activitiesAllNumber\":\"20\",\"activitiesBuyNumber\":\"3\"}");
        // The order JSON becomes the parcel passed to the confirm screen.
        CoralProductReceiveModel order = next(page, ProductConfirmActivity.class).intent
                .getParcelableExtra(ProductConfirmActivity.KEY_RECEIVE_PRODUCT_INFO);
        assertTrue(order.isCITICBank);
        // The remaining count shown is the total minus the number bought: 20 − 3 = 17.
        assertEquals("17", order.productItems.get(0).remainingNumber);
        bridge(bridge, "login");
        next(page, LoginActivity.class);
    }

    private void shakeHard() {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{20, 5, 9.8f}).build());
    }

    private static String text(android.app.Activity a, int id) {
        // Throws `ClassCastException` if the id is not a text view.
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    private static long points() {
        CoralMyPoint p = call(cb -> api().getUserApi().getMyPointsByUserId(userId(), cb));
        // The server sends points as a string, which is parsed here.
        return Long.parseLong(p.data.points);
    }

    private static void bridge(Object bridge, String name, String... args) throws Exception {
        // Every bridge argument is a string, so the lookup uses one `String` parameter per
        // argument. A method with a different count throws `NoSuchMethodException`.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(name, types);
        m.setAccessible(true);
        // The cast spreads the strings as separate arguments instead of passing the array as a
        // single argument.
        m.invoke(bridge, (Object[]) args);
    }
}
