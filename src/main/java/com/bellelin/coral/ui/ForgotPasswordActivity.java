/*
 * First step of the forgotten-password flow: the user enters a phone number, requests an SMS code,
 * and submits the phone and code for verification before ForgetPasswordNextStepActivity is opened.
 * A successful code request starts a once-per-second countdown on the code button. MyHandler
 * drives this countdown using the static REMAINING_TIME. A VerificationCodeReceiver registered for
 * incoming SMS is given the same handler, and the handler's other message code writes its text
 * into the code field. isNext and isLoading gate the next-step button, so only one verification
 * request runs at a time.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.SignPhoneModel;
import com.bellelin.coral.receiver.VerificationCodeReceiver;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 忘记密码-验证
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = LogUtils.makeLogTag("ForgotPasswordActivity");

	/**
	 * Most recently created instance, assigned in onCreate and init; forceFinish reads it so the
	 * later step can close this screen.
	 */
	private static ForgotPasswordActivity activity;




	// tag
	private static final String FORGET_PASSWORD = "forgetPassword";
	private EditText mPhoneNumber, mAuthCode;
	private String mUserPhoneNum,mUserAuthCode;

	// 获取验证码
	private Button mGetAuthCode;
	/**
	 * True while the next-step button may start verification. onClickNextStep clears it, and it is
	 * restored on validation failure, API failure, or onResume, which re-arms the button when the
	 * user comes back.
	 */
	private boolean isNext = true;

	// 展示剩余结束时间
	private static Integer REMAINING_TIME = 60;
	/**
	 * Set while beginVerify is in flight; a tap during that time returns early.
	 */
	private boolean isLoading;

	/**
	 * Message code for one countdown tick.
	 */
	private static final Integer MESSAGE_QUEEN = 1;
	private MyHandler myHandler = new MyHandler(this);
	private VerificationCodeReceiver mVerificationCodeReceiver;
	/**
	 * Created as a field initialiser, so it is bound to the UI thread's looper. It holds the
	 * activity only weakly, and messages that arrive after the activity has been collected are
	 * ignored.
	 */
	static class MyHandler extends Handler {
		final WeakReference<ForgotPasswordActivity> weakReference;

		MyHandler(ForgotPasswordActivity activity) {
			this.weakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ForgotPasswordActivity activity = weakReference.get();

			if (activity != null) {
				Button authCode = activity.mGetAuthCode;

				if (msg.what == MESSAGE_QUEEN) {
					// Each tick first decrements REMAINING_TIME, which is static and shared by all
					// instances. At zero it restores the button and schedules nothing further.
					// Otherwise it shows the value and posts the next tick one second later. For
					// example, starting from 60, the first tick shows "59s".
					REMAINING_TIME--;

					if (REMAINING_TIME < 1) {
						authCode.setEnabled(true);
						authCode.setBackgroundResource(R.drawable.button_selector_yellow_range_5dp);
						authCode.setText(R.string.get_auth_code);
						authCode.setClickable(true);
					} else {
						// Single-digit values are zero-padded, so 7 is shown as "07s".
						if (REMAINING_TIME < 10 && REMAINING_TIME > 0) {
							authCode.setText("0" + String.valueOf(REMAINING_TIME) + "s");
						} else {
							authCode.setText(String.valueOf(REMAINING_TIME) + "s");
						}
						authCode.setClickable(false);
						Message message = obtainMessage(MESSAGE_QUEEN);
						sendMessageDelayed(message, 1000);
					}
				}else if(msg.what==481){
					activity.mAuthCode.setText(msg.obj.toString());

				}
			}
		}
	};
	
	
	
	
	// 一些点击的图片
	private ImageView mPhoneNumClear, mVerifyClear;

	/**
	 * Finishes the recorded instance, if any; it does nothing before the first onCreate.
	 */
	public static void forceFinish() {
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		    // The receiver is given the handler so its results reach the UI thread; it is
		    // unregistered in onDestroy.
		    mVerificationCodeReceiver = new VerificationCodeReceiver(myHandler);
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
	        registerReceiver(mVerificationCodeReceiver, filter);
		activity = this;
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isNext = true;
	}

	private void init() {
		activity = this;
		mPhoneNumber = (EditText) findViewById(R.id.forgot_pwd_input_user_tel);
		mPhoneNumber.addTextChangedListener(new EditChangeListener(mPhoneNumber));
		mAuthCode = (EditText) findViewById(R.id.forgot_pwd_input_auth_code);
		mAuthCode.addTextChangedListener(new EditChangeListener(mAuthCode));
		mGetAuthCode = (Button) findViewById(R.id.forgot_pwd_get_auth_code);
		mGetAuthCode.setOnClickListener(this);
		Button mNextStep = (Button) findViewById(R.id.forgot_pwd_next_step);
		mNextStep.setOnClickListener(this);
		
		mPhoneNumClear = (ImageView) findViewById(R.id.forgot_pwd_phone_num_clear_bt);
		mPhoneNumClear.setOnClickListener(this);
		mVerifyClear = (ImageView) findViewById(R.id.forgot_pwd_verify_clear_bt);
		mVerifyClear.setOnClickListener(this);
		
		 TextView mTitle = (TextView) findViewById(R.id.title);
		 mTitle.setText(R.string.title_forgot_password);
		// 返回按钮
		 findViewById(R.id.back_left).setOnClickListener(this);
	}
