/*
 * Robolectric tests of HomeActivity's bottom tabs and what each tab does to the action bar, plus
 * the cart and login buttons, the mall search box, the cart's jump menu, saved tab state and
 * back-button handling. Most steps click a view through click(), which idles the main looper so
 * posted fragment transactions finish before shown() looks for the visible fragment. bar() turns
 * the action bar into a list of four visibilities so each tab's layout is checked in one
 * comparison. Tests that need a user sign in first; the others run as a guest.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.FamilySupermarketFragment;
import com.bellelin.coral.ui.fragment.HomeFragment;
import com.bellelin.coral.ui.fragment.LifeCircleFragment;
import com.bellelin.coral.ui.fragment.UserFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** HomeActivity's tabs with their action bars, the mall's search box, the cart button, the jump menu and leaving by back. */
public class HomeTabsTest extends CoralTestCase {

    /**
     * bar() order is city, title, search box, login button. The mall tab shows only search; the
     * life tab keeps the city's space (INVISIBLE) and shows title and login; the account tab hides
     * the whole bar.
     */
    @Test
    public void tabsShowTheirFragmentAndActionBarAndCartAsksToLogIn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(texts(home).containsAll(Arrays.asList("重庆", "首页", "登录", "报事报修", "缴费", "物业通知", "便民服务", "消息中心", "家庭超市", "生活圈", "购物车", "我的")));
        Fragment first = shown(home);
        assertTrue(first instanceof HomeFragment);

        click(home, R.id.tab_mall);
        assertTrue(shown(home) instanceof FamilySupermarketFragment);
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE, View.GONE), bar(home));
        click(home, R.id.tab_life);
        assertTrue(shown(home) instanceof LifeCircleFragment);
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.GONE, View.VISIBLE), bar(home));
        // login_ok stays hidden for a guest on the life tab.
        assertEquals(View.GONE, home.findViewById(R.id.login_ok).getVisibility());
        click(home, R.id.tab_account);
        assertTrue(shown(home) instanceof UserFragment);
        assertEquals(View.GONE, home.findViewById(R.id.action_bar).getVisibility());
        click(home, R.id.tab_home);
        // Coming back to the home tab reuses the first HomeFragment instance instead of making a
        // new one.
        assertEquals(first, shown(home));
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE), bar(home));

        // Both the cart tab and the login button send a guest to login.
        click(home, R.id.tab_shopping_cart);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.sure);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Signed in, the login button is hidden, the life tab offers binding, and the cart tab opens
     * the cart, whose popup menu can jump back to a home tab.
     */
    @Test
    public void signedInCartOpensTheCartWhoseMenuJumpsBackToATab() {
        signIn("13800010021");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.sure).getVisibility());
        click(home, R.id.tab_life);
        assertTrue(texts(home).contains("绑定"));
        click(home, R.id.tab_shopping_cart);
        Intent cart = shadowOf(home).getNextStartedActivity();
        assertEquals(ShoppingCatActivity.class.getName(), cart.getComponent().getClassName());

        ShoppingCatActivity cartScreen = Robolectric.buildActivity(ShoppingCatActivity.class, cart).setup().get();
        cartScreen.findViewById(R.id.menu_view).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // The menu's home entry is a group whose first child holds its label, the mall's name.
        assertEquals("家庭超市", ((TextView) ((ViewGroup) menu.getContentView().findViewById(R.id.home)).getChildAt(0)).getText().toString());
        menu.getContentView().findViewById(R.id.home).performClick();
        Intent jump = shadowOf(cartScreen).getNextStartedActivity();
        assertFalse(menu.isShowing());
        // Despite the extra's name, it carries the tab's view id, R.id.tab_mall, not a position.
        // FLAG_ACTIVITY_CLEAR_TOP is set so the jump returns to the existing home screen.
        assertEquals(R.id.tab_mall, jump.getIntExtra(HomeActivity.SELECTED_TAB_INDEX, 0));
        assertTrue((jump.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A home screen built from the jump intent must open on the mall tab and mark its tab
        // selected.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, jump).setup().get();
        assertTrue(shown(again) instanceof FamilySupermarketFragment);
        assertTrue(again.findViewById(R.id.tab_mall).isSelected());
    }

    @Test
    public void mallSearchBoxAndItsTextOpenTheSearch() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.tab_mall);
        // The search text field and the search button both open the product search screen; each
        // iteration consumes its own started intent.
        for (int id : new int[] {R.id.input_search_key, R.id.input_search_btn}) {
            click(home, id);
            assertEquals(ProductSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void leavingAndComingBackOnTheMallTabKeepsTheTab() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        click(c.get(), R.id.tab_mall);
        Bundle saved = new Bundle();
        // The tab is saved under key:current_tab_id as its view id, which is what
        // saveInstanceState puts into the bundle.
        c.pause().stop().saveInstanceState(saved).restart().resume();
        assertEquals(R.id.tab_mall, saved.getInt("key:current_tab_id"));
    }

    /**
     * The first back press only closes the town picker, the second shows the exit toast, and only
     * the third finishes the screen.
     */
    @Test
    public void backClosesTheTownPickerThenLeavesOnASecondPress() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.location);
        assertTrue(home.findViewById(R.id.change_town).isShown());
        home.onBackPressed();
        assertFalse(home.findViewById(R.id.change_town).isShown());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * The idle lets fragment transactions and other posted work from the click run before the
     * caller checks the result.
     */
    private static void click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first visible fragment or null; the tab tests expect exactly one to be visible
     * at a time.
     */
    private static Fragment shown(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** Visibility of the action bar's city, title, search box and login button. */
    private static java.util.List<Integer> bar(HomeActivity home) {
        // The fixed order of this list is what the tab tests' expected lists are written against.
        return Arrays.asList(home.findViewById(R.id.location).getVisibility(), home.findViewById(R.id.action_bar_title).getVisibility(),
                home.findViewById(R.id.input_search_btn).getVisibility(), home.findViewById(R.id.sure).getVisibility());
    }
}
