/*
 * Drives the sign-in screens through Robolectric against the test server. Each test builds its
 * first activity, clicks views, and then uses next or nextForResult to build whatever activity the
 * previous screen started, so screens are chained by the intents they start rather than by a
 * running back stack. A result reaches the calling screen only when returnResult copies the
 * finished screen's result code and data into it, so tests call it after the child finishes and
 * before checking that the caller finished. sms packs a text into an SMS_RECEIVED broadcast so the
 * screens that fill in a code from a message can be exercised, and ProfileJobsTest reuses the
 * static helpers.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.ui.widget.lockpattern.LockPatternView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Log in, register, reset a forgotten gesture password, and the code read from an SMS. */
public class AccountJobsTest extends CoralTestCase {

    @Test
    public void logInWithPhoneAndGesture() {
        // Each test uses a different number, so the accounts registered on the server by one test
        // stay apart from the others.
        String mobile = "13800020001";
        registerOnServer(mobile);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.sure).performClick();
        LoginActivity login = next(home, LoginActivity.class);
        login.findViewById(R.id.activity_login).performClick();
        // With the phone field empty the input error toast is checked at once, without waiting.
        assertEquals("输入有误，请重新输入", ShadowToast.getTextOfLatestToast());

        EditText phone = login.findViewById(R.id.input_user_info);
        // A well-formed number with no account; the reply comes back asynchronously, which is why
        // the test waits for the dialog instead of reading it directly.
        phone.setText("13800029999");
        login.findViewById(R.id.activity_login).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("该手机号未注册，是否去注册？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        phone.setText(mobile);
        login.findViewById(R.id.activity_login).performClick();
        // The gesture screen is started for a result, so it is taken from the for-result queue
        // with nextForResult rather than next.
        LoginNextStepActivity step = nextForResult(login, LoginNextStepActivity.class);
        assertTrue(texts(step).contains("请绘制手势密码"));
        LockPatternView pattern = step.findViewById(R.id.lock_pattern);
        // Two cells are under the three-cell minimum, so the toast is there right away with no
        // round trip.
        drawPattern(pattern, 0, 1);
        assertEquals("至少连接3个点，请重新绘制", ShadowToast.getTextOfLatestToast());
        // Four cells but not the 0, 1, 2, 5 pattern that succeeds below, so the server's rejection
        // toast is awaited.
        drawPattern(pattern, 0, 1, 2, 4);
        waitForToast("手势密码错误");

        drawPattern(pattern, 0, 1, 2, 5);
        waitFor(step::isFinishing);
        assertEquals("n0001", CoralApplication.get(step).getCoralUser().user.nickname);
        // LoginActivity only learns of the success once the finished screen's result is delivered,
        // and it then finishes too.
        returnResult(login, step);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerWithSmsCodeNicknameAndGesture() {
        String mobile = "13800020002";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        RegisterActivity reg = next(login, RegisterActivity.class);
        reg.findViewById(R.id.convention_msg).performClick();
        // The agreement link opens the protocol screen; reg remains the screen the rest of the
        // test drives.
        assertTrue(texts(next(reg, RegistrationProtocolActivity.class)).contains("用户注册协议"));

        ((EditText) reg.findViewById(R.id.input_user_tel)).setText(mobile);
        reg.findViewById(R.id.get_auth_code).performClick();
        waitForToast("验证码已发送，请查收");
        // The 59s countdown shows once the code has been sent.
        assertTrue(texts(reg).contains("59s"));
        EditText code = reg.findViewById(R.id.input_auth_code);
        // A message with digits but without the code wording; the empty-code toast further down
        // shows it left the field blank.
        reg.sendBroadcast(sms("【珊瑚】欢迎您 123456"));
        // The agreement is checked before the code, so this toast appears although the code field
        // is also empty.
        reg.findViewById(R.id.next_step).performClick();
        assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) reg.findViewById(R.id.convention)).setChecked(true);
        reg.findViewById(R.id.next_step).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code sure to differ from the one sent: if the server sent 000000 the
        // field gets 000001, otherwise 000000.
        code.setText("000000".equals(server.lastSmsCode(mobile)) ? "000001" : "000000");
        reg.findViewById(R.id.next_step).performClick();
        waitForToast("验证码错误或已过期");