/**
 * 获取验证码
 */
	private void toGetAuthCode() {
		// The button is disabled up front to block repeat taps. Every rejection and failure path
		// re-enables it. Success leaves it disabled until the countdown reaches zero.
		mGetAuthCode.setEnabled(false);
		String mobile = mPhoneNumber.getText().toString().trim();
		// Local check only: the trimmed input must be exactly 11 characters and start with '1'. A
		// 10-character entry fails the length test before substring is reached.
		if (mobile.length() != 11) {
			makeToast(R.string.input_error_tips);
			mGetAuthCode.setEnabled(true);
			mGetAuthCode.setClickable(true);
		} else if(!"1".equals(mobile.substring(0, 1))){
			makeToast(R.string.input_error_tips);
			mGetAuthCode.setEnabled(true);
			mGetAuthCode.setClickable(true);
		}
		else  {
			mAuthCode.requestFocus();
			mCoralApiFactory.getUserApi().getVerifyPhone1(mobile, new Callback<SignPhoneModel>() {
				@Override
				public void success(SignPhoneModel coralBase, Response response) {

					if (coralBase.isSuccess()) {
						mGetAuthCode.setClickable(false);
						// The countdown restarts from 60 on every successful request; the first
						// tick is sent immediately.
						REMAINING_TIME = 60;
						mGetAuthCode.setBackgroundResource(R.drawable.btn_disable);
						myHandler.sendEmptyMessage(MESSAGE_QUEEN);
						makeToast(R.string.check_auth_code);
					} else {
						mGetAuthCode.setEnabled(true);
						makeToast(coralBase.statusMsg);
						mGetAuthCode.setClickable(true);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					if (!isDestroyed()) {
						ErrorFilter.filter(mApp, error);
						mGetAuthCode.setEnabled(true);
						mGetAuthCode.setClickable(true);
					}
				}
			});
		}
	}

	/**
	 * 点击下一步时
	 */
	private void onClickNextStep() {
		// isNext is cleared first and restored on every path that does not send a request, so
		// onClick ignores further taps while this runs.
		isNext = false;
		
		if (isLoading) {
			isNext = true;
			return;
		}
		mUserPhoneNum = mPhoneNumber.getText().toString().trim();
		mUserAuthCode = mAuthCode.getText().toString().trim();
		boolean cancel = false;
		// 验证码是否为空
		View focusView = null;
		// Both checks always run. If both fields are empty, both toasts are shown and focus lands
		// on the phone field, because it is checked last.
		if (TextUtils.isEmpty(mUserAuthCode)) {
			makeToast(R.string.auth_code);
			focusView = mAuthCode;
			cancel = true;
			isNext = true;
		}
		// 手机号是否为空
		if (TextUtils.isEmpty(mUserPhoneNum)) {
			makeToast(R.string.input_error_tips);
			focusView = mPhoneNumber;
			cancel = true;
			isNext = true;
		}
		if (cancel) {
			focusView.requestFocus();
		} else {
			isLoading = true;
			// Sends the fixed FORGET_PASSWORD tag together with the trimmed phone number and code.
			mCoralApiFactory.getUserApi().beginVerify(FORGET_PASSWORD, mUserPhoneNum, mUserAuthCode, new Callback<CoralBase>() {

				@Override
				public void success(CoralBase coralBase, Response response) {
					isLoading = false;
					if (coralBase.isSuccess()) {
						// 跳转设置密码界面
						isNext = false;
						Intent it = new Intent(ForgotPasswordActivity.this, ForgetPasswordNextStepActivity.class);
						// Forwards the head image path this screen itself received, the phone
						// number under "args", and the code under KEY_OLD_PWD.
						it.putExtra("head_img", getIntent().getStringExtra("head_img"));
						it.putExtra("args", mUserPhoneNum);
						it.putExtra(ForgetPasswordNextStepActivity.KEY_OLD_PWD, mUserAuthCode);
						startActivity(it);
					} else {
						isNext = true;
						makeToast(coralBase.statusMsg);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					isLoading = false;
					isNext = true;
					if (!isDestroyed()) {
						ErrorFilter.filter(mApp, error);
					}
				}
			});
		}
	}
	@Override
    protected void onDestroy() {
        // Unregisters the receiver and drops pending countdown ticks, so the handler no longer
        // updates this activity's button after destruction.
        unregisterReceiver(mVerificationCodeReceiver);
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_left:
			finish();
			break;
		case R.id.forgot_pwd_phone_num_clear_bt:
			mPhoneNumber.setText("");
			break;
		case R.id.forgot_pwd_verify_clear_bt:
			mAuthCode.setText("");
			break;
		case R.id.forgot_pwd_get_auth_code:
			toGetAuthCode();
			break;
		// The next step runs only while isNext is true; this blocks repeat taps during validation
		// and while a request is pending.
		case R.id.forgot_pwd_next_step:

			// 跳转到第二步-设置密码界面
			if (isNext) {
				onClickNextStep();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the clear icon beside a field only while that field has text. Each instance compares
	 * its EditText by identity to decide which icon to update.
	 */
	private class EditChangeListener implements TextWatcher {

		EditText et;

		public EditChangeListener(EditText et) {
			this.et = et;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			setImageResource(s);
		}

		public void setImageResource(Editable s) {
			boolean isEmpty = TextUtils.isEmpty(s.toString());
			Drawable db = getResources().getDrawable(R.drawable.icon_clear);
			if (et == mPhoneNumber) {
				mPhoneNumClear.setImageDrawable(isEmpty ? null : db);
			} else if (et == mAuthCode) {
				mVerifyClear.setImageDrawable(isEmpty ? null : db);
			}
		}
	}
}
