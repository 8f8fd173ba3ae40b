/*
 * Drives the shop's add-to-cart paths end to end: the product detail page, the weekly-new list,
 * the product grid, the cart screen itself and the buy-record page. Each test signs a fresh number
 * in, opens a screen through the ShopTestCase helpers, taps views found by id or tag, and waits
 * for asynchronous replies before it checks toasts, dialogs and the cart rows. Later steps depend
 * on earlier ones, because each add or edit changes server-side cart state that the next assertion
 * reads back through openCart(). The last test checks the reverse case, where the cart screen
 * closes itself when no one is signed in.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductReceiveModel;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.ui.widget.ProductSpecificationDialog;
import com.bellelin.coral.util.AddToBasketDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Adding to the cart from the detail, a list and the product grid, the cart and the buy record. */
public class CartJobsTest extends ShopTestCase {

    @Test
    public void addFromDetailThenTheCartHoldsIt() {
        signIn("13800060011");
        ProductDetailActivity detail = open(ProductDetailActivity.class,
                new Intent().putExtra(ProductDetailActivity.KEY_PRODUCT_ID, "1002"));
        waitForClock(() -> texts(detail).contains("海南香蕉"));

        // The first tap only opens the specification dialog; nothing is added until an option is
        // picked inside it.
        detail.mAddShoppingCar.performClick();
        Dialog spec = dialog();
        assertTrue(spec instanceof ProductSpecificationDialog && spec.isShowing());
        // A second tap while the dialog shows but no option is chosen is refused with the "please
        // choose a specification" toast, so the cart stays empty at this point.
        detail.mAddShoppingCar.performClick();
        assertEquals("请选择商品规格", toast());
        // Options are found by their view tag; W3 is the only option picked, so it is the one that
        // later appears in the cart as 3斤装.
        spec.getWindow().getDecorView().findViewWithTag("W3").performClick();
        spec.findViewById(R.id.product_specification_add_shopcart_button).performClick();
        // The add reply arrives later, so the test waits until the dialog() helper returns the
        // result dialog, which has a title view.
        waitForClock(() -> dialog().findViewById(R.id.dialog_title) != null);
        assertEquals("商品已成功加入购物车", ((TextView) dialog().findViewById(R.id.dialog_message)).getText().toString());
        // The badge on the detail page counts the one unit just added.
        assertEquals("1", ((TextView) detail.findViewById(R.id.cart_total_count)).getText().toString());

        // Confirming the success dialog moves on to ShoppingCatActivity.
        dialog().findViewById(R.id.dialog_confirm).performClick();
        next(detail, ShoppingCatActivity.class);
        List<String> cart = textsOf(openCart().findViewById(R.id.list));
        // Passing cart.toString() as the message prints every collected text when the check fails;
        // X1 is the count and 15.90 the unit price of the 3斤装 option.
        assertTrue(cart.toString(), cart.containsAll(java.util.Arrays.asList("海南香蕉", "X1", "3斤装", "￥15.90")));
    }

    @Test
    public void quickAddFromWeeklyListNeedsASpecification() {
        signIn("13800060012");
        WeeklyNewStuffActivity weekly = open(WeeklyNewStuffActivity.class, new Intent());
        waitForClock(() -> texts(weekly).contains("烟台红富士苹果"));
        GridView grid = weekly.findViewById(R.id.weekly_new_stuff_list_view);
        // The row is found by product name, and its own add button opens the quick-add dialog
        // instead of the detail page.
        row(grid, "烟台红富士苹果").findViewById(R.id.weekly_new_stuff_add_2_cart).performClick();
        waitForClock(() -> dialog() instanceof AddToBasketDialog && dialog().isShowing());
        Dialog add = dialog();
        // The quick-add dialog lists every option of the product, here the 5斤装 and 10斤装 weights.
        assertTrue(dialogTexts().containsAll(java.util.Arrays.asList("5斤装", "10斤装")));

        // As on the detail page, adding before an option is picked only shows the toast and keeps
        // the dialog open.
        add.findViewById(R.id.product_specification_add_shopcart_button).performClick();
        assertEquals("请选择商品规格", toast());
        add.getWindow().getDecorView().findViewWithTag("W10").performClick();
        add.findViewById(R.id.product_specification_add_shopcart_button).performClick();
        // The dialog closes only after the add is accepted, and the "added to cart" toast follows.
        waitForClock(() -> !add.isShowing());
        assertEquals("已加入购物车", toast());
        // The weekly page's own cart badge updates asynchronously, so it is polled rather than
        // read at once.
        waitForClock(() -> "1".equals(((TextView) weekly.findViewById(R.id.weekly_cart_count)).getText().toString()));
        // One unit of 10斤装 shows at 74.80 in the cart.
        assertTrue(textsOf(openCart().findViewById(R.id.list)).containsAll(java.util.Arrays.asList("10斤装", "￥74.80")));
    }

