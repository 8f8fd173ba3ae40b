package com.bellelin.coral;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellelin.coral.network.CoralClient;
import com.bellelin.coral.stubserver.CoralServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Base of the app's tests: the replacement server on a free port, a fresh client per test, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class CoralTestCase {

    protected static CoralServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = new CoralServer(0);
            server.start();
            String url = "http://127.0.0.1:" + server.getPort();
            System.setProperty("coral.api.endpoint", url);
            System.setProperty("coral.vitasphere.endpoint", url);
        }
    }

    @Before
    public void freshClient() throws Exception {
        Field f = CoralClient.class.getDeclaredField("mCoralClient");
        f.setAccessible(true);
        f.set(null, null);
        // The city and region databases are copied to /data/data/<package>, as on a device.
        new File("/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.bellelin.coral").mkdirs();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts that the screen shows. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