        // This time the message carries the real code; idling the main looper lets the broadcast
        // be handled before the field is read.
        reg.sendBroadcast(sms("【珊瑚】您的验证码是" + server.lastSmsCode(mobile) + "，10分钟内有效"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.lastSmsCode(mobile), code.getText().toString());
        reg.findViewById(R.id.next_step).performClick();
        RegisterNextStepActivity step = next(reg, RegisterNextStepActivity.class);
        EditText nick = step.findViewById(R.id.nick_name);
        // The space makes the nickname invalid, since only Chinese and English letters are
        // accepted.
        nick.setText("珊瑚 2");
        step.findViewById(R.id.over_reg).performClick();
        assertEquals("昵称只能包含中英文", ShadowToast.getTextOfLatestToast());
        // The field drops the emoji's surrogate pair as the text is set, so only 珊瑚two remains.
        nick.setText("珊瑚\uD83D\uDE00two");
        assertEquals("珊瑚two", nick.getText().toString());
        step.findViewById(R.id.girl_button).performClick();
        step.findViewById(R.id.over_reg).performClick();
        // A valid nickname and a gender are not enough; registration also needs a gesture
        // password.
        assertEquals("请设置手势密码", ShadowToast.getTextOfLatestToast());

        step.findViewById(R.id.gesture_pwd).performClick();
        GesturePwdActivity gesture = nextForResult(step, GesturePwdActivity.class);
        LockPatternView pattern = gesture.findViewById(R.id.lock_pattern);
        // The first drawing is the candidate and the second must match it; the mismatch sends the
        // screen back to a first drawing, so the pair of 0, 4, 8 drawings is what gets saved.
        drawPattern(pattern, 0, 1, 2, 5);
        assertTrue(texts(gesture).contains("请再次绘制手势密码"));
        drawPattern(pattern, 0, 1, 2, 4);
        assertTrue(texts(gesture).contains("两次绘制不一致，请重新绘制"));
        drawPattern(pattern, 0, 4, 8);
        drawPattern(pattern, 0, 4, 8);
        // Delivers the chosen pattern back to the registration step before it is submitted.
        returnResult(step, gesture);
        step.findViewById(R.id.over_reg).performClick();
        waitFor(step::isFinishing);
        assertEquals("注册成功，赠送100积分", ShadowToast.getTextOfLatestToast());
        // Finishing the registration also finishes the register and login screens that led to it.
        assertTrue(reg.isFinishing() && login.isFinishing());
        assertEquals("女", CoralApplication.get(step).getCoralUser().user.gender);
        // The new account must log in with the pattern chosen here.
        logInWith(mobile, 0, 4, 8);
    }

    @Test
    public void registeredNumberIsSentToLogIn() {
        String mobile = "13800020003";
        registerOnServer(mobile);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        RegisterActivity reg = next(login, RegisterActivity.class);
        ((EditText) reg.findViewById(R.id.input_user_tel)).setText(mobile);
        reg.findViewById(R.id.get_auth_code).performClick();
        // For a number that already has an account, asking for a code shows this dialog instead of
        // sending one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该手机号已注册", shadowOf(dialog).getMessage());
        // Confirming keeps the register screen open and starts gesture login for that number, with
        // the number passed as an extra.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reg.isFinishing());
        LoginNextStepActivity step = nextForResult(reg, LoginNextStepActivity.class);
        assertEquals(mobile, step.getIntent().getStringExtra(LoginNextStepActivity.KEY_PHONE_NUM));
        drawPattern((LockPatternView) step.findViewById(R.id.lock_pattern), 0, 1, 2, 5);
        waitFor(step::isFinishing);
        // Once the login result reaches reg, both reg and the login screen before it finish.
        returnResult(reg, step);
        assertTrue(reg.isFinishing() && login.isFinishing());
    }

