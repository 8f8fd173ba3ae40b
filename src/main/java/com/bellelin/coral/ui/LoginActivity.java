/*
 * Runs the first step of phone login. It checks with the server whether the entered number is
 * registered, then either opens the password step, opens registration, or shows a dialog offering
 * the other path. The caller's class name and arguments are forwarded to the next screen. When
 * there is no caller name, the result comes back here via onActivityResult or the register
 * callback, and this screen closes and notifies a static callback. A static reference to the
 * latest instance lets other code close it.
 */
package com.bellelin.coral.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		RegisterActivity.RegisterActivityCallback {

	private static final String TAG = LogUtils.makeLogTag("LoginActivity");
	/**
	 * Request code for the password step, which is started for a result only when there is no
	 * caller class name.
	 */
	public static final Integer REQUEST_CODE_LOGIN = 15;
	public static final String PHONE_NUM = "login_phone_num";
	/**
	 * Status code returned by the existence check for an unregistered number.
	 */
	public static final String IS_NOT_EXIST_CODE = "100024";
	/** 用来判断用户是否已经输入电话验证是否存在 */
	private boolean isExist = false;
	private AlertDialog.Builder builder;
	/** 电话号码输入框 */
	private EditText mInputPhone;
	/** 确定是从那个Activity跳到这个Activity来的 */
	private String mClassName;
	private String[] mArgs = null;
	/** 存储从其他Activity传过来的电话号码 */
	private String mPhoneNum;
	/**
	 * Set in onCreate to the most recent instance so forceFinish can close it from elsewhere.
	 */
	private static LoginActivity sInstance;
	/** 是否强制跳转到Home */
	private boolean forceRedirect;
	public static final String INTENT_FORCE_REDIRECT = "force_redirect";
	/** 登录是否成功的回调 */
	private static LoginActivityCallback mResultCallback;
	/**
	 * Head image from the existence check, passed on to the password step.
	 */
	private String userHeadImage;

	public static final String KEY_IS_FIRST_LOGIN = "isFirstLogin";

	public static void forceFinish() {
		if (sInstance != null) {
			sInstance.finish();
		}
	}

	/**
	 * True when no caller class name was passed in. The result is then handled here rather than
	 * forwarded to the next screen.
	 */
	public boolean continueOrBack() {
		return TextUtils.isEmpty(mClassName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sInstance = this;

		forceRedirect = getIntent().getBooleanExtra(INTENT_FORCE_REDIRECT,
				false);
		mClassName = getIntent().getStringExtra("intent2");

		if (!continueOrBack()
				&& mClassName.equals(HouseHoldServiceInfoActivity.class
						.getSimpleName())) {
			mArgs = getIntent().getStringArrayExtra("args");
		}

		// title title_img
		int screenWidth = mApp.getScreenWidth();
		// The title image takes 70% of the screen width with a height of 27% of that; for example,
		// a 1080-pixel screen gives 756 by 204.
		int imageWidth = (int) (screenWidth * 0.7);
		int imageHeight = (int) (imageWidth * 0.27);
		ImageView headView = (ImageView) findViewById(R.id.login_title_img);
		headView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth,
				imageHeight));
		mInputPhone = (EditText) findViewById(R.id.input_user_info);

		// 注册,登录
		TextView mRegister = (TextView) findViewById(R.id.register);
		Button mLogin = (Button) findViewById(R.id.activity_login);
		mRegister.setText(Html.fromHtml("<u>" + getString(R.string.register)
				+ "</u>"));
		mRegister.setOnClickListener(this);

		mLogin.setOnClickListener(this);

		findViewById(R.id.back_left).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.login);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only stores the number, since onResume fills the field and runs after onNewIntent.
		mPhoneNum = intent.getStringExtra(PHONE_NUM);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPhoneNum != null) {
			mInputPhone.setText(mPhoneNum);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_left) {
			// Back is ignored while a user is logged in; otherwise it either finishes or, when
			// forced, returns to the existing home screen by clearing activities above it.
			if (!getCoralUser().isLogin()) {
				if (!forceRedirect) {
					finish();
				} else {
					Intent it = new Intent();
					it.setClass(this, HomeActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
					finish();
				}
			}
		} else {

			String phoneNumber = mInputPhone.getText().toString().trim();
			switch (v.getId()) {

			case R.id.register:
				// Numbers shorter than 11 characters go straight to registration with whatever was
				// typed. Longer ones are first checked with the server so an already registered
				// number can be redirected to login.
				if (phoneNumber.length() < 11) {
					Intent it = new Intent(this, RegisterActivity.class);
					if (phoneNumber.length() > 0) {
						it.putExtra("key_register_phone_num",
								phoneNumber);
					}
					if (continueOrBack()) {
						RegisterActivity.addActivityCallback(this);
					} else {
						if (mClassName
								.equals(HouseHoldServiceInfoActivity.class
										.getSimpleName())) {
							it.putExtra("arguments", mArgs);
						}
						it.putExtra("intent2", mClassName);
					}
					startActivity(it);
				} else {
					verificationPhoneIsExit(phoneNumber, true);
				}
				break;

			case R.id.activity_login:
				if (phoneNumber.length() == 0) {
					makeToast(R.string.input_error_tips);
					break;
				}
				// SignPhoneIsLegal returns true when the number is invalid, so the server check
				// runs only when it returns false. Numbers longer than 11 characters also pass.
				if (!SignPhoneIsLegal()) {
					verificationPhoneIsExit(phoneNumber, false);
				}

				break;
			}
		}
	}

	@Override
	public void onActivityCallback() {
		finish();
		if (mResultCallback != null) {
			mResultCallback.onActivityCallback();
		}
	}

	/**
	 * 登陆第二步
	 * 
	 * @param phoneNumber
	 */
	public void toLogin(final String phoneNumber) {

		// Called from a network callback, so the activity may already be closing and a dialog
		// could not be shown.
		if (isFinishing()) {
			return;
		}

		if (!isExist) {
			if (builder == null) {
				builder = new AlertDialog.Builder(this);
			}
			builder.setMessage(getString(R.string.phone_number_not_exist_to_register))
					.setPositiveButton(getString(R.string.go_to_register),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int i) {
									toRegister(phoneNumber);
								}
							})
					.setNegativeButton(getString(R.string.dialog_btn_change_phone_num),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int i) {
									mInputPhone.setText("");
								}
							}).create().show();
		} else {
			// Without a caller name, the password step is started for a result so onActivityResult
			// can close this screen. Otherwise the caller name and its arguments travel with it.
			Intent it = new Intent(this, LoginNextStepActivity.class);
			it.putExtra("head_img", userHeadImage);
			it.putExtra("args", phoneNumber);
			if (continueOrBack()) {
				startActivityForResult(it, REQUEST_CODE_LOGIN);
			} else {
				if (mClassName.equals(HouseHoldServiceInfoActivity.class
						.getSimpleName())) {
					it.putExtra("arguments", mArgs);
				}
				it.putExtra("intent2", mClassName);
				startActivity(it);
			}
		}
	}

	/**
	 * 跳转到注册界面
	 */
	public void toRegister(final String phoneNumber) {
		// Goes straight to registration unless the number is an 11-character registered one; in
		// that case, a dialog offers login instead.
		if (phoneNumber == null || phoneNumber.length() != 11 || !isExist) {
			Intent it = new Intent(this, RegisterActivity.class);
			it.putExtra("key_register_phone_num", phoneNumber);
			if (continueOrBack()) {
				startActivity(it);
				RegisterActivity.addActivityCallback(this);
			} else {
				if (mClassName.equals(HouseHoldServiceInfoActivity.class
						.getSimpleName())) {
					it.putExtra("arguments", mArgs);
				}
				it.putExtra("intent2", mClassName);
				startActivity(it);
			}
		} else {
			if (builder == null) {
				builder = new AlertDialog.Builder(this);
			}
			builder.setMessage(getString(R.string.dialog_message_phone_num_already_register))
					.setPositiveButton(getString(R.string.go_to_login_2),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int i) {
									toLogin(phoneNumber);
								}
							})
					.setNegativeButton(getString(R.string.dialog_btn_change_phone_num),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int i) {
									mInputPhone.setText("");
								}
							}).create().show();
		}
	}

	/**
	 * 用来验证用户输入的电话号码是否已经注册
	 * 
	 * @param phoneNumber
	 */
	private void verificationPhoneIsExit(final String phoneNumber,
			final boolean toRegister) {
		// The loading dialog is dismissed on every success and failure path, including the early
		// return for unexpected status codes.
		final CoralLoadDialog loadDialog = new CoralLoadDialog(this);
		loadDialog.show();
		mCoralApiFactory.getUserApi().isExistPhone(phoneNumber,
				new Callback<CoralUser>() {

					@Override
					public void success(CoralUser coralUser, Response response) {
						if (coralUser.isSuccess()) {
							try {
								// A missing user object leaves the head image unchanged but still
								// counts the number as registered.
								userHeadImage = coralUser.user.headImg;
							} catch (NullPointerException e) {
							}
							isExist = true;
						} else if (IS_NOT_EXIST_CODE.equals(coralUser.statusCode)) {
							isExist = false;
						} else {
							loadDialog.dismiss();
							makeToast(coralUser.statusMsg);
							return;
						}
						// isExist is set before this dispatch because toRegister and toLogin both
						// branch on it.
						if (toRegister) {
							toRegister(phoneNumber);
						} else {
							toLogin(phoneNumber);
						}
						loadDialog.dismiss();
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						loadDialog.dismiss();
						if (!isDestroyed()) {
							ErrorFilter.filter(mApp, retrofitError);
						}
					}
				});
	}

	/**
	 * 验证登陆的电话合法性
	 * 
	 * @return true 为不合法，false为合法
	 */
	private boolean SignPhoneIsLegal() {
		String phoneNumber = mInputPhone.getText().toString().trim();

		// Examples: "12345" fails as too short, an 11-digit number starting with 2 fails on its
		// first digit, and an 11-digit number starting with 1 passes.
		if (phoneNumber.length() > 0 && phoneNumber.length() < 11) {
			makeToast(R.string.input_error_tips);

		} else if (phoneNumber.length() == 11
				&& !"1".equals(phoneNumber.substring(0, 1))) {
			makeToast(R.string.input_error_tips);
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK ends this screen, opens home first when forced, and then notifies the
		// static callback if one is set.
		if (resultCode == Activity.RESULT_OK) {
			if (forceRedirect) {
				Intent toHome = new Intent();
				toHome.setClass(this, HomeActivity.class);
				startActivity(toHome);
			}
			finish();

			if (mResultCallback != null) {
				mResultCallback.onActivityCallback();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen when logged in or not forced. Otherwise it returns to the
		// existing home screen, like the title bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getCoralUser().isLogin()) {
				finish();
			} else if (!forceRedirect) {
				finish();
			} else {
				Intent it = new Intent();
				it.setClass(this, HomeActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public interface LoginActivityCallback {

		void onActivityCallback();
	}

}
