/*
 * Walks the estate features from the user's side: adding an estate by community and then building,
 * unit, floor and room, or by a typed house number; listing, defaulting, deleting and picking
 * estates; and reading a community's notices and information. Each screen is built on its own with
 * Robolectric, so a result is carried from a child screen to its parent by hand with
 * receiveResult. pickRoom chains those steps through the room picker, bind adds an estate straight
 * through the API when a test only needs one to exist, and rowOf and rowTexts read list rows from
 * adapter views.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralAddEstate;
import com.bellelin.coral.model.CoralMyEstate;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.util.AccountUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EstateJobsTest extends CoralTestCase {

    @Test
    public void addEstatesByCommunityBuildingUnitFloorRoomOrTypedHouseNumber() {
        signIn("13800030101");
        AddEstateActivity add = Robolectric.buildActivity(AddEstateActivity.class).setup().get();
        // An empty form is refused with the "please choose a community" toast.
        submit(add, "请选择小区");

        add.findViewById(R.id.add_estate_my_estate_ev).performClick();
        // Tapping the community field starts the community list for a result; its intent is reused
        // to build that list.
        Intent toList = shadowOf(add).getNextStartedActivityForResult().intent;
        EstateNoLoginActivity communities = Robolectric.buildActivity(EstateNoLoginActivity.class, toList).setup().get();
        ListView list = communities.findViewById(R.id.list);
        // All three communities of the city are loaded before the first check.
        waitForClock(() -> list.getCount() == 3);
        // texts covers the whole screen, so the title bar, search box, city and the three
        // community rows appear in layout order.
        assertEquals(List.of("返回", "选择小区", "搜索", "重庆", "龙湖花园", "金科世界城", "融创玖玺台"), texts(communities));
        ((TextView) communities.findViewById(R.id.queryText)).setText("金科");
        communities.findViewById(R.id.sousuo).performClick();
        // Searching by part of a name reloads the list with the one matching community.
        waitForClock(() -> list.getCount() == 1);
        assertEquals(List.of("金科世界城"), rowTexts(list, 0));

        // This community has four levels below it, so four names are tapped after the community
        // itself.
        pickRoom(add, toList, communities, "金科世界城", "A座", "1单元", "2层", "202");
        // The chosen levels are joined with spaces into one house label on the add screen.
        assertEquals(List.of("返回", "添加房产", "金科世界城", "A座 1单元 2层 202", "确定添加"), texts(add));
        ((TextView) add.findViewById(R.id.add_estate_house_owner_ev)).setText("Bob");
        // An owner name in Latin letters is refused with the "owner name format is wrong" toast.
        submit(add, "业主姓名格式不正确");
        ((TextView) add.findViewById(R.id.add_estate_house_owner_ev)).setText("王芳");
        add.findViewById(R.id.add_estate_determine_add_bt).performClick();
        waitForClock(add::isFinishing);
        // On success the screen toasts, closes and returns the community id and house label.
        assertEquals("添加房产成功", ShadowToast.getTextOfLatestToast());
        Intent result = shadowOf(add).getResultIntent();
        assertEquals("1002", result.getStringExtra("member_community_id"));
        assertEquals("A座 1单元 2层 202", result.getStringExtra("houseNumber"));
        // The user's first estate becomes their default one.
        CoralMyEstate first = add.getCoralUser().getUserDefaultEstate();
        assertEquals("王芳", first.houseOwner);

        // The same room again: the server refuses it, so the screen neither claims success nor closes.
        ShadowToast.reset();
        AddEstateActivity again = Robolectric.buildActivity(AddEstateActivity.class).setup().get();
        again.findViewById(R.id.add_estate_my_estate_ev).performClick();
        Intent toAgain = shadowOf(again).getNextStartedActivityForResult().intent;
        EstateNoLoginActivity same = Robolectric.buildActivity(EstateNoLoginActivity.class, toAgain).setup().get();
        waitForClock(() -> ((ListView) same.findViewById(R.id.list)).getCount() == 3);
        pickRoom(again, toAgain, same, "金科世界城", "A座", "1单元", "2层", "202");
        ((TextView) again.findViewById(R.id.add_estate_house_owner_ev)).setText("王芳");
        // The refused reply is not awaited here; the next add screen is built while it is still
        // outstanding.
        again.findViewById(R.id.add_estate_determine_add_bt).performClick();

        add = Robolectric.buildActivity(AddEstateActivity.class).setup().get();
        add.findViewById(R.id.add_estate_my_estate_ev).performClick();
        toList = shadowOf(add).getNextStartedActivityForResult().intent;
        communities = Robolectric.buildActivity(EstateNoLoginActivity.class, toList).setup().get();
        ListView all = communities.findViewById(R.id.list);
        waitForClock(() -> all.getCount() == 3);
        // The refused reply is in by the time this later list has loaded.
        assertFalse("refused add toasted 添加房产成功", ShadowToast.showedToast("添加房产成功"));
        assertFalse(again.isFinishing());
        // This community has no room levels, so tapping it returns straight to the add screen with
        // no room picked.
        all.performItemClick(null, rowOf(all, "融创玖玺台"), 0);
        shadowOf(add).receiveResult(toList, shadowOf(communities).getResultCode(), shadowOf(communities).getResultIntent());
        // Without a room the house number must be typed; it is checked before the owner name.
        submit(add, "请填写门牌号");
        ((TextView) add.findViewById(R.id.add_estate_house_num_ev)).setText("5-301");
        submit(add, "请填写业主姓名");
        ((TextView) add.findViewById(R.id.add_estate_house_owner_ev)).setText("李 娜");
        add.findViewById(R.id.add_estate_determine_add_bt).performClick();
        waitForClock(add::isFinishing);
        assertEquals("1003", shadowOf(add).getResultIntent().getStringExtra("member_community_id"));
        // The second estate raises the count to 2, but the default stays the first estate added.
        assertEquals(2, add.getCoralUser().getUserEstateCount());
        assertEquals(first.memberEstatesId, add.getCoralUser().getUserDefaultEstate().memberEstatesId);
    }

    @Test
    public void myEstatesSetDefaultDeleteAndPick() {
        signIn("13800030102");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Three estates are bound straight through the API, two of them in community 1001.
        bind(home, "1001", "10010001", "张伟");
        bind(home, "1002", "10020003", "王芳");
        bind(home, "1001", "10010009", "刘洋");
        // With manager set, the list shows the default and delete buttons on each row.
        EstatesListActivity mine = Robolectric.buildActivity(EstatesListActivity.class,
                new Intent().putExtra("manager", true)).setup().get();
        ListView list = mine.findViewById(R.id.list);
        waitForClock(() -> list.getCount() == 3);
        // Buttons are TextViews too, so the set-default and delete labels appear in the row's
        // texts.
        assertEquals(List.of("龙湖花园", "1栋 1单元 1层 101", "设为默认", "删除"), rowTexts(list, 0));
        // The check mark on row 0 marks the current default estate.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.my_estates_choose_iv).getVisibility());

        // getView with no convertView builds a fresh row view from the adapter's data, so its
        // button acts on that row even though it is not the row on screen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.my_estates_set_to_default_tv).performClick();
        // The check mark moves to row 1 once the server has accepted the new default.
        waitForClock(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.my_estates_choose_iv).getVisibility() == View.VISIBLE);
        assertEquals("王芳", mine.getCoralUser().getUserDefaultEstate().houseOwner);
        list.getAdapter().getView(0, null, list).findViewById(R.id.my_estates_delete_tv).performClick();
        waitForClock(() -> list.getCount() == 2);
        assertEquals("删除房产成功", ShadowToast.getTextOfLatestToast());
        // Deleting a row lowers both the list and the user's own estate count to 2.
        assertEquals(2, mine.getCoralUser().getUserEstateCount());
        // The right-hand title button opens the add-estate screen.
        mine.findViewById(R.id.right).performClick();
        assertEquals(AddEstateActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        HouseHoldServiceInfoActivity info = Robolectric.buildActivity(HouseHoldServiceInfoActivity.class,
                new Intent().putExtra("title", "保洁清洗").putExtra("typeId", "3")).setup().get();
        // The service info screen starts with the default estate's owner.
        assertTrue(texts(info).contains("王芳"));
        info.findViewById(R.id.choose_my_service_address).performClick();
        Intent toPicker = shadowOf(info).getNextStartedActivityForResult().intent;
        // Started from the service screen, the estate list is a picker without the manager extra.
        EstatesListActivity picker = Robolectric.buildActivity(EstatesListActivity.class, toPicker).setup().get();
        ListView rows = picker.findViewById(R.id.list);
        waitForClock(() -> rows.getCount() == 2);
        assertEquals(List.of("龙湖花园", "1栋 2单元 2层 201"), rowTexts(rows, 1));
        rows.performItemClick(null, 1, 0);
        // The picked estate's owner, community and house label replace the default ones on the
        // service screen.
        shadowOf(info).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(texts(info).containsAll(List.of("刘洋", "龙湖花园", "1栋 2单元 2层 201")));
    }

    @Test
    public void firstEstateLeadsToItsNoticesDetailReadAllAndCommunityInfo() {
        signIn("13800030103");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.menu_notification).performClick();
        // With no estate yet, the home notice menu leads to the add-estate screen.
        AddEstateActivity add = Robolectric.buildActivity(AddEstateActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.add_estate_my_estate_ev).performClick();
        Intent toList = shadowOf(add).getNextStartedActivityForResult().intent;
        EstateNoLoginActivity communities = Robolectric.buildActivity(EstateNoLoginActivity.class, toList).setup().get();
        waitForClock(() -> ((ListView) communities.findViewById(R.id.list)).getCount() == 3);
        // This community has no unit level, so only building, floor and room follow it.
        pickRoom(add, toList, communities, "龙湖花园", "2栋", "1层", "102");
        ((TextView) add.findViewById(R.id.add_estate_house_owner_ev)).setText("陈杰");
        add.findViewById(R.id.add_estate_determine_add_bt).performClick();
        waitForClock(add::isFinishing);

        // After the first add the screen opens the notices of that one community; the controller
        // is kept so the screen can be paused and resumed later.
        ActivityController<EstateOnlyNotificationActivity> screen = Robolectric.buildActivity(
                EstateOnlyNotificationActivity.class, shadowOf(add).getNextStartedActivity()).setup();
        EstateOnlyNotificationActivity only = screen.get();
        ListView notices = only.findViewById(R.id.list);
        waitForClock(() -> notices.getCount() == 3);
        // Entries 2 to 5 of the screen's texts are the community header and the mark-all-read
        // button.
        assertEquals(List.of("龙湖花园", "重庆市渝北区新南路168号", "龙湖物业", "全部已读"), texts(only).subList(2, 6));
        assertEquals(List.of("2024-03-22", "电梯年检安排", "10:30"), rowTexts(notices, 1));
        // The unread marker on notice 1 is visible before it is opened.
        assertEquals(View.VISIBLE, notices.getAdapter().getView(1, null, notices).findViewById(R.id.is_read_msg).getVisibility());
        notices.getAdapter().getView(1, null, notices).findViewById(R.id.estate_content).performClick();
        EstateNotificationDetailedActivity detail = Robolectric.buildActivity(EstateNotificationDetailedActivity.class,
                shadowOf(only).getNextStartedActivity()).setup().get();
        // The detail is complete once it shows six texts.
        waitForClock(() -> texts(detail).size() == 6);
        assertEquals(List.of("返回", "物业通知", "电梯年检安排", "龙湖物业", "2024-03-22 10:30:00",
                "3月25日起对1栋、2栋电梯进行年度检验，每部电梯停用约2小时。"), texts(detail));
        // The detail stores the notice as read once the server has it; the list shows that when it comes back.
        waitForClock(() -> {
            // The cursor is closed after each poll by try-with-resources, since the condition may
            // run many times.
            try (Cursor c = only.getContentResolver().query(CoralContract.Notification.CONTENT_URI, new String[] {"content"}, null, null, null)) {
                while (c.moveToNext()) {
                    // Each stored notice is a JSON string, so the read flag is found by matching
                    // the text of the isReadMsg field.
                    if (c.getString(0).contains("电梯年检安排") && c.getString(0).contains("\"isReadMsg\":\"true\"")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Pausing and resuming the notice screen makes it show the stored read state.
        screen.pause().resume();
        waitForClock(() -> notices.getAdapter().getView(1, null, notices).findViewById(R.id.is_read_msg).getVisibility() != View.VISIBLE);

        only.findViewById(R.id.sign_read).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once all are read the mark-all button is gone and notice 0 has no unread marker.
        waitForClock(() -> only.findViewById(R.id.sign_read).getVisibility() == View.GONE
                && notices.getAdapter().getView(0, null, notices).findViewById(R.id.is_read_msg).getVisibility() != View.VISIBLE);

        // The environment tab loads the community's description text and changes the header title.
        only.findViewById(R.id.village_environment).performClick();
        waitForClock(() -> texts(only).contains("龙湖花园位于渝北区核心地段，绿化率40%，配套完善。"));
        assertEquals("小区环境", texts(only).get(1));
        only.findViewById(R.id.village_introduce).performClick();
        waitForClock(() -> texts(only).contains("龙湖物业成立于2000年，为业主提供安全、清洁、绿化等全方位服务。"));
    }

    @Test
    public void severalEstatesChooseTheCommunityFirstAndLoggedOutUsersLogIn() {
        // A logged-out user opening notices is sent to login instead.
        HomeActivity out = Robolectric.buildActivity(HomeActivity.class).setup().get();
        out.findViewById(R.id.menu_notification).performClick();
        Intent login = shadowOf(out).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries redirect_flag under intent2.
        assertEquals("redirect_flag", login.getStringExtra("intent2"));

        signIn("13800030104");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        bind(home, "1002", "10020001", "赵磊");
        // The second estate is bound with an empty room.
        bind(home, "1003", "", "赵磊");
        // Reloading the user's estates for city 500000 is what makes the two bound estates visible
        // to the home screen.
        AccountUtils.getMyEstateByCity(home, home.getCoralUser().user.userId, "500000");
        waitForClock(() -> home.getCoralUser().getUserEstateCount() == 2);
        home.findViewById(R.id.menu_notification).performClick();
        // With more than one estate, the notice menu opens the list of communities rather than one
        // community's notices.
        EstateMoreNotificationActivity more = Robolectric.buildActivity(EstateMoreNotificationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = more.findViewById(R.id.list);
        waitForClock(() -> list.getCount() == 2);
        int jinke = rowOf(list, "金科世界城"), rongchuang = rowOf(list, "融创玖玺台");
        assertEquals(View.VISIBLE, list.getAdapter().getView(jinke, null, list).findViewById(R.id.is_read_msg).getVisibility());
        // The community with unread notices shows the marker; the other keeps it INVISIBLE.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(rongchuang, null, list).findViewById(R.id.is_read_msg).getVisibility());
        list.performItemClick(null, rongchuang, 0);
        EstateOnlyNotificationActivity only = Robolectric.buildActivity(EstateOnlyNotificationActivity.class,
                shadowOf(more).getNextStartedActivity()).setup().get();
        // A community without notices shows the empty message, with its name in the header.
        waitForClock(() -> texts(only).contains("暂时没有相关通知！") && texts(only).contains("融创玖玺台"));
        // With no notices there is no mark-all-read button.
        assertFalse(texts(only).contains("全部已读"));
    }

    /**
     * Only for refusals: the toast must already be the latest one right after the click, without
     * waiting.
     */
    private static void submit(AddEstateActivity add, String toast) {
        add.findViewById(R.id.add_estate_determine_add_bt).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the community, then building, unit, floor and room by their names; the picked room comes back to the add screen. */
    private static void pickRoom(AddEstateActivity add, Intent toList, EstateNoLoginActivity communities, String... names) {
        // names[0] is the community, and every later name is one level in the room picker.
        ListView list = communities.findViewById(R.id.list);
        list.performItemClick(null, rowOf(list, names[0]), 0);
        // Tapping a community starts the room picker for a result.
        Intent toRooms = shadowOf(communities).getNextStartedActivityForResult().intent;
        ChooseEstateInfoActivity rooms = Robolectric.buildActivity(ChooseEstateInfoActivity.class, toRooms).setup().get();
        for (int i = 1; i < names.length; i++) {
            String name = names[i];
            // Each level loads asynchronously, so the test waits until the name to tap is in the
            // list.
            waitForClock(() -> rowOf(rooms.findViewById(R.id.list), name) >= 0);
            ListView level = rooms.findViewById(R.id.list);
            level.performItemClick(null, rowOf(level, name), 0);
            // Idling after each tap lets the picker start loading the next level or finish.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the last level the picker must close itself.
        assertTrue(rooms.isFinishing());
        // Results are passed on by hand: the picked room to the community list with RESULT_OK,
        // then that list's own result to the add screen.
        shadowOf(communities).receiveResult(toRooms, Activity.RESULT_OK, shadowOf(rooms).getResultIntent());
        shadowOf(add).receiveResult(toList, shadowOf(communities).getResultCode(), shadowOf(communities).getResultIntent());
    }

    /**
     * Adds an estate straight through the life circle API and waits until the server reports it
     * added.
     */
    static void bind(BaseActivity a, String community, String room, String owner) {
        boolean[] done = {false};
        // The owner, community and room come from the caller; the other arguments are always the
        // same values.
        a.getCoralApiFactory().getLifeCircleApi().addEstate(owner, "7-1", community, room, a.getCoralUser().user.userId, "",
                new Callback<CoralAddEstate>() {
                    // A failed or refused add leaves done false, so the wait does not end on it.
                    public void success(CoralAddEstate e, Response r) { done[0] = e.isSuccess(); }
                    public void failure(RetrofitError e) { }
                });
        waitForClock(() -> done[0]);
    }


    /**
     * Returns the first non-header position whose row texts contain the text, or −1 when none
     * does.
     */
    static int rowOf(ListView list, String text) {
        // Positions start after the header views, so header texts never match.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            if (rowTexts(list, i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a fresh view for the position, so rows that are off screen can be read too.
     */
    static List<String> rowTexts(ListView list, int position) {
        List<String> out = new ArrayList<>();
        collect(list.getAdapter().getView(position, null, list), out);
        return out;
    }

    /**
     * Walks the view tree depth first, adding non-empty TextView texts in layout order.
     */
    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped with all of its children, so hidden markers and
        // buttons never appear in the texts.
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