    @Test
    public void resetForgottenGestureBySms() {
        String mobile = "13800020004";
        registerOnServer(mobile);
        // Starts straight at gesture login with the phone extra, the state a login attempt leaves
        // the app in.
        LoginNextStepActivity login = Robolectric.buildActivity(LoginNextStepActivity.class,
                new Intent().putExtra(LoginNextStepActivity.KEY_PHONE_NUM, mobile)).setup().get();
        login.findViewById(R.id.toForgetPwd).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        EditText phone = forgot.findViewById(R.id.forgot_pwd_input_user_tel);
        // Seven digits are too short for a phone number, so the code request is refused with the
        // input error toast.
        phone.setText("1380002");
        forgot.findViewById(R.id.forgot_pwd_get_auth_code).performClick();
        assertEquals("输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
        phone.setText(mobile);
        forgot.findViewById(R.id.forgot_pwd_next_step).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        forgot.findViewById(R.id.forgot_pwd_get_auth_code).performClick();
        waitForToast("验证码已发送，请查收");
        // A message that is only the 验证码： prefix and the digits is also recognised, and the field
        // is filled after the looper idles.
        forgot.sendBroadcast(sms("验证码：" + server.lastSmsCode(mobile)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.lastSmsCode(mobile),
                ((EditText) forgot.findViewById(R.id.forgot_pwd_input_auth_code)).getText().toString());
        forgot.findViewById(R.id.forgot_pwd_next_step).performClick();

        ForgetPasswordNextStepActivity reset = next(forgot, ForgetPasswordNextStepActivity.class);
        LockPatternView pattern = reset.findViewById(R.id.lock_pattern);
        // The second drawing drops cell 5, so the two drawings do not match and the screen asks
        // again.
        drawPattern(pattern, 6, 7, 8, 5);
        drawPattern(pattern, 6, 7, 8);
        assertTrue(texts(reset).contains("两次绘制不一致，请重新绘制"));
        drawPattern(pattern, 6, 7, 8, 5);
        drawPattern(pattern, 6, 7, 8, 5);
        waitFor(reset::isFinishing);
        // Saving the new pattern finishes the reset screen and also the forgot-password and login
        // screens behind it.
        assertTrue(forgot.isFinishing() && login.isFinishing());
        logInWith(mobile, 6, 7, 8, 5);
    }

    /** Logs in through the gesture screen with the given pattern. */
    static void logInWith(String mobile, int... cells) {
        // Builds the gesture screen directly with the phone extra, so callers need not walk
        // through the login screen first.
        LoginNextStepActivity login = Robolectric.buildActivity(LoginNextStepActivity.class,
                new Intent().putExtra(LoginNextStepActivity.KEY_PHONE_NUM, mobile)).setup().get();
        drawPattern((LockPatternView) login.findViewById(R.id.lock_pattern), cells);
        // A successful login is recognised by the gesture screen finishing.
        waitFor(login::isFinishing);
    }

    /**
     * Compares only the latest toast, so a toast from an earlier step must be replaced by the
     * expected one before this returns.
     */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent sms(String text) {
        // The message body is encoded as UTF-16BE, two bytes per character for the texts used
        // here.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // A fixed 18-byte header whose last byte holds the body length; the cast keeps only the
        // low eight bits of body.length, which covers the short texts these tests send.
        o.write(new byte[]{0, 4, 8, (byte) 0x81, 1, 6, 9, 0, 0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length}, 0, 18);
        o.write(body, 0, body.length);
        // The pdus array and the 3gpp format are the extras SmsMessage.createFromPdu reads from an
        // SMS_RECEIVED intent.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{o.toByteArray()}).putExtra("format", "3gpp");
    }

    /** Waits until the screen starts an activity of the given class, then creates it. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Peeks without removing, so the intent stays queued until its component is cls; only then
        // does getNextStartedActivity take it, and setup runs the new activity up to resumed.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && cls.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static <T extends Activity> T nextForResult(Activity from, Class<T> cls) {
        // Same wait as next but on the startActivityForResult queue, where the intent sits inside
        // a wrapper together with its request code.
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null
                && cls.getName().equals(shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
    }

    static void returnResult(Activity to, Activity from) {
        // Passes the child's own intent as the request, so Robolectric can match it to the pending
        // request code, along with the child's result code and result data, into the caller's
        // onActivityResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

}
