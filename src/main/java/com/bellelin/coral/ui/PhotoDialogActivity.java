/*
 * Runs as a dialog-like screen that lets the user take a photo or pick one from the gallery,
 * passes it through the system crop activity and returns the path of the cropped file. Each step
 * is started for a result: the capture or pick result feeds cropImageUri, and the crop result ends
 * the screen with RESULT_OK and the path under "IMG_ADDRESS". The capture and crop target URIs
 * live in fields and are saved in the instance state, because this activity can be recreated while
 * the camera or crop screen is in front.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.bellelin.coral.R;
import com.bellelin.coral.util.BitmapUtils;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.SDCardUtils;

import java.io.File;

/**
 * 裁剪照片对话框，是单独的Activity
 */
public class PhotoDialogActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag("PhotoDialogActivity");

    /**
     * Separate request codes let onActivityResult tell the three returns apart.
     */
    private static final int REQUEST_TAKE_PICTURE = 0xe1;
    private static final int REQUEST_CHOOSE_PHOTO = 0xe2;
    private static final int REQUEST_CROP_PHOTO = 0xe3;
    private static final String STATE_CROP_PHOTO_URI = "crop_photo_uri";
    private static final String STATE_TAKE_PHOTO_URI = "take_photo_uri";
    public static final String STRING_EXTRA_CLASSNAME = "className";

    /**
     * File the camera writes into; the capture branch of onActivityResult reads the photo from
     * here and not from the result intent.
     */
    private Uri mTakePhotoUri;
    private Uri mCropPhotoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the target URIs so that a result delivered to a recreated activity still finds
        // its file.
        if (savedInstanceState != null) {
            mCropPhotoUri = savedInstanceState.getParcelable(STATE_CROP_PHOTO_URI);
            mTakePhotoUri = savedInstanceState.getParcelable(STATE_TAKE_PHOTO_URI);
        }

        setContentView(R.layout.activity_dialog);
        // Tapping the surrounding container closes the dialog without setting a result.
        findViewById(R.id.container).setOnClickListener(this);
        findViewById(R.id.take_picture).setOnClickListener(this);
        findViewById(R.id.choose_picture).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_picture:
                takePicture();
                break;
            case R.id.choose_picture:
                choosePicture();
                break;
            case R.id.container:
                finish();
                break;
        }
    }

    private void takePicture() {
        // The camera writes to a temp file on external storage, so without external storage the
        // user only sees a toast.
        if (SDCardUtils.hasExternalStorage()) {
            mTakePhotoUri = Uri.fromFile(new File(BitmapUtils.generateTempFilePath()));
            Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
            startActivityForResult(takeIntent, REQUEST_TAKE_PICTURE);
        } else {
            makeToast(R.string.no_memory_card);
        }
    }

    private void choosePicture() {
        // Picks from the external image store; the URI of the chosen item comes back as the data
        // of the result intent.
        Intent chooseIntent = new Intent(Intent.ACTION_PICK, null);
        chooseIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(chooseIntent, REQUEST_CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PICTURE:
                    cropImageUri(mTakePhotoUri);
                    break;
                case REQUEST_CHOOSE_PHOTO:
                    if (data != null) {
                        cropImageUri(data.getData());
                    }
                    break;
                case REQUEST_CROP_PHOTO:
                    // Only the file path is returned, read from mCropPhotoUri because return-data
                    // is false; a null data intent leaves the screen open.
                    if (data != null) {
                        Intent it = new Intent();
                        it.putExtra("IMG_ADDRESS",mCropPhotoUri.getPath());
                        setResult(RESULT_OK, it);
                        finish();
                    }
                    break;
            }
        }
    }

    private void cropImageUri(Uri uri) {
        // Each crop gets a fresh temp path, kept in the field because the crop result is read from
        // this file.
        mCropPhotoUri = Uri.fromFile(new File(BitmapUtils.cropTempFilePath()));

        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // Asks for a 600 by 600 pixel JPEG, square to match the 1:1 aspect ratio.
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);

        intent.putExtra("output", mCropPhotoUri);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mCropPhotoUri != null) {
            outState.putParcelable(STATE_CROP_PHOTO_URI, mCropPhotoUri);
        }
        if (mTakePhotoUri != null) {
            outState.putParcelable(STATE_TAKE_PHOTO_URI, mTakePhotoUri);
        }
        super.onSaveInstanceState(outState);
    }
}
