/*
 * Shows a searchable list of estates for one city and returns or forwards the tapped estate
 * depending on the class name the caller passed. loadInBackground pages through the estate API
 * with the current search key and city, and deliverResult stores each page in the Estate provider
 * tagged with that key and city. A CursorLoader reads the stored rows for the same key and city,
 * and ListAdapter shows their names. reFreshView changes the search key and starts a refresh; an
 * empty key falls back to SPECIAL_SEARCH_KEY_SHA1.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralEstate;
import com.bellelin.coral.model.CoralEstateList;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.ChooseEstateInfoActivity;
import com.bellelin.coral.util.LogUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;

public class EstateNoLoginFragment extends BaseListFragment<CoralEstateList> implements AdapterView.OnItemClickListener {

    // Placeholder search key meaning "no search key"
    public static final String SPECIAL_SEARCH_KEY_SHA1 = "b2f5fe81167676074e2d49dc3288ce67ae879743";

    /**
     * Argument key for the class name that decides what a tap on a row does.
     */
    public static final String KEY_CLASS_NAME = "key_class_name";

    /**
     * Argument key for the city that scopes both the search request and the stored rows.
     */
    public static final String KEY_CITY_NAME = "key_city_name";

    private static final String TAG = LogUtils.makeLogTag("EstateNoLoginFragment");

    private String mClassName;

    /**
     * Never null after onViewCreated: it starts as SPECIAL_SEARCH_KEY_SHA1 and reFreshView only
     * replaces it with a non-empty name or that same placeholder.
     */
    private String mSearchKey;

    private String mCurrentCity;

    public static EstateNoLoginFragment get(String className, String cityName) {
        EstateNoLoginFragment fragment = new EstateNoLoginFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CLASS_NAME, className);
        args.putString(KEY_CITY_NAME, cityName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mClassName = getArguments().getString(KEY_CLASS_NAME);
        // Setting the placeholder before initLoader lets createLoader and loadInBackground build
        // their URI and request without a null key.
        mSearchKey = SPECIAL_SEARCH_KEY_SHA1;
        mCurrentCity = getArguments().getString(KEY_CITY_NAME);
        mListView.setOnItemClickListener(this);
        setCursorAdapter(new ListAdapter(getActivity()));
        initLoader();
        // Unlike a plain loader start, this also fetches from the network straight away.
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Skips header views; with one header, position 0 gives -1 and is ignored.
        int pos = position - mListView.getHeaderViewsCount();
        if (pos > -1) {
            Cursor cursor = (Cursor) getCursorAdapter().getItem(pos);
            if (cursor != null) {
                // Column 11 is the estate name and column 8 the community id in
                // CoralDatabaseQuery.EstateQuery.PROJECTION order, matching the name column shown
                // in bindView.
                String estateName = cursor.getString(11);
                String currentItemId = cursor.getString(8);
                Intent it = new Intent();
                if (mClassName != null) {
                    // Column 6 holds the stored is_import_data value; only the exact string "Y"
                    // counts as imported.
                    boolean isImportData = "Y".equals(cursor.getString(6));
                    // The notification screen is matched by exact simple name and always receives
                    // the id and name, whether or not the estate is imported.
                    if ("EstateOnlyNotificationActivity".equals(mClassName)) {
                        it.setClassName(getActivity().getPackageName(), "com.bellelin.coral.ui." + mClassName);
                        it.putExtra("memberCommunityId", currentItemId);
                        it.putExtra("estateName", estateName);
                        startActivity(it);
                    } else if (isImportData) {
                        it.setClass(getActivity(), ChooseEstateInfoActivity.class);
                        it.putExtra("memberCommunityId", currentItemId);
                        it.putExtra("myEstate", estateName);
                        // Imported estates go on to ChooseEstateInfoActivity under request code 1,
                        // and the hosting activity stays open.
                        startActivityForResult(it, 1);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("myEstate", estateName);
                        intent.putExtra("isImportData", false);
                        intent.putExtra("memberCommunityId", cursor.getString(8));
                        intent.putExtra("memberCommunityId", currentItemId);
                        // For estates that are not imported, result code 17 carries the name, an
                        // isImportData of false and the community id back to the caller, then the
                        // host closes.
                        getActivity().setResult(17, intent);
                        getActivity().finish();
                    }
                } else {
                    // With no class name the host closes with RESULT_OK and an intent that carries
                    // no estate data.
                    getActivity().setResult(Activity.RESULT_OK, it);
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        Activity activity = getActivity();
        return activity != null ? new CursorLoader(
                activity, CoralContract.Estate.buildEstateSearchKeyUri(mSearchKey, mCurrentCity), CoralDatabaseQuery.EstateQuery.PROJECTION, null, null, null
        ) : null;
    }

    @Override
    public void loadInBackground(int pageNum, int pageSize, Callback<CoralEstateList> callback) {
        // The placeholder key is sent as null so the server search runs unfiltered; the offset is
        // pageNum times pageSize, so page 2 of 20 sends "40" and "20".
        mCoralApiFactory.getEstateApi().
                searchEstateList(mSearchKey.equals(SPECIAL_SEARCH_KEY_SHA1) ? null : mSearchKey, mCurrentCity, String.valueOf(pageNum * pageSize), String.valueOf(pageSize), callback);
    }

    @Override
    public void deliverResult(boolean fromRefresh, CoralEstateList coralEstateList, Response response) {
        Activity activity = getActivity();
        if (activity != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            if (fromRefresh) {
                // A refresh empties the whole Estate table, not just the rows for this key and
                // city, before the new page is inserted in the same batch.
                ContentProviderOperation.Builder deleteBuilder = ContentProviderOperation.newDelete(CoralContract.Estate.CONTENT_URI);
                batch.add(deleteBuilder.build());
            }
            for (CoralEstate coralEstate : coralEstateList.data) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CoralContract.Estate.CONTENT_URI);
                builder.withValue("estate_id", coralEstate.memberCommunityId);
                builder.withValue("address", coralEstate.address);
                // Overwritten by the later put of mCurrentCity, so stored rows always carry the
                // requested city, which the loader URI filters on.
                builder.withValue("city", coralEstate.city);
                builder.withValue("imgs", coralEstate.imgs);
                builder.withValue("introduction", coralEstate.introduction);
                builder.withValue("is_import_data", coralEstate.isImportData);
                builder.withValue("member_community_appkey_id", coralEstate.memberCommunityAppkeyId);
                builder.withValue("member_community_id", coralEstate.memberCommunityId);
                builder.withValue("member_property_company_id", coralEstate.memberPropertyCompanyId);
                builder.withValue("member_property_company_name", coralEstate.memberPropertyCompanyName);
                builder.withValue("name", coralEstate.name);
                builder.withValue("phone", coralEstate.phone);
                builder.withValue("province", coralEstate.province);
                builder.withValue("row_add_time", coralEstate.rawAddTime);
                builder.withValue("row_update_time", coralEstate.rawUpdateTime);
                builder.withValue("status", coralEstate.status);
                // Tags each row with the key that fetched it, including the placeholder, so the
                // loader URI built from mSearchKey finds them.
                builder.withValue("searck_key", mSearchKey);
                builder.withValue("city", mCurrentCity);
                batch.add(builder.build());
            }
            try {
                activity.getContentResolver().applyBatch("com.bellelin.coral", batch);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows only the estate name, column 11, for each row in the tenement notify layout.
     */
    private class ListAdapter extends CursorAdapter {

        public ListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return LayoutInflater.from(context).inflate(R.layout.tenement_notify_item, viewGroup, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            holder.estateName.setText(cursor.getString(11));
        }
    }


    /**
     * Caches the row's views in the view tag; villageDetail is looked up but nothing is bound to
     * it here.
     */
    static class ViewHolder {

        TextView estateName;

        ImageView villageDetail;

        public ViewHolder(View convertView) {
            estateName = (TextView) convertView.findViewById(R.id.estateName);
            villageDetail = (ImageView) convertView.findViewById(R.id.villageDetail);
        }
    }

    /**
     * Null or empty input restores the placeholder, which means no filter, and refresh then
     * fetches again with the new key.
     */
    public void reFreshView(String estateName) {
        if (TextUtils.isEmpty(estateName)) {
            mSearchKey = SPECIAL_SEARCH_KEY_SHA1;
        } else {
            mSearchKey = estateName;
        }
        refresh();
    }
}
