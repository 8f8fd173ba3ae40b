/*
 * Drives checkout end to end on Robolectric. Each test signs in a new user, fills the cart, opens
 * ProductConfirmActivity from the cart's checkout button and pays through the UnionPay or Alipay
 * test result hooks. Started activities do not launch by themselves, so each step reads the next
 * intent with next(...) and opens the target with open(...). Where the caller waits for a result,
 * the test hands it back with receiveResult. The order's state on the server is read back
 * afterwards through the order detail screen in orderTexts.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alipay.sdk.app.AlipayCashier;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralOrderProductList;
import com.bellelin.coral.ui.widget.DeductionDialog;
import com.bellelin.coral.ui.widget.FixedWrapTextView;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;
import java.util.List;

/** Confirm and place an order, pay it, choose the invoice. */
public class OrderPayJobsTest extends ShopTestCase {

    @Test
    public void checkOutConfirmAndPayWithUnionPay() {
        signIn("13800060021");
        addAddress("张三", "13800060021");
        addToCart("1002", "2", "500000", "P1002-W3");
        addToCart("1004", "1", "500000", "P1004-K5");
        // The checkout label carries the item count: 2 of product 1002 plus 1 of 1004 gives 3.
        ProductConfirmActivity confirm = confirmFromCart("结算(3)");
        // The address and receiver arrive asynchronously, so the test waits for them on the clock
        // before asserting the rest of the screen.
        waitForClock(() -> texts(confirm).containsAll(Arrays.asList("重庆主城九区成都市绕城高速以内", "张三")));
        assertTrue(texts(confirm).containsAll(Arrays.asList("x2", "x1", "￥101.70", "￥0.00", "本次购物可获得101积分", "立即支付")));
        assertEquals("重庆市重庆市渝中区解放碑88号", ((FixedWrapTextView) confirm.findViewById(R.id.user_address)).getContent());

        payWith(confirm, "银联支付");
        // No UnionPay result is set for this first round, and the wait below expects the retry
        // prompt that a cancelled payment brings.
        unionPayAnswers(confirm);
        waitForClock(() -> dialog().isShowing() && dialogTexts().contains("支付取消，是否重新支付？"));
        // Success is queued before the prompt is answered and the channel is picked again, so the
        // second round is the one that pays.
        UPPayAssistEx.setNextResultForTest("success");
        positive();
        payWith(confirm, "银联支付");
        unionPayAnswers(confirm);
        // The paid order leads to the result screen. Its intent carries the server's orderId,
        // which is used both in the expected text and in the server check.
        IntentForResult result = next(confirm, ProductPayResultActivity.class);
        String orderId = result.intent.getStringExtra("orderId");
        ProductPayResultActivity paid = open(ProductPayResultActivity.class, result.intent);
        assertTrue(texts(paid).containsAll(Arrays.asList("支付成功", "订单编号:" + orderId)));
        assertTrue(orderTexts(orderId).contains("状态：交易成功"));

        paid.onBackPressed();
        // Robolectric keeps activity results on the shadow, so the code the result screen set on
        // back is passed to confirm by hand. Confirm then starts HomeActivity.
        shadowOf(confirm).receiveResult(result.intent, shadowOf(paid).getResultCode(), null);
        assertEquals(HomeActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmAsksForAddressTakesInvoiceAndPointsAndPaysWithAlipay() {
        signIn("13800060022");
        addToCart("1002", "1", "500000", "P1002-W3");
        // Built with a controller instead of open(...), so the same instance can be paused and
        // resumed later.
        ActivityController<ProductConfirmActivity> controller = Robolectric.buildActivity(ProductConfirmActivity.class,
                confirmIntentFromCart("结算(1)")).setup();
        ProductConfirmActivity confirm = controller.get();
        waitForClock(() -> texts(confirm).contains("重庆主城九区成都市绕城高速以内"));
        // This user has no address yet, but the amounts already show: 15.90 plus 5.00 makes the
        // 20.90 total.
        assertTrue(texts(confirm).containsAll(Arrays.asList("￥15.90", "￥5.00", "￥20.90")));

        confirm.findViewById(R.id.pay_now).performClick();
        assertEquals("请选择收货信息", toast());
        confirm.findViewById(R.id.user_info).performClick();
        next(confirm, AddAddressActivity.class);
        addAddress("李四", "13800060022");
        // The address is added outside the screen, so a pause and resume of the same instance is
        // what the wait below relies on to show it.
        controller.pause().resume();
        waitForClock(() -> texts(confirm).contains("李四"));

        confirm.findViewById(R.id.invoice_info_layout).performClick();
        IntentForResult toInvoice = next(confirm, InvoiceActivity.class);
        InvoiceActivity invoice = open(InvoiceActivity.class, toInvoice.intent);
        waitForClock(() -> texts(invoice).contains("单位"));
        invoice.findViewById(R.id.confirm_invoice).performClick();
        assertEquals("请填写发票抬头", toast());
        // The title is typed into the first EditText found in the window. The first confirm tap,
        // made without a title, was refused by toast.
        edit(invoice.getWindow().getDecorView()).setText("重庆珊瑚科技有限公司");
        row(invoice.findViewById(R.id.invoice_type_list), "单位").findViewById(R.id.type_radio_btn).performClick();
        invoice.findViewById(R.id.confirm_invoice).performClick();
        // The invoice screen's result code and data are read from its shadow and delivered to
        // confirm by hand.
        shadowOf(confirm).receiveResult(toInvoice.intent, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
        assertTrue(texts(confirm).containsAll(Arrays.asList("单位", "重庆珊瑚科技有限公司")));

        confirm.findViewById(R.id.product_deduction_layout).performClick();
        waitForClock(() -> dialog() instanceof DeductionDialog && dialogTexts().contains("100"));
        dialog().findViewById(R.id.deduction_dialog_integral_layout).performClick();
        dialog().findViewById(R.id.deduction_dialog_close_img).performClick();
        // Choosing points and closing the dialog deducts 1.00: 20.90 minus 1.00 leaves 19.90 to
        // pay.
        assertTrue(texts(confirm).containsAll(Arrays.asList("积分抵扣1.00元", "￥19.90", "本次购物可获得14积分")));

        AlipayCashier.setNextResultForTest(AlipayCashier.SUCCESS);
        payWith(confirm, "支付宝支付");
        String orderId = next(confirm, ProductPayResultActivity.class).intent.getStringExtra("orderId");
        assertTrue(orderTexts(orderId).containsAll(Arrays.asList("状态：交易成功", "积分抵扣：￥1.00", "￥19.90")));

        // A fresh invoice screen opened with an empty intent must show the title entered earlier.
        InvoiceActivity again = open(InvoiceActivity.class, new Intent());
        waitForClock(() -> "重庆珊瑚科技有限公司".equals(edit(again.getWindow().getDecorView()).getText().toString()));
    }

    @Test
    public void unpaidUnlessThePaymentSucceeds() {
        signIn("13800060023");
        addAddress("赵六", "13800060023");
        addToCart("1001", "1", "500000", "P1001-W5");
        ProductConfirmActivity confirm = confirmFromCart("结算(1)");
        waitForClock(() -> texts(confirm).contains("赵六"));
        // No Alipay result is queued, so the payment ends unpaid and the retry prompt shows.
        payWith(confirm, "支付宝支付");
        waitForClock(() -> dialog().isShowing() && dialogTexts().contains("支付取消，是否重新支付？"));
        // This user placed a single order, so the first entry of the API's order list is that
        // order, and it must still be unpaid.
        CoralOrderProductList mine = call(cb -> api().getOrderApi().getProductOrderList(userId(), "false", "0", "10", cb));
        assertTrue(orderTexts(mine.cop.get(0).orderId).contains("状态：待付款"));
    }

    @Test
    public void confirmWithoutProductsCloses() {
        signIn("13800060024");
        // Only onCreate runs, with an intent holding no products; the screen must toast and be
        // finishing at once.
        ProductConfirmActivity confirm = Robolectric.buildActivity(ProductConfirmActivity.class, new Intent()).create().get();
        assertEquals("商品信息不能为空", toast());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void addressLineDrawsBeforeTheAddressArrives() {
        signIn("13800060025");
        addToCart("1002", "1", "500000", "P1002-W3");
        ProductConfirmActivity confirm = Robolectric.buildActivity(ProductConfirmActivity.class,
                confirmIntentFromCart("结算(1)")).create().get();
        View screen = confirm.findViewById(R.id.product_info);
        // The tree gets an exact 480 by 800 size and a layout right after onCreate, before any
        // address has loaded. The test passes if drawing the empty address line throws nothing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        confirm.findViewById(R.id.user_address).draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    private static ProductConfirmActivity confirmFromCart(String checkout) {
        return open(ProductConfirmActivity.class, confirmIntentFromCart(checkout));
    }

    /** Selects the whole cart and taps checkout: the intent that starts the confirm screen. */
    private static Intent confirmIntentFromCart(String checkout) {
        ShoppingCatActivity cart = openCart();
        cart.findViewById(R.id.choose_all_text).performClick();
        // Waiting for the expected label makes sure the selected cart has loaded before checkout
        // is tapped.
        waitForClock(() -> texts(cart).contains(checkout));
        cart.findViewById(R.id.go_to_accounts).performClick();
        return next(cart, ProductConfirmActivity.class).intent;
    }

    /** Taps the pay button and picks the channel in the dialog of the server's pay types. */
    private static void payWith(ProductConfirmActivity confirm, String channel) {
        confirm.findViewById(R.id.pay_now).performClick();
        waitForClock(() -> dialog().isShowing() && withText(dialog().getWindow().getDecorView(), channel) != null);
        withText(dialog().getWindow().getDecorView(), channel).performClick();
    }

    /** What the order detail screen reads back from the server. */
    private static List<String> orderTexts(String orderId) {
        XProductOrderDetailedActivity detail = open(XProductOrderDetailedActivity.class,
                new Intent().putExtra(XProductOrderDetailedActivity.KEY_ORDER_ID, orderId));
        // The order number line marks that the detail has arrived from the server before its texts
        // are read.
        waitForClock(() -> texts(detail).contains("订单号：" + orderId));
        return texts(detail);
    }
}
