/*
 * Shows the signed-in user's points history as a list that reads from a content provider, filled
 * with pages fetched from the user API. Each fetched page is written into the provider under a
 * per-user URI in one batch. A CursorLoader on that same URI, sorted newest first, feeds the
 * adapter, so the list itself only reads local rows. createLoader stores the URI and deliverResult
 * reuses it for its writes. The adapter turns each row's direction and source codes into colours
 * and labels, and uses a position-keyed cache of formatted dates to decide which rows start a new
 * day.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralPointRecord;
import com.bellelin.coral.model.CoralPointRecordList;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.client.Response;

public class IntegralRecordFragment extends BaseListFragment<CoralPointRecordList> {

    private static final String TAG = LogUtils.makeLogTag("IntegralRecordFragment");

    /**
     * bindView passes this and the full date-time pattern below to StringUtils.formatTime; rows
     * compare the resulting strings to decide whether to show a day header.
     */
    private static final String INTEGRAL_RECORD_STRING_TIME_FORMAT_DATE = "yyyy-MM-dd";
    private static final String INTEGRAL_RECORD_STRING_TIME_FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Appended to the raw_add_time column so the loader returns the newest records first.
     */
    private static final String INTEGRAL_RECORD_STRING_DESC = " DESC";

    /**
     * Formatted date string for each cursor position, filled as rows are bound; bindView compares
     * a row with the entry for the position just above it.
     */
    private HashMap<Integer, String> mCacheTimes = new HashMap<>();
    /**
     * Per-user provider URI, set in createLoader and reused by deliverResult for its delete and
     * inserts; it stays null until createLoader has run.
     */
    private Uri mContentUri;

    public static IntegralRecordFragment get() {
        return new IntegralRecordFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the cached dates so a rebuilt list does not compare its rows against dates kept
        // from an earlier cursor.
        mCacheTimes.clear();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts without a cursor and the loader supplies it. initLoader comes before
        // refresh because deliverResult writes to mContentUri, which createLoader sets.
        setCursorAdapter(new MyListAdapter(getActivity()));
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        setEmptyMessage(R.string.no_integral_data);
        initLoader();
        refresh();
    }

    @Override
    public Loader<Cursor> createLoader(int i, Bundle bundle) {
        // Built from the current user's id each time the loader is created, so both the query and
        // the later batch writes target only that user's rows.
        mContentUri = CoralContract.IntegralRecord.buildMemberPointsUserIdUri(getCoralUser().user.userId);
        return new CursorLoader(getActivity(), mContentUri,
                CoralDatabaseQuery.IntegralRecordQuery.PROJECTION, null, null,
                "raw_add_time" + INTEGRAL_RECORD_STRING_DESC);
    }

    @Override
    public void loadInBackground(int page, int pageSize, Callback<CoralPointRecordList> cb) {
        // The server pages by offset and count. Page 2 with pageSize 20 sends offset "40" and
        // count "20", so page 0 asks for the first rows.
        mCoralApiFactory.getUserApi().getPointRecord(
                getCoralUser().user.userId, String.valueOf(page * pageSize),
                String.valueOf(pageSize), cb);
    }

    @Override
    public void deliverResult(boolean refresh, CoralPointRecordList result, Response response) {
        Activity activity = getActivity();
        // A result that arrives after the fragment has left its activity is dropped, because there
        // is no ContentResolver to write to.
        if (activity == null) {
            return;
        }
        ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
        // On refresh, a delete of every row under the user's URI goes first in the same batch, so
        // the page inserted after it replaces the old list; later pages only append.
        if (refresh) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(mContentUri);
            cpo.add(builder.build());
        }

        // One insert per fetched record. On refresh, an empty page leaves the batch holding only
        // the delete, which empties the list.
        for (CoralPointRecord record : result.data) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(mContentUri);
            builder.withValue("member_points_log_id", record.memberPointsLogId);
            builder.withValue("out_biz_no", record.outBizNo);
            builder.withValue("points", record.points);
            builder.withValue("points_balance", record.pointsBalance);
            builder.withValue("points_content", record.pointsContent);
            builder.withValue("points_direction", record.pointsDirection);
            builder.withValue("raw_add_time", record.rawAddTime);
            builder.withValue("raw_update_time", record.rawUpdateTime);
            builder.withValue("source", record.source);
            builder.withValue("user_id", record.userId);
            cpo.add(builder.build());
        }

        // The batch is applied under the com.bellelin.coral authority. Failures are only printed,
        // so no error reaches the caller or the user.
        try {
            activity.getContentResolver().applyBatch("com.bellelin.coral", cpo);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each cursor row to list_item_integral_record: a signed, coloured point amount, a label
     * chosen from the row's source code, its detail text, and a date header shown only where the
     * day changes.
     */
    private class MyListAdapter extends CursorAdapter {

        /**
         * These labels are resolved once, when the adapter is constructed, and several source
         * codes below share the same one.
         */
        final String typeOperatingGift = getString(R.string.integral_type_operating_gift);
        final String typeEvaluationGift = getString(R.string.integral_type_evaluation_gift);
        final String typeTradingUse = getString(R.string.integral_type_trading_use);
        final String typeTradingGift = getString(R.string.integral_type_trading_gift);
        final String typeTradingReturns = getString(R.string.integral_type_trading_returns);
        final String typeTradingCancel = getString(R.string.integral_type_trading_cancel);
        final String typeIntegralChange = getString(R.string.integral_type_integral_change);
        final String typeLotteryGift = getString(R.string.integral_type_lottery_gift);
        final String typeShakeGift = getString(R.string.integral_type_shake_gift);
        final String typeConsumeGift = getString(R.string.integral_type_consume_gift);

        /**
         * Values of the record's source column.
         */
        static final String USER_ADD_ESTATES = "USER_ADD_ESTATES";
        static final String USER_LOGIN = "USER_LOGIN";
        static final String USER_REGISTER = "USER_REGISTER";
        static final String INVITE_USER = "INVITE_USER";
        static final String USER_UPLOAD_HEAD_IMG = "USER_UPLOAD_HEAD_IMG";
        static final String SERVICE_UPLOAD_PICTURE = "SERVICE_UPLOAD_PICTURE";
        static final String APPRAISAL_ORDER = "APPRAISAL_ORDER";
        static final String EXCHANGE_PAY = "EXCHANGE_PAY";
        static final String PAY_SUCCESS = "PAY_SUCCESS";
        static final String PAY_FAILED = "PAY_FAILED";
        static final String PHONE_SERVER = "PHONE_SERVER";
        static final String ORDER_CLOSE_ADD = "ORDER_CLOSE_ADD";
        static final String ORDER_CLOSE_SUBTRACT = "ORDER_CLOSE_SUBTRACT";
        static final String ORDER_END = "ORDER_END";
        static final String BOSS_ADD = "BOSS_ADD";
        static final String BOSS_SUB = "BOSS_SUB";
        static final String WINNER_POINTS_ADD = "WINNER_POINTS_ADD";
        static final String SHAKE_POINTS_ADD = "SHAKE_POINTS_ADD";
        static final String SHAKE_POINTS_SUB = "SHAKE_POINTS_SUB";
        static final String ESTATE_ARREARAGE = "ESTATE_ARREARAGE";

        public MyListAdapter(Context context) {
            // Created with a null cursor; the loader swaps one in once its query finishes.
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_integral_record, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The ViewHolder is created on the first bind of an inflated view and kept in its tag,
            // so recycled views skip the findViewById lookups.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            // True means the day header is shown. It starts true, so a row with no cached
            // predecessor, such as position 0, always gets one.
            boolean flag = true;
            String time = StringUtils.formatTime(cursor.getString(7),
                    INTEGRAL_RECORD_STRING_TIME_FORMAT_TIME,
                    INTEGRAL_RECORD_STRING_TIME_FORMAT_DATE);
            // Caching this row's date before the comparison lets the next row compare against it.
            // If positions 3 and 4 format to the same day, position 4 hides its header; if
            // position 3 was never bound, position 4 shows one.
            int position = cursor.getPosition();
            mCacheTimes.put(position, time);
            // Show the date header only when it differs from the previous row's date
            if (mCacheTimes.containsKey(position - 1)) {
                if (time.equals(mCacheTimes.get(position - 1))) {
                    flag = false;
                }
            }
            // integralTime always shows the date after the deal-time label, while the header view
            // shows the same date only when it starts a new day.
            holder.integralTime.setText(getString(R.string.integral_type_integral_deal_time) + time);
            holder.integralTimeMinutes.setVisibility(flag ? View.VISIBLE : View.GONE);
            holder.integralTimeMinutes.setText(time);
            cursor.moveToPosition(position);
            // ADD rows get "+ " and blue styling, SUB rows get "- " and red styling, and both show
            // the amount from column 3.
            String directionType = cursor.getString(6);
            if (directionType.equals("ADD")) {
                holder.integralValue.setText("+ " + cursor.getString(3));
                holder.integralValue.setTextColor(getResources().getColor(R.color.coral_blue));
                holder.integralTime.setBackgroundResource(R.drawable.integral_record_item_down_blue_bg);
            } else if (directionType.equals("SUB")) {
                holder.integralValue.setText("- " + cursor.getString(3));
                holder.integralValue.setTextColor(getResources().getColor(R.color.integral_sub));
                holder.integralTime.setBackgroundResource(R.drawable.integral_record_item_down_red_bg);
            }

            // The source code in column 9 selects the label. A source that matches none leaves
            // type null, and setText(null) shows an empty label.
            final String source = cursor.getString(9);
            String type = null;
            if (source.equals(USER_ADD_ESTATES)) {
                type = typeOperatingGift;
            } else if (source.equals(USER_LOGIN)) {
                type = typeOperatingGift;
            } else if (source.equals(USER_REGISTER)) {
                type = typeOperatingGift;
            } else if (source.equals(INVITE_USER)) {
                type = typeOperatingGift;
            } else if (source.equals(USER_UPLOAD_HEAD_IMG)) {
                type = typeOperatingGift;
            } else if (source.equals(SERVICE_UPLOAD_PICTURE)) {
                type = typeOperatingGift;
            } else if (source.equals(APPRAISAL_ORDER)) {
                type = typeEvaluationGift;
            } else if (source.equals(EXCHANGE_PAY)) {
                type = typeTradingUse;
            } else if (source.equals(PAY_SUCCESS)) {
                type = typeTradingGift;
            } else if (source.equals(PAY_FAILED)) {
                type = typeTradingReturns;
            } else if (source.equals(PHONE_SERVER)) {
                type = typeOperatingGift;
            } else if (source.equals(ORDER_CLOSE_ADD)) {
                type = typeTradingCancel;
            } else if (source.equals(ORDER_CLOSE_SUBTRACT)) {
                type = typeTradingCancel;
            } else if (source.equals(ORDER_END)) {
                type = typeTradingGift;
            } else if (source.equals(BOSS_ADD)) {
                type = typeIntegralChange;
            } else if (source.equals(BOSS_SUB)) {
                type = typeIntegralChange;
            } else if (source.equals(WINNER_POINTS_ADD)) {
                type = typeLotteryGift;
            } else if (source.equals(SHAKE_POINTS_ADD)) {
                type = typeShakeGift;
            } else if (source.equals(SHAKE_POINTS_SUB)) {
                type = typeConsumeGift;
            } else if (source.equals(ESTATE_ARREARAGE)) {
                type = typeTradingUse;
            }
            holder.integralType.setText(type);
            // Column 5 supplies the detail line shown with the label.
            holder.integralDetail.setText(cursor.getString(5));
        }

    }

    /**
     * Holds the five TextViews of one list item, so bindView looks them up only once per inflated
     * view.
     */
    static class ViewHolder {
        TextView integralTimeMinutes;
        TextView integralType;
        TextView integralDetail;
        TextView integralValue;
        TextView integralTime;

        public ViewHolder(View view) {
            integralTimeMinutes = (TextView) view.findViewById(
                    R.id.integral_record_item_time_minutes_tv);
            integralType = (TextView) view.findViewById(R.id.integral_record_item_integral_type_tv);
            integralDetail = (TextView) view.findViewById(
                    R.id.integral_record_item_integral_detail_tv);
            integralValue = (TextView) view.findViewById(R.id.integral_record_item_integral_value_tv);
            integralTime = (TextView) view.findViewById(R.id.integral_record_item_time_tv);
        }
    }

}
