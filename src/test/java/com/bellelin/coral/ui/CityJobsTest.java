/*
 * Checks how the home screen picks and shows the current city: from a located place offered in a
 * dialog, from the stored city code, from the town grid, and from the lettered city list in
 * ChooseCityActivity. A test sets the place to report through the coral.location system property
 * and starts HomeActivity through startHome, which first stores whether location should run at
 * start. Picked cities must end up in three places: the home label, CoralApplication's current
 * city and, for signed-in users, the user record on the server, which serverCity reads back.
 * touchIndex and rowTexts drive and read the list's letter index.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralUser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The current city, CityDBManager and IndexableListView's letter index. */
public class CityJobsTest extends CoralTestCase {

    /**
     * One application object for the whole test, so city codes stored by one step are read by the
     * next.
     */
    private final CoralApplication app = CoralApplication.get(RuntimeEnvironment.getApplication());

    @After
    public void defaultPlace() {
        System.clearProperty("coral.location");
    }

    @Test
    public void locationOffersTheLocatedCityAndSendsItAsCityId() {
        // The property carries coordinates, a city name and a city code; the code 510100 is what
        // later becomes the current city.
        System.setProperty("coral.location", "30.66,104.06,成都市,510100");
        HomeActivity home = startHome(true);
        // The offer to switch is shown asynchronously, so the test waits until a dialog exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("定位到您在成都市，是否切换？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button before the label is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The label uses the short name 成都 while the offer used 成都市, and both the application and
        // the client's holder now hold 510100.
        assertEquals("成都", ((TextView) home.findViewById(R.id.location_city)).getText().toString());
        assertEquals("510100", app.getCurrentCity());
        assertEquals("510100", app.getCoralClient().getCoralHolder().getCurrentCity());
    }

    @Test
    public void locatedCityThatIsShownOrUnknownAsksNothing() {
        // The first start uses the default place, which already matches the shown city.
        startHome(true);
        System.setProperty("coral.location", "0,0,火星市,0");
        HomeActivity home = startHome(true);
        // Neither start showed any dialog: one place matched the shown city, the other has a code
        // that matches no city.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("重庆", ((TextView) home.findViewById(R.id.location_city)).getText().toString());
    }

    @Test
    public void storedCityIsLabelledAndUnknownCodeFallsBackToChongqing() {
        // The stored code is set before the screen starts, so the label is read from it at start.
        app.setCurrentCity("310000");
        assertEquals("上海", ((TextView) startHome(false).findViewById(R.id.location_city)).getText().toString());
        app.setCurrentCity("999999");
        assertEquals("重庆", ((TextView) startHome(false).findViewById(R.id.location_city)).getText().toString());
        // An unknown code such as 999999 does not only show 重庆; the stored code itself is replaced
        // with 500000.
        assertEquals("500000", app.getCurrentCity());
    }

