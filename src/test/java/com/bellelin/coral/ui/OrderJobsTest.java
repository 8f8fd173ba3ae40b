/*
 * Exercises goods, service and bill orders through their list and detail screens, evaluation and
 * payment, building each screen with Robolectric and feeding it data placed on the test server
 * through the app's own API factory. Server setup uses await(), which turns a Retrofit callback
 * into a blocking call by advancing the clock until either result arrives. Screen flow works from
 * recorded starts: last() and lastForResult() take the newest start and drain the rest, next()
 * builds the started screen from it, and results are passed back by hand with receiveResult.
 * rowOf() and find() locate list rows and text views by visible text, and click() turns a row into
 * a list item click. The static helpers are also called from other test classes, so their order of
 * draining and waiting is shared behavior.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.api.CoralApiFactory;
import com.bellelin.coral.model.CoralAddProductOrderModel;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralOrderServiceBack;
import com.bellelin.coral.model.CoralPaymentAddOrder;
import com.bellelin.coral.model.CoralPaymentEstateFee;
import com.bellelin.coral.model.CoralPlaceOrder;
import com.bellelin.coral.model.CoralProductEvaluate;
import com.bellelin.coral.model.CoralProductOrderDetail;
import com.bellelin.coral.model.RequestPaymentOrderPropertyChargesAddOrder;
import com.bellelin.coral.ui.widget.CoralPayModeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Order lists, goods, service and bill order details, evaluation. A tall screen lays out whole lists. */
@Config(qualifiers = "h3000dp")
public class OrderJobsTest extends CoralTestCase {

