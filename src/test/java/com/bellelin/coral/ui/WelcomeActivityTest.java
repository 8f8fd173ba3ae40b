/*
 * Tests WelcomeActivity's two paths, chosen by the secure preference first_launcher, which counts
 * as true when it is missing. On a first launch, product classes are seeded into the content
 * provider, a four-page pager is shown, and the button on its last page opens HomeActivity and
 * stores false. On later launches, the pager is GONE and HomeActivity opens only after a delay on
 * the main looper.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.provider.CoralContract;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class WelcomeActivityTest extends CoralTestCase {

    @Test
    public void firstLaunchSeedsProductClassesAndLastPageLeadsHome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The product classes are inserted in the background, so the test waits until the provider
        // returns rows.
        waitFor(() -> productClassCount() > 0);

        ViewPager pager = welcome.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages; idling lets the pager lay it out so its button is
        // in the view tree.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // This clicks the first Button found depth-first under the pager; if there is none, the
        // click throws a NullPointerException.
        findButton(pager).performClick();

        assertEquals(HomeActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The default of true makes the assert fail unless false was actually stored.
        assertFalse(CoralApplication.get(welcome).getSecurePreferences().getBoolean("first_launcher", true));
    }

    @Test
    public void laterLaunchGoesHomeAfterItsDelay() {
        // Committed before the activity is built, so the activity reads false.
        CoralApplication.get(RuntimeEnvironment.getApplication()).getSecurePreferences().edit()
                .putBoolean("first_launcher", false).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        assertEquals(View.GONE, welcome.findViewById(R.id.pager).getVisibility());
        // Nothing has started yet, which shows the move to HomeActivity waits on the looper clock.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // Running 1200 ms of looper time is enough for the delayed start to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    private static int productClassCount() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CoralContract.ProductClass.CONTENT_URI, null, null, null, null)) {
            // try-with-resources closes the cursor after it is counted.
            return c.getCount();
        }
    }

    private static Button findButton(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = findButton(((ViewGroup) v).getChildAt(i));
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
