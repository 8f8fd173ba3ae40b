/*
 * Tests the update offer shown when HomeActivity starts and the check run from the Settings row,
 * using the stub server's publishVersion(build, second value). After each test the published
 * version goes back to 40200 with 0, which the Settings test shows the app treats as already up to
 * date. A download is checked end to end: the offer dialog's texts, the apk written to external
 * storage, the install intent, and the finishing notification. Forced updates get the SD-card path
 * instead, where a missing card leaves a second blocking dialog.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The update check at start and in Settings, and UpdateAppHelper's download. */
public class UpdateJobsTest extends CoralTestCase {

    @After
    public void currentRelease() {
        // This runs after every test, failed ones too, so a newer build published by one test
        // cannot greet the next one with an update dialog.
        server.publishVersion("40200", "0");
    }

    @Test
    public void settingsRowSaysTheAppIsUpToDate() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.settings_list_view);
        // Clicks the fourth row (position and id 3) directly; a null view is accepted here.
        rows.performItemClick(null, 3, 3);
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // No dialog of any kind may have been built, not even one that was already dismissed.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startOffersEachNewReleaseAndDownloadsItToInstall() throws Exception {
        // The download path needs mounted storage; the forced-update test uses MEDIA_REMOVED for
        // the other branch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(Environment.getExternalStorageDirectory(), "bellelin/coral.apk");
        // Two builds in turn show that the first download does not stop a newer release from being
        // offered and fetched again.
        for (String build : new String[] {"40300", "40400"}) {
            server.publishVersion(build, "0");
            HomeActivity home = startHome();
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("更新内容：", shadowOf(offer).getTitle().toString());
            assertEquals("1.修复已知问题\n2.优化购物体验", shadowOf(offer).getMessage().toString());
            assertTrue(shadowOf(offer).isCancelable());
            // Deleting the file first means the content check below can only pass with bytes
            // fetched in this pass, which carry this build's number.
            apk.delete();
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            // The notification's 1 s tick starts the install once the whole file is there.
            waitForClock(() -> shadowOf(home).peekNextStartedActivity() != null);
            // This takes off the queue the intent peeked above, so the next pass starts with an
            // empty queue.
            Intent install = shadowOf(home).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk, new File(install.getData().getPath()));
            assertEquals("CORAL-APK " + build, new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
            // The notification is looked up by the id the app posts it under.
            Notification done = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20121219);
            assertEquals("下载完成，点击安装", shadowOf(done).getContentText().toString());
            assertFalse(offer.isShowing());
        }
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndNeedsAnSdCard() {
        // The second value equal to the build makes the offer forced, as the cancelable and
        // negative-button checks below show.
        server.publishVersion("40300", "40300");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        startHome();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(offer).isCancelable());
        assertFalse(offer.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that was posted, so the toast and the blocking dialog exist before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("未插入SD卡", ShadowToast.getTextOfLatestToast());
        AlertDialog block = (AlertDialog) ShadowDialog.getLatestDialog();
        // A different dialog, also non-cancelable, takes over from the offer, so the user stays
        // blocked.
        assertNotSame(offer, block);
        assertTrue(block.isShowing());
        assertFalse(shadowOf(block).isCancelable());
    }

    private static HomeActivity startHome() {
        // commit() writes the flag synchronously, before HomeActivity is built.
        CoralApplication.get(RuntimeEnvironment.getApplication()).getSecurePreferences().edit()
                .putBoolean(HomeActivity.KEY_START_LOCATION, true).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Returns only once some dialog is showing, which the callers then read as the offer.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return home;
    }
}
