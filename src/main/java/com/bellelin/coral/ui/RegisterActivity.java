/*
 * Runs the first registration step: the user enters a phone number, requests a verification code,
 * accepts the user agreement and submits the code. Phone input starts toGetAuthCode, whose network
 * callback either starts a 60-second countdown or hands a message to MyHandler. MyHandler owns the
 * UI work for countdown ticks, the phone-already-registered dialog and filling the code field. A
 * verified code opens RegisterNextStepActivity with the phone number. This screen stays open until
 * that step calls forceFinish, or until a login started from the dialog returns RESULT_OK. The
 * static mInstance, LONG_TIME and mResultCallback are shared by every instance of the class.
 */
package com.bellelin.coral.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.SignPhoneModel;
import com.bellelin.coral.receiver.VerificationCodeReceiver;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;

import java.lang.ref.WeakReference;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 注册（第一步）
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_REGISTER_PHONE_NUM = "key_register_phone_num"; //注册电话号码
    public static final String KEY_LOGIN_TO = "intent2";
    public static final String KEY_ARGUMENTS = "arguments";
    public static final String KEY_IMAGE_HEAD = "image_head";//注册之后的头像
    public static final String SEX_KEY = "gender";
    private static final String REGISTER = "register";
    /**
     * Set in onCreate to the most recently created instance; forceFinish closes it, and
     * RegisterNextStepActivity calls forceFinish after a successful registration.
     */
    private static RegisterActivity mInstance;
    private final String PHONE_NUM_IS_EXIST = "100024";//手机号存在
    /**
     * Seconds left on the resend countdown. It is static, so every instance shares one value;
     * toGetAuthCode resets it to 60 before each countdown starts.
     */
    private static Integer LONG_TIME = 60;
    /**
     * Message code for one countdown tick; each tick schedules the next until LONG_TIME drops
     * below 1.
     */
    private static final int MESSAGE_QUEEN = 9;
    private static final String TAG = LogUtils.makeLogTag("RegisterActivity");
    private CheckBox mConvention;
    private Button mNextStep;
    private EditText mUserPhoneNum;
    private EditText mUserAuthCode;
    private Button mGetAuthCode;
    private String mPhoneNum;
    private VerificationCodeReceiver mVerificationCodeReceiver;
    //关键字匹配arguments
    private static final int IS_EXIST = 100004;
    /**
     * String array read from the KEY_ARGUMENTS extra in onCreate; null when the caller passed
     * none.
     */
    private String[] mArguments;
    /**
     * Target screen name from the KEY_LOGIN_TO extra; null when absent, and that null decides how
     * the login dialog starts LoginNextStepActivity.
     */
    private String mClassName;
    /**
     * Head image value filled from the IS_EXIST message bundle, then passed to login as "head_img"
     * only when it is non-empty.
     */
    private String mImageHead;

    public interface RegisterActivityCallback {
        void onActivityCallback();
    }

    /**
     * Single static slot: each addActivityCallback call replaces the earlier callback, and it
     * stays set after the activity that used it is gone.
     */
    private static RegisterActivityCallback mResultCallback;
    private static final int REQUEST_LOGIN_NEXT_STEP = 547;

    /**
     * Does nothing when no instance has been created yet; otherwise it finishes the last one
     * recorded in onCreate.
     */
    public static void forceFinish() {
        if (mInstance != null) {
            mInstance.finish();
        }
    }

    private MyHandler myHandler = new MyHandler(this);

    /**
     * Holds the activity only through a weak reference, so delayed countdown messages do not keep
     * it reachable; once the activity is collected, incoming messages are ignored.
     */
    static class MyHandler extends Handler {
        final WeakReference<RegisterActivity> weakReference;

        MyHandler(RegisterActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final RegisterActivity activity = weakReference.get();
            if (activity != null) {
                final Button authCode = activity.mGetAuthCode;
                final EditText editPhoneNumber = activity.mUserPhoneNum;
                // Countdown trace: after a reset to 60, the first tick makes it 59, shows "59s"
                // and posts the next tick one second later. At 9 it shows "09s". When the value
                // reaches 0, the button is re-enabled with its original background and label, and
                // no further tick is posted.
                if (msg.what == MESSAGE_QUEEN) {
                    LONG_TIME--;
                    if (LONG_TIME < 1) {
                        authCode.setEnabled(true);
                        authCode.setBackgroundResource(R.drawable.button_selector_yellow_range_5dp);
                        authCode.setText(R.string.get_auth_code);

                    } else {
                        // Zero-pads single digits so the label keeps two digits, for example 5
                        // becomes "05s".
                        if (LONG_TIME < 10 && LONG_TIME > 0) {
                            authCode.setText("0" + String.valueOf(LONG_TIME) + "s");
                        } else {
                            authCode.setText(String.valueOf(LONG_TIME) + "s");
                        }
                        // Self-rescheduling keeps the countdown running. onDestroy removes the
                        // pending tick, which ends the chain.
                        Message message = obtainMessage(MESSAGE_QUEEN);
                        sendMessageDelayed(message, 1000);
                    }
                } else if (msg.what == IS_EXIST) {
                    // The head image comes from the bundle toGetAuthCode attaches when the server
                    // reports the number as taken.
                    if (msg.getData() != null) {
                        activity.mImageHead = msg.getData().getString(KEY_IMAGE_HEAD);
                    }
                    // Offers two paths: go to login with this number, or clear the phone field to
                    // enter another.
                    new AlertDialog.Builder(activity).
                            setMessage(R.string.dialog_message_phone_num_already_register)
                            .setPositiveButton(R.string.dialog_btn_to_go_login, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(activity, LoginNextStepActivity.class);
                                    // The trimmed phone text goes to login under "args", with the
                                    // REGISTER flag set to true.
                                    intent.putExtra("args", editPhoneNumber.getText().toString().trim());
                                    intent.putExtra(REGISTER, true);
                                    if (!TextUtils.isEmpty(activity.mImageHead)) {
                                        intent.putExtra("head_img", activity.mImageHead);
                                    }
                                    // With a target class name, login starts normally, the name is
                                    // passed on and this screen closes. Arguments are forwarded only
                                    // for HouseHoldServiceInfoActivity. Without one, this screen
                                    // stays to receive the login's result.
                                    if (activity.mClassName != null) {
                                        intent.putExtra(KEY_LOGIN_TO, activity.mClassName);
                                        if (HouseHoldServiceInfoActivity.class.getSimpleName().equals(activity.mClassName)) {
                                            intent.putExtra(KEY_ARGUMENTS, activity.mArguments);
                                        }
                                        activity.startActivity(intent);
                                        activity.finish();
                                    } else {
                                        activity.startActivityForResult(intent, REQUEST_LOGIN_NEXT_STEP);
                                    }
                                }
                            }).setNegativeButton(R.string.dialog_btn_change_phone_num, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            editPhoneNumber.setText("");
                        }
                    }).show();
                } else if (msg.what == 481) {
                    activity.mUserAuthCode.setText(msg.obj.toString());
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mVerificationCodeReceiver);
        // Drops pending countdown ticks and any queued dialog message, so none run after the
        // activity is destroyed.
        myHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Static setter read by onActivityResult when login returns RESULT_OK.
     */
    public static void addActivityCallback(RegisterActivityCallback callback) {
        mResultCallback = callback;
    }

    /**
     * Acts only on RESULT_OK for REQUEST_LOGIN_NEXT_STEP. mResultCallback, set through
     * addActivityCallback, is told when there is one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN_NEXT_STEP:
                    if (mResultCallback != null) {
                        mResultCallback.onActivityCallback();
                    }
                    // Closes the register screen after a successful login, whether or not a
                    // callback was set.
                    finish();
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mClassName = getIntent().getStringExtra(KEY_LOGIN_TO);
        mPhoneNum = getIntent().getStringExtra(KEY_REGISTER_PHONE_NUM);
        mArguments = getIntent().getStringArrayExtra(KEY_ARGUMENTS);
        // The receiver gets this activity's handler, so whatever it posts is handled by MyHandler
        // on the main thread.
        mVerificationCodeReceiver = new VerificationCodeReceiver(myHandler);
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mVerificationCodeReceiver, intentFilter);

        // Recorded for forceFinish, which is called from the next registration step.
        mInstance = this;
        mConvention = (CheckBox) findViewById(R.id.convention);
        mUserPhoneNum = (EditText) findViewById(R.id.input_user_tel);
        // Pre-fills the field from the caller's phone extra; the field, not mPhoneNum, is read
        // again later.
        if (mPhoneNum != null) {
            mUserPhoneNum.setText(mPhoneNum);
            mPhoneNum = null;
        }
        mUserAuthCode = (EditText) findViewById(R.id.input_auth_code);
        mGetAuthCode = (Button) findViewById(R.id.get_auth_code);
        TextView mConventionMsg = (TextView) findViewById(R.id.convention_msg);
        mNextStep = (Button) findViewById(R.id.next_step);

        mGetAuthCode.setOnClickListener(this);
        mConventionMsg.setOnClickListener(this);
        mNextStep.setOnClickListener(this);



        //监听注册监听按钮,选中为true,为非选中改为false
        TextView toLoginView = (TextView) findViewById(R.id.go_to_login);
        // Builds one label from two strings, with only the second shown colored and underlined,
        // via Html.fromHtml.
        toLoginView.setText(Html.fromHtml(new StringBuilder()
                .append(getString(R.string.go_to_login_1))
                .append("<font color='#0066CC'><u>")
                .append(getString(R.string.go_to_login_2))
                .append("</u><font>")
                .toString()));
        toLoginView.setOnClickListener(this);
        // Keeps the next-step button usable only while the agreement box is checked; toNextStep
        // checks the box again on its own.
        mConvention.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mNextStep.setBackgroundResource(R.drawable.button_selector_range_5dp);
                    mNextStep.setEnabled(true);
                } else {
                    mNextStep.setBackgroundResource(R.drawable.un_login_btn);
                    mNextStep.setEnabled(false);
                }
            }
        });
        findViewById(R.id.back_left).setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.register_new);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * 获取验证码
     */
    public void toGetAuthCode() {
        mPhoneNum = mUserPhoneNum.getText().toString().trim();
        // Accepts exactly 11 characters starting with "1": a 10-character entry, or one starting
        // with "2", shows input_error_tips and sends nothing.
        if (mPhoneNum.length() == 11 && "1".equals(mPhoneNum.substring(0, 1))) {
            // Disabled while the request is in flight, so repeated taps cannot send several
            // requests.
            mGetAuthCode.setEnabled(false);
            mUserAuthCode.requestFocus();
            mCoralApiFactory.getUserApi().getVerifyPhone(mPhoneNum, new retrofit.Callback<SignPhoneModel>() {
                @Override
                public void success(SignPhoneModel coralBase, Response response) {
                    // Re-enabled first so the not-success branches leave the button usable; the
                    // success branch disables it again for the countdown.
                    mGetAuthCode.setEnabled(true);
                    if (coralBase.isSuccess()) {
                        // Resets the shared counter before the first tick; otherwise a countdown
                        // could resume from a leftover value.
                        LONG_TIME = 60;
                        mGetAuthCode.setEnabled(false);
                        mGetAuthCode.setBackgroundResource(R.drawable.btn_disable);
                        myHandler.sendEmptyMessage(MESSAGE_QUEEN);
                        makeToast(getString(R.string.check_auth_code));
                    } else if (PHONE_NUM_IS_EXIST.equals(coralBase.statusCode)) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_IMAGE_HEAD, coralBase.headImg);
                        message.setData(bundle);
                        message.what = IS_EXIST;
                        myHandler.sendMessage(message);
                    } else {
                        // Any other failure status shows the server's message as is.
                        makeToast(coralBase.statusMsg);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Skips UI updates when the response arrives after the activity has been
                    // destroyed.
                    if (!isDestroyed()) {
                        mGetAuthCode.setEnabled(true);
                        ErrorFilter.filter(mApp, error);
                    }
                }
            });
        } else {
            makeToast(R.string.input_error_tips);
        }
    }

    /**
     * 下一步
     */
    public void  toNextStep() {
        // With the agreement unchecked, only a toast is shown and no request is sent.
        if (mConvention.isChecked()) {
            mPhoneNum = mUserPhoneNum.getText().toString().trim();
            // Only the length is checked here; the leading-"1" rule applies only when requesting a
            // code.
            if (mPhoneNum.length() != 11) {
                makeToast(R.string.input_error_tips);
            } else {
                final String mAuthCode = mUserAuthCode.getText().toString().trim();

                boolean cancel = false;
                View focusView = null;
                // An empty code cancels the submit and moves focus to the code field instead of
                // calling the server.
                if (TextUtils.isEmpty(mAuthCode)) {
                    makeToast(R.string.auth_code);
                    cancel = true;
                    focusView = mUserAuthCode;
                }
                if (TextUtils.isEmpty(mPhoneNum)) {
                    makeToast(R.string.input_error_tips);
                    cancel = true;
                    focusView = mUserPhoneNum;
                }
                if (cancel) {
                    focusView.requestFocus();
                } else {
                    // Verifies the phone and code pair under the REGISTER purpose tag.
                    mCoralApiFactory.getUserApi().beginVerify(REGISTER, mPhoneNum, mAuthCode, new retrofit.Callback<CoralBase>() {
                        @Override
                        public void success(CoralBase coralBase, Response response) {
                            if (coralBase.isSuccess()) {
                                // Opens step two with the phone number and leaves this screen
                                // open; step two closes it through forceFinish after registration.
                                Intent it = new Intent(RegisterActivity.this, RegisterNextStepActivity.class);
                                it.putExtra(RegisterNextStepActivity.KEY_PHONE_NUMBER, mPhoneNum);
                                startActivity(it);
                            } else {
                                makeToast(coralBase.statusMsg);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (!isDestroyed()) {
                                ErrorFilter.filter(mApp, error);
                            }
                        }
                    });
                }
            }
        } else {
                makeToast(getString(R.string.check_the_user_regulations));
            }
        }


    /**
     * 注册协议
     */
    public void  toConvention() {
        Intent it = new Intent();
        it.setClass(this, RegistrationProtocolActivity.class);
        startActivity(it);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_left:
                finish();
                break;
            case R.id.get_auth_code:
                toGetAuthCode();
                break;
            case R.id.convention_msg:
                toConvention();
                break;
            case R.id.next_step:
                toNextStep();
                break;
            case R.id.go_to_login:
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // Passes the typed number to the login screen only when the field is non-empty,
                // then closes this screen.
                if (!TextUtils.isEmpty(mUserPhoneNum.getText().toString())) {
                    intent.putExtra("login_phone_num", mUserPhoneNum.getText().toString().trim());
                }
                startActivity(intent);
                finish();
                break;
        }
    }

}
