/*
 * Second step of the forgotten-password flow: the user draws a new gesture twice on a
 * LockPatternView, and once both drawings match, the pattern is hashed and sent with the phone
 * number to the reset-password API. onCreate reads the phone number ("args") and the head image
 * path ("head_img") from the launching intent. It also hides the login-only buttons and registers
 * this activity as the pattern listener. onPatternDetected then moves between first entry and
 * confirmation using mFirstPwd. After a successful reset it finishes ForgotPasswordActivity,
 * LoginNextStepActivity and itself.
 */
package com.bellelin.coral.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.RequestUserResetPwdOrder;
import com.bellelin.coral.ui.widget.lockpattern.LockPatternView;
import com.bellelin.coral.ui.widget.roundimageview.RoundedTransformationBuilder;
import com.bellelin.coral.util.AccountUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;
import com.squareup.picasso.Transformation;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 忘记密码-下一步设置密码
 *
 */
public class ForgetPasswordNextStepActivity extends BaseActivity implements LockPatternView.OnPatternListener {

	private static final String TAG = LogUtils.makeLogTag("LoginNextStepActivity");

	public static final String KEY_OLD_PWD = "oldPwd";

	/**
	 * First accepted drawing, encoded as a digit string. Null means the next drawing is a first
	 * entry; non-null means the next drawing is the confirmation. It is set back to null when a
	 * confirmation differs.
	 */
	private String mFirstPwd = null;

	/**
	 * 电话号码
	 */
	private String mPhoneNum;

	/** 手势解锁界面 */
	private LockPatternView mLockPattern;

	private TextView mText;

	/**
	 * 生命周期：onCreate -> onResume
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_next_step);

		mLockPattern = (LockPatternView) findViewById(R.id.lock_pattern);

		View viewBottom = findViewById(R.id.password_bottom_view);
		viewBottom.setVisibility(View.GONE);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.set_password_title);
		Button mToForgetPwd = (Button) findViewById(R.id.toForgetPwd);
		Button mToOtherLogin = (Button) findViewById(R.id.toOtherLogin);

		mText = (TextView) findViewById(R.id.text);
		ImageView mHeader = (ImageView) findViewById(R.id.header);
		String mUserHeadImage = getIntent().getStringExtra("head_img");
		mText.setText(R.string.set_gesture_pwd);
		Drawable drawable=getResources().getDrawable(R.drawable.user_head_image);
		// The head image is resized to the intrinsic width of the placeholder drawable, so the
		// loaded picture and its fallback take up the same square.
		int headWidth=drawable.getIntrinsicWidth();
		Transformation transformation = new RoundedTransformationBuilder()
		.borderColor(Color.WHITE)
		.borderWidthDp(2)
		.cornerRadiusDp(30)
		.oval(true)
		.build();
		// The request is tagged with this activity. Both the placeholder and the error image use
		// the default head drawable.
		mPicasso.load("http://image.sample-host.example" + mUserHeadImage).resize(headWidth,headWidth).centerCrop().transform(transformation)
		.placeholder(R.drawable.user_head_image).error(R.drawable.user_head_image).tag(this).into(mHeader);
		mToForgetPwd.setVisibility(View.GONE);
		mToOtherLogin.setVisibility(View.GONE);


		mLockPattern.setOnPatternListener(this);
		// Starts from an empty grid that accepts input, before any drawing.
		mLockPattern.clearPattern();
		mLockPattern.enableInput();

		// Phone number verified in the previous step; it is passed unchanged to the reset API.
		mPhoneNum = getIntent().getStringExtra("args");

		findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		StringBuffer sb = new StringBuffer();
		int temp = 0;

		for (int i = 0; i < pattern.size(); i++) {
			// Each cell becomes one digit, row*3+column, in the range 0–8, so the string length
			// equals the number of cells. For example, cells (0,0),(1,1),(2,2) give "048".
			temp = pattern.get(i).getRow() * 3 + pattern.get(i).getColumn();
			sb.append(temp);
		}

		// The three-cell minimum is checked before the stage is looked at, so it applies to first
		// entries and confirmations alike. mFirstPwd is left as it is, so a short confirmation can
		// be redrawn without repeating the first drawing.
		if (sb.length() < 3) {
			mLockPattern.clearPattern();
			mText.setText(getString(R.string.confirm_password_less_three));
		} else if (mFirstPwd == null) {
			mLockPattern.clearPattern();
			mFirstPwd = sb.toString();
			mText.setText(getString(R.string.set_again_gesture_pwd));
		} else if (!mFirstPwd.equals(sb.toString())) {
			mLockPattern.clearPattern();
			mText.setText(getString(R.string.password_is_not_the_same));
			// 输入不相同
			mFirstPwd = null;
		} else {
			mLockPattern.clearPattern();
			// The same hash fills both password fields of the order, because the two drawings
			// already matched locally.
			String pwd = AccountUtils.getSHA1SecurePassword(sb.toString());

			mCoralApiFactory.getUserApi().resetUserPwd(new RequestUserResetPwdOrder(mPhoneNum, pwd, pwd), new Callback<CoralBase>() {

				@Override
				public void success(CoralBase coralBase, Response response) {
					// When the API reports failure, this screen stays open and mFirstPwd stays
					// set, so the next drawing is compared against the first one again.
					if (coralBase.isSuccess()) {
						// 销毁忘记密码界面
						ForgotPasswordActivity.forceFinish();
						// 销毁登录下一步界面
						LoginNextStepActivity.forceFinish();
						finish();
					} else {
						makeToast(coralBase.statusMsg);
					}

				}

				@Override
				public void failure(RetrofitError error) {
					// Error reporting is skipped once the activity is destroyed, because the
					// callback can arrive after the user has left.
					if (!isDestroyed()) {
						ErrorFilter.filter(mApp, error);
					}
				}
			});
		}
	}

}