    @Test
    public void townPickerSwitchesTownAndTellsTheServer() {
        signIn("13800010011");
        HomeActivity home = startHome(false);
        // Tapping the location label opens the town grid of the current city.
        home.findViewById(R.id.location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView towns = home.findViewById(R.id.location_towns_grid);
        // The grid has 12 entries, among them the "more cities" entry and the districts.
        assertEquals(12, towns.getAdapter().getCount());
        assertTrue(texts(home).containsAll(Arrays.asList("更多城市", "渝中区", "永川区")));
        // Position 7 is the 渝北区 entry, whose code 500112 becomes the current city.
        towns.performItemClick(null, 7, 7);

        // Picking a town hides the town panel.
        assertFalse(home.findViewById(R.id.change_town).isShown());
        assertEquals("渝北区", ((TextView) home.findViewById(R.id.location_city)).getText().toString());
        assertEquals("500112", app.getCurrentCity());
        // The server's copy of the user's city is updated later, so it is polled through
        // serverCity.
        waitFor(() -> "500112".equals(serverCity()));
    }

    @Test
    public void cityListShowsLetterGroupsJumpsByLetterAndReturnsThePick() {
        app.setCurrentCity("510100");
        HomeActivity home = startHome(false);
        home.findViewById(R.id.location).performClick();
        // The home screen starts the chooser for a result and passes the shown city name under
        // cityName.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("成都", open.getStringExtra("cityName"));
        // The chooser is built by hand from that intent, since Robolectric only records the start.
        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class, open).setup().get();
        ListView list = choose.findViewById(R.id.choose_city_name_list);
        // The list is complete once it holds 50 entries.
        waitFor(() -> list.getCount() == 50);
        // A letter header shows only on the first city of its group: row 1 shows B, and row 2, in
        // the same group, shows none.
        assertEquals(Arrays.asList("北京", "B", "北碚区"), rowTexts(list, 1, 2));
        // A tap on the hot-city header beside its buttons picks no city and leaves the screen open.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(choose.isFinishing());

        // Touching H on the index bar scrolls so that a city of the H group is the first visible
        // row.
        touchIndex(list, "H");
        assertEquals("呼和浩特", rowTexts(list, list.getFirstVisiblePosition()).get(0));
        touchIndex(list, "I");
        assertEquals("H", rowTexts(list, list.getFirstVisiblePosition()).get(1));

        // Position 5 is 长春; the chooser ends with CHOOSE_CITY_RESULT_CODE and the city's name and
        // code.
        list.performItemClick(null, 5, 5);
        assertEquals(ChooseCityActivity.CHOOSE_CITY_RESULT_CODE, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals("长春", result.getStringExtra("cityName"));
        // The result is handed back to the home screen by hand, which then shows 长春 and stores
        // 220100.
        shadowOf(home).receiveResult(open, shadowOf(choose).getResultCode(), result);
        assertEquals("长春", ((TextView) home.findViewById(R.id.location_city)).getText().toString());
        assertEquals("220100", app.getCurrentCity());
    }

    @Test
    public void hotCityIsCheckedAndAPickIsSentToTheServerFirst() {
        signIn("13800010012");
        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class,
                new Intent(app, ChooseCityActivity.class).putExtra("cityName", "重庆")).setup().get();
        ListView list = choose.findViewById(R.id.choose_city_name_list);
        // The cityName extra 重庆 decides which hot-city button starts checked.
        assertTrue(((RadioButton) list.findViewById(R.id.hot_city_cq)).isChecked());
        list.findViewById(R.id.hot_city_sh).performClick();
        // The chooser does not close at once: it first sends the pick to the server and closes
        // when that is done.
        assertFalse(choose.isFinishing());
        waitFor(choose::isFinishing);
        // The result carries the picked code under code, and the server now holds the same code.
        assertEquals("310000", shadowOf(choose).getResultIntent().getStringExtra("code"));
        assertEquals("310000", serverCity());
    }

    /**
     * Stores whether HomeActivity should locate at start, builds it through its full lifecycle and
     * runs its posted main-thread work.
     */
    private HomeActivity startHome(boolean locate) {
        // commit() writes the flag before the activity is built, so onCreate reads the new value.
        app.getSecurePreferences().edit().putBoolean(HomeActivity.KEY_START_LOCATION, locate).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Reads each position's city name and, when its header is visible, the group letter after it.
     */
    private static java.util.List<String> rowTexts(ListView list, int... positions) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int p : positions) {
            // Positions are made relative to the first visible row, so only rows on screen can be
            // read; any other position gives no child view.
            View row = list.getChildAt(p - list.getFirstVisiblePosition());
            out.add(((TextView) row.findViewById(R.id.contract_name)).getText().toString());
            View letter = row.findViewById(R.id.index_scroller);
            if (letter.getVisibility() == View.VISIBLE) {
                out.add(((TextView) letter).getText().toString());
            }
        }
        return out;
    }

    /** Touches the letter on the list's index bar (27 letters "#A..Z" down its right edge). */
    private static void touchIndex(ListView list, String letter) {
        // Sizes on the bar are in dp, so they are turned into pixels with the screen density.
        float d = list.getResources().getDisplayMetrics().density;
        // The bar leaves 4 dp above and below and splits the rest into 27 equal slots; for
        // example, an 800 px list at density 1 gives slots of (800 − 8) / 27 ≈ 29.3 px.
        float top = 4 * d, slot = (list.getHeight() - 8 * d) / 27;
        // The touch lands in the middle of the letter's slot: H has index 8, so with those numbers
        // y = 4 + 29.3 × 8.5 ≈ 253 px; a letter missing from the string gives index −1 and a point
        // half a slot above the bar.
        float y = top + slot * ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f);
        long t = SystemClock.uptimeMillis();
        // Both events hit 14 dp left of the list's right edge, inside the bar, with the same time
        // and place.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 14 * d, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, list.getWidth() - 14 * d, y, 0));
        // Idling the main looper lets the list finish scrolling before positions are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks the server for the signed-in user's record and returns its city code once the reply is
     * in.
     */
    private String serverCity() {
        // A one-element array lets the anonymous callback hand its result back to this method.
        String[] city = new String[1];
        app.getCoralClient().getCoralApiFactory().getUserApi().getUserInfor(app.getCoralUser().user.userId, new Callback<CoralUser>() {
            @Override public void success(CoralUser u, Response response) {
                city[0] = u.user.userCity;
            }

            @Override public void failure(RetrofitError error) {
                // A failed call stores an empty string so that the wait below still ends.
                city[0] = "";
            }
        });
        // A null entry means no reply yet; any reply, success or failure, ends the wait.
        waitFor(() -> city[0] != null);
        return city[0];
    }
}
