/*
 * Collects a household service order made of a problem text, up to five photos and a service
 * address, then uploads it in one multipart request through the order API. Photo paths live in
 * mImgCacheList, which is kept ending with the KEY placeholder. The grid adapter, the photo and
 * preview results handled in onActivityResult, and commit all read or change this one list. The
 * address is first taken from the user's default estate in getAddress, and later from the estate
 * list or add-estate screens. Leaving with text or photos asks for confirmation, and isLoading
 * blocks further clicks while an upload runs.
 */
package com.bellelin.coral.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralMyEstate;
import com.bellelin.coral.model.CoralOrderServiceBack;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.ui.widget.ExpandableGridView;
import com.bellelin.coral.util.BitmapUtils;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.EmojiFilterUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.squareup.phrase.Phrase;

import java.io.File;
import java.util.LinkedList;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class HouseHoldServiceInfoActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener {

	private static final String TAG = HouseHoldServiceInfoActivity.class
			.getSimpleName();

	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell the
	 * estate list, add-estate, photo picker and image preview results apart.
	 */
	private static final int REQUEST_ESTATE_LIST = 0x222;
	private static final int REQUEST_ESTATE_ADD = 0x333;

	private static final int REQUEST_PHOTO_CODE = 0x444;

	private static final int REQUEST_MAX_IMG = 0x111;

	private EditText myProblem = null;
	private ExpandableGridView mProblemImg = null;
	private TextView mLessChar = null;
	private TextView mRealName = null;
	private TextView mTelPhone = null;
	private TextView mAddress = null;
	private ImageView mGetPicture = null;

	/**
	 * Local paths of chosen photos followed by the KEY placeholder as the last entry, e.g. [p1,
	 * p2, KEY]. New photos go just before KEY, so a size of 1 means no photos and the photo count
	 * is size - 1.
	 */
	private LinkedList<String> mImgCacheList = new LinkedList<String>();
	private ImageAdapter mAdapter = null;
	/**
	 * Marker entry in mImgCacheList; the grid draws it as the add-photo tile, and commit skips it
	 * when building upload parts.
	 */
	private final static String KEY = "default";
	/**
	 * 最多输入180个字
	 */
	private static final int MAX_CHAR_LENGTH = 180;

	private String mServiceTitle = null;
	private String mServiceTypeId = null;

	/**
	 * Community id of the chosen estate, sent with the order. It is set from the default estate or
	 * from the estate screens' result, and stays null when the user has no estate.
	 */
	private String sMemberCommunityId;

	private CoralLoadDialog mLoadDialog = null;

	/**
	 * Estate id of the current address, passed to the estate list so it knows the current choice.
	 */
	private String mCurrentMemberEstateId = null;

    private static final String IMG_MIME_TYPE = "image/jpeg";

	/**
	 * Set when the upload starts and cleared when its callback returns; onClick ignores taps while
	 * it is set, so the order is not sent twice.
	 */
	private boolean isLoading;

	/**
	 * Resets the form and brings the photo list back to just the placeholder; called after a
	 * successful submit, before leaving.
	 */
	private void clearUI() {
		mRealName.setText("");
		mTelPhone.setText("");
		mAddress.setText("");
		myProblem.setText("");
		mImgCacheList.clear();
		mImgCacheList.add(KEY);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_hold_service_info);
		// The service type id and title come from the launching intent; the title is shown in the
		// bar and handed on to the order detail screen.
		mServiceTypeId = getIntent().getStringExtra("typeId");
		mServiceTitle = getIntent().getStringExtra("title");
		if (mLoadDialog == null) {
			mLoadDialog = new CoralLoadDialog(this);
		}
		setActionBar();
		init();
	}

	private void setActionBar() {
		((TextView) findViewById(R.id.title)).setText(mServiceTitle);
		findViewById(R.id.back_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showDialog();
					}
				});
		// The right-hand button submits through onClick, where the isLoading guard applies; the
		// back button calls showDialog directly.
		findViewById(R.id.right).setOnClickListener(this);
		TextView otherView = (TextView) findViewById(R.id.sure);
		otherView.setText("提交");
		otherView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		if (!isLoading) {
			switch (view.getId()) {
			case R.id.right:
				commit();
				break;
			case R.id.back_left:
				showDialog();
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Validates the form, then uploads the text fields and up to five photos in one order request.
	 * Spaces are removed from every field, not just trimmed, so "A 1 2" becomes "A12".
	 */
	private void commit() {
		String realName = mRealName.getText().toString().replace(" ", "")
				.trim();
		String houseOwner = mTelPhone.getText().toString().replace(" ", "")
				.trim();
		String address = mAddress.getText().toString().replace(" ", "").trim();
		String problem = myProblem.getText().toString().replace(" ", "").trim();
		// Needs a problem text or at least one photo (list size 2 or more, because of the
		// placeholder), and then an address.
		if (TextUtils.isEmpty(problem) && mImgCacheList.size() < 2) {
			makeToast("问题描述与照片必须选填一项");
		} else if (TextUtils.isEmpty(address)) {
			makeToast("请选择服务地址");
		} else {
			if (mLoadDialog != null) {
				if (!mLoadDialog.isShowing()) {
					mLoadDialog.show();
				}
			}
            // One slot per photo. Since KEY is the last entry, each photo index i is below size -
            // 1 and fits, e.g. [p1, p2, KEY] gives files of length 2.
            TypedFile[] files = new TypedFile[mImgCacheList.size() - 1];
            for (int i = 0; i < mImgCacheList.size(); i++) {
                if (!mImgCacheList.get(i).equals(KEY)) {
                    TypedFile typedFile = new TypedFile(IMG_MIME_TYPE, new File(
                            mImgCacheList.get(i)));
                    files[i] = typedFile;
                }
            }
            // The API takes five fixed file parameters; the unused ones are sent as null.
            TypedFile file1 = files.length > 0 ? files[0] : null;
            TypedFile file2 = files.length > 1 ? files[1] : null;
            TypedFile file3 = files.length > 2 ? files[2] : null;
            TypedFile file4 = files.length > 3 ? files[3] : null;
            TypedFile file5 = files.length > 4 ? files[4] : null;
			isLoading = true;
			// The address is passed twice and again joined with realName, e.g. "Bldg1" + "Room2"
			// gives "Bldg1Room2"; houseOwner is the text of mTelPhone.
			mCoralApiFactory.getOrderApi().addOrderService(address, address,
					realName, problem, address + realName, houseOwner, getCurrentCity(), mServiceTypeId, sMemberCommunityId, file1, file2, file3, file4, file5,
					new retrofit.Callback<CoralOrderServiceBack>() {
						@Override
						public void success(
								CoralOrderServiceBack coralOrderServiceOnly,
								Response response) {
							// On success, opens the order message screen with the returned order
							// id and the title, then finishes. Otherwise the server's status
							// message is shown and the form keeps its contents.
							if (coralOrderServiceOnly.isSuccess()) {
								makeToast("添加服务类订单成功");
								clearUI();
								Intent it = new Intent();
								it.setClass(HouseHoldServiceInfoActivity.this,
										HouseHoldServiceMessageActivity.class);
								it.putExtra("orderId",
										coralOrderServiceOnly.doc.result);
								it.putExtra("title", mServiceTitle);
								startActivity(it);
								finish();

							} else {
								makeToast(coralOrderServiceOnly.statusMsg);
							}
							isLoading = false;
							if (mLoadDialog != null) {
								if (mLoadDialog.isShowing()) {
									mLoadDialog.dismiss();
								}
							}
						}

						@Override
						public void failure(RetrofitError retrofitError) {
							// Skips the error handling and dialog work if the activity was
							// destroyed while the request ran.
							if (!isDestroyed()) {
								ErrorFilter.filter(mApp, retrofitError);
								isLoading = false;
								if (mLoadDialog != null) {
									if (mLoadDialog.isShowing()) {
										mLoadDialog.dismiss();
									}
								}
							}
						}
					});
		}
	}

	void init() {
		RelativeLayout mChooseMyServiceAddress = (RelativeLayout) findViewById(R.id.choose_my_service_address);

		mLessChar = (TextView) findViewById(R.id.less_char);
		mRealName = (TextView) findViewById(R.id.real_name);
		mTelPhone = (TextView) findViewById(R.id.tel_phone);
		mAddress = (TextView) findViewById(R.id.address);
		myProblem = (EditText) findViewById(R.id.my_problem);
		ImageView mCallMobile = (ImageView) findViewById(R.id.call_mobile);
		mGetPicture = (ImageView) findViewById(R.id.get_picture);

		mProblemImg = (ExpandableGridView) findViewById(R.id.problem_img);
		mProblemImg.setExpanded(true);
		// The counter starts at the full 180 before anything is typed.
		mLessChar.setText(Phrase.from(this, R.string.less_count)
				.put("count", MAX_CHAR_LENGTH).format());
		myProblem.addTextChangedListener(this);

		// While the box holds text, the parent is stopped from intercepting touches so the text
		// box can scroll its own content. The lock is released on ACTION_UP, and returning false
		// keeps normal EditText handling.
		myProblem.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(
						myProblem.getText().toString().length() > 0);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});

		mCallMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the dialer with the support number filled in rather than placing the call.
				String phoneNumber = getString(R.string.customer_service_phone_number);
				Intent intent = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse(new StringBuilder("tel:").append(phoneNumber)
								.toString()));
				startActivity(intent);
			}
		});

		mChooseMyServiceAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With more than one estate the user picks from the list, which receives the
				// current estate id; with one or none the add-estate screen opens instead.
				int count = getCoralUser().getUserEstateCount();
				if (count > 1) {
					Intent intent = new Intent(HouseHoldServiceInfoActivity.this,
							EstatesListActivity.class);
					intent.putExtra("isForResult", true);
					intent.putExtra("memberEstateId", mCurrentMemberEstateId);
					intent.putExtra("forbidden_sign", true);
					startActivityForResult(intent, REQUEST_ESTATE_LIST);
				} else {
					Intent addEstate = new Intent(HouseHoldServiceInfoActivity.this,
							AddEstateActivity.class);
					startActivityForResult(addEstate, REQUEST_ESTATE_ADD);
				}
			}
		});

		mGetPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(HouseHoldServiceInfoActivity.this,
						PhotoDialogActivity.class);
				it.putExtra("className", PhotoDialogActivity.class.getSimpleName());
				startActivityForResult(it, REQUEST_PHOTO_CODE);
			}
		});
		// At first only the single add-photo button shows and the grid is hidden; the grid takes
		// over once a photo exists.
		mGetPicture.setVisibility(View.VISIBLE);
		mProblemImg.setVisibility(View.GONE);
		// Seeds the empty list with the placeholder, so it is the last entry before any photo is
		// added.
		mImgCacheList.addFirst(KEY);
		mAdapter = new ImageAdapter(this);
		mProblemImg.setAdapter(mAdapter);
		getAddress();
	}

	/**
	 * 加载默认地址
	 */
	private void getAddress() {
		// Uses the default estate when the user has any. With none, loadContactView gets empty
		// strings and leaves the views unchanged.
		int count = getCoralUser().getUserEstateCount();
		if (count > 0) {
			CoralMyEstate myEstate = getCoralUser().getUserDefaultEstate();
			mCurrentMemberEstateId = myEstate.memberEstatesId;
			sMemberCommunityId = myEstate.memberCommunityId;
			loadContactView(myEstate.houseOwner, myEstate.address, myEstate.houseNumber);
		} else {
			loadContactView("", "", "");
		}
	}

	/**
	 * Fills the contact views from a space-separated address. With more than three parts, the
	 * address view gets the third part from the end, and the name view gets the last two parts
	 * plus houseNumber: "P C Bldg1 Room2" with "12" shows "C" and "Bldg1 Room2 12". With three or
	 * fewer parts, the whole address and houseNumber alone are shown. An empty or null address
	 * changes nothing.
	 */
	private void loadContactView(String name, String address,
			String houseNumber) {
		String[] arrayAddress = null;
		if (!TextUtils.isEmpty(address)) {
			arrayAddress = address.split(" ");
		}
		if (arrayAddress != null) {
			int length = arrayAddress.length;
			mTelPhone.setText(name);
			mAddress.setText((length > 3) ? arrayAddress[length - 3] : address);
			mRealName.setText((length > 3) ? arrayAddress[length - 2] + " "
					+ arrayAddress[length - 1] + " " + houseNumber
					: houseNumber);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// The remaining count is 180 minus the current length, e.g. 30 typed characters show 150.
		int count = editable.length();
		CharSequence less = Phrase.from(this, R.string.less_count)
				.put("count", (MAX_CHAR_LENGTH - count)).format();
		mLessChar.setText(less);

		// Replacing the text fires this listener again, but the filtered text has no emoji, so it
		// stops after one extra pass; the cursor is then moved to the end.
		if (EmojiFilterUtils.containsEmoji(editable.toString())) {
			String text = EmojiFilterUtils.filterEmoji(editable.toString());
			myProblem.setText(text);
			myProblem.setSelection(text.length());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		// A new photo path is added only if the file exists. It is inserted at size - 1, just
		// before KEY, so [p1, KEY] becomes [p1, p2, KEY], and the grid then replaces the single
		// button.
		if (request == REQUEST_PHOTO_CODE && result == RESULT_OK) {
			String address = data.getStringExtra("IMG_ADDRESS");
			if (BitmapUtils.getFilePathExists(address)) {
				int location = 0;
				if (mImgCacheList.size() > 1) {
					location = mImgCacheList.size() - 1;
				}
				mImgCacheList.add(location, address);
				if (mImgCacheList.size() > 1) {
					mAdapter.notifyDataSetChanged();
					mProblemImg.setVisibility(View.VISIBLE);
					mGetPicture.setVisibility(View.GONE);
				} else {
					mGetPicture.setVisibility(View.VISIBLE);
					mProblemImg.setVisibility(View.GONE);
				}
			}else{
				makeToast("图片获取失败,请重新选择。");
			}

		} else if (request == REQUEST_ESTATE_LIST
				|| request == REQUEST_ESTATE_ADD) {

			// An OK result carries the chosen estate's ids and address fields. A cancel carrying
			// status true makes the form reload the default estate instead.
			if (result == RESULT_OK) {
				mCurrentMemberEstateId = data.getStringExtra("memberEstateId");
				sMemberCommunityId = data.getStringExtra("member_community_id");
				String houseNumber = data.getStringExtra("houseNumber");
				loadContactView(data.getStringExtra("houseOwner"),
						data.getStringExtra("myEstate"), houseNumber);
			} else if (result == RESULT_CANCELED) {
				if (data != null) {
					boolean status = data.getBooleanExtra("status", false);
					if (status) {
						getAddress();
					}
				}
			}

		} else if (request == REQUEST_MAX_IMG && result == RESULT_OK) {
			// The preview screen returns isDelete and the path to remove; whether the grid or the
			// single button shows is then recomputed from the list size.
			if (data != null) {
				boolean isDelete = data.getBooleanExtra("isDelete", false);
				if (isDelete) {
					String currentPath = data.getStringExtra("currentPath");
					if (mImgCacheList.contains(currentPath)) {
						mImgCacheList.remove(currentPath);
						mAdapter.notifyDataSetChanged();
					}
				}
				if (mImgCacheList.size() > 1) {
					mAdapter.notifyDataSetChanged();
					mProblemImg.setVisibility(View.VISIBLE);
					mGetPicture.setVisibility(View.GONE);
				} else {
					mGetPicture.setVisibility(View.VISIBLE);
					mProblemImg.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 提示
	 */
	private void showDialog() {
		// Asks for confirmation only when there is text or at least one photo; otherwise it leaves
		// at once.
		if (isShowDialog()) {
			Dialog dialog = new AlertDialog.Builder(this)
					.setMessage("您确定放弃本次所编辑的内容?")
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			dialog.show();
		} else {
			finish();
		}
	}

	/**
	 * 决定是否显示提示框
	 */
	private boolean isShowDialog() {
		String problem = myProblem.getText().toString();
		return !TextUtils.isEmpty(problem) || mImgCacheList.size() > 1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through the same confirmation as the bar's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog();
		}
		return false;
	}

	/**
	 * Click handler for one grid tile, bound to its list position. The placeholder opens the photo
	 * picker; a photo opens the full-size preview, where it can be deleted.
	 */
	private class MyImageClick implements View.OnClickListener {

		private int position;

		public MyImageClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			String currentPath = mImgCacheList.get(position);
			if (currentPath.equals(KEY)) {
				Intent it = new Intent(HouseHoldServiceInfoActivity.this,
						PhotoDialogActivity.class);
				it.putExtra("className", PhotoDialogActivity.class.getSimpleName());
				startActivityForResult(it, REQUEST_PHOTO_CODE);
			} else {
				Intent it = new Intent(HouseHoldServiceInfoActivity.this,
						HouseHoldServiceMaxImgActivity.class);
				it.putExtra("currentPath", currentPath);
				startActivityForResult(it, REQUEST_MAX_IMG);
			}
		}
	}

	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Caps the grid at five tiles. With five photos the list is [p1..p5, KEY], so the
			// placeholder falls outside the count and no more photos can be added.
			return mImgCacheList.size() < 5 ? mImgCacheList.size() : 5;
		}

		@Override
		public Object getItem(int position) {
			return mImgCacheList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on each call, so each tile gets a fresh click handler for
			// its current position.
			ImageView imageView = new ImageView(mContext);

			String item = mImgCacheList.get(position);
			if (item.equals(KEY)) {
				mPicasso.load(R.drawable.icon_default)
						.tag(HouseHoldServiceInfoActivity.this)
						.into(imageView);
			} else {
				// Thumbnails are decoded at 42dp square and center-cropped, then stretched into
				// the tile by FIT_XY.
				int picWidth = DensityUtils.dip2px(mApp, 42);
				int picHeight = DensityUtils.dip2px(mApp, 42);
				mPicasso.load(new File(item)).centerCrop()
						.resize(picWidth, picHeight)
						.tag(HouseHoldServiceInfoActivity.this)
						.into(imageView);
			}
			int screenWidth = mApp.getScreenWidth();
			// Tiles are square, a quarter of the screen width minus 25 px, e.g. 1080 px gives 245
			// px.
			int gridWidth = screenWidth / 4 - 25;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					gridWidth, gridWidth);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new MyImageClick(position));
			return imageView;
		}
	}
}
