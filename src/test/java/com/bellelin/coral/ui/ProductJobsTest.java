/*
 * Exercises the product detail screen and the screens it leads to against the test server. Most
 * tests build ProductDetailActivity with detail, which passes a product id and an optional
 * activity id and SKU code, then use waitForClock until the server's data has rendered. Screens
 * started from a page are read with this file's own next, which returns the started intent after
 * checking its class instead of building the activity. order places earlier purchases directly on
 * the server using the session cookie the app stored, so a later detail screen sees the user's
 * used quota. The consultation test ties the content provider, the server's answer, a JPush
 * broadcast and the notifications that result.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductReceiveItemModel;
import com.bellelin.coral.model.CoralProductReceiveModel;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.ui.widget.ProductDetailHeadView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

/** Product detail with specification and quantity, reviews, asking about a product and its answer. */
public class ProductJobsTest extends CoralTestCase {

    @Test
    public void detailChecksLoginAndSpecificationThenAddsToCartAndBuys() {
        // Not signed in yet, so buying leads to the login screen first.
        ProductDetailActivity d = detail("1006", null, null);
        waitForClock(() -> texts(d).containsAll(Arrays.asList("三只松鼠每日坚果", "￥89.00", "请选择规格", "市场价：￥109.00")));
        d.mBuy.performClick();
        next(d, LoginActivity.class);

        signIn("13800050005");
        // Adding to the cart with no specification chosen opens the specification dialog; a second
        // press while it shows gives the toast instead.
        d.mAddShoppingCar.performClick();
        Dialog spec = head(d).mSpecificationDialog;
        assertTrue(spec.isShowing());
        d.mAddShoppingCar.performClick();
        assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());
        // Specification options are found by tag inside the dialog body; the F2 and N30
        // combination is refused with a toast when buying.
        spec.findViewById(R.id.specification_body).findViewWithTag("F2").performClick();
        spec.findViewById(R.id.specification_body).findViewWithTag("N30").performClick();
        spec.findViewById(R.id.product_specification_buy_button).performClick();
        assertEquals("抱歉，该规格暂不可购买", ShadowToast.getTextOfLatestToast());

