/*
 * Drives the app's real screens under Robolectric and gives the profile-area tests shared steps:
 * starting activities, following the intent a screen started, finding text in view trees and list
 * rows, and turning an async API callback into a blocking return. Every screen is built through
 * `start`, which runs the full lifecycle, so views exist before a test touches them. The lookups
 * all match by substring, through `find` for views and `texts` for whole screens, and waits go
 * through the inherited `waitFor` and `waitForClock`.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.api.CoralApiFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Steps shared by the profile-area tests: screens opened as the app opens them, and waits that let delayed posts run. */
abstract class ProfileAreaTestCase extends CoralTestCase {

    static <T extends Activity> T start(Class<T> c) {
        // Builds an explicit intent for the class on the test application, so the screen starts as
        // the app itself would start it.
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        // `setup()` runs the lifecycle up to a visible, resumed activity, so `findViewById` works
        // on the returned screen.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Opens the app's home screen on the profile tab. */
    static HomeActivity profileTab() {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.tab_account).performClick();
        // The tab's list view may not exist right after the click, so this waits until it can be
        // found before the home screen is handed back.
        waitForClock(() -> home.findViewById(R.id.profile_list_view) != null);
        return home;
    }

    /** Asserts that the screen started the given one and opens it with the started intent. */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        // This takes the intent off the shadow's queue, so a second `next` on the same screen
        // checks the activity started after it. It is null when nothing was started, and the next
        // line then fails.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Reusing the captured intent carries its extras into the new screen.
        return start(c, i);
    }


    static void awaitText(Activity a, String text) {
        // Waits with `waitForClock` until `shows` finds the text, for text that appears only after
        // delayed work runs.
        waitForClock(() -> shows(a, text));
    }

    static boolean shows(Activity a, String text) {
        for (String t : texts(a)) {
            // A substring match, so any text that contains the wanted one counts.
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the list row whose view shows the text, as a tap on the row would. */
    static void clickRow(ListView list, String text) {
        int i = indexOf(list, text);
        // A fresh row view is passed with the row's position and id, so the list's item-click
        // listener gets the same arguments a real tap would give it.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    static TextView find(View v, String text) {
        // Checks depth first in child order and returns the first text view whose text contains
        // the wanted text. It returns null when nothing in the tree matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        // The `instanceof` test ends the loop at once for leaf views, so plain views are never
        // cast to `ViewGroup`.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static CoralApiFactory api() {
        // Takes the API factory from the same client the app uses, so test calls share its cookie
        // and session.
        return CoralApplication.get(RuntimeEnvironment.getApplication()).getCoralClient().getCoralApiFactory();
    }

    /** Makes one call through the app's own Api classes and waits for its reply. */
    static <T> T call(Consumer<Callback<T>> request) {
        AtomicReference<T> reply = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                reply.set(t);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed call rethrows the Retrofit error from inside the callback.
                throw error;
            }
        });
        // Blocks until `success` stores a reply. The async API can then be used like a plain
        // method call.
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    /** The bound row view of the list that shows the text. */
    static View rowWith(ListView list, String text) {
        // Builds a new bound view for the row rather than returning the view on screen.
        return list.getAdapter().getView(indexOf(list, text), null, list);
    }

    private static int indexOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Inflates each row in turn until one contains the text, and stops at the first match.
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        // A missing row fails the test with the text that was sought.
        throw new AssertionError("no row " + text);
    }
}
