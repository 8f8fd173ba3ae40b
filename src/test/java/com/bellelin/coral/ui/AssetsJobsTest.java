/*
 * Checks the assets screens against the test server. One test walks from the profile tab to the
 * assets pager, its points rules and points record, and on to the shopping-card list; the other
 * adds cards by password on the add-card screen and through the API, then places and cancels an
 * order paid partly by card so the card list and its use record have a spend and a refund to show.
 * Data is seeded by direct API calls made with call before the screens that display it are opened
 * or reloaded, and the screens are reached with next.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralAddEstate;
import com.bellelin.coral.model.CoralAddProductOrderModel;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralPlaceOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;


/** My assets (points, record, rules, card total) and the shopping cards. */
public class AssetsJobsTest extends ProfileAreaTestCase {

    @Test
    public void assetsShowPointsAndCardTotalThenRecordAndRules() {
        // Signs in first so the user id below belongs to the account whose assets are shown.
        signIn("13800080201");
        String uid = CoralApplication.get(RuntimeEnvironment.getApplication()).getCoralUser().user.userId;
        // Binds an estate for the user through the API, which gives the points record its 添加房产
        // entry.
        ProfileAreaTestCase.<CoralAddEstate>call(cb -> api().getLifeCircleApi().addEstate("张伟", "", "1001", "", uid, "", cb));
        // The points and card pages animate without end; frames then run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);

        HomeActivity home = profileTab();
        clickRow((ListView) home.findViewById(R.id.profile_list_view), "我的资产");
        AssetsActivity assets = next(home, AssetsActivity.class);
        // The card total and the points both arrive asynchronously, so each is awaited before the
        // labels are checked.
        awaitText(assets, "￥ 0.00");
        awaitText(assets, "120");
        assertTrue(texts(assets).containsAll(Arrays.asList("我的资产", "我的积分", "购物卡", "查看明细", "积分规则")));

        // Page 0 of the pager is the points page, so the rule and record views are looked up
        // inside it rather than in the activity.
        View page0 = assets.getViewPager().getChildAt(0);
        page0.findViewById(R.id.integral_rule).performClick();
        IntegralRulesActivity rules = next(assets, IntegralRulesActivity.class);
        assertTrue(texts(rules).containsAll(Arrays.asList("送30积分：注册", "送20积分：上传头像", "送10积分：绑定房产", "送500积分：推荐好友注册",
                "送20积分：晒图或在线沟通家政服务", "送30积分：评价订单")));
        assertTrue(shows(rules, "首次登录可送5积分"));

        page0.findViewById(R.id.click_scope).performClick();
        IntegralRecordActivity record = next(assets, IntegralRecordActivity.class);
        awaitText(record, "+ 20");
        assertTrue(texts(record).containsAll(Arrays.asList("积分记录", "添加房产", "注册赠送", "+ 100", "运营赠送")));

        // Page 1 is the card page; its detail area opens the shopping-card list.
        assets.getViewPager().setCurrentItem(1);
        assets.getViewPager().getChildAt(1).findViewById(R.id.click_scope).performClick();
        next(assets, CashCouponActivity.class);
    }

