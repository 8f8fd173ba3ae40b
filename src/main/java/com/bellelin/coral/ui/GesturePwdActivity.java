/*
 * Gesture-password setup for registration: the user draws a pattern, then redraws it to confirm,
 * and the matching pattern is hashed and returned to the caller through setResult under the "pwd"
 * extra. Each drawing is turned into a digit string. mFirstPwd decides whether the next drawing
 * counts as a first entry or as a confirmation.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.widget.lockpattern.LockPatternView;
import com.bellelin.coral.util.AccountUtils;
import com.bellelin.coral.util.LogUtils;

import java.util.List;

/**
 * 手势密码注册
 * 
 */
public class GesturePwdActivity extends BaseActivity implements LockPatternView.OnPatternListener {
	private static final String TAG = LogUtils.makeLogTag("GesturePwdActivity");

	/**
	 * 缓存上一次输入,也是判断是不是重新输入
	 */
	private String mFirstPwd = null;

	private TextView mHeaderTips;

	private LockPatternView mLockPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_pwd);

		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.set_password_title);

		mHeaderTips = (TextView) findViewById(R.id.header_tips);
		mLockPattern = (LockPatternView) findViewById(R.id.lock_pattern);
		mLockPattern.setOnPatternListener(this);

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
	public void onPatternCleared() {

	}

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		StringBuffer sb = new StringBuffer();
		int temp = 0;
		for (int i = 0; i < pattern.size(); i++) {
			// One digit per cell, row*3+column. For example, a stroke down the left column gives
			// "036".
			temp = pattern.get(i).getRow() * 3 + pattern.get(i).getColumn();
			sb.append(temp);
		}
		// The three-cell minimum applies only to the first drawing. A short confirmation can never
		// equal a first entry of three or more digits, so it takes the mismatch branch and clears
		// mFirstPwd.
		if (mFirstPwd == null) {
			if (sb.length() < 3) {
				mLockPattern.clearPattern();
				mHeaderTips.setText(getString(R.string.confirm_password_less_three));
			} else {
				mLockPattern.clearPattern();
				mFirstPwd = sb.toString();
				mHeaderTips.setText(getString(R.string.set_again_gesture_pwd));
			}
		} else if (!mFirstPwd.equals(sb.toString())) {
			mLockPattern.clearPattern();
			mHeaderTips.setText(getString(R.string.password_is_not_the_same));
			// 输入不相同
			mFirstPwd = null;
		} else {
			mLockPattern.clearPattern();
			// The intent only carries the result: setResult hands it to the activity that started
			// this one for a result, and RegisterNextStepActivity is not launched here.
			Intent it = new Intent(GesturePwdActivity.this, RegisterNextStepActivity.class);
			String pwd = AccountUtils.getSHA1SecurePassword(sb.toString());
			it.putExtra("pwd", pwd);
			setResult(RESULT_OK, it);
			finish();
		}
	}

}
