/*
 * Drives the mall screens under Robolectric: the mall tab, three-level categories, product lists
 * with sorting and view modes, search with history, quick add with a specification dialog,
 * group-buy and late-8 tabs, and the top lists. Private helpers do the shared work. `mall` opens
 * the tab and waits for its content, `page` finds pager fragments by tag, and `row` forces a
 * layout so list children exist. `rows` and `results` read adapter items rather than views. `next`
 * consumes one started intent and checks its target class, so each click that starts a screen must
 * be followed by exactly one `next` in the same order.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralADHJCS;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.util.ShoppingCartHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The mall home, categories, search, promotions and the top lists. */
public class MallJobsTest extends CoralTestCase {

    @Test
    public void mallHomeShowsChannelsTemplatesAndInterestedProductsAndLeadsOn() {
        HomeActivity home = mall();
        // The mall fragment is found by the tag "fragment:home:" plus the tab id. If no fragment
        // carries that tag, getView is called on null and the test throws.
        View mall = home.getSupportFragmentManager().findFragmentByTag("fragment:home:" + R.id.tab_mall).getView();
        List<String> t = texts(home);
        assertTrue(t.containsAll(Arrays.asList("巨划算", "距离本场结束还剩:", "五常稻花香大米", "飞鹤星飞帆奶粉3段", "晚八点")));
        assertEquals(4, ((ViewGroup) mall.findViewById(R.id.fmarket_templateContainer)).getChildCount());

        // The banner is picked by the contentName in each pager child's CoralADHJCS tag rather
        // than by its index. That banner opens a search for "水果".
        ViewGroup pager = mall.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if ("家庭超市 开业大促".equals(((CoralADHJCS) pager.getChildAt(i).getTag()).contentName)) pager.getChildAt(i).performClick();
        assertEquals("水果", next(home, ProductSearchResultActivity.class).getStringExtra("key_keyword"));
        // Advertisement image 2 leads to product 1006, and the first template cell leads to
        // product 1001.
        mall.findViewById(R.id.advertisement_image_2).performClick();
        assertEquals("1006", next(home, ProductDetailActivity.class).getStringExtra("key_product_id"));
        mall.findViewById(R.id.fmarket_templateContainer).findViewById(R.id.cell1_unit_display_layout).performClick();
        assertEquals("1001", next(home, ProductDetailActivity.class).getStringExtra("key_product_id"));

        // Grid icons by index: 0 opens categories, 2 opens the reasonable-price screen on page 1,
        // 3 toasts "该功能暂未开放", 6 asks a guest to log in, and 7 opens the lottery page.
        icon(mall, 0);
        next(home, ProductClassifyListActivity.class);
        icon(mall, 2);
        assertEquals(1, next(home, ReasonablePriceActivity.class).getIntExtra("chosen_page", 0));
        icon(mall, 3);
        assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast());
        icon(mall, 6);
        next(home, LoginActivity.class);
        icon(mall, 7);
        // The lottery intent is used to build the activity so the URL loaded into its web view can
        // be checked.
        AdvDisplayActivity lottery = Robolectric.buildActivity(AdvDisplayActivity.class, next(home, AdvDisplayActivity.class)).setup().get();
        assertEquals("http://m.shop.example/lottery", shadowOf((WebView) lottery.findViewById(R.id.html_webView)).getLastLoadedUrl());
    }

    @Test
    public void cityChangeReplacesTheMallRowsWithTheNewCitys() {
        HomeActivity home = mall();
        CoralApplication.get(home).setCurrentCity("510100");
        // Switching to city 510100 must fill that city's channel rows and remove those of 500000,
        // and the home must then show "已结束". All three must hold together.
        waitForClock(() -> channelRows("510100") > 0 && channelRows("500000") == 0 && texts(home).contains("已结束"));
    }

    @Test
    public void categoriesLeadToAListSortedByPriceAndSalesInListAndGrid() {
        // Categories are three levels deep: parent row 0, then child row 1, then last-level row 0.
        // That last row opens ProductClassifyActivity with type "010101" and the child's title.
        ProductClassifyListActivity list = Robolectric.buildActivity(ProductClassifyListActivity.class).setup().get();
        waitForClock(() -> texts(list).contains("生鲜水果"));
        clickRow(list, R.id.parent_product_class_fragment, 0);
        waitForClock(() -> texts(list).contains("新鲜水果"));
        clickRow(list, R.id.child_product_class_fragment, 1);
        waitForClock(() -> texts(list).contains("香蕉"));
        clickRow(list, R.id.last_child_product_class_fragment, 0);
        Intent all = next(list, ProductClassifyActivity.class);
        assertEquals("010101", all.getStringExtra("productType"));
        assertEquals("新鲜水果", all.getStringExtra("title"));

        ActivityController<ProductClassifyActivity> controller = Robolectric.buildActivity(ProductClassifyActivity.class, all).setup();
        // Entries come from `rows` as "name price". Apple at 3980 before banana at 990 is the
        // starting order.
        List<String> appleFirst = Arrays.asList("烟台红富士苹果 3980", "海南香蕉 990"), bananaFirst = Arrays.asList("海南香蕉 990", "烟台红富士苹果 3980");
        waitForClock(() -> rows(controller.get()).equals(appleFirst));
        // Rotating restores the list fragment; the screen must still hold a single list.
        controller.recreate();
        // After recreate, the controller holds a new activity, so the old reference is not used
        // again.
        ProductClassifyActivity products = controller.get();
        // Waits for at least two rows, then idles one more second. A duplicated restored fragment
        // would then have added its rows, so the list would have four entries and the equality
        // below would fail.
        waitForClock(() -> rows(products).size() >= appleFirst.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(appleFirst, rows(products));
        // Price sort alternates. The first tap gives apple first (3980 before 990), and the second
        // gives banana first.
        products.findViewById(R.id.price_sort).performClick();
        waitForClock(() -> rows(products).equals(appleFirst));
        products.findViewById(R.id.price_sort).performClick();
        waitForClock(() -> rows(products).equals(bananaFirst));
        // Switching to grid mode keeps banana first; `rows` then reads from R.id.grid because the
        // list id is absent. A further price tap flips back to apple first, and the sales sort
        // puts banana first.
        products.findViewById(R.id.change_mode).performClick();
        waitForClock(() -> rows(products).equals(bananaFirst));
        products.findViewById(R.id.price_sort).performClick();
        waitForClock(() -> rows(products).equals(appleFirst));
        products.findViewById(R.id.sales_sort).performClick();
        waitForClock(() -> rows(products).equals(bananaFirst));
    }

    @Test
    public void aCategoryWithoutSubclassesOpensItsEmptyList() {
        ProductClassifyListActivity list = Robolectric.buildActivity(ProductClassifyListActivity.class).setup().get();
        waitForClock(() -> texts(list).contains("生鲜水果"));
        clickRow(list, R.id.parent_product_class_fragment, 0);
        waitForClock(() -> texts(list).contains("肉禽蛋品"));
        // Row 3 of the child level, "肉禽蛋品", has no subclasses. It opens the product list directly
        // with type "010103", which shows the empty-list text.
        clickRow(list, R.id.child_product_class_fragment, 3);
        // The launch comes after the click rather than at once, so the test waits for a started
        // intent before `next` consumes it.
        waitForClock(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent meat = next(list, ProductClassifyActivity.class);
        assertEquals("010103", meat.getStringExtra("productType"));
        ProductClassifyActivity products = Robolectric.buildActivity(ProductClassifyActivity.class, meat).setup().get();
        waitForClock(() -> texts(products).contains("暂时还没有商品信息，先看看别的吧！"));
    }

    @Test
    public void searchNeedsAKeywordKeepsHistoryAndSortsResults() {
        ProductSearchActivity search = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
        EditText key = search.findViewById(R.id.search_result_action_bar_title);
        // With an empty keyword, the search action only toasts "请输入搜索内容" and starts nothing.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        key.setText("水果");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProductSearchResultActivity result = Robolectric.buildActivity(ProductSearchResultActivity.class,
                next(search, ProductSearchResultActivity.class)).setup().get();
        waitForClock(() -> results(result).equals(Arrays.asList("烟台红富士苹果", "海南香蕉")));
        // The price sort reverses the two results.
        result.findViewById(R.id.product_search_result_price_tv_re).performClick();
        waitForClock(() -> results(result).equals(Arrays.asList("海南香蕉", "烟台红富士苹果")));

        // A fresh search screen shows "水果" at the top of its history. Clicking the history item
        // view empties the history: only footer views remain and the empty view shows.
        ProductSearchActivity again = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
        ListView history = again.findViewById(R.id.product_search_history);
        assertEquals("水果", history.getAdapter().getItem(0));
        again.findViewById(R.id.search_product_history_item_view).performClick();
        assertEquals(0, history.getAdapter().getCount() - history.getFooterViewsCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.search_empty).getVisibility());
    }

    @Test
    public void searchWithoutMatchesShowsInterestedProducts() {
        // "榴莲" matches nothing. The no-result layout shows interested products such as "海南香蕉", and
        // the bottom bar is hidden.
        ProductSearchResultActivity result = Robolectric.buildActivity(ProductSearchResultActivity.class,
                new Intent().putExtra("key_keyword", "榴莲")).setup().get();
        waitForClock(() -> result.findViewById(R.id.product_search_no_result_layout).getVisibility() == View.VISIBLE
                && texts(result).contains("海南香蕉"));
        assertEquals(View.GONE, result.findViewById(R.id.product_search_bottom_bar_layout).getVisibility());
    }

    @Test
    public void quickAddFromResultsNeedsLoginAndASpecification() {
        ProductSearchResultActivity result = Robolectric.buildActivity(ProductSearchResultActivity.class,
                new Intent().putExtra("key_keyword", "坚果")).setup().get();
        waitForClock(() -> results(result).equals(Arrays.asList("三只松鼠每日坚果")));
        View add = row(result.findViewById(R.id.product_search_result_list), 0).findViewById(R.id.save_shopping_cart);
        // A guest tap only toasts "请先登录" and starts LoginActivity, which `next` consumes before
        // signing in.
        add.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        next(result, LoginActivity.class);

        signIn("13800050001");
        add.performClick();
        // The specification dialog appears only after loading, so the test waits until it is
        // showing and contains its body.
        waitForClock(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.specification_body) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View cart = dialog.findViewById(R.id.product_specification_add_shopcart_button);
        // Adding before both tags F2 and N15 are selected toasts "请选择商品规格". With both selected,
        // the add succeeds and the cart count is 1.
        cart.performClick();
        assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());
        dialog.getWindow().getDecorView().findViewWithTag("F2").performClick();
        dialog.getWindow().getDecorView().findViewWithTag("N15").performClick();
        cart.performClick();
        waitForClock(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShoppingCartHelper.getInstance(result).getCountTotal());
    }

    @Test
    public void groupBuyAndLate8TabsSwitchThePagerAndAddWithinTheLimit() {
        signIn("13800050002");
        // Extra chosen_page 1 opens the pager on its second page, late 8. Tab 0 sits one level
        // deeper inside the tab strip and switches back to page 0.
        ReasonablePriceActivity rp = Robolectric.buildActivity(ReasonablePriceActivity.class,
                new Intent().putExtra("chosen_page", 1)).setup().get();
        ViewPager pager = rp.findViewById(R.id.rprice_pager);
        assertEquals(1, pager.getCurrentItem());
        waitForClock(() -> texts(rp).containsAll(Arrays.asList("鲁花5S压榨花生油", "￥99.90", "距结束")));
        ((ViewGroup) ((ViewGroup) rp.findViewById(R.id.rprice_tabs)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());

        ListView group = page(rp, R.id.rprice_pager, 0).findViewById(R.id.list);
        // The group-buy list holds two products, and row 1 is the rice.
        waitForClock(() -> group.getAdapter() != null && group.getAdapter().getCount() == 2);
        View rice = row(group, 1);
        assertEquals("五常稻花香大米", ((TextView) rice.findViewById(R.id.rprice_product_title)).getText().toString());
        rice.findViewById(R.id.rprice_product_cart).performClick();
        waitForClock(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the recorded toasts, so the next wait sees only the toast raised by the second
        // add. That second add exceeds the promotion limit.
        ShadowToast.reset();
        rice.findViewById(R.id.rprice_product_cart).performClick();
        waitForClock(() -> "超过活动限购数量".equals(ShadowToast.getTextOfLatestToast()));
        // An item click opens the detail with promotion id "A01" and SKU "P1004-K5".
        group.performItemClick(rice, 1, 1);
        Intent detail = next(rp, ProductDetailActivity.class);
        assertEquals("A01", detail.getStringExtra("key_action_id"));
        assertEquals("P1004-K5", detail.getStringExtra("sku_code"));

        // Purchase on late-8 row 0 skips the detail screen. It goes straight to confirmation with
        // a parcel whose first item has SKU "P1005-L5", and the confirmation shows the delivery
        // area text.
        ListView late8 = page(rp, R.id.rprice_pager, 1).findViewById(R.id.list);
        row(late8, 0).findViewById(R.id.rprice_product_purchase_btn).performClick();
        Intent buy = next(rp, ProductConfirmActivity.class);
        assertEquals("P1005-L5", ((com.bellelin.coral.model.CoralProductReceiveModel) buy
                .getParcelableExtra("key:product_info")).productItems.get(0).productSkuCode);
        ProductConfirmActivity confirm = Robolectric.buildActivity(ProductConfirmActivity.class, buy).setup().get();
        waitForClock(() -> texts(confirm).contains("重庆主城九区成都市绕城高速以内"));
    }

    @Test
    public void topTenRecommendedAndWeeklyNewListTheirProducts() {
        TopTenActivity top = Robolectric.buildActivity(TopTenActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) top.findViewById(R.id.icon_tabs)).getChildAt(0);
        // The tabs are filled after loading, so the test waits for seven tabs before clicking tab
        // 1.
        waitForClock(() -> tabs.getChildCount() == 7);
        tabs.getChildAt(1).performClick();
        ViewPager pager = top.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // The page 1 list holds three recommendations, with "海南香蕉" first.
        ListView fruit = page(top, R.id.pager, 1).findViewById(R.id.top_ten_list_view);
        waitForClock(() -> fruit.getAdapter() != null && fruit.getAdapter().getCount() == 3);
        assertEquals("海南香蕉", ((com.bellelin.coral.model.CoralProductsRecommendation) fruit.getAdapter().getItem(0)).productName);

        RecommendProductsActivity rec = Robolectric.buildActivity(RecommendProductsActivity.class).setup().get();
        waitForClock(() -> texts(rec).contains("烟台红富士苹果"));
        WeeklyNewStuffActivity weekly = Robolectric.buildActivity(WeeklyNewStuffActivity.class).setup().get();
        waitForClock(() -> texts(weekly).containsAll(Arrays.asList("烟台红富士苹果", "有机小白菜", "三只松鼠每日坚果")));
        // The weekly list shows three products and leaves out "海南香蕉". Its row 1 opens product
        // 1003.
        assertTrue(!texts(weekly).contains("海南香蕉"));
        row(weekly.findViewById(R.id.weekly_new_stuff_list_view), 1).performClick();
        assertEquals("1003", next(weekly, ProductDetailActivity.class).getStringExtra("key_product_id"));
    }


    /**
     * Waits for the countdown text, a product name and filled channel rows for city 500000. Tests
     * that count provider rows therefore start from a filled table.
     */
    private static HomeActivity mall() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_mall).performClick();
        waitForClock(() -> texts(home).containsAll(Arrays.asList("距离本场结束还剩:", "三只松鼠每日坚果")) && channelRows("500000") > 0);
        return home;
    }

    /**
     * "android:switcher:" plus pager id and position is the tag FragmentPagerAdapter gives its
     * pages. A page that was never created has no fragment, so getView would be called on null.
     */
    private static View page(FragmentActivity a, int pagerId, int pos) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + pos).getView();
    }

    /**
     * Clicks the image inside grid cell i rather than the cell itself.
     */
    private static void icon(View mall, int i) {
        ((ViewGroup) mall.findViewById(R.id.fmarket_icon_grid)).getChildAt(i).findViewById(R.id.icon_grid_image).performClick();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Takes the oldest intent not yet consumed. If none was started, getComponent throws on
        // null.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static int channelRows(String city) {
        // Counts the channel table rows for one city id through the content resolver. The
        // try-with-resources block closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CoralContract.HJCSChannelData.buildCityIdUri(city), null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Lays the list out and returns the row view at the position. */
    private static View row(View list, int pos) {
        // Forces an exact 1080 by 5000 measure and layout so the adapter view creates its row
        // views; an unlaid-out list has no children. Subtracting the first visible position turns
        // an adapter position into a child index, for example position 1 with first visible 0
        // gives child 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        AdapterView<?> l = (AdapterView<?>) list;
        return l.getChildAt(pos - l.getFirstVisiblePosition());
    }

    private static void clickRow(FragmentActivity a, int fragmentId, int pos) {
        AdapterView<?> l = a.getSupportFragmentManager().findFragmentById(fragmentId).getView().findViewById(R.id.list);
        // Clicks the row inside the fragment with that id, passing the row view, its position and
        // the adapter's item id.
        l.performItemClick(row(l, pos), pos, l.getItemIdAtPosition(pos));
    }

    /** "name price" of the rows the visible product fragment holds. */
    private static List<String> rows(FragmentActivity a) {
        List<String> out = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only shown fragments with a view are read. This keeps a hidden list, or one left
            // over from the rotation, from adding rows.
            if (f.isHidden() || f.getView() == null) continue;
            View l = f.getView().findViewById(R.id.list);
            AdapterView<?> list = (AdapterView<?>) (l != null ? l : f.getView().findViewById(R.id.grid));
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Items are cursors, and columns 7 and 8 give the name and the price. An adapter
                // that is not cursor-backed would fail this cast.
                Cursor c = (Cursor) list.getAdapter().getItem(i);
                out.add(c.getString(7) + " " + c.getString(8));
            }
        }
        return out;
    }

    private static List<String> results(ProductSearchResultActivity a) {
        // Reads product names from the adapter items, so no layout is needed. An absent adapter
        // yields an empty list.
        List<String> out = new ArrayList<>();
        ListView l = a.findViewById(R.id.product_search_result_list);
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
            out.add(((com.bellelin.coral.model.CoralProductSearch.Data.ProductContent) l.getAdapter().getItem(i)).productName);
        return out;
    }
}