        // Switching to N15 and pressing plus twice raises the count from 1 to 3, the quantity
        // later sent to the confirm screen.
        spec.findViewById(R.id.specification_body).findViewWithTag("N15").performClick();
        spec.findViewById(R.id.product_count_plus).performClick();
        spec.findViewById(R.id.product_count_plus).performClick();
        assertTrue(texts(d).contains("已选：混合味  15包"));
        spec.findViewById(R.id.product_specification_add_shopcart_button).performClick();
        // The cart confirmation is a custom dialog, recognised once its confirm button exists.
        waitForClock(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm) != null);
        assertEquals("商品已成功加入购物车", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        next(d, ShoppingCatActivity.class);

        d.mBuy.performClick();
        CoralProductReceiveItemModel item = ((CoralProductReceiveModel) next(d, ProductConfirmActivity.class)
                .getParcelableExtra("key:product_info")).productItems.get(0);
        // The confirm screen gets the chosen SKU, count 3 and the price in cents, 8900 for ￥89.00.
        assertEquals(Arrays.asList("P1006-F2N15", "3", "8900"), Arrays.asList(item.productSkuCode, item.productCount, item.productPrice));
    }

    @Test
    public void groupBuyDetailTakesTheActivityPriceAndItsQuotaEndsBuying() {
        signIn("13800050006");
        // Opening with activity A01 and a SKU code preselects the specification, so 已选：5kg shows
        // without choosing.
        ProductDetailActivity d = detail("1004", "A01", "P1004-K5");
        waitForClock(() -> texts(d).containsAll(Arrays.asList("￥ 59.90", "已选：5kg", "团", "立即购买")));
        d.findViewById(R.id.product_specification_layout).performClick();
        // The quota is one item, so pressing plus leaves the count at 1.
        waitForClock(() -> texts(ShadowDialog.getLatestDialog()).contains("限购1件"));
        ShadowDialog.getLatestDialog().findViewById(R.id.product_count_plus).performClick();
        assertEquals("1", head(d).getProductCount());

        // Buys the one allowed item directly on the server at 5990 cents, the ￥59.90 activity
        // price, using up the quota.
        order("{\"products\":[{\"productId\":\"1004\",\"productSpecificationsCode\":\"P1004-K5\",\"quantity\":\"1\","
                + "\"activitiesId\":\"A01\"}],\"payAmount\":\"5990\",\"orderCityName\":\"500000\"}", d);
        ProductDetailActivity again = detail("1004", "A01", "P1004-K5");
        waitForClock(() -> texts(again).contains("已参与"));
        // With the quota used, add-to-cart is hidden and buying starts no screen.
        assertEquals(View.GONE, again.mAddShoppingCar.getVisibility());
        again.mBuy.performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void activityDetailAllowsOnlyWhatIsLeftOfTheUsersQuota() {
        signIn("13800050008");
        ProductDetailActivity d = detail("1002", "A01", "P1002-W3");
        waitForClock(() -> texts(d).contains("立即购买"));
        order("{\"products\":[{\"productId\":\"1002\",\"productSpecificationsCode\":\"P1002-W3\",\"quantity\":\"1\","
                + "\"activitiesId\":\"A01\"}],\"payAmount\":\"990\",\"orderCityName\":\"500000\"}", d);
        ProductDetailActivity again = detail("1002", "A01", "P1002-W3");
        // After one purchase the awaited value is the head view's quota field; the dialog then
        // still caps the count at 1.
        waitForClock(() -> head(again).mQuotaNumber == 2);
        again.findViewById(R.id.product_specification_layout).performClick();
        waitForClock(() -> texts(ShadowDialog.getLatestDialog()).contains("限购1件"));
        ShadowDialog.getLatestDialog().findViewById(R.id.product_count_plus).performClick();
        assertEquals("1", head(again).getProductCount());
    }

    @Test
    public void productTakenDownOffersTheSameTypeInstead() {
        ProductDetailActivity d = detail("1009", null, null);
        // A product taken down shows this toast and a button to browse similar products, which the
        // buy button becomes.
        waitForClock(() -> "商品已下架".equals(ShadowToast.getTextOfLatestToast()) && texts(d).contains("浏览同类商品"));
        d.mBuy.performClick();
        assertEquals("010502", next(d, ProductClassifyActivity.class).getStringExtra("productType"));
    }

    @Test
    public void reviewsOpenFromTheDetailWithCountsPerKind() {
        ProductDetailActivity none = detail("1008", null, null);
        // A product with no reviews shows 0% and its review row opens nothing.
        waitForClock(() -> texts(none).contains("(好评率：0%)"));
        none.findViewById(R.id.product_evaluate_layout).performClick();
        assertNull(shadowOf(none).getNextStartedActivity());

        ProductDetailActivity d = detail("1001", null, null);
        waitForClock(() -> texts(d).contains("(好评率：50%)"));
        d.findViewById(R.id.product_evaluate_layout).performClick();
        // next only returns the intent here, so the review screen is built from it separately.
        ProductEvaluateActivity e = Robolectric.buildActivity(ProductEvaluateActivity.class,
                next(d, ProductEvaluateActivity.class)).setup().get();
        // The tabs are the children of the first child of product_evaluate_tabs; index 2 is the
        // third, 差评 with a count of 0, so clicking it leaves 暂无评价.
        waitForClock(() -> texts(e).containsAll(Arrays.asList("好评(1)", "中评(1)", "差评(0)", "很甜很脆，包装完好。", "5斤装")));
        ((ViewGroup) ((ViewGroup) e.findViewById(R.id.product_evaluate_tabs)).getChildAt(0)).getChildAt(2).performClick();
        waitForClock(() -> texts(e).contains("暂无评价"));
    }

    @Test
    public void leavingTheDetailSavesItsStateAndItsPicturesThenOpenAlone() {
        ActivityController<ProductDetailActivity> c = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("key_product_id", "1001")).setup();
        ProductDetailActivity d = c.get();
        waitForClock(() -> texts(d).contains("烟台红富士苹果"));
        // Pauses, stops, saves state, restarts and resumes the same instance instead of recreating
        // it; the screen must keep working afterwards.
        c.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        d.findViewById(R.id.product_detail_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(d.productDetailFragment.isVisible());
    }

    @Test
    public void askingAboutAProductNeedsLoginAndAQuestionOfAtMost256Characters() {
        ProductDetailActivity d = detail("1001", null, null);
        // The consult button shows only once the product data has loaded.
        waitForClock(() -> d.mConsultOnLine.getVisibility() == View.VISIBLE && texts(d).contains("烟台红富士苹果"));
        d.mConsultOnLine.performClick();
        next(d, LoginActivity.class);
        signIn("13800050007");
        d.mConsultOnLine.performClick();
        Intent ask = next(d, GoodsOnlineConsultActivity.class);
        // The product's merchant id is passed on to the consultation screen.
        assertEquals("M01", ask.getStringExtra("KEY_MERCHANT_ID"));

        GoodsOnlineConsultActivity c = Robolectric.buildActivity(GoodsOnlineConsultActivity.class, ask).setup().get();
        waitForClock(() -> texts(c).containsAll(Arrays.asList("烟台红富士苹果", "全部咨询", "我的咨询", "暂无咨询")));
        View send = c.findViewById(R.id.goods_online_consult_question);
        send.performClick();
        assertEquals("请输入问题", ShadowToast.getTextOfLatestToast());
        EditText text = c.findViewById(R.id.goods_online_consult_edittext);
        // 257 characters, one over the limit, so the field warns and keeps 256.
        text.setText(new String(new char[257]).replace('\0', '问'));
        assertEquals("问题内容过长", ShadowToast.getTextOfLatestToast());
        assertEquals(256, text.length());
        askAndReceiveAnswer(c, "有10斤装的吗？", "有的，请选10斤装规格。");
        ProductDetailActivity r = detail("1004", null, null);
        waitForClock(() -> r.mConsultOnLine.getVisibility() == View.VISIBLE && texts(r).contains("五常稻花香大米"));
        r.mConsultOnLine.performClick();
        GoodsOnlineConsultActivity rice = Robolectric.buildActivity(GoodsOnlineConsultActivity.class,
                next(r, GoodsOnlineConsultActivity.class)).setup().get();
        askAndReceiveAnswer(rice, "是当季新米吗？", "是的，十月新米。");
        // Each product keeps its own notification, and each opens its own product's consultations.
        for (String[] each : new String[][]{{"1001", "有10斤装的吗？", "有的，请选10斤装规格。"}, {"1004", "是当季新米吗？", "是的，十月新米。"}}) {
            // Notifications are posted with the product id as their id, so 1001 and 1004 each keep
            // their own.
            Notification n = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(Integer.parseInt(each[0]));
            assertEquals("商品在线咨询", n.extras.getString(Notification.EXTRA_TITLE));
            // The notification's content intent opens the consultation screen, which must show
            // that product's question and answer.
            GoodsOnlineConsultActivity answered = Robolectric.buildActivity(GoodsOnlineConsultActivity.class,
                    shadowOf(n.contentIntent).getSavedIntent()).setup().get();
            waitForClock(() -> texts(answered).containsAll(Arrays.asList(each[1], each[2])));
        }
    }

    /** Sends question on the consultation screen and receives the push of the merchant's answer to it. */
    private static void askAndReceiveAnswer(GoodsOnlineConsultActivity c, String question, String answer) {
        // Clears earlier toasts so the wait below cannot be met by a previous 提问成功.
        ShadowToast.reset();
        EditText text = c.findViewById(R.id.goods_online_consult_edittext);
        text.setText(question);
        c.findViewById(R.id.goods_online_consult_question).performClick();
        waitForClock(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast()) && texts(c).contains(question)
                && !texts(c).contains("暂无咨询"));
        // The field is emptied after a successful question.
        assertEquals(0, text.length());
        String id;
        // The question text finds the stored consultation row, and its order_message_board_id is
        // the id the server answers by.
        try (Cursor q = c.getContentResolver().query(CoralContract.GoodsOnlineConsult.CONTENT_URI,
                new String[]{"order_message_board_id"}, "comment=?", new String[]{question}, null)) {
            assertTrue(q.moveToFirst());
            id = q.getString(0);
        }
        // The server returns the push payload for the answer; a second answer to the same id
        // returns null.
        String push = server.answerConsultation(id, "珊瑚商城", answer);
        assertNull(server.answerConsultation(id, "珊瑚商城", "again"));
        // Delivers the payload as a JPush custom-message broadcast limited to the app's package by
        // its category.
        c.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(c.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, push));
        // Idling runs the broadcast's handling before the caller checks notifications.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static ProductDetailActivity detail(String id, String activity, String sku) {
        // Absent activity or SKU arguments are put as null extras.
        return Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("key_product_id", id)
                .putExtra("key_action_id", activity).putExtra("sku_code", sku)).setup().get();
    }

    private static ProductDetailHeadView head(ProductDetailActivity d) {
        return d.findViewById(R.id.product_head);
    }

    /**
     * Takes the next started intent without waiting and asserts its class; unlike
     * AccountJobsTest.next it builds no activity.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Gathers the text of every visible text view in the dialog's window, in tree order.
     */
    private static java.util.List<String> texts(Dialog d) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, java.util.List<String> out) {
        // Buttons are TextViews, so their labels are collected too; a view that is not visible
        // hides its whole subtree.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Places an order on the server with the signed-in user's session, as an earlier purchase. */
    private static void order(String json, Activity a) {
        try {
            // Posts to the test server's /productOrders on its local port.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/productOrders").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The app's stored cookie makes the server count the order against the signed-in user.
            c.setRequestProperty("Cookie", CoralApplication.get(a).getSecurePreferences().getString("key_cookie", null));
            try (OutputStream o = c.getOutputStream()) {
                o.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // The \A delimiter reads the whole body as one token, which must contain the success
            // code 000000.
            try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                assertTrue(in.next().contains("\"000000\""));
            }
        } catch (java.io.IOException e) {
            // Network errors fail the test instead of being declared by each caller.
            throw new AssertionError(e);
        }
    }
}
