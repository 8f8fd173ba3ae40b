/*
 * Checks delivery addresses reached from the profile: adding them through each validation message,
 * choosing the default, editing and deleting. It also checks pick-for-result mode and the region
 * picker's level-by-level navigation. submit fills and sends the form and returns the toast it
 * shows. pickRegion runs the picker screen and hands its result back to the form. row builds list
 * rows straight from the adapter.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellelin.coral.R;
import com.bellelin.coral.util.RegionDBManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Delivery addresses and the region database behind their picker. */
public class AddressJobsTest extends ProfileAreaTestCase {

    @Before
    public void freshRegionManager() throws Exception {
        // The manager is a process-wide singleton; each test has a new application and database connections.
        Field f = RegionDBManager.class.getDeclaredField("sManager");
        f.setAccessible(true);
        // The field is static, so the receiver is null; this leaves no manager from an earlier
        // test in it.
        f.set(null, null);
    }

    @Test
    public void addEditSetDefaultAndDeleteAddressesFromTheProfile() {
        signIn("13800080301");
        HomeActivity home = profileTab();
        clickRow((ListView) home.findViewById(R.id.profile_list_view), "收货地址");
        Intent open = shadowOf(home).getNextStartedActivity();
        // The controller is kept so that pausing and resuming it can later make the list load
        // again.
        ActivityController<AddressActivity> screen = Robolectric.buildActivity(AddressActivity.class, open).setup();
        AddressActivity addresses = screen.get();
        awaitText(addresses, "暂无收货地址");

        AddAddressActivity add = openAdd(addresses);
        // The checks come in this order: name empty, name format, phone empty, phone format,
        // detail, region. Each submit refills all three fields, so each line hits the first rule
        // that fails.
        assertEquals("请填写收货人姓名", submit(add, "", "", ""));
        // A Latin name is refused with a format error.
        assertEquals("收货人姓名格式不正确", submit(add, "Tom", "", ""));
        assertEquals("请填写手机号", submit(add, "李娜", "", ""));
        // Seven digits, and later eleven characters with a letter, both fail the phone format.
        assertEquals("手机号格式不正确", submit(add, "李娜", "1380008", ""));
        assertEquals("手机号格式不正确", submit(add, "李娜", "1380008030a", ""));
        assertEquals("请填写详细地址", submit(add, "李娜", "13800080302", ""));
        assertEquals("请选择所在地区", submit(add, "李娜", "13800080302", "新南路1号"));
        // Chongqing takes two taps, city and then district; the form shows the names joined.
        pickRegion(add, "重庆市", "渝北区");
        assertTrue(texts(add).contains("重庆市渝北区"));
        assertEquals("添加成功", submit(add, "李娜", "13800080302", "新南路1号"));
        assertTrue(add.isFinishing());

        add = openAdd(addresses);
        pickRegion(add, "四川省", "成都市", "武侯区");
        assertTrue(texts(add).contains("四川省成都市武侯区"));
        submit(add, "王芳", "13800080303", "武侯大道2号");
        // Pausing and resuming the kept controller makes the list load again and show the second
        // address.
        screen.pause().resume();
        AddressActivity list = screen.get();
        awaitText(list, "王芳");
        assertTrue(texts(list).containsAll(Arrays.asList("李娜", "13800080302", "新南路1号", "重庆市渝北区", "四川省成都市武侯区")));
        // The first address added is the default: its label shows, while the other's is hidden.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.address_consignee_default_tv).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.address_consignee_default_tv).getVisibility());

        // In list mode, tapping a row makes it the default; the label moves once the change is
        // through.
        row(list, 1).findViewById(R.id.address_des_relative_layout).performClick();
        waitForClock(() -> row(list, 1).findViewById(R.id.address_consignee_default_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.address_consignee_default_tv).getVisibility());

        // The edit icon opens the same form in edit mode, filled with that address.
        row(list, 0).findViewById(R.id.address_consignee_editor_iv).performClick();
        AddAddressActivity edit = start(AddAddressActivity.class, shadowOf(list).getNextStartedActivity());
        assertTrue(texts(edit).containsAll(Arrays.asList("编辑收货地址", "重庆市渝北区")));
        assertEquals("李娜", ((EditText) edit.findViewById(R.id.add_address_consignee_ev)).getText().toString());
        assertEquals("修改成功", submit(edit, "李娜", "13800080302", "新南路9号"));
        screen.pause().resume();
        awaitText(screen.get(), "新南路9号");

        // A long press asks whether to delete; confirming removes the second address and leaves
        // one row.
        row(screen.get(), 1).findViewById(R.id.address_des_relative_layout).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除该收货地址吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForClock(() -> "地址删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitForClock(() -> !shows(screen.get(), "王芳"));
        assertEquals(1, ((ListView) screen.get().findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void pickModeReturnsTheTappedOrTheNewAddress() {
        signIn("13800080304");
        // isForResult puts the list in pick mode: a tapped row is returned instead of becoming the
        // default.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("isForResult", true);
        AddressActivity picker = start(AddressActivity.class, pick);
        awaitText(picker, "暂无收货地址");
        picker.findViewById(R.id.right).performClick();
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        AddAddressActivity add = start(AddAddressActivity.class, request);
        pickRegion(add, "重庆市", "江北区");
        submit(add, "陈杰", "13800080305", "建新北路66号");
        // The form's own result carries the new address id.
        Intent added = shadowOf(add).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(added.getIntExtra("deliverId", 0) > 0);
        // Fed that result, the picker sets its own result with the same id and the chosen county.
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, added);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(added.getIntExtra("deliverId", 0), shadowOf(picker).getResultIntent().getIntExtra("deliverId", -1));
        assertEquals("江北区", shadowOf(picker).getResultIntent().getStringExtra("county"));

        // A second picker started the same way lists the saved address; tapping it finishes the
        // picker with that address's id, street and cityId.
        AddressActivity again = start(AddressActivity.class, pick);
        awaitText(again, "陈杰");
        row(again, 0).findViewById(R.id.address_des_relative_layout).performClick();
        assertTrue(again.isFinishing());
        Intent chosen = shadowOf(again).getResultIntent();
        assertEquals(added.getIntExtra("deliverId", 0), chosen.getIntExtra("deliverId", -1));
        assertEquals("建新北路66号", chosen.getStringExtra("address"));
        assertEquals("500000", chosen.getStringExtra("cityId"));
    }

    @Test
    public void regionPickerGoesBackALevelAtATime() {
        ChooseRegionActivity regions = start(ChooseRegionActivity.class);
        ListView list = regions.findViewById(R.id.choose_region_db_list);
        // The top level holds six entries.
        waitForClock(() -> list.getAdapter().getCount() == 6);
        assertTrue(texts(regions).containsAll(Arrays.asList("选择地区", "北京市", "天津市", "上海市", "重庆市", "四川省", "广东省")));
        choose(regions, "广东省");
        waitForClock(() -> shows(regions, "深圳市"));
        assertTrue(texts(regions).containsAll(Arrays.asList("广东省", "广州市")));
        choose(regions, "深圳市");
        waitForClock(() -> shows(regions, "南山区"));
        // Two levels down, the header shows the path with the names joined by a space.
        assertTrue(texts(regions).contains("广东省 深圳市"));
        // Each back press goes up one level; at the top level it finishes the picker.
        regions.findViewById(R.id.back_left).performClick();
        waitForClock(() -> shows(regions, "广州市"));
        regions.findViewById(R.id.back_left).performClick();
        waitForClock(() -> shows(regions, "北京市"));
        choose(regions, "北京市");
        waitForClock(() -> shows(regions, "海淀区"));
        regions.findViewById(R.id.back_left).performClick();
        waitForClock(() -> shows(regions, "四川省"));
        regions.findViewById(R.id.back_left).performClick();
        assertTrue(regions.isFinishing());
    }

    private static AddAddressActivity openAdd(AddressActivity addresses) {
        // The right-hand button opens the form for a result, and the form is built from that
        // intent.
        addresses.findViewById(R.id.right).performClick();
        return start(AddAddressActivity.class, shadowOf(addresses).getNextStartedActivityForResult().intent);
    }

    private static String submit(AddAddressActivity add, String consignee, String phone, String address) {
        // Clearing the toasts first means the wait below ends on this submit's toast, not on one
        // left by an earlier submit.
        ShadowToast.reset();
        ((EditText) add.findViewById(R.id.add_address_consignee_ev)).setText(consignee);
        ((EditText) add.findViewById(R.id.add_address_phone_ev)).setText(phone);
        ((EditText) add.findViewById(R.id.add_address_detail_ev)).setText(address);
        add.findViewById(R.id.right).performClick();
        waitForClock(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the region picker from the form, taps the names level by level and hands the result back. */
    private static void pickRegion(AddAddressActivity add, String... names) {
        // Tapping the region row starts the picker for a result.
        add.findViewById(R.id.add_address_location_linear_layout).performClick();
        Intent open = shadowOf(add).getNextStartedActivityForResult().intent;
        ChooseRegionActivity regions = start(ChooseRegionActivity.class, open);
        // Each level's list is waited for before a name is tapped; after the last tap, the picker
        // must have finished.
        for (String name : names) {
            waitForClock(() -> shows(regions, name));
            choose(regions, name);
        }
        assertTrue(regions.isFinishing());
        // The picker's result reaches the form as the answer to the intent that opened it.
        shadowOf(add).receiveResult(open, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
    }

    private static void choose(ChooseRegionActivity regions, String name) {
        clickRow((ListView) regions.findViewById(R.id.choose_region_db_list), name);
        // Idling the main looper lets the tap's queued work run, so the next level or the result
        // is in place before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View row(AddressActivity a, int i) {
        ListView list = a.findViewById(R.id.list);
        // The row view is built from the adapter with no view to reuse, so row i can be read even
        // when it is not on screen.
        return list.getAdapter().getView(i, null, list);
    }
}
