/*
 * Runs a gesture-password change in three steps on one LockPatternView: verify the current pattern
 * with the server, take a new pattern, then take it again to confirm. Each finished pattern
 * arrives in onPatternDetected, which turns it into a digit string. mOldPwd, pwdIsTrue and
 * mFirstPwd record which step the user has reached. confirmPwd and updatePwd send SHA-1 hashes of
 * the patterns through the user API, and their asynchronous callbacks move the screen forward or
 * reset it. A successful update closes the activity.
 */
package com.bellelin.coral.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.model.RequestUserUpdateUserPwd;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.ui.widget.lockpattern.LockPatternView;
import com.bellelin.coral.ui.widget.roundimageview.RoundedTransformationBuilder;
import com.bellelin.coral.util.AccountUtils;
import com.bellelin.coral.util.LogUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 设置新的手势密码
 */
public class SetNewGesturePwdActivity extends BaseActivity implements LockPatternView.OnPatternListener, View.OnClickListener {
    /**
     * Intent extra key holding the avatar image address; when it is absent the header image keeps
     * whatever the layout gives it.
     */
    public static final String INTENT_ATTACHED_STRING_IMG_ADDRESS = "IMG_ADDRESS";
    private static final String TAG = LogUtils.makeLogTag("SetNewGesturePwdActivity");
    private TextView mHeaderTips;
    private LockPatternView mLockPattern;
    /**
     * Status code whose server message is kept out of the header tip in confirmPwd.
     */
    private final String SystemError = "100001";
    private String pwd;
    private CoralLoadDialog mLoadDialog;
    /**
     * Digit string of the first new pattern; null until it is entered and reset to null when the
     * confirmation does not match.
     */
    private String mFirstPwd = null;
    /**
     * Digit string of the current pattern; it stays set while verification is pending, so extra
     * patterns drawn then are ignored.
     */
    private String mOldPwd = null;
    /**
     * Becomes true only when the server accepts the current pattern; it unlocks the new-pattern
     * steps in onPatternDetected.
     */
    private Boolean pwdIsTrue = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_gesture_pwd);
        mLoadDialog = new CoralLoadDialog(SetNewGesturePwdActivity.this);
        ImageView mHeader = (ImageView) findViewById(R.id.set_new_pwd_header);
        mHeaderTips = (TextView) findViewById(R.id.set_new_pwd_header_tips);
        mLockPattern = (LockPatternView) findViewById(R.id.set_new_pwd_lock_pattern);
        mLockPattern.setOnPatternListener(this);
        mHeaderTips.setText(getResources().getString(R.string.please_set_current_pwd));
        if (getIntent().getStringExtra(INTENT_ATTACHED_STRING_IMG_ADDRESS) != null) {
            String IMG_ADDRESS = getIntent().getStringExtra(INTENT_ATTACHED_STRING_IMG_ADDRESS);
            final com.squareup.picasso.Transformation
                    transformation = new RoundedTransformationBuilder()
                    .borderColor(Color.WHITE)
                    .borderWidthDp(2)
                    .cornerRadiusDp(30)
                    .oval(true)
                    .build();
            // Loads the avatar into a circle with a 2dp white border. The placeholder and error
            // image are the same default head, and the request is tagged with this activity.
            mPicasso
                    .load(IMG_ADDRESS)
                    .transform(transformation)
                    .resizeDimen(R.dimen.gesture_avatar_size, R.dimen.gesture_avatar_size)
                    .centerCrop()
                    .placeholder(R.drawable.user_head_image)
                    .error(R.drawable.user_head_image)
                    .tag(this)
                    .into(mHeader);
        }
        findViewById(R.id.back_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.modify_password);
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
        // Each cell becomes one digit, row * 3 + column, from 0 to 8. For example, cells (0,0),
        // (1,1), (2,2) give "048", so the string length equals the number of cells.
        final StringBuilder sb = new StringBuilder();
        int temp;
        for (int i = 0; i < pattern.size(); i++) {
            temp = pattern.get(i).getRow() * 3 + pattern.get(i).getColumn();
            sb.append(temp);
        }
        // Patterns with fewer than three cells are rejected at every step and do not change the
        // current step.
        if (sb.length() < 3) {
            mLockPattern.clearPattern();
            mHeaderTips.setText(R.string.confirm_password_less_three);
            return;
        }
        // First step: keep the pattern as the current password and check it with the server before
        // any new pattern is accepted.
        if (mOldPwd == null) {
            mOldPwd = sb.toString().trim();
            mLockPattern.clearPattern();
            confirmPwd();
        } else if (pwdIsTrue) {
            mLockPattern.clearPattern();
            if (mFirstPwd == null) {
                mLockPattern.clearPattern();
                mFirstPwd = sb.toString().trim();
                mHeaderTips.setText(getString(R.string.please_input_new_pwd_again));
            } else if (!mFirstPwd.equals(sb.toString())) {
                mLockPattern.clearPattern();
                mHeaderTips.setText(R.string.password_is_not_the_same);
                mFirstPwd = null;
            } else {
                // Only the hash goes to the server; it is kept in pwd so that updatePwd can send
                // it.
                pwd = AccountUtils.getSHA1SecurePassword(sb.toString());
                mLoadDialog.show();
                updatePwd();
            }
        }
    }

    /**
     * Sends the SHA-1 hash of mOldPwd for the logged-in user. The callback either moves on to the
     * new-pattern step or resets mOldPwd so the current pattern can be drawn again.
     */
    private Boolean confirmPwd() {
        String password = AccountUtils.getSHA1SecurePassword(mOldPwd);
        mCoralApiFactory.getUserApi().verifyPassword(getCoralUser().user.userId,
                password, new Callback<CoralBase>() {
                    @Override
                    public void success(CoralBase coralBase, Response response) {
                        // Any status message is shown unless the code is the SystemError value; a
                        // success then overwrites it with the new-pattern prompt.
                        if (!SystemError.equals(coralBase.getStatusCode())) {
                            mHeaderTips.setText(coralBase.statusMsg);
                        }
                        if (coralBase.isSuccess()) {
                            mLockPattern.clearPattern();
                            mHeaderTips.setText(R.string.please_input_new_pwd);
                            pwdIsTrue = true;
                        } else if (getString(R.string.password_mistake).equals(coralBase.statusMsg)) {
                            mOldPwd = null;
                            makeToast(coralBase.statusMsg);
                            mLockPattern.clearPattern();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        makeToast(R.string.description_network_error);
                        mHeaderTips.setText(R.string.description_network_error);
                        // On a network failure everything returns to the first step, so the
                        // current pattern must be drawn again.
                        mOldPwd = null;
                        pwdIsTrue = false;
                        mLockPattern.clearPattern();
                    }
                });
        return pwdIsTrue;
    }

    private void updatePwd() {
        // The old password is hashed again from mOldPwd, and the new hash pwd is passed twice.
        final RequestUserUpdateUserPwd requestUserUpdateUserPwd = new RequestUserUpdateUserPwd(getCoralUser().user.userId,
                AccountUtils.getSHA1SecurePassword(mOldPwd),
                pwd, pwd);
        mCoralApiFactory.getUserApi().updateUserPwd(getCoralUser().user.userId,
                requestUserUpdateUserPwd, new Callback<CoralUser>() {
                    @Override
                    public void success(CoralUser coralUser, Response response) {
                        mLoadDialog.dismiss();
                        // Closes the activity only on success; a server rejection shows its
                        // message and keeps the screen at the confirmation step.
                        if (coralUser.isSuccess()) {
                            makeToast(R.string.update_password);
                            finish();
                        } else {
                            makeToast(coralUser.statusMsg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the loading dialog is only dismissed, and no message is
                        // shown.
                        mLoadDialog.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
        }
    }
}
