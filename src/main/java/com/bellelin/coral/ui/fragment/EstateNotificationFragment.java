/*
 * Shows the notices of one member community as a list that is cached in the content provider.
 * loadInBackground asks the estate API for a page. deliverResult passes the result data to the
 * host EstateOnlyNotificationActivity and writes the page into the provider, first clearing that
 * community's rows on a refresh. The CursorLoader from createLoader reads those rows back for
 * ListAdapter. The adapter rebuilds each row's notification from JSON, groups consecutive rows of
 * the same day with background drawables and a date header, and opens the detail screen when the
 * row content is tapped. The community id is read from the arguments in onViewCreated before
 * initLoader and refresh run, so the loader and the first request both see it.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralNotification;
import com.bellelin.coral.model.CoralNotificationResult;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.EstateNotificationDetailedActivity;
import com.bellelin.coral.ui.EstateOnlyNotificationActivity;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.client.Response;

/**
 * 楼盘通知消息
 */
public class EstateNotificationFragment extends BaseListFragment<CoralNotificationResult> {
    private static final String TAG = EstateNotificationFragment.class.getSimpleName();

    /**
     * Maps an adapter position to the day string of the row last bound there, so bindView can
     * compare a row with the row above it; entries are overwritten on rebind, not cleared.
     */
    private final HashMap<Integer, String> mCacheTimes = new HashMap<>();
    /**
     * Filters the loader query, the delete on refresh and the API request; it is set in
     * onViewCreated from the "member_community_id" argument.
     */
    private String sMemberCommunityId;

