/*
 * Robolectric tests of household services: a repair request with photos, login and address checks
 * before a request, and the per-order message thread with its push refresh and the home screen's
 * list of latest messages. homeWithEstate signs in, binds an estate through EstateJobsTest's
 * helpers and reloads the user's estates so requests have a service address. Orders and messages
 * are created straight through the API client, and a JPush-style broadcast stands in for a push,
 * so screens must react to both server state and the broadcast. Row helpers rowOf and rowTexts
 * come from EstateJobsTest.
 */
package com.bellelin.coral.ui;

import static com.bellelin.coral.ui.EstateJobsTest.bind;
import static com.bellelin.coral.ui.EstateJobsTest.rowOf;
import static com.bellelin.coral.ui.EstateJobsTest.rowTexts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralOrderServiceBack;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.util.AccountUtils;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Each test signs in its own mobile number, so orders and threads never mix between tests.
 */
public class HouseHoldJobsTest extends CoralTestCase {

    /**
     * Fills a repair request up to the five-photo limit, submits it and expects a three-row thread
     * showing the description, the accepted-request reply and all five photos.
     */
    @Test
    public void repairRequestWithFivePhotosOpensItsMessageThread() throws Exception {
        HomeActivity home = homeWithEstate("13800030201");
        home.findViewById(R.id.menu_maintain).performClick();
        HouseHoldServiceInfoActivity info = Robolectric.buildActivity(HouseHoldServiceInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The form shows the bound estate's address, resident and community, and a 180-character
        // counter.
        assertEquals(List.of("返回", "报事报修", "提交", "1栋 1单元 2层 201", "张伟", "龙湖花园", "还可输入180字", "客服电话"), texts(info));
        info.findViewById(R.id.right).performClick();
        // An empty request is refused; a description or at least one photo is required.
        assertEquals("问题描述与照片必须选填一项", ShadowToast.getTextOfLatestToast());

        ((TextView) info.findViewById(R.id.my_problem)).setText("厨房水管漏水");
        // The six-character description leaves 180 - 6 = 174 characters.
        assertTrue(texts(info).contains("还可输入174字"));
        GridView photos = info.findViewById(R.id.problem_img);
        // The first photo is requested through get_picture; after i photos the grid's trailing add
        // cell sits at position i, which is what later iterations click.
        info.findViewById(R.id.get_picture).performClick();
        for (int i = 0; i < 5; i++) {
            if (i > 0) {
                photos.getAdapter().getView(i, null, photos).performClick();
            }
            // Each pick starts PhotoDialogActivity for a result, answered with a temp file's path
            // in IMG_ADDRESS.
            Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
            assertEquals(PhotoDialogActivity.class.getName(), pick.getComponent().getClassName());
            File f = File.createTempFile("pic", ".jpg");
            try (FileOutputStream o = new FileOutputStream(f)) {
                o.write(new byte[]{1, 2, 3});
            }
            shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("IMG_ADDRESS", f.getPath()));
        }
        // At five photos the add button is hidden and the grid holds only the photos, with no add
        // cell.
        assertEquals(View.GONE, info.findViewById(R.id.get_picture).getVisibility());
        assertEquals(5, photos.getAdapter().getCount());
        // Clicking a stored photo opens the full-size viewer instead of the picker.
        photos.getAdapter().getView(4, null, photos).performClick();
        assertEquals(HouseHoldServiceMaxImgActivity.class.getName(),
                shadowOf(info).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A successful submit finishes the form, shows the success toast and starts the message
        // thread for the new order.
        info.findViewById(R.id.right).performClick();
        waitForClock(info::isFinishing);
        assertEquals("添加服务类订单成功", ShadowToast.getTextOfLatestToast());
        HouseHoldServiceMessageActivity chat = Robolectric.buildActivity(HouseHoldServiceMessageActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        ListView thread = chat.findViewById(R.id.list);
        waitForClock(() -> thread.getCount() == 3 && ((GridView) chat.findViewById(R.id.show_problem_img)).getCount() == 5);
        assertEquals("厨房水管漏水", rowTexts(thread, 1).get(0));
        assertEquals("您的报事报修服务申请已受理，客服将尽快与您联系。", rowTexts(thread, 2).get(0));
    }

    /**
     * A guest choosing a service is sent to login with the target screen's name in intent2 and its
     * title and type id in args; signed in without an estate, submit asks for an address and the
     * address picker starts the add-estate screen for a result.
     */
    @Test
    public void requestNeedsLoginAndAnAddress() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeJobsTest.serviceCell(home, "家电维修");
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("HouseHoldServiceInfoActivity", login.getStringExtra("intent2"));
        assertArrayEquals(new String[]{"家电维修", "1"}, login.getStringArrayExtra("args"));

        signIn("13800030202");
        HouseHoldServiceInfoActivity info = Robolectric.buildActivity(HouseHoldServiceInfoActivity.class,
                new Intent().putExtra("title", "家电维修").putExtra("typeId", "1")).setup().get();
        ((TextView) info.findViewById(R.id.my_problem)).setText("冰箱不制冷");
        info.findViewById(R.id.right).performClick();
        assertEquals("请选择服务地址", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.choose_my_service_address).performClick();
        assertEquals(AddEstateActivity.class.getName(),
                shadowOf(info).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Two orders give the home list three rows. A message sent from the thread adds a row and
     * clears the input, a push of type 3 refreshes an open thread, and with no thread open it
     * marks the order's board as having news. Long-press deletes a row after confirmation, except
     * row 0, which ignores it.
     */
    @Test
    public void messageThreadSendsRefreshesOnPushAndHomeListDeletes() {
        HomeActivity home = homeWithEstate("13800030203");
        // Each order's id is taken from the server's reply so later intents and queries can be
        // matched to it.
        String fridge = order(home, "1", "冰箱不制冷"), pc = order(home, "4", "电脑蓝屏");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView latest = home.findViewById(R.id.list);
        waitForClock(() -> latest.getCount() == 3);
        assertEquals(List.of("居家服务【电脑维修】", "您的电脑维修服务申请已受理，客服将尽快与您联系。"),
                rowTexts(latest, rowOf(latest, "居家服务【电脑维修】")));

        // The click passes a null view; only the position decides which order opens, and its
        // orderId extra must be the fridge order's id.
        latest.performItemClick(null, rowOf(latest, "居家服务【家电维修】"), 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(fridge, open.getStringExtra("orderId"));
        ActivityController<HouseHoldServiceMessageActivity> chatScreen = Robolectric.buildActivity(HouseHoldServiceMessageActivity.class, open).setup();
        HouseHoldServiceMessageActivity chat = chatScreen.get();
        ListView thread = chat.findViewById(R.id.list);
        waitForClock(() -> thread.getCount() == 3);
        // Clicking send with an empty input must add nothing, otherwise the count would go past 4
        // and the wait below would never see 4.
        chat.findViewById(R.id.btn_send).performClick();
        ((TextView) chat.findViewById(R.id.chat_input)).setText("请明天上午来");
        chat.findViewById(R.id.btn_send).performClick();
        waitForClock(() -> thread.getCount() == 4);
        assertEquals("请明天上午来", rowTexts(thread, 3).get(0));
        assertEquals("", ((TextView) chat.findViewById(R.id.chat_input)).getText().toString());

        say(home, fridge, "师傅几点到？");
        waitForClock(() -> thread.getCount() == 5);
        assertEquals("师傅几点到？", rowTexts(thread, 4).get(0));
        // The thread screen is destroyed first so the next push finds no open screen and must go
        // to the stored has_new flag instead.
        chatScreen.pause().stop().destroy();
        say(home, fridge, "好的");
        String userId = home.getCoralUser().user.userId;
        try (Cursor c = home.getContentResolver().query(CoralContract.NewMessageBoard.buildOrderIdAndUserIdUri(userId, fridge),
                new String[]{"has_new"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The flag is stored as the string true, not as a number.
            assertEquals("true", c.getString(0));
        }

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView rows = again.findViewById(R.id.list);
        // The new home screen shows the latest message text, so a row containing it proves the
        // second push reached the stored data.
        waitForClock(() -> rows.getCount() == 3 && rowOf(rows, "好的") > 0);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // Row 0 opens no dialog on long-press, which is shown by the latest dialog staying the
        // same object.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        assertEquals(before, ShadowDialog.getLatestDialog());
        // Row 1 consumes the long-press and asks for confirmation, but that dialog is left
        // unanswered and nothing is deleted.
        assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0));
        assertEquals("确认删除？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Row 2 is then deleted for real; row 1 keeping this text proves the confirmed row and not
        // the neighbour was removed.
        String kept = rowTexts(rows, 1).get(0);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForClock(() -> rows.getCount() == 2);
        assertEquals(kept, rowTexts(rows, 1).get(0));
    }

    /** Another device of the user writes to the thread; the push of type 3 tells the open screens. */
    private static void say(HomeActivity home, String orderId, String text) {
        // One-element array so the callback can report success to the waiting lambda.
        boolean[] sent = {false};
        // Posts as MEMBER, the same sender type as the user's own messages.
        home.getCoralApiFactory().getLifeHelperApi().addMessageBoard(orderId, null, null, "MEMBER", text, new Callback<CoralBase>() {
            public void success(CoralBase b, Response r) { sent[0] = b.isSuccess(); }
            public void failure(RetrofitError e) { }
        });
        waitForClock(() -> sent[0]);
        // The category is the app's package name and the extra JSON holds n_moarge 3 and the order
        // id, which the receivers use to decide which thread to refresh.
        home.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(home.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"n_moarge\":3,\"n_orderId\":\"" + orderId + "\"}"));
        // Idling delivers the broadcast and runs the receivers' posted work before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getMyEstateByCity reloads the user's estates for city 500000, and the wait ends once the
     * stored estate count reaches 1.
     */
    private HomeActivity homeWithEstate(String mobile) {
        signIn(mobile);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        bind(home, "1001", "10010003", "张伟");
        AccountUtils.getMyEstateByCity(home, home.getCoralUser().user.userId, "500000");
        waitForClock(() -> home.getCoralUser().getUserEstateCount() == 1);
        return home;
    }

    /**
     * Creates a service order with the given type and description for the bound estate and returns
     * the id from the reply's doc.result; on failure the id stays null and the wait does not end.
     */
    private static String order(HomeActivity home, String type, String problem) {
        String[] id = {null};
        home.getCoralApiFactory().getOrderApi().addOrderService("龙湖花园", "龙湖花园", "1栋", problem, "龙湖花园1栋", "张伟",
                "500000", type, "1001", null, null, null, null, null, new Callback<CoralOrderServiceBack>() {
                    public void success(CoralOrderServiceBack b, Response r) { id[0] = b.doc.result; }
                    public void failure(RetrofitError e) { }
                });
        waitForClock(() -> id[0] != null);
        return id[0];
    }

}
