/*
 * Tests the signed-in user's profile screens, reusing AccountJobsTest's helpers to follow started
 * activities and deliver results. Each test signs in its own number and reaches the screen under
 * test, either through openProfile from the home screen's account tab or by building it directly.
 * Changes are checked on screen and, through serverUser, in the user record the server returns.
 * The avatar test answers the camera, gallery and crop intents that PhotoDialogActivity starts,
 * writing known bytes to the crop output file, then fetches the uploaded image back from the
 * server by its path to compare.
 */
package com.bellelin.coral.ui;

import static com.bellelin.coral.ui.AccountJobsTest.next;
import static com.bellelin.coral.ui.AccountJobsTest.nextForResult;
import static com.bellelin.coral.ui.AccountJobsTest.returnResult;
import static com.bellelin.coral.ui.AccountJobsTest.logInWith;
import static com.bellelin.coral.ui.AccountJobsTest.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.ui.widget.lockpattern.LockPatternView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Change the gesture password, edit the profile, change the avatar, log out. */
public class ProfileJobsTest extends CoralTestCase {

    /**
     * The application of the Robolectric runtime, from which the user, the API client and the
     * preferences are read.
     */
    private static CoralApplication app() {
        return CoralApplication.get(RuntimeEnvironment.getApplication());
    }