    @Test
    public void gridQuickAddAndRowTapKeepTheGroupBuy() {
        signIn("13800060015");
        ProductClassifyActivity products = open(ProductClassifyActivity.class, new Intent().putExtra("productType", "010101"));
        // After change_mode the products are shown in R.id.grid, and price_sort then reloads them
        // in price order.
        products.findViewById(R.id.change_mode).performClick();
        settle();
        products.findViewById(R.id.price_sort).performClick();
        GridView grid = products.findViewById(R.id.grid);
        settle();
        // The grid's parent is a SwipeRefreshLayout; waiting until it stops refreshing makes sure
        // the sorted reload has finished before rows are looked up.
        waitForClock(() -> !((android.support.v4.widget.SwipeRefreshLayout) grid.getParent()).isRefreshing() && row(grid, "海南香蕉") != null);
        // The row's child index is passed as its position, which matches the adapter position only
        // while the grid's first visible position is 0.
        grid.performItemClick(row(grid, "海南香蕉"), grid.indexOfChild(row(grid, "海南香蕉")), 0);
        // Tapping the row opens the detail page with the action id A01 in key_action_id.
        assertEquals("A01", next(products, ProductDetailActivity.class).intent.getStringExtra("key_action_id"));
        // The row's own cart button goes through the quick-add dialog instead.
        row(grid, "海南香蕉").findViewById(R.id.save_shopping_cart).performClick();
        waitForClock(() -> dialog() instanceof AddToBasketDialog && dialog().isShowing());
        dialog().getWindow().getDecorView().findViewWithTag("W3").performClick();
        dialog().findViewById(R.id.product_specification_add_shopcart_button).performClick();
        waitForClock(() -> "已加入购物车".equals(toast()));
        // The same product and W3 option cost 15.90 from the detail page; from this grid the cart
        // shows 9.90, so the quick add keeps the lower action price.
        assertTrue(textsOf(openCart().findViewById(R.id.list)).contains("￥9.90"));
    }

    @Test
    public void quickAddWithoutLoginOpensLogin() {
        // No signIn here, so the quick add has no user to add for.
        WeeklyNewStuffActivity weekly = open(WeeklyNewStuffActivity.class, new Intent());
        waitForClock(() -> texts(weekly).contains("有机小白菜"));
        row(weekly.findViewById(R.id.weekly_new_stuff_list_view), "有机小白菜")
                .findViewById(R.id.weekly_new_stuff_add_2_cart).performClick();
        // The refusal shows as a toast before any dialog opens, and the login screen is started
        // next.
        assertEquals("请先登录", toast());
        next(weekly, LoginActivity.class);
    }

    @Test
    public void cartChangesCountDeletesAndChecksOut() {
        signIn("13800060013");
        // The two items carry different city codes, 500000 and 510100, which is why checking out
        // both at once is refused below.
        addToCart("1002", "2", "500000", "P1002-W3");
        addToCart("1004", "1", "510100", "P1004-K10");
        ShoppingCatActivity cart = openCart();
        ListView list = cart.findViewById(R.id.list);
        View accounts = cart.findViewById(R.id.go_to_accounts);

        cart.findViewById(R.id.choose_all_text).performClick();
        // Choosing all counts units, not rows: 2 of the first product plus 1 of the second gives
        // 结算(3).
        waitForClock(() -> texts(cart).contains("结算(3)"));
        accounts.performClick();
        // The toast says items from different delivery areas must be checked out separately, and
        // no confirm screen opens.
        assertEquals("不同配送区域的商品请分开结算", toast());

        // The row's count control opens the specification dialog; one tap on plus raises the count
        // from 2 to 3 and the buy button submits it.
        row(list, "海南香蕉").findViewById(R.id.product_count_controller).performClick();
        waitForClock(() -> dialog() instanceof ProductSpecificationDialog && dialog().isShowing());
        dialog().findViewById(R.id.product_count_plus).performClick();
        dialog().findViewById(R.id.product_specification_buy_button).performClick();
        waitForClock(() -> textsOf(list).contains("X3"));
        assertEquals("修改成功", toast());
        // The row total follows the new count: 3 × 15.90 = 47.70.
        assertTrue(textsOf(list).contains("￥47.70"));

        // The count dialog of a row with a specification surcharge shows the row's unit price.
        row(list, "五常稻花香大米").findViewById(R.id.product_count_controller).performClick();
        waitForClock(() -> dialog() instanceof ProductSpecificationDialog && dialogTexts().contains("￥ 129.90"));
        dialog().dismiss();

        // delete_view turns the bottom button into a delete button; its text becoming 删除 shows the
        // mode change has happened.
        cart.findViewById(R.id.delete_view).performClick();
        waitForClock(() -> "删除".equals(((TextView) accounts).getText().toString()));
        accounts.performClick();
        // With nothing ticked, the delete button only shows the "choose items to delete" toast.
        assertEquals("请选择要删除的商品", toast());
        // Only the rice row is ticked, so only it is deleted after the confirm dialog.
        row(list, "五常稻花香大米").findViewById(R.id.shopingcatlist_item_cb).performClick();
        settle();
        accounts.performClick();
        assertEquals("确定删除选中的商品吗？", dialogTexts().get(0));
        // positive() accepts the "delete the selected items?" question.
        positive();
        waitForClock(() -> !textsOf(list).contains("五常稻花香大米"));
        assertEquals("删除成功", toast());

        cart.findViewById(R.id.choose_all_text).performClick();
        // After the delete only the banana row is left, so choosing all gives 结算(3) again, now 3
        // units of one product.
        waitForClock(() -> texts(cart).contains("结算(3)"));
        accounts.performClick();
        // Checkout passes the chosen rows to ProductConfirmActivity as a parcelable under
        // KEY_RECEIVE_PRODUCT_INFO.
        CoralProductReceiveModel order = next(cart, ProductConfirmActivity.class).intent
                .getParcelableExtra(ProductConfirmActivity.KEY_RECEIVE_PRODUCT_INFO);
        assertEquals(1, order.productItems.size());
        assertEquals("3", order.productItems.get(0).productCount);
        // The price is carried as 1590, the 15.90 unit price multiplied by 100.
        assertEquals("1590", order.productItems.get(0).productPrice);
    }

