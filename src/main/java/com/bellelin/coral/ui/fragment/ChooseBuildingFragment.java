/*
 * Lets the user drill down through the buildings, units, floors and rooms of one community, with
 * one level per instance chosen by the "choose_current" argument. Each level builds its own
 * provider URI from the names chosen so far. The server result passed to deliverResult is written
 * to that URI, and the CursorLoader from createLoader reads the same URI back for MyListAdapter.
 * Clicking a row asks ChooseEstateInfoActivity to show the next level, or at the room level
 * returns the chosen estate as the activity result, and dealBackEvent walks the same chain
 * backwards. Empty unit names are stored as NO_UNIT so the unit level can be skipped both ways.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralChooseBuilding;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.ChooseEstateInfoActivity;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;

public class ChooseBuildingFragment extends BaseListFragment<CoralChooseBuilding> implements AdapterView.OnItemClickListener {

    /**
     * Level codes read from the "choose_current" argument; every switch on the level in this class
     * throws UnsupportedOperationException for any other value.
     */
    public static final int STATUS_CHOOSE_BUILDING_VIEW = 1;
    public static final int STATUS_CHOOSE_UNIT_VIEW = 2;
    public static final int STATUS_CHOOSE_FLOOR_VIEW = 3;
    public static final int STATUS_CHOOSE_ROOM_VIEW = 4;

    /**
     * Argument keys for the selection so far; getChooseType also stores these same strings in the
     * choose_type column.
     */
    public static final String KEY_MEMBER_COMMUNITY_ID = "memberCommunityId";
    public static final String KEY_BUILDING_NAME = "buildingName";
    public static final String KEY_UNIT_NAME = "unitName";
    public static final String KEY_FLOOR_NAME = "floorName";
    public static final String KEY_MEMBER_COMMUNITY_ESTATES_ID = "memberCommunityEstatesId";

    /**
     * Provider URI of the current level, set once in onViewCreated and used for loading, deleting
     * and inserting rows.
     */
    private Uri mContentUri;
    private int mCurrentView;

    private String memberCommunityId;
    private String buildingName;
    private String mUnitName;
    private String floorName;

    /**
     * Marker stored in place of an empty unit name; onItemClick and dealBackEvent compare against
     * it to skip the unit level.
     */
    static private final String NO_UNIT = "无";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 获取从上个页面跳转传来的参数
        Bundle bundle = getArguments();
        // Bundle.getString returns null for an absent key, so the names for levels not yet chosen
        // stay null at the building and unit levels.
        memberCommunityId = bundle.getString(KEY_MEMBER_COMMUNITY_ID);
        buildingName = bundle.getString(KEY_BUILDING_NAME);
        mUnitName = bundle.getString(KEY_UNIT_NAME);
        floorName = bundle.getString(KEY_FLOOR_NAME);
        mCurrentView = getArguments().getInt("choose_current");
        // Each deeper level's URI adds one more chosen name to the community id, always together
        // with the current city.
        switch (mCurrentView) {
            case STATUS_CHOOSE_BUILDING_VIEW:
                mContentUri = CoralContract.EstateRoom.buildEstateSearchmemberCommunityId1Uri(memberCommunityId, getCurrentCity());
                break;
            case STATUS_CHOOSE_UNIT_VIEW:
                mContentUri = CoralContract.EstateRoom.buildEstateSearchmemberCommunityId2Uri(memberCommunityId, buildingName,getCurrentCity());
                break;
            case STATUS_CHOOSE_FLOOR_VIEW:
                String unitName = NO_UNIT.equals(mUnitName) ? NO_UNIT : mUnitName;
                mContentUri = CoralContract.EstateRoom.buildEstateSearchmemberCommunityId3Uri(memberCommunityId, buildingName, unitName,getCurrentCity());
                break;
            case STATUS_CHOOSE_ROOM_VIEW:
                mContentUri = CoralContract.EstateRoom.buildEstateSearchmemberCommunityId4Uri(memberCommunityId, buildingName, mUnitName, floorName,getCurrentCity());
                break;
            default:
                throw new UnsupportedOperationException("unKnown view: " + mCurrentView);
        }
        mListView.setOnItemClickListener(this);
        // The adapter is created without a cursor; its rows come from the cursor it is given
        // later.
        setCursorAdapter(new MyListAdapter(getActivity()));
        setPagedCount(100000);
        initLoader();
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are looked up by list position in the adapter's cursor, so the column indexes here
        // must match what MyListAdapter shows for the same level: 2 for buildings, 5 for floors
        // and 12 for rooms.
        Cursor cursor = (Cursor) getCursorAdapter().getCursor();
        if (cursor != null && cursor.moveToPosition(position)){
            // Column 14 is the column shown at the unit level; it is read at every level, and its
            // value decides the NO_UNIT shortcut.
            final String unitName = cursor.getString(14);
            switch (mCurrentView) {
                case STATUS_CHOOSE_BUILDING_VIEW:
                    // A building row whose unit is NO_UNIT goes straight to the floor level and
                    // passes NO_UNIT as the unit, so the floor URI and dealBackEvent both know the
                    // unit level was skipped.
                    if (NO_UNIT.equals(unitName)) {
                        ((ChooseEstateInfoActivity) getActivity()).jump2FloorFragment(cursor.getString(2) , NO_UNIT);
                    } else
                        ((ChooseEstateInfoActivity) getActivity()).jump2UnitFragment(cursor.getString(2));
                    break;
                case STATUS_CHOOSE_UNIT_VIEW:
                    ((ChooseEstateInfoActivity) getActivity()).jump2FloorFragment(cursor.getString(2) , unitName);
                    break;
                case STATUS_CHOOSE_FLOOR_VIEW:
                    ((ChooseEstateInfoActivity) getActivity()).jump2RoomFragment(buildingName, unitName, cursor.getString(5));
                    break;
                case STATUS_CHOOSE_ROOM_VIEW:
                    // At the last level, the chosen room ends the activity with RESULT_OK and an
                    // intent carrying the estate ids, the passed-through "myEstate" extra and an
                    // import flag.
                    Intent intent = new Intent();
                    intent.putExtra("myEstate", getActivity().getIntent().getStringExtra("myEstate"));
                    intent.putExtra("memberCommunityId", memberCommunityId);
                    intent.putExtra("memberCommunityEstatesId", cursor.getString(1));
                    // Joins building, unit, floor and room with spaces; for building "3", unit
                    // NO_UNIT, floor "5" and room "502", the unit slot is empty, giving "3  5
                    // 502".
                    intent.putExtra("houseNumber", buildingName + " "
                            + (NO_UNIT.equals(unitName) ? "" : unitName) + " "
                            + floorName + " "
                            + cursor.getString(12));
                    intent.putExtra("isImportData", true);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    break;
                default:
                    throw new UnsupportedOperationException("unKnown view: " + mCurrentView);
            }
        }
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        // When the fragment is detached, no loader is created and null is returned.
        Activity activity = getActivity();
        if (activity != null)
            return new CursorLoader(
                    activity, mContentUri,
                    CoralDatabaseQuery.EstateRoomQuery.PROJECTION,
                    null, null, null);
        return null;
    }

    @Override
    public void loadInBackground(int loadingItem, int pagedCount, Callback<CoralChooseBuilding> callback) {
        // Only the chosen names are sent; loadingItem and pagedCount are not used, and the names
        // for levels not yet chosen are null.
        mCoralApiFactory.getUserApi().getHouseNo(memberCommunityId, buildingName, mUnitName, floorName, callback);
    }

    @Override
    public void deliverResult(boolean fromRefresh, CoralChooseBuilding result, Response response) {
        Activity activity = getActivity();
        if (activity != null) {
            ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
            // On refresh, the delete is queued first in the same ordered batch, so this URI's old
            // rows are removed before the new ones are inserted rather than piling up beside them.
            if (fromRefresh) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newDelete(mContentUri);
                cpo.add(builder.build());
            }
            // Each row is tagged with the current city and, via getChooseType, with the level it
            // was loaded for.
            for (CoralChooseBuilding.Body body : result.data) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(mContentUri);
                builder.withValue("member_community_estates_id", body.memberCommunityEstatesId);
                builder.withValue("city", getCurrentCity());
                builder.withValue("building_num", body.buildingNum);
                builder.withValue("building_name", body.buildingName);
                builder.withValue("floor", body.floor);
                builder.withValue("member_community_id", body.memberCommunityId);
                builder.withValue("owner_name", body.ownerName);
                builder.withValue("owner_num", body.ownerNum);
                // An empty or null unit name becomes NO_UNIT here, which is what onItemClick and
                // dealBackEvent later test for.
                builder.withValue("unit_name", TextUtils.isEmpty(body.unitName) ? NO_UNIT : body.unitName);
                builder.withValue("unit_num", body.unitNum);
                builder.withValue("floor_name", body.floorName);
                builder.withValue("resident_name", body.residentName);
                builder.withValue("resident_num", body.residentNum);
                builder.withValue("raw_update_time", body.rawUpdateTime);
                builder.withValue("raw_add_time", body.rawAddTime);
                builder.withValue("member_community_name", body.memberCommunityName);
                builder.withValue("project_name", body.projectName);
                builder.withValue("project_num", body.projectNum);
                builder.withValue("choose_type", getChooseType(mCurrentView));
                cpo.add(builder.build());
            }
            // Batch failures are only printed to the stack trace and are not reported further.
            try {
                activity.getContentResolver().applyBatch("com.bellelin.coral", cpo);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a level to the argument key of the value that level is filtered by; for example,
     * STATUS_CHOOSE_FLOOR_VIEW gives "unitName". An unknown level gives null instead of throwing.
     */
    private String getChooseType(int currentView) {
        String type = null;
        switch (currentView) {
            case STATUS_CHOOSE_BUILDING_VIEW:
                type = KEY_MEMBER_COMMUNITY_ID;
                break;
            case STATUS_CHOOSE_UNIT_VIEW:
                type = KEY_BUILDING_NAME;
                break;
            case STATUS_CHOOSE_FLOOR_VIEW:
                type = KEY_UNIT_NAME;
                break;
            case STATUS_CHOOSE_ROOM_VIEW:
                type = KEY_FLOOR_NAME;
                break;
        }
        return type;
    }

    /**
     * Shows one text line per cursor row, taking the column that names the item at the current
     * level.
     */
    private class MyListAdapter extends CursorAdapter {

        public MyListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_text_view_layout, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder is created here on first bind and cached in the view tag, because newView
            // only inflates the layout.
            ViewHolder vh = (ViewHolder) view.getTag();
            if (vh == null) {
                vh = new ViewHolder(view);
                view.setTag(vh);
            }
            // The columns shown must stay in step with the ones onItemClick reads for the same
            // level.
            switch (mCurrentView) {
                case STATUS_CHOOSE_BUILDING_VIEW:
                    vh.mTextView.setText(cursor.getString(2));
                    break;
                case STATUS_CHOOSE_UNIT_VIEW:
                    vh.mTextView.setText(cursor.getString(14));
                    break;
                case STATUS_CHOOSE_FLOOR_VIEW:
                    vh.mTextView.setText(cursor.getString(5));
                    break;
                case STATUS_CHOOSE_ROOM_VIEW:
                    vh.mTextView.setText(cursor.getString(12));
                    break;
                default:
                    throw new UnsupportedOperationException("unKnown view: " + mCurrentView);
            }
        }

        class ViewHolder {
            TextView mTextView;
            ViewHolder(View view) {
                mTextView = (TextView) view.findViewById(R.id.list_item_text_view);
            }
        }
    }

    /**
     * Back navigation mirrors onItemClick: each level returns to the one it was reached from, and
     * the building level closes the activity.
     */
    public void dealBackEvent() {
        switch (mCurrentView) {
            case STATUS_CHOOSE_BUILDING_VIEW:
                getActivity().finish();
                break;
            case STATUS_CHOOSE_UNIT_VIEW:
                // 跳转到上一级页面栈
                ((ChooseEstateInfoActivity) getActivity()).jump2BuildingFragment();
                break;
            case STATUS_CHOOSE_FLOOR_VIEW:
                // A floor list opened with NO_UNIT came straight from the building level, so back
                // goes there rather than to the unit list.
                if (NO_UNIT.equals(mUnitName))
                    ((ChooseEstateInfoActivity) getActivity()).jump2BuildingFragment();
                else
                    ((ChooseEstateInfoActivity) getActivity()).jump2UnitFragment(buildingName);
                break;
            case STATUS_CHOOSE_ROOM_VIEW:
                ((ChooseEstateInfoActivity) getActivity()).jump2FloorFragment(buildingName, mUnitName);
                break;
            default:
                throw new UnsupportedOperationException("unKnown view: " + mCurrentView);
        }
    }
}
