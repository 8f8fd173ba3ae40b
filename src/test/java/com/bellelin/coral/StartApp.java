package com.bellelin.coral;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bellelin.coral.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The start command (see README): launches the app from its launcher twice, as a first and as a
 * later launch, against the replacement server, and prints what each screen shows.
 */
public class StartApp extends CoralTestCase {

    @Test
    public void start() {
        System.out.println("== first launch");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            show(welcome, "page " + (page + 1));
        }
        Button button = findButton(pager);
        if (button != null) {
            button.performClick();
        }
        openNext(welcome);

        System.out.println("== later launch");
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        openNext(welcome);
    }

    private static void openNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        System.out.println("next activity: " + (next == null ? "none" : next.getComponent().getClassName()));
        if (next != null) {
            Activity a = Robolectric.buildActivity(activityClass(next), next).setup().get();
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                sleep();
            }
            show(a, null);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Button findButton(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static void show(Activity a, String part) {
        System.out.println("screen: " + a.getClass().getSimpleName() + (part == null ? "" : " (" + part + ")"));
        for (String t : texts(a)) {
            System.out.println("  | " + t);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException ignored) {
        }
    }
}
