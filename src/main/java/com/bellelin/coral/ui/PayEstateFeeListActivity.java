/*
 * Lists the current user's estates fetched from the life-circle API and returns the tapped one to
 * the caller as a result under KEY_ESTATE. Pull to refresh or tapping the error view reloads the
 * list. The action bar's add button opens AddEstateActivity, and the estate it returns is passed
 * straight back to this screen's caller.
 */
package com.bellelin.coral.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralMyEstate;
import com.bellelin.coral.model.CoralMyEstateList;
import com.bellelin.coral.ui.fragment.ActionBarFragment;
import com.bellelin.coral.ui.widget.MultiSwipeRefreshLayout;
import com.bellelin.coral.util.NetworkUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PayEstateFeeListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * Returned when the add screen reports success but sends back no estate.
     */
    public static final int RESULT_NULL_ESTATE = 513;
    /**
     * Request code for AddEstateActivity.
     */
    private static final int CODE_RESULT_ESTATE = 257;
    public static final String KEY_ESTATE = "estate";

    private MultiSwipeRefreshLayout mMultiSwipeRefreshLayout;
    private ListView mListView;
    private View mNetErrorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estate_fee_list);
        ActionBarFragment mActionBarFragment = ((ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.title_layout_fragment));
        mActionBarFragment.setActionTitle(R.string.person_information_my_estates);
        mActionBarFragment.setOnAddClickLister(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PayEstateFeeListActivity.this, AddEstateActivity.class), CODE_RESULT_ESTATE);
            }
        });
        mListView = (ListView) findViewById(R.id.my_estate_list);
        mListView.setOnItemClickListener(this);
        mNetErrorLayout = findViewById(R.id.network_error);
        mNetErrorLayout.setOnClickListener(this);
        mMultiSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.my_estate_refresh_layout);
        mMultiSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3,
                R.color.swipe_refresh_color_4);
        mMultiSwipeRefreshLayout.setOnRefreshListener(this);
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The network check runs before the result is examined, so with no connection an added
        // estate is dropped and this screen stays open.
        if (NetworkUtils.isNetworkUnavailable(this)) {
            makeToast(R.string.phone_connection_network_error);
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_RESULT_ESTATE) {
            Intent intent = new Intent();
            // data is read without a null check, so a RESULT_OK reply from the add screen must
            // carry an intent.
            CoralMyEstate estate = (CoralMyEstate) data.getSerializableExtra(KEY_ESTATE);
            intent.putExtra(KEY_ESTATE, estate);
            // Returns a null estate as RESULT_NULL_ESTATE; otherwise returns RESULT_OK with the
            // estate.
            setResult(estate == null ? RESULT_NULL_ESTATE : Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void getData() {

        // Shows the spinner and hides the error view before the request; both callbacks turn the
        // spinner off again.
        mMultiSwipeRefreshLayout.setRefreshing(true);
        mNetErrorLayout.setVisibility(View.GONE);
        mCoralApiFactory.getLifeCircleApi().getEstateList(getCoralUser().user.userId, new retrofit.Callback<CoralMyEstateList>() {
            @Override
            public void success(CoralMyEstateList coralMyEstateList, Response response) {
                mMultiSwipeRefreshLayout.setRefreshing(false);
                // A null response or null data leaves the current list as it is; data with a
                // failed status shows the server message instead.
                if (coralMyEstateList != null && coralMyEstateList.getData() != null) {
                    if (coralMyEstateList.isSuccess()) {
                        showList(coralMyEstateList);
                    } else {
                        makeToast(coralMyEstateList.statusMsg);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mMultiSwipeRefreshLayout.setRefreshing(false);
                // A network or server failure shows the error view, which reloads when tapped.
                mNetErrorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showList(CoralMyEstateList coralMyEstateList) {
        // Each load replaces the adapter; the adapter reads getData on every call, which the check
        // before showList makes non-null.
        mListView.setAdapter(new MyEstateListAdapter(coralMyEstateList));
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Offline, the selection is refused and the screen stays open.
        if (NetworkUtils.isNetworkUnavailable(this)) {
            makeToast(R.string.phone_connection_network_error);
            return;
        }
        Intent intent = new Intent();
        // The list has no header views, so position indexes the adapter directly.
        intent.putExtra(KEY_ESTATE, (CoralMyEstate) parent.getAdapter().getItem(position));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_error:
                getData();
                break;
        }
    }

    public class MyEstateListAdapter extends BaseAdapter {

        private CoralMyEstateList coralMyEstateList;

        public MyEstateListAdapter(CoralMyEstateList coralMyEstateList) {
            this.coralMyEstateList = coralMyEstateList;
        }

        @Override
        public int getCount() {
            return coralMyEstateList.getData().size();
        }

        @Override
        public Object getItem(int position) {
            return coralMyEstateList.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // New rows inflate the item layout and keep their views in a ViewHolder tag; recycled
            // rows reuse that tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_my_estate_list, parent, false);
                vh.estateName = (TextView) convertView.findViewById(R.id.item_estate_name);
                vh.address = (TextView) convertView.findViewById(R.id.item_estate_address);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Each element of the estate list data is cast to CoralMyEstate.
            CoralMyEstate coralMyEstate = (CoralMyEstate) coralMyEstateList.getData().get(position);
            String name = coralMyEstate.memberCommunityName;
            vh.estateName.setText(name);
            vh.address.setText(coralMyEstate.houseNumber);

            return convertView;
        }

        class ViewHolder {
            TextView estateName;
            TextView address;
        }
    }
}
