/*
 * Runs the gesture-password login step for the phone number passed in the intent. It turns each
 * drawn pattern into a digit string, hashes it and sends it with the phone number to the user
 * API's login call. On success it caches the user and default estate, registers JPush tags and
 * alias, and clears the first-login flag. It then either starts a target activity named by the
 * "intent2" extra or returns RESULT_OK to its caller. The static sInstance lets other screens
 * close this one through forceFinish().
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralMyEstate;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.model.RequestUserUserLogin;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.ui.widget.lockpattern.LockPatternView;
import com.bellelin.coral.ui.widget.roundimageview.RoundedTransformationBuilder;
import com.bellelin.coral.util.AccountUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.SecurePreferences;
import com.bellelin.coral.util.ShoppingCartHelper;
import com.bellelin.coral.util.StringUtils;
import com.squareup.picasso.Transformation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registered as its own pattern listener and click handler, so drawing and button taps both arrive
 * here.
 */
public class LoginNextStepActivity extends BaseActivity implements LockPatternView.OnPatternListener, View.OnClickListener {

    public static final String KEY_HEAD_IMG = "head_img";

    private LockPatternView mLockPattern;
    private Button mToForgetPwd;
    private Button mToOtherLogin;
    private ImageView mHeadImageView;
    private static final String TAG = LogUtils.makeLogTag("LoginNextStepActivity");
    private String mPhoneNum;
    public static final String KEY_PHONE_NUM = "args";

    /**
     * 手势密码输入是否正确的状态
     */
    private static final String STATUS_WRONG_PWD = "100024";

    public static final String CLASS_PREFIX = "com.bellelin.coral.ui.";

    public static final String KEY_FROM_REGISTER = "register";

    private String mClassName;
    private String[] mArgs = null;
    public static final String KEY_IS_FIRST_LOGIN = "KEY_IS_FIRST_LOGIN";
    private String mHeadImg;
    private CoralLoadDialog mLoadDialog;
    /**
     * Set in onCreate and never cleared, so forceFinish() acts on the most recently created
     * instance.
     */
    private static LoginNextStepActivity sInstance;

    /**
     * Lets other screens close this one, for example after the user finishes logging in elsewhere;
     * does nothing before any instance has been created.
     */
    public static void forceFinish() {
        if (sInstance != null) {
            sInstance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login_next_step);
        ((TextView) findViewById(R.id.title)).setText(R.string.enter_the_password);
        findViewById(R.id.back_left).setOnClickListener(this);
        // Published before the rest of setup so forceFinish() can reach this screen as soon as it
        // exists.
        sInstance = this;
        mLoadDialog = new CoralLoadDialog(this);
        mLockPattern = (LockPatternView) this.findViewById(R.id.lock_pattern);
        mToForgetPwd = (Button) this.findViewById(R.id.toForgetPwd);
        mToOtherLogin = (Button) this.findViewById(R.id.toOtherLogin);
        mHeadImageView = (ImageView) this.findViewById(R.id.header);
        ((TextView) findViewById(R.id.text)).setText(R.string.please_enter_the_password);
        mToForgetPwd.setOnClickListener(this);
        mToOtherLogin.setOnClickListener(this);
        mLockPattern.setOnPatternListener(this);
        // Resets the view and opens it for input so the user can draw straight away.
        mLockPattern.clearPattern(); // 恢复到初始状态.
        mLockPattern.enableInput(); // 打开输入模式.

        mPhoneNum = this.getIntent().getStringExtra(KEY_PHONE_NUM);
        mHeadImg = this.getIntent().getStringExtra(KEY_HEAD_IMG);
        // An empty or missing "intent2" means the screen only reports a result back to its caller;
        // otherwise it names the simple class of the activity to open after login.
        mClassName = this.getIntent().getStringExtra("intent2");
        // Only a HouseHoldServiceInfoActivity target needs the extra "arguments" array; the
        // success handler later forwards its first two entries as title and typeId.
        if (!continueOrBack()) {
            if (mClassName.equals(HouseHoldServiceInfoActivity.class.getSimpleName())) {
                mArgs = this.getIntent().getStringArrayExtra("arguments");
            }
        }

        // Builds an oval avatar with a 2dp white border; the default head image is shown while
        // loading and when the load fails.
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(2)
                .cornerRadiusDp(30)
                .oval(true)
                .build();
        mPicasso.load("http://images.example" + mHeadImg).resizeDimen(R.dimen.gesture_avatar_size, R.dimen.gesture_avatar_size).centerCrop().transform(transformation).placeholder(R.drawable.user_head_image).error(R.drawable.user_head_image).tag(this).into(mHeadImageView);
    }

