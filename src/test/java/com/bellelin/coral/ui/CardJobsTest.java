/*
 * Buys the CITIC activity product from its detail screen and pays on the confirm screen. The first
 * test goes through card entry, the non-CITIC refusal, the CITIC success dialog and a primed
 * UnionPay answer, ending on the result screen. It then returns to find the saved card offered but
 * refused, and deletes it. The second test, with no address, shows that paying is refused locally
 * without starting any screen.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.widget.CardCiticDialog;
import com.bellelin.coral.ui.widget.NotCardCITICDialog;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;

import java.util.Arrays;

/** A CITIC co-branded activity product is paid only with a CITIC joint card. */
public class CardJobsTest extends ShopTestCase {

    @Test
    public void citicProductIsPaidWithAJointCard() {
        signIn("13800060031");
        addAddress("王五", "13800060031");
        ProductConfirmActivity confirm = buyTheCiticProduct();
        waitForClock(() -> texts(confirm).contains("王五"));
        assertTrue(texts(confirm).containsAll(Arrays.asList("￥49.90", "￥0.00", "中信银行支付")));

        confirm.findViewById(R.id.pay_now).performClick();
        AddMyCardActivity add = open(AddMyCardActivity.class, next(confirm, AddMyCardActivity.class).intent);
        add.findViewById(R.id.card_add_btn).performClick();
        // An empty field, then too few digits, then a full number that is not CITIC: each gets its
        // own answer.
        assertEquals("请您输入银行卡卡号", toast());
        edit(add.getWindow().getDecorView()).setText("62269000000");
        add.findViewById(R.id.card_add_btn).performClick();
        assertEquals("请您输入完整的银行卡卡号", toast());
        edit(add.getWindow().getDecorView()).setText("6225880000000001");
        add.findViewById(R.id.card_add_btn).performClick();
        waitForClock(() -> dialog() instanceof NotCardCITICDialog);
        // Change number empties the field for another try.
        dialog().findViewById(R.id.change_card_number).performClick();
        assertEquals("", edit(add.getWindow().getDecorView()).getText().toString());
        edit(add.getWindow().getDecorView()).setText("6226900000000001");
        add.findViewById(R.id.card_add_btn).performClick();
        waitForClock(() -> dialog() instanceof CardCiticDialog);
        assertTrue(dialogTexts().contains("恭喜您，验证成功"));
        // Primes the payment SDK's answer before the tap that starts payment.
        UPPayAssistEx.setNextResultForTest("success");
        dialog().findViewById(R.id.pay_now).performClick();
        unionPayAnswers(add);
        ProductPayResultActivity paid = open(ProductPayResultActivity.class, next(add, ProductPayResultActivity.class).intent);
        assertTrue(texts(paid).contains("支付成功"));

        // Back on the confirm screen the saved card is offered; the server refuses a second one (limit 1).
        confirm.findViewById(R.id.pay_now).performClick();
        MyCardListActivity cards = open(MyCardListActivity.class, next(confirm, MyCardListActivity.class).intent);
        ListView list = cards.findViewById(R.id.card_info_list);
        waitForClock(() -> textsOf(list).containsAll(Arrays.asList("中信银行（0001）", "储蓄卡")));
        // Choosing the saved card brings the server's refusal, shown in a dialog.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitForClock(() -> dialog().isShowing() && dialogTexts().contains(cards.getString(R.string.order_sell_gt_user_number)));

        dialog().dismiss();
        // The long-click listener is called directly to ask for deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertTrue(dialogTexts().contains("确定删除该银行卡吗？"));
        positive();
        waitForClock(() -> "银行卡删除成功！".equals(toast()));
        waitForClock(() -> !textsOf(list).contains("中信银行（0001）"));
    }

    @Test
    public void citicProductWithoutAddressAsksForOne() {
        signIn("13800060032");
        ProductConfirmActivity confirm = buyTheCiticProduct();
        waitForClock(() -> texts(confirm).containsAll(Arrays.asList("暂无收货地址", "中信银行支付")));

        // Earlier starts are cleared so that the null check below sees only what this tap starts.
        shadowOf(confirm).clearNextStartedActivities();
        confirm.findViewById(R.id.pay_now).performClick();
        settle();
        assertEquals("请选择收货信息", toast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    /** Opens the CITIC product's detail with its 24-pack chosen and taps buy: the confirm screen. */
    private static ProductConfirmActivity buyTheCiticProduct() {
        // The extras name the product, its activity and the 24-pack SKU; the detail screen must
        // show the CITIC label and the chosen pack before buy is tapped.
        ProductDetailActivity detail = open(ProductDetailActivity.class, new Intent()
                .putExtra(ProductDetailActivity.KEY_PRODUCT_ID, "1007")
                .putExtra(ProductDetailActivity.KEY_PRODUCT_ACTIVITIES_ID, "A04")
                .putExtra(ProductDetailActivity.KEY_PRODUCT_SKU_CODE, "P1007-B24"));
        waitForClock(() -> texts(detail).containsAll(Arrays.asList("中信联名卡专享", "已选：24包")));
        settle();
        detail.mBuy.performClick();
        return open(ProductConfirmActivity.class, next(detail, ProductConfirmActivity.class).intent);
    }
}
