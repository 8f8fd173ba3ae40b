/*
 * Shows the current avatar at full screen width and lets the user replace it. Modify opens
 * PhotoDialogActivity; the path it returns is previewed, and Save and Cancel become visible. Save
 * uploads the file and, on a successful reply, writes the local path into the cached user's
 * headImg, sets RESULT_OK with the path under IMG_PATH and closes. The starting image address
 * comes from the "image" extra.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralUpdateAvatar;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * 用户头像编辑界面
 */

public class PictureScaleActivity extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_ATTACHED_STRING_IMG = "image";
    private static final String IMG_MIME_TYPE = "image/jpg";
    private static final String TAG = LogUtils.makeLogTag("PictureScaleActivity");
    /**
     * Key under which PhotoDialogActivity returns the cropped file path.
     */
    private static final String STRING_EXTRA_IMG_ADDRESS = "IMG_ADDRESS";
    private static final int REQUEST_AVATAR = 1;

    private ImageView mImageView;
    private TextView mPicSave, mPicCancel;
    /**
     * Used as both width and height, so previews are squares as wide as the screen.
     */
    private int screenWidth;
    /**
     * Path of the picked file, set only in onActivityResult, which is also where Save becomes
     * visible, so Save never shows before this has a value.
     */
    private String imagePath;
    private CoralUser.User mUser;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_scale);

        screenWidth = mApp.getScreenWidth();

        init();
        loadPic();
    }

    private void init() {
        mUser = getCoralUser().user;
        mImageView = (ImageView) findViewById(R.id.picture_scale_image_view);
        // Keeps a square area on screen before the image arrives.
        mImageView.setMinimumHeight(screenWidth);
        TextView save = (TextView) findViewById(R.id.pic_modify_tv);
        save.setOnClickListener(this);

        RelativeLayout picture = (RelativeLayout)findViewById(R.id.pic_relative_layout);
        picture.setOnClickListener(this);

        mPicSave = (TextView)findViewById(R.id.pic_save_tv);
        // Save and Cancel stay hidden until a new picture has been chosen.
        mPicSave.setVisibility(View.GONE);
        mPicSave.setOnClickListener(this);

        mPicCancel = (TextView)findViewById(R.id.pic_cancel_tv);
        mPicCancel.setVisibility(View.GONE);
        mPicCancel.setOnClickListener(this);
    }

    private void loadPic() {
        // getExtras() has to be non-null here, so the activity must be started with extras, as
        // PersonInformationActivity does.
        String avatarUri  = getIntent().getExtras().getString(INTENT_ATTACHED_STRING_IMG);

        // centerCrop fills the square and trims whatever overflows it.
        mPicasso.load(avatarUri)
                .placeholder(R.drawable.default_head_title)
                .error(R.drawable.default_head_title)
                .resize(screenWidth, screenWidth)
                .centerCrop().tag(this).into(mImageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_relative_layout:
                finish();
                break;
            case R.id.pic_modify_tv:
                Intent photograph = new Intent(this, PhotoDialogActivity.class);
                photograph.putExtra(PhotoDialogActivity.STRING_EXTRA_CLASSNAME,
                        PictureScaleActivity.class.getSimpleName());
                startActivityForResult(photograph, REQUEST_AVATAR);
                break;
            case R.id.pic_save_tv:
                updateAvatar(imagePath);
                break;
            case R.id.pic_cancel_tv:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_AVATAR:
                    // A missing path would make new File throw; PhotoDialogActivity puts the crop
                    // path under this key whenever it returns RESULT_OK.
                    imagePath = data.getStringExtra(STRING_EXTRA_IMG_ADDRESS);

                    // centerInside fits the whole picked image inside the square instead of
                    // cropping it.
                    mPicasso.load(new File(imagePath)).resize(screenWidth, screenWidth)
                            .centerInside()
                            .placeholder(R.drawable.default_head_title)
                            .error(R.drawable.default_head_title)
                            .tag(this)
                            .into(mImageView);

                    mPicSave.setVisibility(View.VISIBLE);
                    mPicCancel.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void updateAvatar(String ImagePath) {
        // A new dialog is made for each tap, and both callbacks dismiss it before doing anything
        // else.
        final CoralLoadDialog dialog = new CoralLoadDialog(this);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Uploads the local file as a part with the image/jpg MIME type; the third argument is
        // passed as null.
        mCoralApiFactory.getUserApi().updateAvatar(getCoralUser().user.userId,
                new TypedFile(IMG_MIME_TYPE, new File(ImagePath)) , null,
                new Callback<CoralUpdateAvatar>() {
            @Override
            public void success(CoralUpdateAvatar coralUpdateAvatar, Response response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Only isSuccess() stores the local file path as headImg in the shared user, shows
                // the toast, sets RESULT_OK and closes the screen.
                if (coralUpdateAvatar.isSuccess()) {
                    mUser.headImg = imagePath;

                    getCoralUser().setUser(mUser);
                    makeToast(R.string.modify_head_success);
                    // The result carries the local path under INTENT_ATTACHED_STRING_IMG_PATH for
                    // the screen that started this one for a result.
                    Intent it = new Intent(PictureScaleActivity.this, PersonInformationActivity.class);
                    it.putExtra(PersonInformationActivity.INTENT_ATTACHED_STRING_IMG_PATH,imagePath);
                    setResult(RESULT_OK, it);
                    finish();
                }
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if(!isDestroyed()) {
                    ErrorFilter.filter(mApp, retrofitError);
                }

            }
        });
    }
}