    @Test
    public void goodsOrdersFromProfilePayBuyAgainAndDelete() {
        signIn("13800070101");
        // Each order id is returned by the server, so later lookups can use it as row text.
        String unpaid = placeOrder(2090, "1002", "P1002-W3");
        String paid = placeOrder(1090, "1003", "P1003-G500");
        server.completePayment(paid);
        HomeActivity home = open(HomeActivity.class, new Intent());
        home.findViewById(R.id.tab_account).performClick();
        // Lets the profile tab build its list before a row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        click(rowOf(home, "我的订单"));
        OrderActivity orders = next(home);
        // Both rows must be present, because the list loads asynchronously.
        waitForClock(() -> rowOf(orders, paid) != null && rowOf(orders, unpaid) != null);
        assertTrue(texts(orders).contains("交易成功"));
        assertTrue(texts(orders).contains("待付款"));

        // Buy again must send the paid order's single item to the cart in buy_again_list.
        rowOf(orders, paid).findViewById(R.id.buy_again).performClick();
        waitForClock(() -> shadowOf(orders).peekNextStartedActivity() != null);
        Intent cart = last(orders);
        assertEquals(ShoppingCatActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals(1, cart.getStringArrayListExtra("buy_again_list").size());

        rowOf(orders, unpaid).findViewById(R.id.pay_money).performClick();
        // The unpaid order goes through pay mode and the plugin; a success result opens the goods
        // pay result screen.
        String tn = pay(orders, "success");
        assertEquals(ProductPayResultActivity.class.getName(), last(orders).getComponent().getClassName());
        // The transaction number the plugin received is completed on the server; true shows it
        // matches a real pending payment.
        assertTrue(server.completePayment(tn));

        // Deleting the paid order removes its row and makes the server report the order as
        // missing.
        rowOf(orders, paid).findViewById(R.id.del_order).performClick();
        waitForClock(() -> rowOf(orders, paid) == null);
        assertEquals("订单不存在", productOrder(paid).statusMsg);
    }

    @Test
    public void titleMenuSwitchesToServiceAndBillOrders() {
        signIn("13800070102");
        serviceOrder("水管漏水");
        topUpOrder("13800070102");
        OrderActivity orders = open(OrderActivity.class, new Intent());
        // The title's center view opens the order-type menu; each menu item reloads the list as
        // that kind of order.
        orders.findViewById(R.id.center).performClick();
        orders.findViewById(R.id.order_service_type).performClick();
        waitForClock(() -> texts(orders).contains("服务类型：家电维修"));
        assertEquals("服务订单", ((TextView) orders.findViewById(R.id.title)).getText().toString());

        orders.findViewById(R.id.center).performClick();
        orders.findViewById(R.id.order_payment_type).performClick();
        waitForClock(() -> texts(orders).contains("缴费类型：手机费"));
        // A top-up amount of 3000 shows as 30.00 in the list.
        assertTrue(texts(orders).contains("金额：￥30.00"));
    }

    @Test
    public void unpaidGoodsOrderDetailChangesAddressThenCancels() {
        signIn("13800070103");
        String id = placeOrder(2090, "1002", "P1002-W3");
        // The raw Callback cast lets the generic await helper match this API method's callback
        // type.
        await(cb -> api().getUserApi().addAddress(user(), "李四", "13800070103", "红旗河沟1号", "500000", "重庆市",
                "500100", "重庆市", "500105", "江北区", (Callback) cb));
        XProductOrderDetailedActivity detail = open(XProductOrderDetailedActivity.class, new Intent().putExtra("orderId", id));
        // The address list's loading dialog covers the screen until the list decides which screen the row opens.
        waitForClock(() -> texts(detail).contains("状态：待付款") && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(detail).contains("张三"));

        detail.findViewById(R.id.user_info).performClick();
        // Tapping the address area starts the picker for a result only while the order is unpaid.
        Intent pickIntent = lastForResult(detail);
        AddressActivity pick = open(AddressActivity.class, pickIntent);
        waitForClock(() -> rowOf(pick, "李四") != null);
        rowOf(pick, "李四").findViewById(R.id.address_des_relative_layout).performClick();
        // Robolectric does not pass results between separately built activities, so the picker's
        // result is handed to the detail screen by hand.
        shadowOf(detail).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        waitForClock(() -> texts(detail).contains("李四"));
        // The server stores the new address as province, city, district and street joined with no
        // separators.
        assertEquals("重庆市重庆市江北区红旗河沟1号", productOrder(id).order.deliveryAddress);

        // Cancelling an unpaid order closes the screen, shows a toast and sets the server status
        // to F.
        detail.findViewById(R.id.order_update).performClick();
        waitForClock(detail::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("F", productOrder(id).order.status);
    }

    @Test
    public void paidGoodsOrderDetailKeepsAddressAndDeletes() {
        signIn("13800070104");
        String id = placeOrder(1090, "1003", "P1003-G500");
        server.completePayment(id);
        XProductOrderDetailedActivity detail = open(XProductOrderDetailedActivity.class, new Intent().putExtra("orderId", id));
        waitForClock(() -> texts(detail).contains("状态：交易成功"));
        assertFalse(texts(detail).contains("取消订单"));
        detail.findViewById(R.id.user_info).performClick();
        // A paid order's address can't be changed, so tapping it starts nothing for a result.
        assertNull(shadowOf(detail).peekNextStartedActivityForResult());

        detail.findViewById(R.id.order_buy_again).performClick();
        waitForClock(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(ShoppingCatActivity.class.getName(), last(detail).getComponent().getClassName());

        detail.findViewById(R.id.order_delete).performClick();
        waitForClock(detail::isFinishing);
        assertEquals("订单不存在", productOrder(id).statusMsg);
    }

    @Test
    public void serviceOrderFromListCancelsAndMovesToHistory() {
        signIn("13800070105");
        String id = serviceOrder("空调不制冷");
        // uiOrderType 1 opens the service order list directly.
        OrderActivity orders = open(OrderActivity.class, new Intent().putExtra("uiOrderType", 1));
        waitForClock(() -> rowOf(orders, id) != null);
        click(rowOf(orders, id));
        XServiceOrderDetailedActivity detail = next(orders);
        waitForClock(() -> texts(detail).contains("问题描述：空调不制冷"));
        assertTrue(texts(detail).contains("待处理"));

        detail.findViewById(R.id.order_update).performClick();
        waitForClock(detail::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // A new list instance reloads from the server, so the cancelled order shows as closed with
        // its delete button visible.
        OrderActivity again = open(OrderActivity.class, new Intent().putExtra("uiOrderType", 1));
        waitForClock(() -> texts(again).contains("关闭"));
        assertEquals(View.VISIBLE, rowOf(again, id).findViewById(R.id.del_order).getVisibility());
    }

    @Test
    public void finishedServiceOrderIsEvaluatedFromItsDetail() {
        signIn("13800070110");
        String id = serviceOrder("水管漏水");
        // Only a finished service order shows the comment button on its detail screen.
        assertTrue(server.finishServiceOrder(id));
        OrderActivity orders = open(OrderActivity.class, new Intent().putExtra("uiOrderType", 1));
        waitForClock(() -> rowOf(orders, id) != null && texts(orders).contains("结单"));
        click(rowOf(orders, id));
        XServiceOrderDetailedActivity detail = next(orders);
        waitForClock(() -> texts(detail).contains("问题描述：水管漏水") && detail.findViewById(R.id.order_comment).isShown());
        detail.findViewById(R.id.order_comment).performClick();
        OrdersEvaluationEndActivity eval = next(detail);
        waitForClock(() -> rowOf(eval, "家电维修") != null);
        rowOf(eval, "家电维修").findViewById(R.id.list_item_submit).performClick();
        waitForClock(() -> "评价成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void billOrderDetailPaysThenDeletes() {
        signIn("13800070106");
        String id = topUpOrder("13800070106");
        // uiOrderType 2 opens the bill order list.
        OrderActivity orders = open(OrderActivity.class, new Intent().putExtra("uiOrderType", 2));
        waitForClock(() -> rowOf(orders, id) != null);
        click(rowOf(orders, id));
        XPaymentOrderDetailedActivity detail = next(orders);
        waitForClock(() -> texts(detail).contains("手机号：13800070106"));
        assertTrue(texts(detail).contains("待付款"));

        detail.findViewById(R.id.pay_money).performClick();
        String tn = pay(detail, "success");
        Intent result = last(detail);
        assertEquals(PayShowResultActivity.class.getName(), result.getComponent().getClassName());
        // A bill payment opens the shared result screen with type 1.
        assertEquals(1, result.getIntExtra("type", -1));
        assertTrue(server.completePayment(tn));

        // Reopened after payment so the detail reflects the completed state and offers delete.
        XPaymentOrderDetailedActivity paid = open(XPaymentOrderDetailedActivity.class, new Intent().putExtra("orderId", id));
        waitForClock(() -> texts(paid).contains("交易成功"));
        paid.findViewById(R.id.order_delete).performClick();
        waitForClock(paid::isFinishing);
    }

    @Test
    public void estateBillOrderCancelReleasesTheMonths() {
        signIn("13800070107");
        // Binding the room is required before its estate fee and arrears can be fetched.
        bind("1002", "10020008");
        CoralPaymentEstateFee fee = await(cb -> api().getPaymentApi().getEstateFee("10020008", cb));
        RequestPaymentOrderPropertyChargesAddOrder rq = new RequestPaymentOrderPropertyChargesAddOrder();
        rq.memberCommunityEstatesId = "10020008";
        rq.channelId = "union_pay";
        rq.itemsFeeId = new ArrayList<>();
        // The order pays the first two arrears items, so the fee list must hold at least two
        // entries.
        rq.itemsFeeId.add(fee.data.arrearageList.get(0).resourceOutFeeId);
        rq.itemsFeeId.add(fee.data.arrearageList.get(1).resourceOutFeeId);
        // Amounts are sent as strings, with chained assignment giving order and pay amounts the
        // same value.
        rq.orderamount = rq.payAmount = "22500";
        rq.exchangeAmount = rq.cardAmount = "0";
        CoralPaymentAddOrder order = await(cb -> api().getPaymentApi().getPropertyCharges(rq, cb));
        OrderActivity orders = open(OrderActivity.class, new Intent().putExtra("uiOrderType", 2));
        waitForClock(() -> rowOf(orders, order.data.orderId) != null);
        assertTrue(texts(orders).contains("缴费类型：物业费"));
        click(rowOf(orders, order.data.orderId));
        XPaymentOrderEstateDetailedActivity detail = next(orders);
        waitForClock(() -> texts(detail).contains("共1个月物业费"));
        assertTrue(texts(detail).contains("户号：10020008"));

        detail.findViewById(R.id.order_update).performClick();
        waitForClock(detail::isFinishing);
        CoralPaymentEstateFee after = await(cb -> api().getPaymentApi().getEstateFee("10020008", cb));
        // Cancelling the order must return the selected arrears, so the list is back to its
        // original length.
        assertEquals(fee.data.arrearageList.size(), after.data.arrearageList.size());
    }

    @Test
    public void evaluatesBothItemsOfAPaidOrder() {
        signIn("13800070108");
        String id = placeOrder(2680, "1003", "P1003-G500", "1002", "P1002-W3");
        server.completePayment(id);
        // An empty order_id is passed so the screen lists all orders waiting for evaluation.
        MyEvaluateActivity mine = open(MyEvaluateActivity.class, new Intent().putExtra("order_id", ""));
        waitForClock(() -> texts(mine).contains("订单号：" + id));
        assertTrue(texts(mine).contains("有机小白菜"));
        assertTrue(texts(mine).contains("海南香蕉"));
        find(rowOf(mine, "订单号：" + id), "评价").performClick();
        Intent evalIntent = lastForResult(mine);
        OrdersEvaluationEndActivity eval = open(OrdersEvaluationEndActivity.class, evalIntent);

        rowOf(eval, "有机小白菜").findViewById(R.id.open_edit).performClick();
        waitForClock(() -> rowOf(eval, "有机小白菜").findViewById(R.id.order_describe).isShown());
        View row = rowOf(eval, "有机小白菜");
        row.findViewById(R.id.bad_comment_view).performClick();
        ((EditText) row.findViewById(R.id.order_describe)).setText("菜叶有点黄");
        // The five typed characters leave 995 of the 1000 the counter allows.
        assertTrue(texts(eval).contains("还可输入995字"));
        row.findViewById(R.id.list_item_submit).performClick();
        waitForClock(() -> "评价成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        rowOf(eval, "海南香蕉").findViewById(R.id.list_item_submit).performClick();
        // A submitted row hides its submit button, which is how the second submit is seen to
        // finish.
        waitForClock(() -> rowOf(eval, "海南香蕉").findViewById(R.id.list_item_submit).getVisibility() == View.GONE);

        // Returning RESULT_OK makes the evaluation list reload and show the order as evaluated.
        shadowOf(mine).receiveResult(evalIntent, Activity.RESULT_OK, null);
        waitForClock(() -> texts(mine).contains("已评价"));
        // Item 1 of the order, the second product placed, is marked Y once evaluated.
        assertEquals("Y", productOrder(id).order.arrAPPProductOrderItem.get(1).productAppraisalStatus);
    }

    @Test
    public void orderListEvaluationSendsEachItemItsOwnRating() {
        signIn("13800070111");
        String id = placeOrder(2680, "1003", "P1003-G500", "1002", "P1002-W3");
        server.completePayment(id);
        OrderActivity orders = open(OrderActivity.class, new Intent());
        waitForClock(() -> rowOf(orders, id) != null);
        rowOf(orders, id).findViewById(R.id.comment).performClick();
        OrdersEvaluationEndActivity eval = next(orders);

        rowOf(eval, "有机小白菜").findViewById(R.id.open_edit).performClick();
        waitForClock(() -> rowOf(eval, "有机小白菜").findViewById(R.id.bad_comment_view).isShown());
        rowOf(eval, "有机小白菜").findViewById(R.id.bad_comment_view).performClick();
        rowOf(eval, "有机小白菜").findViewById(R.id.list_item_submit).performClick();
        waitForClock(() -> "评价成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so the next wait sees only a toast from the second submit and not the first one
        // still recorded.
        ShadowToast.reset();
        rowOf(eval, "海南香蕉").findViewById(R.id.list_item_submit).performClick();
        waitForClock(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("评价成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The banana row was never marked bad, so its stored comment must be GOOD even though the
        // cabbage row in the same screen was marked bad.
        CoralProductEvaluate banana = await(cb -> api().getProductApi().getCommentList("1002", "", "0", "10", cb));
        assertEquals(id, banana.data.appraisalList.get(0).orderId);
        assertEquals("GOOD", banana.data.appraisalList.get(0).appraisalStatus);
    }

    @Test
    public void unpaidOrderAndLostSessionAreRefused() {
        signIn("13800070109");
        String id = placeOrder(2090, "1002", "P1002-W3");
        XProductOrderDetailedActivity detail = open(XProductOrderDetailedActivity.class, new Intent().putExtra("orderId", id));
        waitForClock(() -> texts(detail).contains("状态：待付款"));
        // An unpaid order hides the comment button; after payment a newly built detail shows it.
        assertEquals(View.GONE, detail.findViewById(R.id.order_comment).getVisibility());
        server.completePayment(id);
        XProductOrderDetailedActivity paid = open(XProductOrderDetailedActivity.class, new Intent().putExtra("orderId", id));
        waitForClock(() -> paid.findViewById(R.id.order_comment).getVisibility() == View.VISIBLE);
        paid.findViewById(R.id.order_comment).performClick();
        OrdersEvaluationEndActivity eval = open(OrdersEvaluationEndActivity.class, lastForResult(paid));

        // Logging out on the server under the open screen makes the next submit fail with a
        // session error; the cast through Object gets past the generic bound.
        await(cb -> api().getUserApi().userLogOut((Callback<CoralBase>) (Object) cb));
        rowOf(eval, "海南香蕉").findViewById(R.id.list_item_submit).performClick();
        waitForClock(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The refused submit leaves its button visible, signs the user out locally and starts the
        // login screen from the application.
        assertEquals(View.VISIBLE, rowOf(eval, "海南香蕉").findViewById(R.id.list_item_submit).getVisibility());
        assertFalse(CoralApplication.get(eval).getCoralUser().isLogin());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // --- steps shared with PayJobsTest


    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass points the intent at the requested type, so a bare Intent or a recorded start
        // both work; setup runs create through resume, and the idle lets posted loads start.
        T a = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Builds the activity that the given screen started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        // Waits for a start, so a screen that starts its next one after a server reply still
        // works.
        Intent n = last(from);
        try {
            // Resolved by name so the caller's expected type is inferred; a wrong expectation
            // fails with ClassCastException at the call site.
            return open((Class<T>) Class.forName(n.getComponent().getClassName()), n);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent started last (the record is newest first; the older ones are dropped). */
    static Intent last(Activity a) {
        waitForClock(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent n = shadowOf(a).getNextStartedActivity();
        // Older starts are thrown away and the looper is run between checks, so any starts that
        // posted work makes are also drained rather than being seen by a later call.
        while (shadowOf(a).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return n;
    }

    /** The intent last started for a result (fragments' plain starts are recorded there too). */
    static Intent lastForResult(Activity a) {
        waitForClock(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // Drained like last(), so a later lookup only sees starts made after this one.
        Intent n = shadowOf(a).getNextStartedActivityForResult().intent;
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return n;
    }

    /** The first view under root showing exactly this text. */
    static View find(View root, String text) {
        // Depth-first in child order with exact text equality, unlike rowOf which matches on
        // containment.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Picks UnionPay in the pay-mode dialog. */
    static void choose(Activity a) {
        waitForClock(() -> ShadowDialog.getLatestDialog() instanceof CoralPayModeDialog && ShadowDialog.getLatestDialog().isShowing());
        // Earlier starts for a result are dropped so that the plugin start read next by pay() is
        // the only one recorded.
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The UnionPay choice is located by its view tag in the dialog's window.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("union_pay").performClick();
    }

    /** Picks UnionPay and answers for the plugin; returns the transaction number. */
    static String pay(Activity a, String payResult) {
        choose(a);
        Intent plugin = lastForResult(a);
        // Hands the plugin's answer back as its pay_result extra, then idles so the screen reacts
        // before the caller checks what it started.
        shadowOf(a).receiveResult(plugin, Activity.RESULT_OK, new Intent().putExtra("pay_result", payResult));
        shadowOf(Looper.getMainLooper()).idle();
        return plugin.getStringExtra("tn");
    }

    /** The list row holding the given text, or null. */
    static View rowOf(Activity a, String text) {
        return rowOf(a.getWindow().getDecorView(), text);
    }

    private static View rowOf(View v, String text) {
        // A hidden subtree is skipped, so rows in hidden lists or panels never match.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            // Climbs from the matching text to the view whose parent is a ListView, which is the
            // row; a match outside any list climbs to null and the search continues.
            while (v != null && !(v.getParent() instanceof ListView)) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = rowOf(((ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    static void click(View row) {
        ListView list = (ListView) row.getParent();
        // A child index is relative to the first visible row: first visible 2 and child index 1
        // give position 3.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @SuppressWarnings("unchecked")
    static <T> T await(Consumer<Callback<T>> call) {
        // Holds either the success value or the RetrofitError, whichever callback runs first.
        final Object[] out = new Object[1];
        call.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                out[0] = t;
            }

            @Override
            public void failure(RetrofitError error) {
                out[0] = error;
            }
        });
        // A failure also ends the wait, and its RetrofitError is returned through the unchecked
        // cast, so the caller's assignment throws ClassCastException instead of hanging.
        waitForClock(() -> out[0] != null);
        return (T) out[0];
    }

    static CoralApiFactory api() {
        return CoralApplication.get(RuntimeEnvironment.getApplication()).getCoralClient().getCoralApiFactory();
    }

    static String user() {
        return CoralApplication.get(RuntimeEnvironment.getApplication()).getCoralUser().user.userId;
    }

    /** Binds a room of a community to the signed-in user, as the estate screens do. */
    static void bind(String community, String room) {
        await(cb -> api().getLifeCircleApi().addEstate("业主", "", community, room, user(), "", (Callback) cb));
    }

    /** Places a goods order (one of each product/sku pair) as the confirm screen does; pay includes any freight. */
    private static String placeOrder(long pay, String... productSku) {
        CoralAddProductOrderModel m = new CoralAddProductOrderModel();
        m.products = new ArrayList<>();
        // Arguments come in product and sku pairs, each added with quantity 1; an odd count throws
        // ArrayIndexOutOfBoundsException on the last pair.
        for (int i = 0; i < productSku.length; i += 2) {
            m.products.add(new CoralAddProductOrderModel.Item(productSku[i], null, "1", productSku[i + 1], "", ""));
        }
        m.payAmount = String.valueOf(pay);
        m.buyerUserName = "张三";
        m.phone = "13800000000";
        m.deliveryAddress = "新南路1号";
        m.orderCityName = "500000";
        m.channelId = "union_pay";
        m.orderSource = "A";
        CoralPlaceOrder o = await(cb -> api().getShoppingCartApi().addProductOrder(m, cb));
        // The order id is read from the reply's doc.
        return o.doc.orderId;
    }

    private static CoralProductOrderDetail productOrder(String id) {
        return await(cb -> api().getOrderApi().getProductOrder(id, cb));
    }

    private static String serviceOrder(String problem) {
        CoralOrderServiceBack back = await(cb -> api().getOrderApi().addOrderService("", "", "", problem, "新南路1号", "张三",
                "500000", "1", "1001", null, null, null, null, null, cb));
        // The service API returns the new order id in doc.result.
        return back.doc.result;
    }

    private static String topUpOrder(String mobile) {
        // A top-up order of 3000 for the given mobile number, paid through union_pay.
        CoralPaymentAddOrder o = await(cb -> api().getPaymentApi().addPaymentOrder("MOBILE_FEE", "MOBILE", mobile, "3000",
                mobile, "500000", "A", "union_pay", cb));
        return o.data.orderId;
    }
}