    /**
     * Stores the id under "member_community_id", the same key onViewCreated reads back, so
     * instances must be made here for the arguments to exist.
     */
    public static EstateNotificationFragment get(String id) {
        EstateNotificationFragment fragment = new EstateNotificationFragment();

        Bundle args = new Bundle();
        args.putString("member_community_id", id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sMemberCommunityId = getArguments().getString("member_community_id");
        mListView.setDividerHeight(0);
        mListView.setSelector(getResources().getDrawable(R.drawable.lucency));
        // Whole-row clicks are turned off; taps are handled by the EstateContentListener attached
        // to each row's estate_content view.
        mListView.setOnItemClickListener(null);
        if (getActivity() != null) {
            // The 5dp bottom padding is converted to pixels, which needs a context, hence the null
            // check on the activity.
            mListView.setPadding(0, 0,0, DensityUtils.dip2px(getActivity(), 5f));
        }

        setEmptyMessage("暂时没有相关通知！");
        // The adapter is set before initLoader so the first cursor has somewhere to go, and
        // refresh then fetches the first page from the network.
        setCursorAdapter(new ListAdapter(getActivity()));
        initLoader();
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the provider query each time the fragment resumes, so rows changed while it was
        // paused are shown.
        restartLoader();
    }

    @Override
    public void loadInBackground(int page, int perPage, final Callback<CoralNotificationResult> callback) {
        // The page index becomes a row offset: page 2 with perPage 10 sends start "20" and length
        // "10".
        mCoralApiFactory.getEstateApi().getEstateNoticeList(
                sMemberCommunityId,
                String.valueOf(page * perPage), // page ==> start
                String.valueOf(perPage), // perPage ==> length
                callback
        );
    }

    @Override
    public Loader<Cursor> createLoader(int loaderId, Bundle bundle) {
        Activity activity = getActivity();
        if (activity != null) {
            // Returns rows of this community only, with the notification projection; null is
            // returned when the fragment has no activity.
            return new CursorLoader(activity, CoralContract.Notification.buildNotificationMemberCommunityIdUri(sMemberCommunityId),
                    CoralDatabaseQuery.NotificationQuery.PROJECTION, null, null, null);
        }
        return null;
    }

    @Override
    public void deliverResult(boolean isRefresh, CoralNotificationResult result, Response response) {
        Activity activity = getActivity();
        if (activity != null) {
            // The cast requires the host to be EstateOnlyNotificationActivity; any other host
            // throws ClassCastException here.
            EstateOnlyNotificationActivity eona = (EstateOnlyNotificationActivity) activity;
            eona.setEstateInfo(result.data);

            ArrayList<ContentProviderOperation> listOperations = new ArrayList<>();
            ContentProviderOperation.Builder storeOperation;
            // On a refresh the community's old rows are deleted in the same batch before the
            // inserts, so the list is replaced; later pages only append.
            if (isRefresh) {
                storeOperation = ContentProviderOperation.newDelete(CoralContract.Notification.buildNotificationMemberCommunityIdUri(sMemberCommunityId));
                listOperations.add(storeOperation.build());
            }
            for (CoralNotification notification : result.data.content) {
                storeOperation = ContentProviderOperation.newInsert(CoralContract.Notification.CONTENT_URI);
                storeOperation.withValue("notification_id", notification.memberPropertyNoticeId);
                storeOperation.withValue("type", "undefine_notify");
                // The whole notification is stored as JSON; the adapter and the click listener
                // rebuild it from cursor column 3 with Gson.
                storeOperation.withValue("content", new Gson().toJson(notification));
                storeOperation.withValue("member_community_id", notification.memberCommunityId);
                listOperations.add(storeOperation.build());
            }
            try {
                // A failed batch is only printed, so the cursor keeps whatever rows were already
                // stored.
                activity.getContentResolver().applyBatch("com.bellelin.coral", listOperations);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ListAdapter extends CursorAdapter {

        public ListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.activity_estate_notification_list_item, parent, false);
        }


        /**
         * 检查当前item的背景drawable
         */
        private int checkBackgroundDrawable(Cursor c) {
            // Picks the row's background from its place in a run of rows on the same day, by
            // comparing its day with the rows above and below. For days A, A, A, B the rows get
            // top, center, bottom and all. The cursor is left on a neighbouring row, so the caller
            // must move it back. -1 is returned for a null cursor or a day that cannot be
            // formatted.
            if(c == null){
                return -1;
            }
            String pattern = "yyyy-MM-dd HH:mm:ss";
            String patternStr = "yyyy-MM-dd";
            // The position is saved before the cursor is moved to the neighbours, so the adjacent
            // indices are computed from the row being bound.
            int position = c.getPosition();
            int upPosition = position - 1;
            int nextPosition = position + 1;

            Gson gson = new Gson();
            String json = c.getString(3);
            CoralNotification currentPosition = gson.fromJson(json,CoralNotification.class);
            // Reduces the full timestamp to its day part with the two patterns; rows are compared
            // by this string.
            String currentPositionStr = StringUtils.formatTime(currentPosition.rawAddTime,pattern,patternStr);
            String upPositionStr = "";
            // At the first row moveToPosition(-1) fails and upPositionStr stays "", which never
            // equals a day string, so the first row starts a new run; the last row is handled the
            // same way below.
            if (c.moveToPosition(upPosition)){
                json = c.getString(3);
                CoralNotification upPosition_ = gson.fromJson(json, CoralNotification.class);
                upPositionStr = StringUtils.formatTime(upPosition_.rawAddTime,pattern,patternStr);
            }

            String nextPositionStr = "";
            if (c.moveToPosition(nextPosition)){
                json = c.getString(3);
                CoralNotification nextPosition_ = gson.fromJson(json,CoralNotification.class);
                nextPositionStr = StringUtils.formatTime(nextPosition_.rawAddTime,pattern,patternStr);
            }
            if(currentPositionStr == null){
                return -1;
            }
            //与上条和下条比较
            if (currentPositionStr.equals(upPositionStr)){
                if (currentPositionStr.equals(nextPositionStr)){
                    //中间item
                    return R.drawable.bg_estate_content_center;
                }else{
                    //底部item
                    return R.drawable.bg_estate_content_bottom;
                }

            }else {
                if (currentPositionStr.equals(nextPositionStr)){
                    //头部item
                    return R.drawable.bg_estate_content_top;
                }else {
                    //独立item
                    return R.drawable.bg_estate_content_all;
                }
            }

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            int position = cursor.getPosition();

            int upPosition = position - 1;

            // Called before reading this row's data because it moves the cursor to the
            // neighbouring rows.
            int drawableId = checkBackgroundDrawable(cursor);

            holder.estateContent.setBackgroundResource(drawableId);
            // The listener captures the cursor position; EstateContentListener subtracts the
            // header count before looking the row up again.
            holder.estateContent.setOnClickListener(new EstateContentListener(position));

            //显示消息时间
            cursor.moveToPosition(position);
            // Read only after the cursor is moved back to this row, since checkBackgroundDrawable
            // left it on a neighbour.
            String json = cursor.getString(3);
            Gson gson = new Gson();
            CoralNotification coral = gson.fromJson(json, CoralNotification.class);
            // 显示日期
            String pattern = "yyyy-MM-dd HH:mm:ss";
            String originalTime = coral.rawAddTime;
            String pattern_ = "yyyy-MM-dd";
            String messageTime = StringUtils.formatTime(originalTime, pattern, pattern_);
            // The day is cached so that the next position can compare with it. The header is
            // hidden when the previous position's cached day matches, for example row 4 on the
            // same day as cached row 3, and this depends on that position having been bound at
            // some point.
            mCacheTimes.put(position, messageTime);
            boolean displayTime = true;
            if (mCacheTimes.containsKey(upPosition)) {
                if (messageTime.equals(mCacheTimes.get(upPosition))) {
                    displayTime = false;
                }
            }
            CoralNotification item = gson.fromJson(json, CoralNotification.class);
            String isReadMsg = item.isReadMsg;
            // The string "true" hides the unread marker; INVISIBLE keeps its space so the row
            // layout does not shift.
            if (isReadMsg.equals("true")){
                holder.isReadMsg.setVisibility(View.INVISIBLE);
            }else {
                holder.isReadMsg.setVisibility(View.VISIBLE);
            }

            holder.messageTime.setVisibility(displayTime ? View.VISIBLE : View.GONE);
            holder.messageTime.setText(messageTime);

            holder.detailedTitle.setText(item.summary);

            String originalTimeStr = item.rawAddTime;
            String detailedTime = "";
            // Extracts the clock time from the two characters before the first colon up to the
            // last colon: a value ending "09:30:15" gives "09:30". With a single colon lastColon
            // stays 0, so the tail from start is kept, still "09:30". Without a colon the time is
            // left blank.
            if(originalTimeStr.contains(":")){
                int firstColon = originalTimeStr.indexOf(":");
                int start = firstColon - 2;
                int lastColon = 0;
                if (originalTimeStr.lastIndexOf(":") > originalTimeStr.indexOf(":")) {
                    lastColon = originalTimeStr.lastIndexOf(":");
                }
                if(lastColon > start){
                    detailedTime = originalTimeStr.substring(start, lastColon);
                }else {
                    detailedTime = originalTimeStr.substring(start);
                }
            }
            holder.detailedTime.setText(detailedTime);

        }
    }

    /**
     * 列表的holder
     */
    static class ViewHolder {
        TextView detailedTitle;
        TextView detailedTime;
        TextView messageTime;
        ImageView isReadMsg;
        LinearLayout estateContent;

        /**
         * Looks the views up once per row view; bindView caches this holder with setTag so
         * recycled views skip the lookups.
         */
        public ViewHolder(View v) {
            detailedTitle = (TextView) v.findViewById(R.id.detailed_title);
            detailedTime = (TextView) v.findViewById(R.id.detailed_time);
            messageTime = (TextView) v.findViewById(R.id.message_time);
            isReadMsg = (ImageView) v.findViewById(R.id.is_read_msg);
            estateContent = (LinearLayout) v.findViewById(R.id.estate_content);
        }
    }

    /**
     * 跳转到物业通知详情
     */
    private class EstateContentListener implements View.OnClickListener {

        /**
         * The list position captured at bind time; it includes any header views.
         */
        private int position;

        public EstateContentListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Subtracts the header count to turn the list position into an adapter index; getItem
            // returns the adapter's cursor moved to that row, or null.
            Cursor cursor = (Cursor) getCursorAdapter().getItem(position - mListView.getHeaderViewsCount());
            if (cursor != null) {
                String json = cursor.getString(3);
                Gson gson = new Gson();
                CoralNotification item = gson.fromJson(json,CoralNotification.class);
                Intent it = new Intent();
                it.setClass(getActivity(), EstateNotificationDetailedActivity.class);
                // The detail screen receives the notice id and community id taken from the row's
                // stored JSON.
                it.putExtra("memberPropertyNoticeId",item.memberPropertyNoticeId);
                it.putExtra("memberCommunityId",item.memberCommunityId);
                startActivity(it);
            }
        }
    }

    /**
     * 刷新view
     */
    public void reFreshView(){
        // Public entry point for the host to start a refresh of the list from the network.
        refresh();
    }
}
