/*
 * Lists the signed-in user's bound estates and opens a caller-chosen activity for the tapped one.
 * A CursorLoader reads the user's rows from the EstateAllowSame content URI, and loadInBackground
 * fetches the user's estate list from the life-circle API. deliverResult then writes that list
 * into the same provider in one batch, and ListAdapter draws the loader's rows. Each onResume
 * calls refresh, so the stored rows are fetched again whenever the screen returns. onViewCreated
 * must set mUserId before initLoader, because createLoader and loadInBackground both build their
 * user-scoped URI or request from it.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralMyEstate;
import com.bellelin.coral.model.CoralMyEstateList;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;

public class EstateMoreNotificationFragment extends BaseListFragment<CoralMyEstateList> implements AdapterView.OnItemClickListener {

    private static final String TAG = EstateMoreNotificationFragment.class.getSimpleName();

    /**
     * Argument key under which get stores the target activity's simple class name.
     */
    private static final String KEY_CLASS_NAME = "class_name";

    /**
     * Read once in onViewCreated; a null value turns row taps into no-ops.
     */
    private String mClassName;

    /**
     * Scopes the loader URI, the refresh delete and the API request, so one user's rows never show
     * in another user's list.
     */
    private String mUserId;

    /**
     * className is a simple class name under com.bellelin.coral.ui and is only resolved when a row
     * is tapped. If it is null, rows do nothing when tapped.
     */
    public static EstateMoreNotificationFragment get(String className) {
        EstateMoreNotificationFragment fragment = new EstateMoreNotificationFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CLASS_NAME, className);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dereferences the current user without a null check, so this screen assumes a signed-in
        // user exists by the time its view is created.
        mUserId = getCoralUser().user.userId;
        mClassName = getArguments().getString(KEY_CLASS_NAME);
        mListView.setOnItemClickListener(this);
        setEmptyMessage("暂时还没有绑定物业信息哟");
        // The adapter starts with no cursor; rows appear only after the loader's cursor reaches
        // it.
        setCursorAdapter(new ListAdapter(getActivity()));
        initLoader();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position into an adapter index by skipping header views; with one
        // header, position 0 gives -1 and is ignored, while position 3 maps to adapter row 2.
        int pos = position - mListView.getHeaderViewsCount();
        if (pos > -1) {
            Cursor cursor = (Cursor) getCursorAdapter().getItem(pos);
            if (cursor != null) {
                // Column 3 of the EstateAllowSameQuery projection is passed on as the
                // memberCommunityId extra.
                String memberCommuntyId = cursor.getString(3);
                Intent it = new Intent();
                if (mClassName != null) {
                    // The class is resolved inside this app's package at runtime, so a wrong name
                    // only fails when startActivity runs.
                    it.setClassName(getActivity().getPackageName(), "com.bellelin.coral.ui." + mClassName);
                    it.putExtra("memberCommunityId", memberCommuntyId);
                    startActivity(it);
                }
            }
        }
    }

    @Override
    public void loadInBackground(int pageNum, int pageSize, Callback<CoralMyEstateList> callback) {
        // The request carries only the user id, so pageNum and pageSize do not shape it and each
        // fetch asks for the whole list.
        mCoralApiFactory.getLifeCircleApi().getEstateListByUserIdfornotice(mUserId, callback);
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        Activity activity = getActivity();
        // With no attached activity no loader is built and null is returned instead.
        return activity != null ? new CursorLoader(
                activity, CoralContract.EstateAllowSame.buildUserIdUri(mUserId), CoralDatabaseQuery.EstateAllowSameQuery.PROJECTION, null, null, null
        ) : null;
    }

    @Override
    public void deliverResult(boolean fromRefresh, CoralMyEstateList coralMyEstateList, Response response) {
        Activity activity = getActivity();
        if (activity != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            // On a refresh the user's old rows are deleted first, in the same batch, so rows no
            // longer returned by the server disappear; without this each refresh would stack
            // duplicates.
            if (fromRefresh) {
                ContentProviderOperation.Builder deleteBuilder = ContentProviderOperation.newDelete(CoralContract.EstateAllowSame.buildUserIdUri(mUserId));
                batch.add(deleteBuilder.build());
            }
            for (CoralMyEstate coralEstate : coralMyEstateList.data) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CoralContract.EstateAllowSame.CONTENT_URI);
                builder.withValue("estate_same_id", coralEstate.memberEstatesId);
                builder.withValue("estate_same_address", coralEstate.address);
                builder.withValue("estate_same_member_community_id", coralEstate.memberCommunityId);
                builder.withValue("estate_same_member_community_name", coralEstate.memberCommunityName);
                builder.withValue("estate_same_row_add_time", coralEstate.rawAddTime);
                builder.withValue("estate_same_row_update_time", coralEstate.rawUpdateTime);
                builder.withValue("estate_same_house_number", coralEstate.houseNumber);
                builder.withValue("estate_same_house_owner", coralEstate.houseOwner);
                builder.withValue("estate_same_is_default", coralEstate.isDefault);
                builder.withValue("estate_same_member_community_estates_id", coralEstate.memberCommunityEstatesId);
                builder.withValue("estate_same_member_estates_id", coralEstate.memberEstatesId);
                builder.withValue("estate_same_province", coralEstate.memberCommunityAddress);
                builder.withValue("estate_same_user_id", coralEstate.userId);
                builder.withValue("estate_same_no_tread", coralEstate.notread);
                builder.withValue("estate_same_member_community_name", coralEstate.memberCommunityName);
                // The city column comes from the app's current city rather than from the server
                // record.
                builder.withValue("city", getCurrentCity());
                batch.add(builder.build());
            }
            try {
                // All operations go to the provider in one applyBatch call and run in list order,
                // so the delete happens before the inserts.
                activity.getContentResolver().applyBatch("com.bellelin.coral", batch);
            } catch (Exception e) {
                // A failed batch is only printed; the list keeps whatever the provider already
                // held and the user sees no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds EstateAllowSame rows to the village item layout, reading columns by their index in
     * EstateAllowSameQuery.PROJECTION.
     */
    private class ListAdapter extends CursorAdapter {

        public ListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return LayoutInflater.from(context).inflate(R.layout.activity_life_has_village_item, viewGroup, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder is created on first bind and cached in the view's tag, so recycled views
            // skip the findViewById lookups.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            // Column 16 shows the is_read_msg icon only when it holds the exact string "true";
            // null or any other value hides it but keeps its space.
            String str = cursor.getString(16);
            if ("true".equals(str)) {
                holder.isReadMsg.setVisibility(View.VISIBLE);
            } else {
                holder.isReadMsg.setVisibility(View.INVISIBLE);
            }
            // The address line is hidden on every row; its text is still filled below from column
            // 13, with only the label when that column is null or empty.
            holder.address.setVisibility(View.GONE);
            holder.estateName.setText(cursor.getString(10));
            if (cursor.getString(13) != null && cursor.getString(13).length() > 0) {
                holder.address.setText("地址:" + cursor.getString(13));
            } else {
                holder.address.setText("地址:");
            }
        }
    }

    /**
     * Holds the views of one list row so bindView can look them up once per view.
     */
    class ViewHolder {

        TextView estateName;

        ImageView isReadMsg;

        TextView address;

        LinearLayout estateContainer;

        public ViewHolder(View convertView) {
            estateName = (TextView) convertView.findViewById(R.id.estateName);
            isReadMsg = (ImageView) convertView.findViewById(R.id.is_read_msg);
            address = (TextView) convertView.findViewById(R.id.estate_address);
            estateContainer = (LinearLayout) convertView.findViewById(R.id.estate_container);
        }
    }
}