    /** Opens the profile screen as the account tab's edit icon does. */
    private static PersonInformationActivity openProfile(String mobile) {
        signIn(mobile);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_account).performClick();
        // Idling lets the account tab's switch finish before the edit icon is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.user_edit).performClick();
        return next(home, PersonInformationActivity.class);
    }

    @Test
    public void changeGesturePassword() {
        PersonInformationActivity info = openProfile("13800020005");
        info.findViewById(R.id.person_information_gesture_pwd_relative_layout).performClick();
        SetNewGesturePwdActivity set = next(info, SetNewGesturePwdActivity.class);
        LockPatternView pattern = set.findViewById(R.id.set_new_pwd_lock_pattern);
        assertTrue(texts(set).contains("请绘制当前手势密码"));
        // The current pattern is 0, 1, 2, 5, so this drawing is rejected first.
        drawPattern(pattern, 0, 1, 2, 4);
        waitForToast("密码错误");
        drawPattern(pattern, 0, 1, 2, 5);
        waitFor(() -> texts(set).contains("请绘制新手势密码"));
        drawPattern(pattern, 3, 4, 5);
        assertTrue(texts(set).contains("请再次绘制新手势密码"));
        // The confirmation ends on cell 6 instead of 5, so the screen asks again from the first
        // drawing.
        drawPattern(pattern, 3, 4, 6);
        assertTrue(texts(set).contains("两次绘制不一致，请重新绘制"));
        drawPattern(pattern, 3, 4, 5);
        drawPattern(pattern, 3, 4, 5);
        waitFor(set::isFinishing);
        assertEquals("手势密码修改成功", ShadowToast.getTextOfLatestToast());
        // The new pattern must now log in, showing it replaced the old one.
        logInWith("13800020005", 3, 4, 5);
    }

    @Test
    public void editNicknameAndGender() {
        PersonInformationActivity info = openProfile("13800020006");
        // The profile masks the middle four digits: 13800020006 shows as 138****0006.
        waitFor(() -> texts(info).contains("138****0006"));
        assertTrue(texts(info).contains("n0006"));
        // Choosing female saves at once, so the server record already reads 女.
        info.findViewById(R.id.person_information_gender_detail_female_iv).performClick();
        waitForToast("性别设置成功");
        assertEquals("女", serverUser().gender);

        info.findViewById(R.id.person_information_nick_name_relative_layout).performClick();
        // The nickname screen is started for a result and opens filled with the current nickname.
        ModifyNicknameActivity modify = nextForResult(info, ModifyNicknameActivity.class);
        EditText edit = modify.findViewById(R.id.modify_nickname_edit_text);
        assertEquals("n0006", edit.getText().toString());
        modify.findViewById(R.id.modify_nickname_clear_iv).performClick();
        modify.findViewById(R.id.right).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // The digit 2 makes the nickname invalid.
        edit.setText("珊瑚2号");
        modify.findViewById(R.id.right).performClick();
        assertEquals("昵称格式不正确", ShadowToast.getTextOfLatestToast());
        edit.setText("珊瑚小白");
        modify.findViewById(R.id.right).performClick();
        waitFor(modify::isFinishing);
        assertEquals("昵称保存成功", ShadowToast.getTextOfLatestToast());
        // The new nickname is checked on the profile only after the result has been delivered to
        // it.
        returnResult(info, modify);
        assertTrue(texts(info).contains("珊瑚小白"));
        assertEquals("珊瑚小白", serverUser().nickname);
    }

    @Test
    public void changeAvatarByCameraThenGallery() throws Exception {
        PersonInformationActivity info = openProfile("13800020007");
        info.findViewById(R.id.person_information_avatar_detail_iv).performClick();
        PictureScaleActivity scale = next(info, PictureScaleActivity.class);
        String before = app().getCoralUser().user.headImg;
        // The first pass picks and crops but cancels, so the user's avatar must stay as it was.
        pickAvatar(scale, R.id.choose_picture);
        scale.findViewById(R.id.pic_cancel_tv).performClick();
        assertEquals(before, app().getCoralUser().user.headImg);

        info.findViewById(R.id.person_information_avatar_detail_iv).performClick();
        byte[] first = uploadAvatar(next(info, PictureScaleActivity.class), R.id.take_picture);
        String path = serverUser().headImg;
        // The bytes written at the crop step are the ones the server now serves at the new path.
        assertArrayEquals(first, fetch(path));
        // Built directly with the current avatar path as its image extra; the second upload must
        // move the avatar to a new path.
        byte[] second = uploadAvatar(Robolectric.buildActivity(PictureScaleActivity.class,
                new Intent().putExtra("image", path)).setup().get(), R.id.choose_picture);
        assertFalse(path.equals(serverUser().headImg));
        assertArrayEquals(second, fetch(serverUser().headImg));

        // With removable storage reported removed, taking a picture is refused with a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        PhotoDialogActivity dialog = Robolectric.buildActivity(PhotoDialogActivity.class).setup().get();
        dialog.findViewById(R.id.take_picture).performClick();
        assertEquals("未检测到存储卡", ShadowToast.getTextOfLatestToast());
    }

    /** Takes or picks a photo, lets the crop step write it, saves; returns the bytes sent. */
    private static byte[] uploadAvatar(PictureScaleActivity scale, int source) throws Exception {
        // pickAvatar writes the file; pressing save then uploads it and finishes the screen.
        byte[] jpeg = pickAvatar(scale, source);
        scale.findViewById(R.id.pic_save_tv).performClick();
        waitFor(scale::isFinishing);
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        return jpeg;
    }

    /** Takes or picks a photo and lets the crop step write it; returns the bytes written. */
    private static byte[] pickAvatar(PictureScaleActivity scale, int source) throws Exception {
        scale.findViewById(R.id.pic_modify_tv).performClick();
        PhotoDialogActivity dialog = nextForResult(scale, PhotoDialogActivity.class);
        dialog.findViewById(source).performClick();
        // The intent the camera or gallery button started; only the camera one is checked for its
        // action.
        Intent shot = shadowOf(dialog).getNextStartedActivityForResult().intent;
        // The same picked image URI serves as the returned data for both the camera and the
        // gallery.
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        if (source == R.id.take_picture) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        }
        // Returning the first result makes the dialog start the crop step.
        shadowOf(dialog).receiveResult(shot, Activity.RESULT_OK, picked);
        Intent crop = shadowOf(dialog).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The bytes include the source's resource id, so the camera and gallery uploads differ.
        byte[] jpeg = ("JPEG " + source).getBytes("UTF-8");
        // Writes the bytes to the file behind the crop intent's output URI, where the app reads
        // the cropped picture.
        Files.write(new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath(), jpeg);
        shadowOf(dialog).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Hands the dialog's result back to the scale screen.
        returnResult(scale, dialog);
        return jpeg;
    }

    private static byte[] fetch(String path) throws Exception {
        // Reads the file the test server serves at the given path.
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The signed-in user as the server now has it. */
    private static CoralUser.User serverUser() {
        // A one-element array lets the callback hand its result back to this method.
        final CoralUser[] out = new CoralUser[1];
        app().getCoralClient().getCoralApiFactory().getUserApi().getUserInfor(app().getCoralUser().user.userId,
                new Callback<CoralUser>() {
                    @Override
                    public void success(CoralUser u, Response response) {
                        out[0] = u;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed request ends the test instead of leaving the wait below unmet.
                        throw error;
                    }
                });
        waitFor(() -> out[0] != null);
        return out[0].user;
    }

    @Test
    public void logOutDropsTheSession() {
        signIn("13800020008");
        String userId = app().getCoralUser().user.userId;
        // Set to true so that logout resetting it to false can be seen.
        app().getSecurePreferences().edit().putBoolean("msg_center_status", true).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_exit_bt).performClick();
        waitFor(settings::isFinishing);

        Intent it = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), it.getComponent().getClassName());
        // The home screen is started with exactly CLEAR_TOP and no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, it.getFlags());
        assertFalse(app().getCoralUser().isLogin());
        assertNull(app().getCoralUser().getUserDefaultEstate());
        assertFalse(app().getSecurePreferences().getBoolean("msg_center_status", true));
        // The session cookie is emptied along with the user state.
        assertEquals("", app().getCoralClient().getCoralHolder().getCookie());

        // A user request made without a session; the wait below expects the login screen, with the
        // force-redirect flag, started from the settings screen.
        app().getCoralClient().getCoralApiFactory().getUserApi().getUserInfor(userId, new Callback<CoralUser>() {
            @Override
            public void success(CoralUser u, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        assertTrue(next(settings, LoginActivity.class).getIntent().getBooleanExtra(LoginActivity.INTENT_FORCE_REDIRECT, false));
    }
}
