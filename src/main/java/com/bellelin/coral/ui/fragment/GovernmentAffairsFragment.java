/*
 * Lists government messages from a local content provider table, filled by paged network requests.
 * loadInBackground asks the server for one page by offset and count. deliverResult writes each
 * page into the table in one batch, first deleting all rows when the load is a refresh. A
 * CursorLoader reads the table newest first into a CursorAdapter that styles unread rows. Tapping
 * a row opens the detail screen with the message and community ids, and resuming restarts the
 * loader so changed read flags show up.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralGovernmentMessage;
import com.bellelin.coral.model.CoralGovernmentMessageList;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.GovernmentAffairsDetailsActivity;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.StringUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;

/**
 * 政务公告版块
 * 
 */
public class GovernmentAffairsFragment extends
		BaseListFragment<CoralGovernmentMessageList> implements
		AdapterView.OnItemClickListener {

	private static final String TAG = LogUtils.makeLogTag("GovernmentAffairsFragment");

	private Resources mResources;

	/**
	 * Read once in onViewCreated from the current user and sent with every page request.
	 */
	private String mUserId;

	public static GovernmentAffairsFragment get() {
		return new GovernmentAffairsFragment();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        setEmptyMessage(R.string.government_notice_no_data);

		mUserId = getCoralUser().user.userId;

		mListView.setOnItemClickListener(this);
		mListView.setDividerHeight(0);

		// The adapter and mResources are set before the loader starts, because bindView uses
		// mResources for every row.
		setCursorAdapter(new ListAdapter(getActivity()));
		mResources = getResources();
		initLoader();
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-queries the table on each resume, so rows whose is_read_msg was changed elsewhere,
		// such as by the detail screen, are redrawn.
		restartLoader();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts the header count so the position indexes the adapter; taps on header views
		// become negative and are ignored.
		position = position - mListView.getHeaderViewsCount();
		if (position > -1) {
			Cursor cursor = (Cursor) getCursorAdapter().getItem(position);

			if (cursor != null) {
				// The value in column 15 is split on "/", and its first part becomes the message
				// id; for example, "42/7" gives "42". Without a slash, split returns the whole
				// string as one element; with a leading slash, the whole value is used.
				String postsUrl = cursor.getString(15);
				String[] sss = { "", "" };

				// stored message ids have the form "messageId/communityId"
				if (postsUrl.indexOf("/") != 0) {
					sss = postsUrl.split("/");
				} else {
					sss[0] = postsUrl;
				}

				// The community id comes from column 13 and the name from column 14, not from the
				// split value.
				postsUrl = cursor.getString(13);

				String name = cursor.getString(14);

				Intent it = new Intent(getActivity(),
						GovernmentAffairsDetailsActivity.class);
				it.putExtra("messageId", sss[0]);
				it.putExtra("memberCommunityId", postsUrl);
				it.putExtra("memberCommunityName", name);
				startActivity(it);

			}
		}

	}

	@Override
	public void loadInBackground(int pageIndex, int pagedCount,
			Callback<CoralGovernmentMessageList> cb) {
		// The offset is pageIndex × pagedCount; for example, page 2 with 10 per page sends offset
		// "20" and count "10", both as strings.
		mCoralApiFactory
				.getGovernmentAffairsApi()
				.getAllGovernmentMessageByuserId(mUserId,
						String.valueOf(pageIndex * pagedCount),
						String.valueOf(pagedCount), cb);

	}

	private class ListAdapter extends CursorAdapter {

		public ListAdapter(Context context) {
			// Starts with no cursor; the loader supplies one later.
			super(context, null);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(
					R.layout.list_item_question, parent, false);

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The ViewHolder is created on a row's first bind and cached in its tag, so later
			// binds skip the findViewById calls.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder(view);
				view.setTag(holder);
			}

			// Only the exact string "false" counts as unread: the row gets the unread background
			// and a visible bottom marker. Any other value gets the normal background, and the
			// marker is made INVISIBLE, so it keeps its space.
			String isReadMsg = cursor.getString(31);

			holder.linearLayout.setBackgroundDrawable(isReadMsg.equals("false") ? mResources
					.getDrawable(R.drawable.message_item_unread_bg) : getResources()
					.getDrawable(R.drawable.message_litem_bg));

			holder.bottomStaticView.setVisibility(isReadMsg.equals("false") ? View.VISIBLE
					: View.INVISIBLE);

			// The cursor position is saved here and restored after the time is formatted, so the
			// reads that follow use the same row.
			int pos = cursor.getPosition();

			String time = cursor.getString(18);
			time = StringUtils.formatTime(time, "yyyy-MM-dd HH:mm:ss",
					"yyyy-MM-dd   HH:mm");
			holder.time.setText(time);
			cursor.moveToPosition(pos);

			String governmentName = cursor.getString(14);
			String governmentTitle = cursor.getString(30);

			// A non-empty community name is shown before the title inside 【】 brackets; otherwise
			// only the title is shown.
			if (TextUtils.isEmpty(governmentName)) {
				holder.content.setText(governmentTitle);
			} else {
				holder.content.setText("【" + governmentName + "】"
						+ governmentTitle);
			}

		}
	}

	static class ViewHolder {
		TextView msgStatic, content, time;
		View isReadMsg, bottomStaticView;
		LinearLayout linearLayout;

		public ViewHolder(View convertView) {
			msgStatic = (TextView) convertView
					.findViewById(R.id.question_item_state);
			content = (TextView) convertView
					.findViewById(R.id.question_item_title);
			isReadMsg = convertView.findViewById(R.id.question_item_image);
			time = (TextView) convertView
					.findViewById(R.id.question_item_add_time);
			linearLayout = (LinearLayout) convertView
					.findViewById(R.id.question_item_view);
			bottomStaticView = convertView.findViewById(R.id.bottom_static_view);
			// These two views are hidden for every row because this list does not use them.
			isReadMsg.setVisibility(View.INVISIBLE);
			msgStatic.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void deliverResult(boolean fromRefresh,
			CoralGovernmentMessageList item, Response response) {


		Activity activity = getActivity();
		if (activity != null) {
			ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

			// A refresh starts the batch by deleting every row, so the table then holds only the
			// first page, and later pages are appended to it.
			if (fromRefresh) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newDelete(CoralContract.GovernmentMessage.CONTENT_URI);
				batch.add(builder.build());
			}

			for (CoralGovernmentMessage h : item.data) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(CoralContract.GovernmentMessage.CONTENT_URI);
				builder.withValue("account_id", h.accountId);
				builder.withValue("raw_add_time", h.rawAddTime);
				builder.withValue(
						"member_community_id",
						h.memberCommunityId);
				builder.withValue(
						"member_community_name",
						h.memberCommunityName);
				builder.withValue("publish_time",
						h.publishTime);
				builder.withValue("content",
						h.content);
				builder.withValue("title", h.title);
				// Stored as messageId/memberCommunityId, the same key the detail screen uses to
				// query and update a single row, so one message in two communities gives two rows.
				builder.withValue("message_id", h.messageId
						+ "/" + h.memberCommunityId);
				builder.withValue("is_read_msg",
						h.isReadMsg);
				batch.add(builder.build());
			}

			ContentResolver resolver = activity.getContentResolver();
			try {
				// All operations go to the provider in one applyBatch call. Any exception is
				// printed and swallowed, and the page is then not stored.
				resolver.applyBatch("com.bellelin.coral", batch);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public Loader<Cursor> createLoader(int id, Bundle args) {

		Activity activity = getActivity();
		if (activity != null) {
			// Newest messages come first; null is returned when the fragment is not attached.
			return new CursorLoader(activity,
					CoralContract.GovernmentMessage.CONTENT_URI,
					CoralDatabaseQuery.GovernmentMessageQuery.PROJECTION, null,
					null, "publish_time DESC");

		}
		return null;
	}

	public void reFreshView() {
		refresh();
	}
}
