/*
 * Shows one chosen photo at full width and lets the user delete it. The path arrives as the
 * currentPath extra. Confirming the delete returns RESULT_OK with isDelete and that same path,
 * which the form uses to remove the photo from its list. Back just finishes, so the caller gets no
 * OK result and keeps the photo.
 */
package com.bellelin.coral.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.util.LogUtils;

import java.io.File;

public class HouseHoldServiceMaxImgActivity extends BaseActivity {

	private static final String TAG = LogUtils
			.makeLogTag("HouseHoldServiceMaxImgActivity");

	private String mImgPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_hold_service_max_img);
		((TextView) findViewById(R.id.title)).setText(R.string.watch_picture);

		mImgPath = getIntent().getStringExtra("currentPath");
		ImageView view = (ImageView) findViewById(R.id.show_max_img);
		// The image view is forced square at the screen width, and the file is loaded at that size
		// with a placeholder shown while loading or if loading fails.
		int width = mApp.getScreenWidth();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		params.width = width;
		params.height = width;
		view.setLayoutParams(params);
		mPicasso.load(new File(mImgPath)).resize(width, width).centerCrop()
				.placeholder(R.drawable.bg_default_image_view)
				.error(R.drawable.bg_default_image_view).tag(this).into(view);

		findViewById(R.id.back_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		findViewById(R.id.right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Dialog dialog = new AlertDialog.Builder(
								HouseHoldServiceMaxImgActivity.this).setMessage("是否删除该图片")
								.setPositiveButton(R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Reuses the launching intent as the result, so
												// currentPath and isDelete travel back together.
												Intent it = getIntent();
												it.putExtra("isDelete", true);
												it.putExtra("currentPath",
														mImgPath);
												setResult(RESULT_OK, it);
												finish();
											}
										})
								.setNegativeButton(R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).create();
						dialog.show();
					}
				});
		TextView otherView = (TextView) findViewById(R.id.sure);
		otherView.setText("删除");
		otherView.setVisibility(View.VISIBLE);
	}
}