    @Test
    public void addingCardsChecksThePasswordAndListsTheCardsWithTheirUses() {
        signIn("13800080202");
        // The controller is kept so the list can later be paused and resumed to pick up cards
        // added in the meantime.
        ActivityController<CashCouponActivity> cards = Robolectric.buildActivity(CashCouponActivity.class).setup();
        CashCouponActivity list = cards.get();
        awaitText(list, "您还没有购物卡");
        assertTrue(texts(list).containsAll(Arrays.asList("我的购物卡", "添加", "￥0.00")));

        list.findViewById(R.id.right).performClick();
        AddCashCouponActivity add = next(list, AddCashCouponActivity.class);
        EditText pwd = add.findViewById(R.id.card_num_edit);
        Button ok = add.findViewById(R.id.add_card_btn);
        pwd.setText("coral0001");
        // Nine characters leave the add button disabled; the 16-character passwords below enable
        // it.
        assertFalse(ok.isEnabled());
        // Each pair is a password and the toast the server answers it with; waitForClock moves the
        // clock until the toast appears.
        for (String[] wrong : new String[][]{{"coral00000000009", "卡密码错误"}, {"coral00000000004", "该购物卡已过期"}}) {
            pwd.setText(wrong[0]);
            assertTrue(ok.isEnabled());
            ok.performClick();
            waitForClock(() -> wrong[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        pwd.setText("coral00000000001");
        // The field groups its text in fours as it is set: coral00000000001 reads cora l000 0000
        // 0001.
        assertEquals("cora l000 0000 0001", pwd.getText().toString());
        ok.performClick();
        waitForClock(add::isFinishing);
        assertEquals("购物卡添加成功", ShadowToast.getTextOfLatestToast());
        // The uppercase form of the card just added is reported as already bound, so case does not
        // tell cards apart.
        assertEquals("该购物卡已被绑定", addCard("CORAL00000000001"));
        assertEquals("购物卡添加成功", addCard("CORAL00000000002"));

        // Creates the 10-yuan spend and the matching refund shown later in the card's use record.
        payPartlyByCardAndCancel();
        // Pausing and resuming the list makes it reload, now showing the two cards added since it
        // first loaded.
        cards.pause().resume();
        awaitText(list, "珊瑚购物卡50元");
        // ￥150.00 is the 100-yuan and 50-yuan cards together, so the refund has made up the 10
        // yuan spent.
        assertTrue(texts(list).containsAll(Arrays.asList("￥150.00", "珊瑚购物卡100元", "￥100.00", "￥50.00")));
        assertFalse(shows(list, "您还没有购物卡"));

        ListView rows = list.findViewById(R.id.list);
        // Tapping the first row opens its detail, with the card number and the link to its use
        // record.
        rows.performItemClick(rows.getChildAt(0), rows.getPositionForView(rows.getChildAt(0)), 0);
        waitForClock(() -> list.findViewById(R.id.cash_coupon_use_list).isShown());
        assertTrue(shows(list, "卡号：8800000000000001"));
        list.findViewById(R.id.cash_coupon_use_list).performClick();
        // The started intent is read directly to check its card_id extra before the screen is
        // built from it.
        Intent use = shadowOf(list).getNextStartedActivity();
        assertEquals("8800000000000001", use.getStringExtra("card_id"));
        CashCouponUseListActivity uses = start(CashCouponUseListActivity.class, use);
        awaitText(uses, "退款");
        assertTrue(texts(uses).containsAll(Arrays.asList("使用记录", "￥100.00", "消费", "-￥10.00", "+￥10.00")));
        assertTrue(shows(uses, "订单号："));

        // The first back press only closes the open detail panel; the second finishes the list.
        list.onBackPressed();
        assertFalse(list.isFinishing());
        waitForClock(() -> !list.findViewById(R.id.cash_coupon_use_list).isShown());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    /**
     * Adds a card straight through the API and returns the server's status message for the caller
     * to compare.
     */
    private String addCard(String pwd) {
        return ProfileAreaTestCase.<CoralBase>call(cb -> api().getUserApi().reqAddShoppingCard(pwd, cb)).statusMsg;
    }

    /** Orders bananas (15.90 yuan) paying 10 yuan by card, then cancels the order: one spend and one refund. */
    private void payPartlyByCardAndCancel() {
        CoralAddProductOrderModel order = new CoralAddProductOrderModel();
        order.products = new ArrayList<>(Arrays.asList(new CoralAddProductOrderModel.Item("1002", null, "1", "P1002-W3", "", "")));
        // Amounts are in cents: 1000 is the 10 yuan taken from the card and 590 the 5.90 yuan paid
        // otherwise, 15.90 yuan in all.
        order.shoppingCardAmount = "1000";
        order.payAmount = "590";
        order.orderCityName = "500000";
        String id = ProfileAreaTestCase.<CoralPlaceOrder>call(cb -> api().getShoppingCartApi().addProductOrder(order, cb)).doc.orderId;
        // The cancellation must succeed, as it is what produces the refund in the card's use
        // record.
        assertTrue(ProfileAreaTestCase.<CoralBase>call(cb -> api().getOrderApi().calloffOrder(id, cb)).isSuccess());
    }
}
