/*
 * Exercises the payment hub and its bill flows against the test server. These cover the hub's
 * entry checks, water and electricity lookups with saved accounts, mobile top-up, estate fees with
 * points and estate switching, and the result page. Navigation helpers are shared with
 * OrderJobsTest, and each flow moves screen by screen by taking the next started activity and
 * working its views. Results a screen returns are handed to its caller by hand with receiveResult.
 * Successful payments are settled on the server with completePayment so later queries see them.
 */
package com.bellelin.coral.ui;

import static com.bellelin.coral.ui.OrderJobsTest.api;
import static com.bellelin.coral.ui.OrderJobsTest.bind;
import static com.bellelin.coral.ui.OrderJobsTest.find;
import static com.bellelin.coral.ui.OrderJobsTest.last;
import static com.bellelin.coral.ui.OrderJobsTest.next;
import static com.bellelin.coral.ui.OrderJobsTest.open;
import static com.bellelin.coral.ui.OrderJobsTest.pay;
import static com.bellelin.coral.ui.OrderJobsTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralOrderService;
import com.bellelin.coral.model.CoralOrderServiceList;
import com.bellelin.coral.model.CoralPaymentEstateFee;
import com.bellelin.coral.model.CoralWCGHandler;
import com.bellelin.coral.util.FeeUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The bill hub, water and electricity, mobile top-up, estate fee, the result page and its fee tiles. */
@Config(qualifiers = "h3000dp")
public class PayJobsTest extends CoralTestCase {

    @Test
    public void hubFromHomeOpensTheFormFirstAndSavedAccountsLater() {
        signIn("13800070201");
        HomeActivity home = open(HomeActivity.class, new Intent());
        // The payment menu entry is looked up only after it exists, because the home screen fills
        // it in asynchronously.
        waitForClock(() -> home.findViewById(R.id.menu_payment) != null);
        home.findViewById(R.id.menu_payment).performClick();
        PayHomeActivity hub = next(home);
        assertTrue(texts(hub).containsAll(java.util.Arrays.asList("生活缴费", "手机充值", "水费", "电费", "物业费")));

        // With no saved account, the water tile opens the input form. After one query stores the
        // number, the same tile opens the saved-account list.
        hub.findViewById(R.id.pay_home_item_2).performClick();
        PayWCGActivity form = next(hub);
        query(form, "1000002");
        last(form);
        hub.findViewById(R.id.pay_home_item_2).performClick();
        PayWCGListActivity saved = next(hub);
        assertTrue(texts(saved).contains("缴费单位：重庆水务集团"));
        assertTrue(texts(saved).contains("户名：李*"));
        // The queried number is kept in secure preferences under the user id followed by
        // WATER_FEEpay_history.
        assertTrue(CoralApplication.get(hub).getSecurePreferences()
                .getString(OrderJobsTest.user() + "WATER_FEEpay_history", "").contains("1000002"));
    }

