/*
 * Drives the message center, order-message links, push handling and the message cache provider end
 * to end on Robolectric, signing in through the shared base class before each screen test. Pushes
 * enter through push(), which broadcasts a JPush message intent and drains the main looper so the
 * receiver's notifications, preference flags and provider writes are in place before asserting.
 * Each test uses its own phone number, so server-side messages and orders from one test do not
 * appear in another. The provider test writes rows for two users directly and checks per-user
 * URIs, the wipe-all base URI and rejection of unknown paths.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.util.SecurePreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/** The message center and its order links, and the pushes (the cache provider the screens write through). */
public class MessageJobsTest extends ProfileAreaTestCase {

    /**
     * Shared by every helper so broadcasts, preferences and the content resolver all go through
     * the one test application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read through shadowOf, which records posted notifications by id; the push tests key every
     * check on those ids.
     */
    private final NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The category is the app's package, so the broadcast is only delivered to a receiver that
     * registers that category; without the idle the receiver would still be queued when the test
     * asserts.
     */
    private void push(String json) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.bellelin.coral")
                .putExtra(JPushInterface.EXTRA_EXTRA, json));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads the same encrypted preference store the receiver writes its flags and counts into.
     */
    private SecurePreferences prefs() {
        return CoralApplication.get(app).getSecurePreferences();
    }

    /**
     * Needs a signed-in user; before signIn the user object is not set up.
     */
    private String uid() {
        return CoralApplication.get(app).getCoralUser().user.userId;
    }

    @Test
    public void messageCenterListsMessagesFollowsTheirLinksAndClearsAll() {
        // A fresh number per test keeps this user's message list to what this test creates.
        signIn("13800080401");
        // Binding a card on the server is what produces the bind-success message awaited below.
        ProfileAreaTestCase.<CoralBase>call(cb -> api().getUserApi().reqAddShoppingCard("CORAL00000000005", cb));
        HomeActivity home = profileTab();
        clickRow((ListView) home.findViewById(R.id.profile_list_view), "消息中心");
        MessageActivity messages = next(home, MessageActivity.class);
        awaitText(messages, "绑定成功");
        assertTrue(texts(messages).containsAll(java.util.Arrays.asList("消息中心", "清空")));
        assertTrue(shows(messages, "购物卡8800000000000005绑定成功，余额50.0元，点击查看使用说明。"));

        ListView list = messages.findViewById(R.id.list);
        View welcome = rowWith(list, "欢迎加入");
        TextView text = find(welcome, "欢迎加入珊瑚社区");
        assertEquals("欢迎加入珊瑚社区，注册赠送的100积分已到账，查看积分规则。", text.getText().toString());
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        next(messages, IntegralRulesActivity.class);

        // A row whose message carries a page link opens the web page screen with that link in the
        // keyUrl extra.
        rowWith(list, "绑定成功").findViewById(R.id.message_item).performClick();
        Intent page = shadowOf(messages).getNextStartedActivity();
        assertEquals(AdvDisplayActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://m.cardshop.example/activity/shoppingCard/", page.getStringExtra("keyUrl"));
        welcome.findViewById(R.id.message_item).performClick();
        // The welcome row has no row-level link, so clicking it must start nothing.
        assertNull(shadowOf(messages).getNextStartedActivity());

        // The title bar's right button is the clear-all action, after which the list falls back to
        // its empty text.
        messages.findViewById(R.id.right).performClick();
        awaitText(messages, "暂无消息");
        assertFalse(shows(messages, "欢迎加入"));
    }

    @Test
    public void orderMessagesLinkToPayingAndToEvaluating() {
        signIn("13800080404");
        // One order is left unpaid and one is paid, so both kinds of order message exist.
        String unpaid = ShopTestCase.placeOrder(3980, "1001", "P1001-W5", "1");
        String paid = ShopTestCase.placeOrder(1590, "1002", "P1002-W3", "1");
        assertTrue(server.completePayment(paid));
        MessageActivity messages = start(MessageActivity.class);
        awaitText(messages, paid + "已支付成功");
        ListView list = messages.findViewById(R.id.list);
        link(find(rowWith(list, unpaid + "已提交"), "立即付款"));
        Intent pay = shadowOf(messages).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), pay.getComponent().getClassName());
        // uiOrderType 0 selects the goods order list.
        assertEquals(0, pay.getIntExtra("uiOrderType", -1));
        // Following the pay link closes the message center as well as opening the order list.
        assertTrue(messages.isFinishing());
        // The started intent is built into a real screen to show that the list contains the unpaid
        // order.
        awaitText(start(OrderActivity.class, pay), "订单号：" + unpaid);
        link(find(rowWith(list, paid + "已支付成功"), "去评价"));
        awaitText(next(messages, MyEvaluateActivity.class), "海南香蕉");
    }

    @Test
    public void pushesBecomeCountedNotificationsThatOpenTheirScreens() {
        signIn("13800080402");
        // The notification id equals the n_moarge value, so type 1 is posted as id 1, type 2 as id
        // 2, and so on.
        push("{\"n_moarge\":1,\"n_message\":\"您的订单已发货\"}");
        Notification first = shadowOf(notices).getNotification(1);
        assertEquals("消息中心", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您的订单已发货", first.extras.getString(Notification.EXTRA_TEXT));
        // The first message of a run rings, vibrates and lights with DEFAULT_ALL.
        assertEquals(Notification.DEFAULT_ALL, first.defaults);
        push("{\"n_moarge\":1,\"n_message\":\"您的订单已签收\"}");
        // A second type-1 push replaces id 1: the title now carries the count 2 and the defaults
        // drop to vibrate only.
        Notification second = shadowOf(notices).getNotification(1);
        assertEquals("消息中心(2条新消息)", second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.DEFAULT_VIBRATE, second.defaults);
        assertTrue(prefs().getBoolean("msg_center_status", false));

        push("{\"n_moarge\":2,\"n_noticeId\":\"1001\",\"n_message\":\"停水通知\"}");
        // The pending intent's saved intent shows which screen the notice opens and which extras
        // it carries.
        Intent estate = shadowOf(shadowOf(notices).getNotification(2).contentIntent).getSavedIntent();
        assertEquals(EstateOnlyNotificationActivity.class.getName(), estate.getComponent().getClassName());
        assertEquals("1001", estate.getStringExtra("memberCommunityId"));
        assertTrue(prefs().getBoolean("estate_notify_status", false));

        // Type 10 takes its title, text and web link from the payload rather than using the
        // message-center title.
        push("{\"n_moarge\":10,\"n_message\":\"春季水果节\",\"n_title\":\"全场八折\",\"n_redirectAddress\":\"http://m.example/fruit\"}");
        Notification link = shadowOf(notices).getNotification(10);
        assertEquals("春季水果节", link.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("全场八折", link.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("http://m.example/fruit", shadowOf(link.contentIntent).getSavedIntent().getStringExtra("keyUrl"));

        push("{\"n_moarge\":3,\"n_orderId\":\"0301000001\",\"n_message\":\"师傅已出发\"}");
        Intent service = shadowOf(shadowOf(notices).getNotification(3).contentIntent).getSavedIntent();
        assertEquals("家电维修", service.getStringExtra("title"));
        assertEquals("师傅已出发", service.getStringExtra("newMessage"));
        // Cancelled so the null check below can only pass if the next push posts nothing.
        notices.cancel(3);
        // Faking the service message screen as the top task makes a type-3 push for that screen
        // post no notification.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, HouseHoldServiceMessageActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        push("{\"n_moarge\":3,\"n_orderId\":\"0301000001\",\"n_message\":\"已完工\"}");
        assertNull(shadowOf(notices).getNotification(3));

        int shown = shadowOf(notices).size();
        // An unhandled type and a body that is not JSON must both be dropped without posting or
        // throwing.
        push("{\"n_moarge\":7}");
        push("not json");
        assertEquals(shown, shadowOf(notices).size());

        Intent open = shadowOf(shadowOf(notices).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        // Opening the message center from its notification cancels id 1, clears the unread flag
        // and zeroes the stored count.
        start(MessageActivity.class, open);
        assertNull(shadowOf(notices).getNotification(1));
        assertFalse(prefs().getBoolean("msg_center_status", true));
        assertEquals(0, prefs().getInt("message_center_count", -1));
    }

    @Test
    public void pushWhileAScreenIsOpenRefreshesItOrItsBadge() {
        signIn("13800080403");
        // The board row is keyed by user and order; the row inserted later starts with has_new
        // "false" so the push must turn it to "true".
        Uri board = CoralContract.NewMessageBoard.buildOrderIdAndUserIdUri(uid(), "0301000009");
        ContentValues row = new ContentValues();
        row.put("order_id", "0301000009");
        row.put("user_id", uid());
        row.put("has_new", "false");

        HomeActivity home = start(HomeActivity.class);
        View msgBadge = home.findViewById(R.id.msg_center_view).findViewById(R.id.has_new);
        View govBadge = home.findViewById(R.id.menu_gov).findViewById(R.id.has_new);
        assertEquals(View.GONE, msgBadge.getVisibility());
        // While the home screen is open, a type-1 push shows the message-center badge and type 5
        // shows the menu_gov badge.
        push("{\"n_moarge\":1}");
        assertEquals(View.VISIBLE, msgBadge.getVisibility());
        push("{\"n_moarge\":5}");
        assertEquals(View.VISIBLE, govBadge.getVisibility());
        // Lets delayed work run and waits for the home refresh to end, so the board row is written
        // only after it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        waitForClock(() -> !((SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh)).isRefreshing());
        app.getContentResolver().insert(CoralContract.NewMessageBoard.CONTENT_URI, row);
        push("{\"n_moarge\":3,\"n_orderId\":\"0301000009\"}");
        try (Cursor c = app.getContentResolver().query(board, new String[]{"has_new"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("true", c.getString(0));
        }

        MessageActivity messages = start(MessageActivity.class);
        awaitText(messages, "欢迎加入");
        // Emptying the server list while the screen stays open means only a reload caused by the
        // push can show the empty text.
        ProfileAreaTestCase.<CoralBase>call(cb -> api().getNotificationApi()
                .deleteAllMessageByUid(uid(), "13800080403", cb));
        push("{\"n_moarge\":1}");
        awaitText(messages, "暂无消息");
    }

    @Test
    public void cacheProviderKeepsEachUsersRowsAndWipesAllOnItsBaseUri() {
        for (String user : new String[]{"U1", "U2"}) {
            ContentValues v = new ContentValues();
            v.put("member_message_id", user + "-m");
            v.put("message", "hello " + user);
            v.put("user_id", user);
            app.getContentResolver().insert(CoralContract.MessageCenter.CONTENT_URI, v);
        }
        Uri mine = CoralContract.MessageCenter.buildMessageCenterUserIdUri("U1");
        assertEquals(1, count(mine));
        // A user id containing quotes must be matched as a literal value, so it finds no row
        // instead of widening the query.
        assertEquals(0, count(CoralContract.MessageCenter.buildMessageCenterUserIdUri("U1' OR '1'='1")));
        ContentValues edit = new ContentValues();
        edit.put("message", "changed");
        // Update and delete on the per-user URI touch just that user's one row; U2's row remains,
        // so the base count is 1.
        assertEquals(1, app.getContentResolver().update(mine, edit, null, null));
        assertEquals(1, app.getContentResolver().delete(mine, null, null));
        assertEquals(1, count(CoralContract.MessageCenter.CONTENT_URI));
        // A delete on the provider's base URI empties the message table for all users.
        app.getContentResolver().delete(CoralContract.BASE_CONTENT_URI, null, null);
        assertEquals(0, count(CoralContract.MessageCenter.CONTENT_URI));
        try {
            // An unmatched path is refused with UnsupportedOperationException whose message names
            // the path.
            count(Uri.parse("content://com.bellelin.coral/nothing"));
            throw new AssertionError("unknown uri accepted");
        } catch (UnsupportedOperationException expected) {
            assertTrue(expected.getMessage().contains("nothing"));
        }
    }

    /**
     * Fires the first clickable span of the text; throws ArrayIndexOutOfBoundsException if the
     * text has no span.
     */
    private static void link(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    /**
     * The cursor is closed even when the count is read; a null cursor from the resolver would
     * throw NullPointerException here.
     */
    private int count(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
