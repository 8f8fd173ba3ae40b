package com.bellelin.coral;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellelin.coral.network.CoralClient;
import com.bellelin.coral.ui.LoginNextStepActivity;
import com.bellelin.coral.ui.widget.lockpattern.LockPatternView;
import com.bellelin.coral.util.AccountUtils;
import com.bellelin.coral.stubserver.CoralServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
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

    /** Registers a user on the server (as the register screens do), with the gesture 0-1-2-5. */
    public static void registerOnServer(String mobile) {
        post("/captcha/register", "application/x-www-form-urlencoded", "mobile=" + mobile);
        String code = server.lastSmsCode(mobile);
        call("GET", "/captcha/register?mobile=" + mobile + "&vbf=" + code, null, null);
        String pwd = AccountUtils.getSHA1SecurePassword("0125");
        post("/users/register", "application/json", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + pwd
                + "\",\"vpassword\":\"" + pwd + "\",\"nickname\":\"n" + mobile.substring(7) + "\",\"gender\":\"男\"}");
    }

    /** Registers the user, then logs in through the app's own gesture screen; the app keeps the session. */
    public static void signIn(String mobile) {
        registerOnServer(mobile);
        LoginNextStepActivity login = Robolectric.buildActivity(LoginNextStepActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), LoginNextStepActivity.class)
                        .putExtra(LoginNextStepActivity.KEY_PHONE_NUM, mobile)).setup().get();
        drawPattern((LockPatternView) login.findViewById(R.id.lock_pattern), 0, 1, 2, 5);
        waitFor(() -> CoralApplication.get(login).getCoralUser().isLogin());
    }

    /** Draws a pattern through the given cells (row * 3 + column) with touch events. */
    public static void drawPattern(LockPatternView view, int... cells) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * 100, y = (cells[i] / 3 + 0.5f) * 100;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        float x = (cells[cells.length - 1] % 3 + 0.5f) * 100, y = (cells[cells.length - 1] / 3 + 0.5f) * 100;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String post(String path, String type, String body) {
        return call("POST", path, type, body);
    }

    private static String call(String method, String path, String type, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type + "; charset=UTF-8");
                try (OutputStream o = c.getOutputStream()) {
                    o.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return in.hasNext() ? in.next() : "";
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** As waitFor, letting the main looper's clock run too: lists, loaders and dialogs post delayed work. */
    public static void waitForClock(Callable<Boolean> condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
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