    @Test
    public void aRefusedCountTakesTheSpinnerDown() {
        signIn("13800060016");
        addToCart("1008", "1", "500000", "P1008-C1");
        ShoppingCatActivity cart = openCart();
        row(cart.findViewById(R.id.list), "飞鹤星飞帆奶粉3段").findViewById(R.id.product_count_controller).performClick();
        waitForClock(() -> dialog() instanceof ProductSpecificationDialog && dialog().isShowing());
        ((TextView) dialog().findViewById(R.id.product_bud_count)).setText("30");
        dialog().findViewById(R.id.product_specification_buy_button).performClick();
        // The server refuses it with the 库存不足 (not enough stock) toast.
        waitForClock(() -> "库存不足".equals(toast()));
        // After the refusal no CoralLoadDialog may still be showing among all dialogs shown during
        // the test.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof CoralLoadDialog && d.isShowing());
    }

    @Test
    public void buyRecordShowsPaidOrdersAndAddsAgain() {
        signIn("13800060014");
        // The paid order gives the buy-record page a product to list.
        server.completePayment(placeOrder(3980, "1001", "P1001-W5", "1"));
        ShoppingCatActivity cart = open(ShoppingCatActivity.class, new Intent());
        ((ViewPager) cart.findViewById(R.id.pager)).setCurrentItem(1);
        View record = cart.findViewById(R.id.buy_record_container);
        waitForClock(() -> textsOf(record.findViewById(R.id.list)).contains("烟台红富士苹果"));

        // The mode button switches the record to a grid and back to the list, and the record must
        // load in both.
        cart.findViewById(R.id.buy_record_change_mode).performClick();
        waitForClock(() -> record.findViewById(R.id.grid) != null && textsOf(record.findViewById(R.id.grid)).contains("烟台红富士苹果"));
        cart.findViewById(R.id.buy_record_change_mode).performClick();
        settle();
        row(record.findViewById(R.id.list), "烟台红富士苹果").findViewById(R.id.save_shopping_cart).performClick();
        waitForClock(() -> dialog() instanceof ProductSpecificationDialog && dialog().isShowing());
        // The add from the record again needs an option; W5 is picked.
        dialog().getWindow().getDecorView().findViewWithTag("W5").performClick();
        dialog().findViewById(R.id.product_specification_add_shopcart_button).performClick();
        // buy_record_cart switches the pager back to page 0, the cart, where the new 5斤装 row
        // appears.
        cart.findViewById(R.id.buy_record_cart).performClick();
        assertEquals(0, ((ViewPager) cart.findViewById(R.id.pager)).getCurrentItem());
        waitForClock(() -> textsOf(cart.findViewById(R.id.list)).contains("5斤装"));
    }

    @Test
    public void cartNeedsLogin() {
        // Nobody is signed in for this test.
        ShoppingCatActivity cart = open(ShoppingCatActivity.class, new Intent());
        next(cart, LoginActivity.class);
        assertTrue(cart.isFinishing());
        // The login screen is started and the cart finishes without its list ever being found in
        // its views.
        assertNull(cart.findViewById(R.id.list));
    }
}
