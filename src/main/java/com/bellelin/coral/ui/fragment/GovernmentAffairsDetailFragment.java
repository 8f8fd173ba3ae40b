/*
 * Shows one government message, first from the locally cached row and then from the network. On
 * view creation it fills the views from the content provider, sends a read mark to the server, and
 * requests the full message with itself as the Retrofit callback. A successful read mark sets
 * is_read_msg to "true" in the local row. A successful fetch fills the views. A "no data" status
 * shows the empty layout, and a network failure shows an error layout whose tap retries the fetch.
 * Every callback checks isAdded before touching views.
 */
package com.bellelin.coral.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralGovernmentMessage;
import com.bellelin.coral.model.CoralGovernmentMessageItem;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.StringUtils;
import com.bellelin.coral.util.UIUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GovernmentAffairsDetailFragment extends BaseFragment implements
		Callback<CoralGovernmentMessageItem> {

	private static final String TAG = LogUtils.makeLogTag("GovernmentAffairsDetailFragment");

	/**
	 * Both come from the fragment arguments. Joined as messageId/memberCommunityId, they form the
	 * key of the local content URI used for both reading and updating.
	 */
	private String messageId, memberCommunityId;

	/**
	 * The status code that success treats as "no data": it shows the empty layout instead of a
	 * toast.
	 */
	private static final String REJECT = "100009";// 无数据错误信息

	private TextView mUnitTitle, mUnitName, mUnitContent, mUnitTime;

	private ScrollView contentScrollView;

	private ImageView mUnitImg;

	private RelativeLayout mNetWorkErrorLayout;

	private LinearLayout mLayoutImageBg;

	private RelativeLayout mEmptyLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments bundle has to carry both keys before this fragment is added; both strings
		// are read here, once.
		Bundle bundle = getArguments();
		messageId = bundle.getString("messageId");
		memberCommunityId = bundle.getString("memberCommunityId");
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout view = (FrameLayout) inflater.inflate(
				R.layout.fragment_government_affairs_detail, container, false);
		contentScrollView = (ScrollView) view
				.findViewById(R.id.government_detail_content);
		mNetWorkErrorLayout = (RelativeLayout) view
				.findViewById(R.id.network_error);
		mUnitName = (TextView) view.findViewById(R.id.unit_name);
		mUnitTime = (TextView) view.findViewById(R.id.unit_time);
		mUnitTitle = (TextView) view.findViewById(R.id.unit_title);
		mUnitContent = (TextView) view.findViewById(R.id.unit_content);
		mUnitImg = (ImageView) view.findViewById(R.id.unit_img);
		mLayoutImageBg = (LinearLayout) view.findViewById(R.id.unit_img_layout);
		mEmptyLayout = (RelativeLayout) view.findViewById(R.id.empty);

		// Android版本的问题， 修改 addview 的背景显示
		if (UIUtils.hasJellyBean()) {
			view.findViewById(R.id.unit_photo_view).setBackground(
					getResources().getDrawable(R.drawable.icon_government_photo));
		} else {
			view.findViewById(R.id.unit_photo_view).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.icon_government_photo));
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Cached data is shown first so the screen has content while the network request is in
		// flight.
		loadLocalDate();

		// 标记已读特别注意
		mCoralApiFactory
				.getGovernmentAffairsApi()
				.userReadGovernmentMessage(getCoralUser().user.userId,
						messageId, memberCommunityId,
						new Callback<CoralBase>() {

							@Override
							public void success(CoralBase coralBase,
									Response response) {

								if (isAdded()) {
									updateGovReadStatus();
								}

							}

							@Override
							public void failure(RetrofitError error) {
							}
						});

		// 获取网络数据
		getData();
	}

	/**
	 * 网络获取数据的方法
	 */
	private void getData() {
		mCoralApiFactory.getGovernmentAffairsApi()
				.getGovernmentMessageBymessageId(messageId, this);
	}

	/**
	 * Three outcomes: success shows the content and hides the error layout; the REJECT code shows
	 * the empty layout and hides the rest; any other status shows a toast only if it has a
	 * message, leaving the views as they are.
	 */
	@Override
	public void success(CoralGovernmentMessageItem item, Response response) {
		if (isAdded()) {

			if (item.isSuccess()) {
				CoralGovernmentMessage obj = item.data;
				contentScrollView.setVisibility(View.VISIBLE);
				mNetWorkErrorLayout.setVisibility(View.GONE);
				initData(obj);
			} else if (REJECT.equals(item.statusCode)) {
                mEmptyLayout.setVisibility(View.VISIBLE);
				contentScrollView.setVisibility(View.GONE);
				mNetWorkErrorLayout.setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(item.statusMsg)) {
				makeToast(item.statusMsg);
			}
		}
	}

	/**
	 * 标记已读
	 */
	private void updateGovReadStatus() {
		Activity mContext = getActivity();

		if (mContext != null) {
			// Uses the same messageId/memberCommunityId key the list writes as message_id, so the
			// update affects only this message within this community.
			Uri govMsgIdUri = CoralContract.GovernmentMessage
					.buildGovernmentMessageIdUri(messageId + "/"
							+ memberCommunityId);
			ContentResolver resolver = getActivity().getContentResolver();
			ContentValues values = new ContentValues();
			// Stored as the string "true"; the list shows the unread style only when this value is
			// exactly "false".
			values.put("is_read_msg", "true");

			// Any provider exception is printed and ignored, so the screen is unaffected if the
			// update fails.
			try {
				resolver.update(govMsgIdUri, values, null, null);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void initData(CoralGovernmentMessage obj) {
		mUnitName.setText(obj.publisherOrganization);
		mUnitTitle.setText(obj.title);
		String time = obj.publishTime;
		// Converts "yyyy-MM-dd HH:mm:ss" to date plus hour and minute, separated by three spaces.
		// An empty time leaves the view as it was, possibly still holding the cached value.
		if (!TextUtils.isEmpty(time)) {
			time = StringUtils.formatTime(time, "yyyy-MM-dd HH:mm:ss",
					"yyyy-MM-dd   HH:mm");
			mUnitTime.setText(time);
		}

		mUnitContent.setText(obj.content);

		// imgs is a relative path appended to the image host. The image is resized to 213×100 dp
		// in pixels, shows the default picture while loading and on error, and is tagged with the
		// activity.
		if (obj.imgs != null && obj.imgs.length() > 0) {
			int width = DensityUtils.dip2px(getActivity(), 213);
			int height = DensityUtils.dip2px(getActivity(), 100);

			mPicasso.load("http://image.app.example" + obj.imgs)
					.resize(width, height)
					.error(R.drawable.default_product_pic)
					.placeholder(R.drawable.default_product_pic)
					.tag(getActivity()).into(mUnitImg);
		} else {
			// With no image, the whole image container is hidden rather than left blank.
			mLayoutImageBg.setVisibility(View.GONE);
		}
	}

	@Override
	public void failure(RetrofitError error) {
		// The error layout becomes a retry button that calls getData again; a later successful
		// response hides it.
		if (isAdded()) {
			ErrorFilter.filter(getActivity(), error);
			contentScrollView.setVisibility(View.GONE);
			mNetWorkErrorLayout.setVisibility(View.VISIBLE);
			mNetWorkErrorLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getData();

				}
			});
		}

	}

	/**
	 * 加载本地的数据库
	 */
	private void loadLocalDate() {
		// Queries the cached row by the composite key; the cursor columns follow
		// GovernmentMessageQuery.PROJECTION.
		Uri govMsgIdUri = CoralContract.GovernmentMessage
				.buildGovernmentMessageIdUri(messageId + "/"
						+ memberCommunityId);
		ContentResolver resolver = getActivity().getContentResolver();
		Cursor cursor = resolver.query(govMsgIdUri,
				CoralDatabaseQuery.GovernmentMessageQuery.PROJECTION, null,
				null, null);
		// With no cached row, the cursor is closed and the views are left for the network result
		// to fill.
		if (cursor.getCount() < 1) {
			cursor.close();
			return;
		}

		if (cursor.moveToFirst()) {
			// These are positional indexes into the projection, so reordering it would shift every
			// value. The time here is shown as stored, without the reformatting initData applies.
			mUnitName.setText(cursor.getString(22));
			mUnitTitle.setText(cursor.getString(30));
			mUnitTime.setText(cursor.getString(24));
			mUnitContent.setText(cursor.getString(6));
			// Column 12 is used as the relative image path; here the image is resized to 213×300
			// dp.
			if (cursor.getString(12) != null
					&& cursor.getString(12).length() > 0) {
				int width = DensityUtils.dip2px(getActivity(), 213);
				int height = DensityUtils.dip2px(getActivity(), 300);

				mPicasso.load(
						"http://image.app.example"
								+ cursor.getString(12)).
						resize(width, height)
						.error(R.drawable.default_product_pic)
						.placeholder(R.drawable.default_product_pic)
						.tag(getActivity()).into(mUnitImg);
			} else {
				mLayoutImageBg.setVisibility(View.GONE);
			}
		}
		cursor.close();

	}
}
