/*
 * Shows the logged-in user's profile (avatar, nickname, masked mobile number and gender) and sends
 * taps on to the avatar viewer, the nickname editor and the gesture-password screen. onCreate
 * fills the views from the cached user returned by getCoralUser(). onResume then fetches the user
 * from the server, stores it back through getCoralUser().setUser and repaints through setUserInfo,
 * so the screen refreshes each time it comes to the foreground. Gender taps send an update request
 * and swap the two gender icons once the server reports success. A nickname edited on the next
 * screen comes back through onActivityResult and is written only to the label.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PersonInformationActivity extends BaseActivity{

    /**
     * Extra keys shared with other screens: IMG_PATH is the key PictureScaleActivity uses for its
     * result, and IMG_ADDRESS carries the avatar address into this screen and on to
     * SetNewGesturePwdActivity.
     */
    public static final String INTENT_ATTACHED_STRING_IMG_PATH = "IMG_PATH";
    public static final String INTENT_ATTACHED_STRING_IMG_ADDRESS = "IMG_ADDRESS";
    /**
     * Values compared against CoralUser.User.gender and sent by updateUserGender; setUserInfo
     * highlights an icon only when the stored gender equals one of them.
     */
    public static final String GENDER_MALE = "男";
    public static final String GENDER_FEMALE = "女";
    private static final String TAG = LogUtils.makeLogTag("PersonInformationActivity");

    /**
     * Key read from the data intent returned for REQUEST_NICK_NAME.
     */
    private static final String STRING_EXTRA_NICKNAME = "nickName";
    private static final int REQUEST_NICK_NAME = 1;
    private TextView mNickName, mUserName;
    private ImageView mAvatar, mGenderMale, mGenderFemale;
    /**
     * Re-read from getCoralUser() in setUserInfo and onResume; updateUserGender writes the new
     * gender into this object.
     */
    private CoralUser.User mCurrentLoginUser;
    /**
     * Full avatar address passed to PictureScaleActivity and SetNewGesturePwdActivity; setUserInfo
     * rebuilds it from headImg, replacing the value taken from the intent in onCreate.
     */
    private String mAvatarStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_information);
        mAvatarStr = getIntent().getStringExtra(INTENT_ATTACHED_STRING_IMG_ADDRESS);
        // init must run first, because setUserInfo writes into the views that init looks up and
        // would hit null fields otherwise.
        init();
        setUserInfo();
    }

    private void init(){
        // One listener instance serves every clickable view on the screen, and onClick dispatches
        // on the view id.
        PersonInfoOnClickListener onClickListener = new PersonInfoOnClickListener();

        mAvatar = (ImageView)findViewById(R.id.person_information_avatar_detail_iv);
        mAvatar.setOnClickListener(onClickListener);

        mNickName = (TextView)findViewById(R.id.person_information_nick_name_detail_tv);
        RelativeLayout mNickNameLayout = (RelativeLayout)findViewById(
                R.id.person_information_nick_name_relative_layout);
        mNickNameLayout.setOnClickListener(onClickListener);

        RelativeLayout mUserNameLayout = (RelativeLayout)findViewById(
                R.id.person_information_user_name_relative_layout);
        mUserNameLayout.setOnClickListener(onClickListener);
        mUserName = (TextView) findViewById(R.id.person_information_user_name_detail_tv);

        mGenderMale =  (ImageView)findViewById(R.id.person_information_gender_detail_male_iv);
        mGenderMale.setOnClickListener(onClickListener);
        mGenderFemale = (ImageView)findViewById(R.id.person_information_gender_detail_female_iv);
        mGenderFemale.setOnClickListener(onClickListener);

        RelativeLayout mGestureLayout = (RelativeLayout)findViewById(
                R.id.person_information_gesture_pwd_relative_layout);
        mGestureLayout.setOnClickListener(onClickListener);

        findViewById(R.id.back_left).setOnClickListener(onClickListener);
        ((TextView)findViewById(R.id.title)).setText(R.string.person_information_title);
    }

    private class PersonInfoOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.back_left:
                    finish();
                    break;
                case R.id.person_information_avatar_detail_iv:
                    // PictureScaleActivity reads the address under the key "image", its
                    // INTENT_ATTACHED_STRING_IMG.
                    Intent intent = new Intent(PersonInformationActivity.this,
                            PictureScaleActivity.class);
                    intent.putExtra("image",mAvatarStr);
                    startActivity(intent);
                    break;
                case R.id.person_information_nick_name_relative_layout:
                    Intent modifyNickName = new Intent(PersonInformationActivity.this
                            ,ModifyNicknameActivity.class);
                    // Started for a result so that onActivityResult can show the new nickname
                    // under REQUEST_NICK_NAME.
                    startActivityForResult(modifyNickName,REQUEST_NICK_NAME);
                    break;
                case R.id.person_information_gender_detail_male_iv:
                    // The icons are swapped here before the request completes; the success
                    // callback sets the same drawables again.
                    updateUserGender(GENDER_MALE);
                    mGenderMale.setImageDrawable(getResources()
                            .getDrawable(R.drawable.boy_gender_checked));
                    mGenderFemale.setImageDrawable(getResources()
                            .getDrawable(R.drawable.girl_gender_normal));
                    break;
                case R.id.person_information_gender_detail_female_iv:
                    // Unlike the male case, the icons change only when the success callback of
                    // updateUserGender runs.
                    updateUserGender(GENDER_FEMALE);
                    break;
                case R.id.person_information_gesture_pwd_relative_layout:
                    Intent gesturePwd = new Intent(PersonInformationActivity.this
                            ,SetNewGesturePwdActivity.class);
                    gesturePwd.putExtra(INTENT_ATTACHED_STRING_IMG_ADDRESS,mAvatarStr);
                    startActivity(gesturePwd);
                    break;
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        // The user id comes from the cached user, so getCoralUser().user has to be set before this
        // screen resumes.
        mCurrentLoginUser = getCoralUser().user;
        mCoralApiFactory.getUserApi().getUserInfor(mCurrentLoginUser.userId,
                new Callback<CoralUser>() {
            @Override
            public void success(CoralUser coralUser, Response response) {
                // On success the server copy replaces the cached user and the views are repainted;
                // otherwise only the server's status message is shown.
                if (coralUser.isSuccess()) {
                    getCoralUser().setUser(coralUser.user);
                    setUserInfo();
                } else {
                    makeToast(coralUser.statusMsg);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Skips error reporting when the reply arrives after the activity has been
                // destroyed.
                if(!isDestroyed()) {
                    ErrorFilter.filter(mApp, retrofitError);
                }
            }
        });
    }

    private void setUserInfo(){
        mCurrentLoginUser = getCoralUser().user;
        // The address is built even when headImg is empty, but the image is loaded only when
        // headImg is not empty; otherwise mAvatar is left as it is.
        mAvatarStr = "http://image.example" + mCurrentLoginUser.headImg;

        if(!TextUtils.isEmpty(mCurrentLoginUser.headImg)){
            // Shows the default head image while loading and on error, resizes to the
            // head_image_size dimension and crops to fill; the tag groups the request under this
            // activity.
            mPicasso.load(mAvatarStr)
                    .placeholder(R.drawable.user_head_image).error(R.drawable.user_head_image)
                    .resizeDimen(R.dimen.head_image_size, R.dimen.head_image_size)
                    .centerCrop().tag(this).into(mAvatar);
        }

        mNickName.setText(mCurrentLoginUser.nickname);
        // Masks the middle of the mobile number: delete(3,7) drops the characters at indices 3 to
        // 6 and four asterisks take their place, so "abcdefghijk" becomes "abc****hijk". A value
        // shorter than three characters makes delete throw, and "abcde" becomes "abc****".
        StringBuilder sb = new StringBuilder(mCurrentLoginUser.mobile);
        sb.delete(3,7);
        sb.insert(3,"****");

        mUserName.setText(sb.toString());

        String gender = mCurrentLoginUser.gender;
        // A gender that matches neither constant leaves both icons unchanged, and a null gender
        // throws here.
        if(gender.equals(GENDER_MALE)) {
            mGenderMale.setImageDrawable(getResources().getDrawable(R.drawable.boy_gender_checked));
            mGenderFemale.setImageDrawable(getResources().getDrawable(R.drawable.girl_gender_normal));
        }
        if(gender.equals(GENDER_FEMALE)) {
            mGenderMale.setImageDrawable(getResources().getDrawable(R.drawable.boy_gender_normal));
            mGenderFemale.setImageDrawable(getResources().getDrawable(R.drawable.girl_gender_checked));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results are ignored, and a RESULT_OK reply is expected to carry a data intent;
        // the nickname goes only to the label, and the cached user is not changed here.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_NICK_NAME:
                    String mNickNameStr = data.getStringExtra(STRING_EXTRA_NICKNAME);
                    mNickName.setText(mNickNameStr);
                    break;
            }
        }
    }

    /**
     * Sends the gender to the server. Only after a successful reply does it highlight the matching
     * icon, record the gender on mCurrentLoginUser and show a confirmation toast; an unsuccessful
     * reply shows the server's status message.
     */
    private void updateUserGender(final String gender){
        mCoralApiFactory.getUserApi().updateUser(getCoralUser().user.userId, null, gender,
                new Callback<CoralUser>() {

            @Override
            public void success(CoralUser coralUser, Response response) {
                if(coralUser.isSuccess()){
                    if(gender.equals(GENDER_MALE)) {
                        mGenderMale.setImageDrawable(getResources()
                                .getDrawable(R.drawable.boy_gender_checked));
                        mGenderFemale.setImageDrawable(getResources()
                                .getDrawable(R.drawable.girl_gender_normal));
                    }
                    if(gender.equals(GENDER_FEMALE)) {
                        mGenderFemale.setImageDrawable(getResources()
                                .getDrawable(R.drawable.girl_gender_checked));
                        mGenderMale.setImageDrawable(getResources()
                                .getDrawable(R.drawable.boy_gender_normal));
                    }
                    // Changes the object last read from getCoralUser().user, which stays the
                    // cached one unless setUser has replaced it since.
                    mCurrentLoginUser.gender = gender;
                    makeToast(R.string.person_information_toast_set_gender_success);
                }
                else{
                    makeToast(coralUser.statusMsg);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if(!isDestroyed()) {
                    ErrorFilter.filter(mApp, retrofitError);
                }
            }
        });
    }
}
