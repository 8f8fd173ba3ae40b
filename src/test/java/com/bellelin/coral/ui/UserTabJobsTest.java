/*
 * Robolectric tests of the profile tab and the screens reached from it (settings, function
 * introduction, points, contact invites), using ProfileAreaTestCase helpers to sign in, open
 * screens, click rows and read texts. Each test signs in with its own phone number, and the
 * expected display name follows the last four digits (13800080101 gives n0101). Sharing is checked
 * through the chooser intent the app starts. The Contacts provider is registered only by the
 * invite test, to stand in for the phone's address book.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.util.ShareUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The profile tab, sharing the invitation code, settings, and the two screens started by intent. */
public class UserTabJobsTest extends ProfileAreaTestCase {

    @Test
    public void profileTabShowsTheUserAndOpensEachRow() {
        signIn("13800080101");
        HomeActivity home = profileTab();
        // Matching is on whole strings, so the trailing space is part of the expected text.
        assertTrue(texts(home).contains("n0101 "));
        ListView rows = home.findViewById(R.id.profile_list_view);
        // The list has twelve rows, but only the eight below are checked for their target here;
        // the invite row is covered by its own test.
        assertEquals(12, rows.getAdapter().getCount());
        String[][] targets = {{"我的资产", "AssetsActivity"}, {"购物车", "ShoppingCatActivity"}, {"我的房产", "EstatesListActivity"},
                {"收货地址", "AddressActivity"}, {"我的订单", "OrderActivity"}, {"我的评价", "MyEvaluateActivity"},
                {"消息中心", "MessageActivity"}, {"设置", "SettingsActivity"}};
        // Every click must start exactly one activity; taking each intent off the queue leaves the
        // next pass only its own.
        for (String[] t : targets) {
            clickRow(rows, t[0]);
            assertEquals("com.bellelin.coral.ui." + t[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loggedOutProfileRowsLeadToLogin() {
        HomeActivity home = profileTab();
        // No signIn here, so the header shows the login label.
        assertTrue(texts(home).contains(home.getString(R.string.user_login)));
        clickRow((ListView) home.findViewById(R.id.profile_list_view), "我的资产");
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inviteRowSharesTheCodeFromTheServerThenTheCachedOne() {
        signIn("13800080102");
        HomeActivity home = profileTab();
        CoralUser.User user = CoralApplication.get(home).getCoralUser().user;
        ListView rows = home.findViewById(R.id.profile_list_view);
        clickRow(rows, "邀请好友");
        // The first share waits, because the code comes from the server, which answers CR followed
        // by the user id.
        waitForClock(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("快来下载珊瑚社区，注册时填写我的邀请码CR" + user.userId, sharedText(home));

        // The app caches the code in secure preferences under code_ followed by the user id; a
        // different value there proves the next share uses the cache rather than the server.
        CoralApplication.get(home).getSecurePreferences().edit().putString("code_" + user.userId, "CACHED").commit();
        clickRow(rows, "邀请好友");
        assertEquals("快来下载珊瑚社区，注册时填写我的邀请码CACHED", sharedText(home));

        // With null in place of a code, the generic text without a code is shared.
        ShareUtils.share(home, null);
        assertEquals("快来下载珊瑚社区吧", sharedText(home));
    }

    private static String sharedText(HomeActivity home) {
        // Takes the next started activity off the queue. It must be a chooser titled with the app
        // name that wraps a text/plain intent, whose EXTRA_TEXT is returned.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(home.getString(R.string.app_name), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void settingsIntroduceTheAppAndClearTheImageCache() throws Exception {
        signIn("13800080103");
        HomeActivity home = profileTab();
        clickRow((ListView) home.findViewById(R.id.profile_list_view), "设置");
        SettingsActivity settings = next(home, SettingsActivity.class);
        assertTrue(texts(settings).containsAll(Arrays.asList("设置", "版本 4.0.2", "退出登录")));

        ListView rows = settings.findViewById(R.id.settings_list_view);
        clickRow(rows, "功能介绍");
        FunctionIntroduceActivity intro = next(settings, FunctionIntroduceActivity.class);
        assertTrue(texts(intro).containsAll(Arrays.asList("官方网站", "www.sample-host.example", "客服电话", "4000000000", "版本 4.0.2")));
        intro.findViewById(R.id.relative_layout_function_introduce_web_address).performClick();
        assertEquals("http://www.sample-host.example", shadowOf(intro).getNextStartedActivity().getDataString());
        intro.findViewById(R.id.relative_layout_function_introduce_customer_service).performClick();
        Intent dial = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // One file of 2048 bytes in picasso-cache gives the clear dialog a non-empty cache to
        // report.
        File cache = new File(settings.getCacheDir(), "picasso-cache");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "img1"))) {
            out.write(new byte[2048]);
        }
        clickRow(rows, "清除缓存");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("缓存大小为"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The files are removed after the click, not during it, so the test waits until the folder
        // is empty.
        waitForClock(() -> cache.listFiles().length == 0);
        clickRow(rows, "清除缓存");
        // With the folder emptied, the size is reported as 0KB.
        assertEquals("缓存大小为0KB，确定清除吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void integralActivityShowsPointsAndLeadsToRulesAndRecord() {
        signIn("13800080104");
        IntegralActivity points = start(IntegralActivity.class);
        // Waits until the points arrive from the server before checking the other texts.
        awaitText(points, "我的积分：100");
        assertTrue(texts(points).containsAll(Arrays.asList("我的积分", "n0104", "价值1.00元", "积分规则", "积分记录")));
        ListView rows = points.findViewById(R.id.integral_list_view);
        clickRow(rows, "积分规则");
        next(points, IntegralRulesActivity.class);
        clickRow(rows, "积分记录");
        next(points, IntegralRecordActivity.class);
    }

    @Test
    public void recommendFriendListsContactsWithNumbersByPinyin() {
        RecommendFriendActivity empty = start(RecommendFriendActivity.class);
        // No provider is registered for the contacts authority yet, so the screen shows its empty
        // message.
        waitForClock(() -> shows(empty, "通讯录中没有联系人"));

        // Every activity built from here on reads its contacts from Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        RecommendFriendActivity friends = start(RecommendFriendActivity.class);
        ListView list = friends.findViewById(R.id.listview);
        // Three contacts but two rows: Bob, whose number is empty, is left out. Rows are sorted by
        // pinyin, so Alice comes first under A and 张伟 second under Z.
        waitForClock(() -> list.getAdapter().getCount() == 2);
        assertFalse(shows(friends, "通讯录中没有联系人"));
        // getView with no view to reuse builds a fresh row on each call.
        assertEquals("Alice", find(list.getAdapter().getView(0, null, list), "Alice").getText());
        assertEquals("A", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.index_scroller)).getText());
        assertEquals("Z", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.index_scroller)).getText());
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.invite)).setChecked(true);
        // The row is read back through getView with nothing to reuse, so the ticked state has to
        // survive that.
        assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.invite)).isChecked());
    }

    /** The phone's contacts, with one entry that has no number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, but each row has exactly two values, name
            // then number, so a projection of another size makes addRow throw
            // IllegalArgumentException. Selection, arguments and sort order are ignored, so any
            // sorting is the app's own.
            MatrixCursor c = new MatrixCursor(projection);
            // The numbers come in three forms: with spaces, with the +86 prefix, and empty.
            c.addRow(new Object[]{"张伟", "138 0008 0191"});
            c.addRow(new Object[]{"Alice", "+8613800080192"});
            c.addRow(new Object[]{"Bob", ""});
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets Robolectric finish creating the provider.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only: inserts, deletes and updates change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