    /**
     * Returns true when there is no target class, so login should only set a result and close.
     */
    public boolean continueOrBack() {
        return TextUtils.isEmpty(mClassName);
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

    /**
     * Encodes each cell of the 3x3 grid as row * 3 + column, giving one digit from 0 to 8. For
     * example, top-left, centre and bottom-right give "0", "4" and "8", so the string is "048".
     */
    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        StringBuilder sBuffer = new StringBuilder();
        for (int i = 0; i < pattern.size(); i++) {
            int temp = pattern.get(i).getRow() * 3 + pattern.get(i).getColumn();
            sBuffer.append(temp);
        }
        // Each cell adds exactly one digit, so a length below 3 means fewer than three cells were
        // drawn. The pattern is rejected without any network call.
        if (sBuffer.length() < 3) {
            mLockPattern.clearPattern();
            makeToast(getString(R.string.confirm_password_less_three));
        } else {
            mLockPattern.clearPattern(); // 恢复到初始状态.
            // Only the hashed digit string leaves the device, paired with the phone number in
            // RequestUserUserLogin.
            String pwd = AccountUtils.getSHA1SecurePassword(sBuffer.toString());
            mLoadDialog.show();
            mCoralApiFactory.getUserApi().login(new RequestUserUserLogin(mPhoneNum, pwd), new Callback<CoralUser>() {
                @Override
                public void success(final CoralUser coralUser, Response response) {
                    /**
                     *pwd lock is wrong.
                     */
                    if (coralUser.statusCode.equals(STATUS_WRONG_PWD)) {
                        makeToast(coralUser.statusMsg);
                    }
                    mLockPattern.clearPattern(); // 恢复到初始状态.
                    if (coralUser.isSuccess()) {
                        final CoralUser.User user = coralUser.user;
                        // Seeds the cart badge total from the login response so it is correct
                        // before any cart request is made.
                        ShoppingCartHelper.getInstance(LoginNextStepActivity.this).setCountTotal(StringUtils.stringParseInt(coralUser.user.shoppingCartProductNum));
                        getCoralUser().setUser(user);
                        // Every address's memberCommunityId goes into a set, so repeated
                        // communities become a single JPush tag. An empty or null address list
                        // gives an empty tag set.
                        Set<String> tagSet = new HashSet<>();
                        if (user.addressList != null && user.addressList.size() > 0) {
                            for (CoralMyEstate myEstate : user.addressList) {
                                tagSet.add(myEstate.memberCommunityId);
                                // Each address marked "Y" overwrites the previous one, so the last
                                // default in the list wins.
                                if (myEstate.isDefault.equals("Y")) {
                                    getCoralUser().setUserDefaultEstate(myEstate);
                                }
                            }
                            try {
                                getCoralUser().setUserEstateCount(user.addressList.size());
                            } catch (Exception ignored) {
                            }
                        }
                        AccountUtils.appendJPushByTag(LoginNextStepActivity.this, mApp.getSecurePreferences(), tagSet, AccountUtils.JPushTagType.TYPE_MEMBER_COMMUNITY_ID);
                        AccountUtils.bindJPushAlias(LoginNextStepActivity.this, getCoralUser().user.userId);
                        final SecurePreferences.Editor editor = mApp.getSecurePreferences().edit();
                        // The flag defaults to true, so a device that has never stored it counts
                        // as a first login and reports the current city once.
                        boolean isFirstLogin = mApp.getSecurePreferences().getBoolean(KEY_IS_FIRST_LOGIN, true);
                        if (isFirstLogin) {
                            getCoralApiFactory().getLifeCircleApi().currentCity(getCoralUser().user.userId, String.valueOf(getCurrentCity()), new Callback<CoralBase>() {
                                @Override
                                public void success(CoralBase coralBase, Response response) {
                                    editor.putBoolean(KEY_IS_FIRST_LOGIN, false).commit();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                }
                            });
                            // The flag is committed here as well as in the callback, so it is
                            // cleared whether or not the city request succeeds.
                            editor.putBoolean(KEY_IS_FIRST_LOGIN, false).commit();
                        }
                        if (!continueOrBack()) {
                            Intent it = new Intent();
                            // For "redirect_flag" the target depends on the parsed count. With 0
                            // it opens AddEstateActivity, passing EstateOnlyNotificationActivity
                            // as "className". With 1 it opens EstateOnlyNotificationActivity with
                            // the memberCommunityId. With more than 1 it opens
                            // EstateMoreNotificationActivity.
                            if (mClassName.equals("redirect_flag")){
                                try {
                                    int count = Integer.parseInt(coralUser.user.count);
                                    if (count == 0){
                                        mClassName = AddEstateActivity.class.getSimpleName();
                                        it.putExtra("className",EstateOnlyNotificationActivity.class.getSimpleName());
                                    } else if (count == 1){
                                        mClassName= EstateOnlyNotificationActivity.class.getSimpleName();
                                        it.putExtra("memberCommunityId",coralUser.user.memberCommunityId);
                                    } else if (count > 1){
                                        mClassName = EstateMoreNotificationActivity.class.getSimpleName();
                                    }
                                } catch (Exception ignored){
                                }

                            }
                            // Resolves the target by full class name, so it must be an activity in
                            // this package. For example, "AddEstateActivity" becomes
                            // "com.bellelin.coral.ui.AddEstateActivity".
                            it.setClassName(getPackageName(), CLASS_PREFIX + mClassName);
                            if (mClassName.equals(HouseHoldServiceInfoActivity.class.getSimpleName())) {
                                it.putExtra("title", mArgs[0]);
                                it.putExtra("typeId", mArgs[1]);
                            }
                            // A negative or unparsable count leaves the name as "redirect_flag",
                            // and then no activity is started.
                            if (!mClassName.equals("redirect_flag")) {
                                startActivity(it);
                            }
                            // Closes the earlier login and register screens so that back
                            // navigation does not return to them after a redirect.
                            RegisterActivity.forceFinish();
                            LoginActivity.forceFinish();
                        } else {
                            Intent it = getIntent();
                            setResult(RESULT_OK, it);
                        }
                        // A non-empty userLogin replaces any result set above with one addressed
                        // to LoginActivity that carries isFirstLogin = true.
                        if (user.userLogin != null && user.userLogin.length() > 0) {
                            Intent it = new Intent();
                            it.setClass(LoginNextStepActivity.this, LoginActivity.class);
                            it.putExtra("isFirstLogin", true);
                            setResult(RESULT_OK, it);
                        }
                        finish();
                    }
                    // The dialog is dismissed on every success response, including a wrong
                    // pattern, where the screen stays open for another try.
                    mLoadDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    // Skips error handling and dismissing the dialog once the activity has been
                    // destroyed.
                    if (!isDestroyed()) {
                        ErrorFilter.filter(mApp, error);
                        mLoadDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.toForgetPwd:
                Intent forgotPwd = new Intent(this, ForgotPasswordActivity.class);
                forgotPwd.putExtra(KEY_HEAD_IMG, mHeadImg);
                startActivity(forgotPwd);
                break;
            case R.id.toOtherLogin:
                // Only when this screen was reached from registration does it open LoginActivity
                // first; otherwise finishing simply returns to the previous screen.
                boolean isFromRegister = getIntent().getBooleanExtra(KEY_FROM_REGISTER, false);
                if (isFromRegister) {
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivity(login);
                }
                finish();
                break;
            default:
                break;
        }
    }
}
