/*
 * Shows the user's poll list by caching each fetched page from the government-affairs API in the
 * vote table of the content provider, while a CursorLoader over that table feeds the list adapter.
 * The screen therefore reads only from the local table, never directly from the network response.
 * A first page clears the table before inserting, so later pages append to it. Each row gets a
 * state badge (voted, ended or open), a title and a formatted time, and tapping a row opens the
 * detail screen with a value read from the row. onCreateView must run first, because it sets the
 * context and URI that onViewCreated uses to build the adapter and start the loader.
 */
package com.bellelin.coral.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralVoteDetail;
import com.bellelin.coral.model.CoralVoteList;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.VoteDetailActivity;
import com.bellelin.coral.util.StringUtils;
import com.bellelin.coral.util.UIUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;

public class VoteListFragment extends BaseListFragment<CoralVoteList> implements
		AdapterView.OnItemClickListener {

	/**
	 * Taken from getActivity in onCreateView; createLoader returns null while this is unset.
	 */
	private Context mActivity;

	private Uri mContentUri;

	public VoteListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		mContentUri = CoralContract.Vote.CONTENT_URI;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        setEmptyMessage(R.string.vote_no_data);
        setCursorAdapter(new MyAdapter(mActivity));
		mListView.setOnItemClickListener(this);
		mListView.setDividerHeight(0);

		// Starts the cursor loader over the vote table, then calls the base class refresh.
		initLoader();
		refresh();
	}

	public void reFreshView() {
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarting on every resume makes the list query the table again, for example after
		// coming back from the detail screen.
		restartLoader();
	}

	@Override
	public Loader<Cursor> createLoader(int id, Bundle bundle) {
		// No selection and no sort order are given, so rows come back in the provider's default
		// order.
		return mActivity != null ? new CursorLoader(mActivity, mContentUri,
				CoralDatabaseQuery.VoteQuesy.PROJECTION, null, null,
				null) : null;
	}

	@Override
	public void loadInBackground(int loadingItem, int pagedCount, Callback<CoralVoteList> callback) {
		// The offset is the page index times the page size, e.g. loadingItem 2 and pagedCount 10
		// ask for 10 items starting at item 20.
		mCoralApiFactory.getGovernmentAffairsApi().getPollList(getCoralUser().user.userId, loadingItem*pagedCount, pagedCount, callback);
	}

	@Override
	public void deliverResult(boolean isFirstPage, CoralVoteList voteList, Response response) {
		final Activity activity = getActivity();
		if (activity != null) {
			final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
			// The delete goes into the same batch ahead of the inserts, so a first page replaces
			// the whole table while later pages only add rows.
			if (isFirstPage) {
				ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(mContentUri);
				batch.add(builder.build());
			}
			ContentProviderOperation.Builder builder;
			// Each vote becomes one insert; the string keys must match the table's column names.
			for (CoralVoteDetail voteDetail : voteList.getData()) {
				builder = ContentProviderOperation.newInsert(mContentUri);
				builder.withValue("accountId", voteDetail.accountId);
				builder.withValue("amount", voteDetail.amount);
				builder.withValue("auditTime", voteDetail.auditTime);
				builder.withValue("auditorId", voteDetail.auditorId);
				builder.withValue("auditorName", voteDetail.auditorName);
				builder.withValue("auditorOrganization", voteDetail.auditorOrganization);
				builder.withValue("content", voteDetail.content);
				builder.withValue("editTime", voteDetail.editTime);
				builder.withValue("editorId", voteDetail.editorId);
				builder.withValue("editorName", voteDetail.editorName);
				builder.withValue("editorOrganization", voteDetail.editorOrganization);
				builder.withValue("endTime", voteDetail.endTime);
				builder.withValue("vote_id", voteDetail.id);
				builder.withValue("publishScope", voteDetail.publishScope);
				builder.withValue("publishStatus", voteDetail.publishStatus);
				builder.withValue("publishTime", voteDetail.publishTime);
				builder.withValue("publishTimeRule", voteDetail.publishTimeRule);
				builder.withValue("publisherId", voteDetail.publisherId);
				builder.withValue("publisherName", voteDetail.publisherName);
				builder.withValue("publisherOrganization", voteDetail.publisherOrganization);
				builder.withValue("publisherPassTime", voteDetail.publisherPassTime);
				builder.withValue("rawAddTime", voteDetail.rawAddTime);
				builder.withValue("rejectTime", voteDetail.rejectTime);
				builder.withValue("rejecterId", voteDetail.rejecterId);
				builder.withValue("rejecterName", voteDetail.rejecterName);
				builder.withValue("rejecterOrganization", voteDetail.rejecterOrganization);
				builder.withValue("title", voteDetail.title);
				builder.withValue("membercommunityname", voteDetail.memberCommunityName);
				builder.withValue("if_vote", voteDetail.ifVote);
				// isTop is 1 only when both ifVote and voteState are "N": N/N gives 1, while Y/N
				// and N/Y give 0.
				int isTop = 0;
				if ("N".equals(voteDetail.ifVote) && "N".equals(voteDetail.voteState)) {
					isTop = 1;
				}
				builder.withValue("voteState", voteDetail.voteState);
				builder.withValue("isTop", isTop);
				batch.add(builder.build());
			}
			try {
				// Both exception types are printed and not rethrown, so a failed batch does not
				// reach the caller.
				activity.getContentResolver().applyBatch("com.bellelin.coral", batch);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View viewItem,
			int position, long position2) {
		MyAdapter adapter = (MyAdapter) mListView.getAdapter();
		Cursor cursor = adapter.getCursor();
		if (cursor != null && cursor.moveToPosition(position)) {
			// Column 13 of the projection is read and sent as the vote_id extra, so this index
			// must stay in step with VoteQuesy.PROJECTION.
			String questId = cursor.getString(13);
			Intent intent = new Intent(getActivity(), VoteDetailActivity.class);
			intent.putExtra("vote_id", questId);
			startActivity(intent);
		}
	}

	/**
	 * The three arrays run in parallel: index 0 is used when if_vote is "Y", index 1 when
	 * voteState is "Y", and index 2 otherwise.
	 */
	private class MyAdapter extends CursorAdapter {

		private int[] drawable = { R.drawable.voted, R.drawable.vote_end,
				R.drawable.vote };

		private int[] textColor = { R.color.coral_blue, R.color.no_gray,
				R.color.no_vote };

		private int[] text = { R.string.has_voted, R.string.vote_end,
				R.string.no_vote };

		private Resources mResources;

		private RelativeLayout.LayoutParams layoutParams;

		public MyAdapter(Context context) {
			super(context, null);
			mResources = getResources();
			// The badge is half the intrinsic width of the vote drawable, with height width/0.84;
			// e.g. a 100 px drawable gives 50 by 59 px. The margins are raw pixels.
			int width = (int) (mResources.getDrawable(R.drawable.vote)
					.getIntrinsicWidth() * 0.5);
			layoutParams = new RelativeLayout.LayoutParams(width, (int) (width / 0.84));
			layoutParams.setMargins(5, 5, 0, 5);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.list_item_question, parent, false);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// A holder is built from the view's children when none is attached as the view's tag.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder(view);
			}
			// column 29: if_vote, column 30: voteState
			String ifVote = cursor.getString(29);
			// Voted rows always count as read. Otherwise voteState "Y" selects the ended state
			// (read) and anything else selects the open state (unread).
			if ("Y".equals(ifVote)) {
				setState(holder, drawable[0], text[0], textColor[0], true);
			} else {
				String voteState = cursor.getString(30);
				boolean isRead = "Y".equals(voteState);
				setState(holder, drawable[isRead ? 1 : 2], text[isRead ? 1 : 2],
						textColor[isRead ? 1 : 2], isRead);
			}
			// column 32: member community name, column 28: title
			String text = cursor.getString(32);
			// An empty community name leaves the title alone; otherwise the name is wrapped in 【 】
			// before the title, e.g. 【name】title.
			if (TextUtils.isEmpty(text)) {
				text = cursor.getString(28);
			} else {
				text = "\u3010" + cursor.getString(32) + "\u3011"
						+ cursor.getString(28);
			}
			holder.titleTv.setText(text);
			// Column 16 is reparsed from seconds precision into a date and minutes string with
			// three spaces between them.
			String timeText = cursor.getString(16);
			holder.addTimeTv.setText(StringUtils.formatTime(timeText,
					"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd   HH:mm"));
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		private void setState(ViewHolder holder, int drawableId,
				int textId, int textColor, boolean isRead) {
			// setBackground exists only from API 16, so older devices fall back to
			// setBackgroundDrawable with the same drawables.
			if (UIUtils.hasJellyBean()) {
				holder.stateImage.setBackground(mResources
						.getDrawable(drawableId));
				holder.layout.setBackground(mResources
						.getDrawable(isRead ? R.drawable.message_litem_bg
								: R.drawable.message_item_unread_bg));
			} else {
				holder.stateImage.setBackgroundDrawable(mResources
						.getDrawable(drawableId));
				holder.layout.setBackgroundDrawable(mResources
						.getDrawable(isRead ? R.drawable.message_litem_bg
								: R.drawable.message_item_unread_bg));
			}
			// The bottom view is visible only for open, unvoted rows, since voted rows pass isRead
			// as true.
			holder.bottomStateView.setVisibility(isRead ? View.INVISIBLE
					: View.VISIBLE);
			holder.stateTv.setText(getString(textId));
			holder.stateTv.setTextColor(mResources.getColor(textColor));
		}

		class ViewHolder {
			LinearLayout layout;
			TextView titleTv;
			TextView stateTv;
			TextView addTimeTv;
			View stateImage;
			View bottomStateView;

			public ViewHolder(View view) {
				layout = (LinearLayout) view
						.findViewById(R.id.question_item_view);
				titleTv = (TextView) view.findViewById(R.id.question_item_title);
				stateTv = (TextView) view.findViewById(R.id.question_item_state);
				addTimeTv = (TextView) view
						.findViewById(R.id.question_item_add_time);
				addTimeTv
						.setTextColor(getResources().getColor(R.color.no_gray));
				stateImage = view.findViewById(R.id.question_item_image);
				// Every row's badge shares the one LayoutParams instance built in the adapter
				// constructor.
				stateImage.setLayoutParams(layoutParams);
				bottomStateView = view.findViewById(R.id.bottom_static_view);
			}
		}
	}
}
