/*
 * Runs the second registration step: it collects a nickname, a gender, an optional invite code and
 * a password returned by GesturePwdActivity, then sends the register request. The gender lives
 * only in secure preferences under RegisterActivity.SEX_KEY: findView selects male by default
 * through onClick, and toOverReg reads it back. The password arrives through onActivityResult and
 * must be present before the request goes out. After a successful registration the new user is
 * stored as logged in, and this screen, RegisterActivity and LoginActivity are all closed.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.model.RequestUserUserRegisterOrder;
import com.bellelin.coral.util.AccountUtils;
import com.bellelin.coral.util.EmojiFilterUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.SecurePreferences;

import java.util.regex.Pattern;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 注册（第二步）
 */

public class RegisterNextStepActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key RegisterActivity uses to pass the verified phone number.
     */
    public static final String KEY_PHONE_NUMBER = "phone_number";
    /**
     * Request code for GesturePwdActivity; onActivityResult matches it to read the password.
     */
    private static final int REQUEST_CODE = 2;
    private static final String TAG = LogUtils.makeLogTag("RegisterNextStepActivity");

        private String mPhoneNum;
        private Button mBoy;
        private Button mGirl;
        private Button mOverReg;
        private EditText mNickName;
        private EditText mInviteCode;
        /**
         * Stays null until GesturePwdActivity returns RESULT_OK; toOverReg refuses to register
         * while it is empty.
         */
        private String mPassword;
        private SecurePreferences mPreferences;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_register_next_step);
            // The phone number was already verified in step one and is sent with the register
            // request unchanged.
            mPhoneNum = getIntent().getStringExtra(KEY_PHONE_NUMBER);
            mPreferences = getSecurePreferences();
            findView();
            findViewById(R.id.back_left).setOnClickListener(this);
            TextView mTitle = (TextView) findViewById(R.id.title);
            mTitle.setText(R.string.register_new);
        }

        @Override
        protected void onResume() {
            super.onResume();

        }

        /**
         * 初始化界面
         */
        private void findView() {
            mNickName = (EditText) findViewById(R.id.nick_name);
            mInviteCode = (EditText) findViewById(R.id.invite_code);
            mBoy = (Button) findViewById(R.id.boy_button);
            mGirl = (Button) findViewById(R.id.girl_button);
            mOverReg = (Button) findViewById(R.id.over_reg);
            LinearLayout mGesturePwd = (LinearLayout) findViewById(R.id.gesture_pwd);

            mBoy.setOnClickListener(this);
            mGirl.setOnClickListener(this);
            mOverReg.setOnClickListener(this);
            mGesturePwd.setOnClickListener(this);

            // Simulates a tap on the male button, so a gender value is written to preferences even
            // if the user never picks one.
            onClick(mBoy);

            mNickName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // When the helper reports emoji, the field is replaced with the filtered text
                    // and the cursor is moved to the end, because setText would otherwise leave it
                    // at the start.
                    if (EmojiFilterUtils.containsEmoji(s.toString())) {
                        String str = EmojiFilterUtils.filterEmoji(s.toString());
                        mNickName.setText(str);
                        mNickName.setSelection(str.length());
                    }
                }
            });

        }

        /**
         * 跳转到手势密码
         */
        public void toGesturePwd() {
            Intent it = new Intent(this, GesturePwdActivity.class);
            startActivityForResult(it, REQUEST_CODE);

        }

        /**
         * 完成注册
         */
        public void toOverReg() {
            // Gender comes from preferences rather than from a field; onClick writes it each time
            // a gender button is tapped.
            String gender = mPreferences.getString(RegisterActivity.SEX_KEY, null);
            String mNickNameValue = mNickName.getText().toString().trim();
            String mInvateCodeValue = mInviteCode.getText().toString().trim();

            if (TextUtils.isEmpty(mNickNameValue)) {
                makeToast(R.string.write_nickname);
            } else {
                Pattern pattern = Pattern.compile("^([a-zA-Z]|[\\u4e00-\\u9fa5]){1,20}$");
                if (!pattern.matcher(mNickNameValue).matches()) {
                    makeToast(R.string.write_zh_en_both);
                } else if (TextUtils.isEmpty(mPassword)) {
                    makeToast(R.string.write_password);
                } else {
                    // Disabled during the request to block duplicate submissions; both callbacks
                    // re-enable it.
                    mOverReg.setEnabled(false);
                    // The gesture password is sent as both the password and its confirmation, so
                    // the two always match.
                    mCoralApiFactory.getUserApi().register(new RequestUserUserRegisterOrder(mPhoneNum, mPassword, mPassword, mNickNameValue, gender, mInvateCodeValue), new retrofit.Callback<CoralUser>() {
                        @Override
                        public void success(CoralUser coralUser, Response response) {
                            mOverReg.setEnabled(true);
                            // Success requires a non-null user as well as a success flag;
                            // otherwise the server's status message is shown.
                            if (coralUser.isSuccess() && coralUser.user != null) {
                                makeToast(coralUser.user.register);
                                //默认登陆
                                getCoralUser().setUser(coralUser.user);
                                // Binds a push alias to the new user's id right after the user is
                                // stored as logged in.
                                AccountUtils.bindJPushAlias(RegisterNextStepActivity.this, getCoralUser().user.userId);
                                //返回上一界面
                                RegisterActivity.forceFinish();
                                LoginActivity.forceFinish();
                                finish();
                            } else {
                                makeToast(coralUser.statusMsg);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mOverReg.setEnabled(true);
                            if (!isDestroyed()) {
                                ErrorFilter.filter(mApp, error);
                            }
                        }
                    });
                }
            }
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_left:
                    finish();
                    break;
                case R.id.boy_button://选中男
                    setBoy();
                    // Gender is persisted with commit, which writes synchronously, so toOverReg
                    // reads the new value.
                    mPreferences.edit().putString(RegisterActivity.SEX_KEY, "男").commit();
                    break;
                case R.id.girl_button://选中女
                    setGirl();
                    mPreferences.edit().putString(RegisterActivity.SEX_KEY, "女").commit();
                    break;
                case R.id.gesture_pwd://密码
                    toGesturePwd();
                    break;
                case R.id.over_reg://完成注册
                    toOverReg();
                    break;
            }
        }


        private void setBoy() {
            mBoy.setBackgroundResource(R.drawable.boy_gender_checked);
            mGirl.setBackgroundResource(R.drawable.girl_gender_normal);
        }

        private void setGirl() {
            mGirl.setBackgroundResource(R.drawable.girl_gender_checked);
            mBoy.setBackgroundResource(R.drawable.boy_gender_normal);
        }


        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        // Only an OK result updates the password; a cancelled gesture screen keeps
                        // any earlier value.
                        mPassword = data.getStringExtra("pwd");
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }


}