    @Test
    public void hubChecksLoginNetworkAndTheCitySwitch() {
        // Opened before any sign-in, the tile sends the user to LoginActivity.
        PayHomeActivity hub = open(PayHomeActivity.class, new Intent());
        hub.findViewById(R.id.pay_home_item_2).performClick();
        assertEquals(LoginActivity.class.getName(), last(hub).getComponent().getClassName());

        signIn("13800070202");
        ConnectivityManager cm = (ConnectivityManager) hub.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // Clearing the active network makes the tile's connectivity check fail. The saved
        // NetworkInfo is then put back so the later steps run connected.
        shadowOf(cm).setActiveNetworkInfo(null);
        hub.findViewById(R.id.pay_home_item_2).performClick();
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(connected);

        // With city 510100, the tile for item 3 is refused with a toast.
        CoralApplication.get(hub).setCurrentCity("510100");
        hub.findViewById(R.id.pay_home_item_3).performClick();
        waitForClock(() -> "您所在的城市暂未开通该缴费业务".equals(ShadowToast.getTextOfLatestToast()));
        CoralApplication.get(hub).setCurrentCity("500000");
        // The toast record is reset so the null check below proves item 4 raised no toast. Item 4
        // only shows a dialog that closes again, and it starts no activity.
        ShadowToast.reset();
        hub.findViewById(R.id.pay_home_item_4).performClick();
        waitForClock(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(hub).peekNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outsideThePayHoursTheHubOpensTheClosedPage() {
        signIn("13800070211");
        // The window starts one hour after the current time at UTC+8 and ends an hour after that,
        // so now lies outside it. At 23:30 LocalTime wraps it to 00:30 to 01:30, which still
        // excludes 23:30.
        java.time.LocalTime now = java.time.LocalTime.now(java.time.ZoneOffset.ofHours(8));
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss");
        String start = now.plusHours(1).format(f), end = now.plusHours(2).format(f);
        server.setPayHours(start, end);
        try {
            PayHomeActivity hub = open(PayHomeActivity.class, new Intent());
            hub.findViewById(R.id.pay_home_item_2).performClick();
            PayShowResultActivity closed = next(hub);
            assertTrue(texts(closed).contains("水费缴费时间为每天" + start + "至" + end + "，请在此时间内缴费"));
        } finally {
            server.setPayHours("00:00:00", "23:59:59");
        }
    }

    @Test
    public void paysAnElectricityBillThroughUnionPay() {
        signIn("13800070203");
        PayHomeActivity hub = open(PayHomeActivity.class, new Intent());
        hub.findViewById(R.id.pay_home_item_3).performClick();
        PayWCGActivity form = next(hub);
        waitForClock(() -> texts(form).contains("国网重庆市电力公司"));
        form.findViewById(R.id.pay_next).performClick();
        // Tapping next with an empty number only toasts and leaves the form open.
        assertEquals("请输入缴费号码", ShadowToast.getTextOfLatestToast());

        query(form, "2000002");
        Activity bill = next(form);
        assertTrue(texts(bill).containsAll(java.util.Arrays.asList("缴电费", "孙*", "2000002", "128.00元")));
        bill.findViewById(R.id.pay_bill_next).performClick();
        Activity confirm = next(bill);
        assertTrue(texts(confirm).containsAll(java.util.Arrays.asList("电费缴纳", "国网重庆市电力公司", "128.00元")));
        confirm.findViewById(R.id.pay_confirm_go_pay).performClick();
        // pay answers the payment with success and returns its transaction number, which
        // completePayment must report as settled on the server.
        String tn = pay(confirm, "success");
        PayShowResultActivity result = next(confirm);
        assertTrue(texts(result).contains("支付成功，费用将在1个工作日内到账"));
        assertTrue(server.completePayment(tn));

        hub.findViewById(R.id.pay_home_item_3).performClick();
        PayWCGListActivity saved = next(hub);
        find(saved.getWindow().getDecorView(), "查询").performClick();
        // Once the bill is paid, querying the saved account opens a page with type extra 2, the
        // type the result page uses for no bill.
        assertEquals(2, next(saved).getIntent().getIntExtra("type", -1));
    }

    @Test
    public void unknownNumberNoBillAndDeletingASavedAccount() {
        signIn("13800070204");
        PayHomeActivity hub = open(PayHomeActivity.class, new Intent());
        hub.findViewById(R.id.pay_home_item_2).performClick();
        PayWCGActivity form = next(hub);
        query(form, "9999999");
        // An unknown number is answered by toast while the form stays open, so the same form can
        // query again.
        waitForClock(() -> "暂无缴费户号".equals(ShadowToast.getTextOfLatestToast()));
        query(form, "1000002");
        PayShowResultActivity noBill = next(form);
        assertTrue(texts(noBill).contains("未查询到该户号的欠费账单"));

        hub.findViewById(R.id.pay_home_item_2).performClick();
        PayWCGListActivity saved = next(hub);
        find(saved.getWindow().getDecorView(), "查询").performClick();
        assertEquals(2, next(saved).getIntent().getIntExtra("type", -1));
        // A long press asks for confirmation. Answering yes and idling the main looper runs the
        // deletion, after which the row is gone and the server's WATER_FEE history is empty.
        rowOf(saved, "户名：李*").performLongClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitForClock(() -> rowOf(saved, "户名：李*") == null);
        CoralWCGHandler left = OrderJobsTest.await(cb -> api().getPaymentApi().getUserHistoryInfor("WATER_FEE", cb));
        assertTrue(left.data.resultList.isEmpty());
    }

    @Test
    public void topsUpAMobileAndPaysAgainAfterCancelling() {
        signIn("13800070205");
        PayHomeActivity hub = open(PayHomeActivity.class, new Intent());
        hub.findViewById(R.id.pay_home_item_1).performClick();
        PayMobileChargeActivity charge = next(hub);
        EditText phone = charge.findViewById(R.id.pay_phone_input);
        charge.findViewById(R.id.pay_charge_right_now).performClick();
        // An empty number is refused by toast. A seven-digit number shows an inline hint, and an
        // eleven-digit one shows its carrier.
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        phone.setText("1230000");
        assertTrue(texts(charge).contains("请输入正确的手机号"));
        phone.setText("18912345678");
        assertTrue(texts(charge).contains("中国电信"));
        charge.findViewById(R.id.pay_charge_50).performClick();
        assertTrue(texts(charge).contains("50.00元"));

        charge.findViewById(R.id.pay_charge_right_now).performClick();
        Activity confirm = next(charge);
        assertTrue(texts(confirm).containsAll(java.util.Arrays.asList("话费充值", "手机号码", "18912345678", "50.00元")));
        confirm.findViewById(R.id.pay_confirm_go_pay).performClick();
        // The first round is cancelled. The retry dialog's yes button plus an idle looper restart
        // payment, and the second round succeeds and opens PayShowResultActivity.
        pay(confirm, "cancel");
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("支付取消，是否重新支付？", shadowOf(again).getMessage().toString());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String tn = pay(confirm, "success");
        assertEquals(PayShowResultActivity.class.getName(), last(confirm).getComponent().getClassName());
        assertTrue(server.completePayment(tn));
    }

    @Test
    public void paysEstateMonthsWithPointsAndSwitchesEstate() {
        signIn("13800070206");
        // Two rooms are bound, so the estate screen offers a switch; it opens on one of them with
        // a total of ￥675.00.
        bind("1002", "10020006");
        bind("1001", "10010014");
        PayHomeActivity hub = open(PayHomeActivity.class, new Intent());
        hub.findViewById(R.id.pay_home_item_5).performClick();
        PayEstateFeeActivity estate = next(hub);
        waitForClock(() -> texts(estate).contains("￥675.00"));
        assertTrue(texts(estate).contains("金科世界城"));
        CheckBox firstMonth = firstCheckBox(estate.findViewById(R.id.list_estate_fee));
        // Unchecking the first month lowers the total from 675.00 to 450.00, so that month is
        // 225.00. The bill page must then leave that month's label out.
        firstMonth.performClick();
        assertTrue(texts(estate).contains("￥450.00"));

        estate.findViewById(R.id.estate_fee_bill_go_pay).performClick();
        Activity bill = next(estate);
        assertTrue(texts(bill).contains("￥450.00"));
        assertFalse(texts(bill).contains(firstMonth.getText().toString()));
        bill.findViewById(R.id.pay_estate_bill_deduction_layout).performClick();
        Dialog deduction = ShadowDialog.getLatestDialog();
        // The wait is on the points row getting its click listener, which marks the dialog ready
        // for the tap.
        waitForClock(() -> deduction.findViewById(R.id.deduction_dialog_integral_layout).hasOnClickListeners());
        deduction.findViewById(R.id.deduction_dialog_integral_layout).performClick();
        // The points deduction is 1.20: 450.00 minus 1.20 gives 448.80 to pay.
        assertTrue(texts(bill).containsAll(java.util.Arrays.asList("积分抵扣", "￥ 1.20", "￥448.80")));
        bill.findViewById(R.id.pay_bill_next).performClick();
        String tn = pay(bill, "success");
        assertEquals(PayShowResultActivity.class.getName(), last(bill).getComponent().getClassName());
        assertTrue(server.completePayment(tn));
        // After settling, the server's arrearage list for room 10020006 holds two entries.
        assertEquals(2, fees("10020006").size());

        estate.findViewById(R.id.right_tv).performClick();
        PayEstateFeeListActivity mine = next(estate);
        waitForClock(() -> rowOf(mine, "龙湖花园") != null);
        OrderJobsTest.click(rowOf(mine, "龙湖花园"));
        // The list screen's result is passed to the estate screen by hand, and the estate screen
        // then shows the other estate with its own ￥675.00.
        shadowOf(estate).receiveResult(new Intent(estate, PayEstateFeeListActivity.class),
                shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());
        waitForClock(() -> texts(estate).contains("龙湖花园") && texts(estate).contains("￥675.00"));
    }

    @Test
    public void estateOrderAfterACancelledOneChargesWhatTheBillShows() {
        signIn("13800070212");
        bind("1002", "10020005");
        PayEstateFeeActivity estate = open(PayEstateFeeActivity.class, new Intent());
        waitForClock(() -> texts(estate).contains("￥675.00"));
        estate.findViewById(R.id.estate_fee_bill_go_pay).performClick();
        Activity bill = next(estate);
        bill.findViewById(R.id.pay_estate_bill_deduction_layout).performClick();
        Dialog deduction = ShadowDialog.getLatestDialog();
        waitForClock(() -> deduction.findViewById(R.id.deduction_dialog_integral_layout).hasOnClickListeners());
        deduction.findViewById(R.id.deduction_dialog_integral_layout).performClick();
        bill.findViewById(R.id.pay_bill_next).performClick();
        // The payment is cancelled and the retry offer declined, which leaves an unpaid order on
        // the server.
        pay(bill, "cancel");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The first order in the payment list carries exchangeAmount 120 from the points used.
        // Calling it off must succeed, and the bill is back at ￥675.00.
        CoralOrderService first = OrderJobsTest.<CoralOrderServiceList>await(cb -> api().getOrderApi().getOrderPaymentList("false", "0", "10", cb)).data.get(0);
        assertEquals("120", first.exchangeAmount);
        assertTrue(OrderJobsTest.<CoralBase>await(cb -> api().getOrderApi().calloffOrder(first.orderId, cb)).isSuccess());
        assertTrue(texts(bill).contains("￥675.00"));

        bill.findViewById(R.id.pay_bill_next).performClick();
        pay(bill, "cancel");
        CoralOrderService second = OrderJobsTest.<CoralOrderServiceList>await(cb -> api().getOrderApi().getOrderPaymentList("false", "0", "10", cb)).data.get(0);
        // The new order carries no points: exchangeAmount is 0 and payAmount is 67500, the ￥675.00
        // on the bill in hundredths.
        assertEquals("0", second.exchangeAmount);
        assertEquals("67500", second.payAmount);
    }

    @Test
    public void noEstateAndAnEstateWithoutRoomCannotPay() {
        signIn("13800070207");
        PayHomeActivity hub = open(PayHomeActivity.class, new Intent());
        hub.findViewById(R.id.pay_home_item_5).performClick();
        PayEstateFeeActivity empty = next(hub);
        // A user with no bound estate is passed straight on to AddEstateActivity.
        assertEquals(AddEstateActivity.class.getName(), last(empty).getComponent().getClassName());

        // An estate bound with an empty room code gets a notice on the screen, and its pay bar
        // stays hidden.
        bind("1003", "");
        hub.findViewById(R.id.pay_home_item_5).performClick();
        PayEstateFeeActivity estate = next(hub);
        waitForClock(() -> texts(estate).contains("暂不支持在线缴纳物业费"));
        assertFalse(estate.findViewById(R.id.estate_go_buy_bar).isShown());
    }

    @Test
    public void changedArrearsSendTheUserBackToANewBill() {
        signIn("13800070208");
        bind("1002", "10020007");
        PayEstateFeeActivity estate = open(PayEstateFeeActivity.class, new Intent());
        waitForClock(() -> texts(estate).contains("￥675.00"));
        estate.findViewById(R.id.estate_fee_bill_go_pay).performClick();
        // Two bill pages are opened from the same arrears. The first starts a payment and cancels
        // it before the second tries to pay.
        Activity first = next(estate);
        estate.findViewById(R.id.estate_fee_bill_go_pay).performClick();
        Activity second = next(estate);
        first.findViewById(R.id.pay_bill_next).performClick();
        pay(first, "cancel");

        second.findViewById(R.id.pay_bill_next).performClick();
        OrderJobsTest.choose(second);
        waitForClock(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "订单信息已变更".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForClock(second::isFinishing);
        // The second page finishes with result code 512. Once that code is delivered, the estate
        // screen shows its text for no pending bills.
        assertEquals(512, shadowOf(second).getResultCode());
        shadowOf(estate).receiveResult(new Intent(estate, PayEstateFeeBillActivity.class), 512, null);
        waitForClock(() -> texts(estate).contains("暂无待缴账单"));
    }

    @Test
    public void resultPageForNoBillAndOutsideTheHours() {
        signIn("13800070209");
        // Type 2 is the no-bill page, which carries the order and continue buttons.
        PayShowResultActivity noBill = open(PayShowResultActivity.class, new Intent().putExtra("type", 2));
        assertTrue(texts(noBill).containsAll(java.util.Arrays.asList("查看订单", "未查询到该户号的欠费账单", "继续缴费")));

        PayShowResultActivity closed = open(PayShowResultActivity.class, new Intent().putExtra("type", 3)
                .putExtra("key_fee", FeeUtil.FeeType.WATER_FEE).putExtra("start", "08:00:00").putExtra("end", "20:00:00"));
        assertTrue(texts(closed).contains("当前不在缴费时间内"));
        assertTrue(texts(closed).contains("水费缴费时间为每天08:00:00至20:00:00，请在此时间内缴费"));
        assertFalse(texts(closed).contains("继续缴费"));
        closed.onBackPressed();
        assertEquals(PayHomeActivity.RESULT_PAY_SUCCESS, shadowOf(closed).getResultCode());
        assertTrue(closed.isFinishing());
    }

    @Test
    public void outsideTheHoursWithoutAFeeTypeAsThePayManagersSendIt() {
        signIn("13800070211");
        PayShowResultActivity closed = open(PayShowResultActivity.class, new Intent().putExtra("type", 3)
                .putExtra("start", "08:00:00").putExtra("end", "20:00:00"));
        assertTrue(texts(closed).contains("缴费时间为每天08:00:00至20:00:00，请在此时间内缴费"));
    }

    @Test
    public void resultPageHostsTheFeeTilesOfPaymentFragment() {
        signIn("13800070210");
        // Type 1 hosts the fee tiles. The click goes to the label's parent, the tile itself, which
        // starts the top-up screen and finishes the result page.
        PayShowResultActivity result = open(PayShowResultActivity.class, new Intent().putExtra("type", 1).putExtra("back_to", "from_home"));
        assertTrue(texts(result).containsAll(java.util.Arrays.asList("继续缴费", "物业费", "手机充值", "水费", "电费", "燃气费")));
        ((View) find(result.getWindow().getDecorView(), "手机充值").getParent()).performClick();
        waitForClock(result::isFinishing);
        assertEquals(PayMobileChargeActivity.class.getName(), last(result).getComponent().getClassName());
    }

    private static void query(PayWCGActivity form, String number) {
        // Waits for the form's data area before typing. The last wait passes once the latest
        // dialog exists and is no longer showing, which stands for the end of the query.
        waitForClock(() -> form.findViewById(R.id.pay_has_data).isShown());
        ((EditText) form.findViewById(R.id.pay_pay_number)).setText(number);
        form.findViewById(R.id.pay_next).performClick();
        waitForClock(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static CheckBox firstCheckBox(View v) {
        // Depth-first search that returns the first CheckBox in pre-order, or null if the subtree
        // has none. For a view that is not a ViewGroup, the loop ends at once.
        if (v instanceof CheckBox) {
            return (CheckBox) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            CheckBox c = firstCheckBox(((android.view.ViewGroup) v).getChildAt(i));
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private static List<CoralPaymentEstateFee.Data.ArrearageList> fees(String room) {
        // Reads the room's arrearage list straight from the API, bypassing the screens.
        CoralPaymentEstateFee fee = OrderJobsTest.await(cb -> api().getPaymentApi().getEstateFee(room, cb));
        return fee.data.arrearageList;
    }
}
