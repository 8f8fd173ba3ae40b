/*
 * Shows a grid of service tiles for places around a position, where each tile opens
 * VitasphereListActivity with a pair of category codes and the current latitude and longitude. For
 * a logged-in user, the estate list is fetched through Retrofit, with this class as the Callback.
 * The list is deduplicated, and the default estate's coordinates and address become current; the
 * action bar title then opens and closes a drop-down of estates. When logged out, or when "my
 * side" is chosen, the Baidu LocationClient is started instead, and its listener fills in the
 * coordinates and address. These paths all share latitude, longitude, isMyLocation,
 * mSelectedEstatePosition and mEstates.
 */
package com.bellelin.coral.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralMyEstate;
import com.bellelin.coral.model.CoralMyEstateList;
import com.bellelin.coral.ui.VitasphereListActivity;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.LocationUtils;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.NetworkUtils;
import com.bellelin.coral.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 生活圈服务
 */
public class LifeCircleFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Callback<CoralMyEstateList> {

    private static final String TAG = LogUtils.makeLogTag("LifeCircleProductFragment");

    private TextView locationView;
    private ImageView refreshView;
    private View mChooseEstateLayout;
    private ListView mEstateListView;
    private TextView mTitleView;
    private ImageView mySideView;
    /**
     * True while the coordinates come from device positioning (set by showMySide), false once an
     * estate is picked or a default estate is applied; the refresh button checks it to decide
     * whether to restart positioning.
     */
    private boolean isMyLocation;

    /**
     * Zero means no position is known yet; serviceOnClick refuses to open a service list while
     * either coordinate is exactly zero.
     */
    private double latitude;
    private double longitude;
    /**
     * Chooser rows built from mEstates in the same order, so one list position indexes both lists.
     */
    private List<EstateChooserEntity> mEstateData;
    /**
     * Index into mEstates of the highlighted estate; showMySide sets it to -1, which matches no
     * adapter row, so no check mark is shown.
     */
    private int mSelectedEstatePosition;
    /**
     * Login state as last seen; onResume compares the current state with it to detect a login or
     * logout made elsewhere.
     */
    private boolean mCurrentLogin;
    private List<CoralMyEstate> mEstates;
    /**
     * Drop-down arrow for the title; its bounds are set once in onCreateView so that showTitle can
     * attach it again without recomputing them.
     */
    private Drawable right;
    /**
     * High-accuracy mode, applied each time setAndStartOptions builds a new option set.
     */
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;

    /**
     * Factory that attaches an empty arguments bundle; nothing here reads any value back from it.
     */
    public static LifeCircleFragment get() {
        LifeCircleFragment fragment = new LifeCircleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only on a change of login state, for example false at creation then true after
        // logging in, and then records the new state so the next resume does not fetch again.
        if (mCurrentLogin != getCoralUser().isLogin()) {
            loadEstate();
            mCurrentLogin = getCoralUser().isLogin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Always closes the drop-down, but clears the title's selected flag only while attached
        // and visible, because the title view belongs to the host activity.
        mChooseEstateLayout.setVisibility(View.GONE);
        if (isAdded() && !isHidden()) {
            mTitleView.setSelected(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_vitasphere, container, false);
        locationView = (TextView) view.findViewById(R.id.vitashpere_fragment_location_tips);
        refreshView = (ImageView) view.findViewById(R.id.vitashpere_fragment_refresh_view);
        mChooseEstateLayout = view.findViewById(R.id.choose_estate_layout);
        mEstateListView = (ListView) view.findViewById(R.id.vitasphere_estate_list_chooser);
        mySideView = (ImageView) view.findViewById(R.id.item_selected);
        view.findViewById(R.id.my_side).setOnClickListener(this);
        mEstateListView.setOnItemClickListener(this);
        // The title view used everywhere here is the host's action bar title, found by its id in
        // any host, not part of this layout.
        mTitleView = (TextView) getActivity().findViewById(R.id.action_bar_title);
        mTitleView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        // Hooks the reverse-geocode callback onto mSearch, which was built at field
        // initialisation; a result sets the location text to the address or a failure tip.
        mSearch.setOnGetGeoCodeResultListener(listener);
        // Snapshot taken here so that onResume reloads only on a real change of login state.
        mCurrentLogin = getCoralUser().isLogin();
        mEstates = new ArrayList<>();
        // setCompoundDrawables draws a drawable only if it has bounds, so the bounds are set here
        // from its minimum size.
        right = getResources().getDrawable(
                R.drawable.selector_vitasphere_title_icon);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        return view;
    }

    /**
     * When logged in, requests the estate list asynchronously; success and failure below finish
     * the work, and meanwhile the title shows the category text and the location text is blank.
     * When logged out, starts device positioning, detaches the title's click listener and removes
     * its arrow, so no drop-down can open. Does nothing while detached.
     */
    public void loadEstate() {
        if (isAdded()) {
            if (getCoralUser().isLogin()) {
                mCoralApiFactory.getLifeCircleApi().getEstateList(getCoralUser().user.userId, this);
                if (mTitleView != null) {
                    mTitleView.setText(R.string.life_circle_category_title);
                }
                if (locationView != null) {
                    locationView.setText("");
                }
            } else {
                if (mTitleView != null) {
                    // Positioning is nested inside the title null check, so when logged out it
                    // starts only after onCreateView has looked up the title view.
                    setAndStartOptions();
                    mTitleView.setOnClickListener(null);
                    mTitleView.setCompoundDrawables(null, null, null, null);
                    mTitleView.setCompoundDrawablePadding(DensityUtils.dip2px(getActivity(), 5));
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The client must exist before loadEstate runs, because the logged-out branch goes through
        // setAndStartOptions, which configures and starts this client.
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        mLocationClient.registerLocationListener(myListener); //注册监听函数
        loadEstate();
        // Each tile id is sent to onClick, whose default branch hands it to serviceOnClick.
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shows the "mine circle" title and warns with a toast when GPS is off without stopping. It
     * then applies fresh options (GPS, address lookup, tempMode, coordinate type), starts the
     * client, asks for a fix and starts the spinner. myListener receives the fix, stops the client
     * and the spinner.
     */
    private void setAndStartOptions() {
        if (isAdded() && mTitleView != null) {
            mTitleView.setText(R.string.mine_circle);
        }
        if (!LocationUtils.isOpen(getActivity())) {
            makeToast(R.string.not_open_gps);
        }
        // 设置定位参数
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setOpenGps(true);//开启GPS
        locationClientOption.setIsNeedAddress(true);
        locationClientOption.setLocationMode(tempMode);
        // The latitude and longitude reported in this coordinate type are the ones later passed to
        // the list activity.
        locationClientOption.setCoorType("bd09ll");
        mLocationClient.setLocOption(locationClientOption);
        mLocationClient.start();
        mLocationClient.requestLocation();
        refreshLocation(getString(R.string.location));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_title: {
                // The title's selected flag records whether the drop-down is open: estateListShow
                // sets it and estateListDismiss clears it, so each tap toggles the list.
                boolean isShow = mTitleView.isSelected();
                if (isShow) {
                    estateListDismiss();
                } else {
                    estateListShow();
                }
                break;
            }
            case R.id.vitashpere_fragment_refresh_view:
                // While logged in with an estate as the source, refresh does nothing because the
                // coordinates come from the estate; in logged-out or my-side mode it restarts
                // positioning.
                if (!isMyLocation && getCoralUser().isLogin()) {
                    break;
                }
                setAndStartOptions();
                break;
            case R.id.my_side:
                showMySide();
                break;
            default:
                serviceOnClick(v);
                break;
        }
    }

    private void refreshLocation(String tips) {
        locationView.setText(tips);
        // The rotation keeps running until stopRefreshLocation clears it along with writing the
        // final text.
        refreshView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
    }

    private void stopRefreshLocation(String tips) {
        locationView.setText(tips);
        refreshView.clearAnimation();
    }

    private GeoCoder mSearch = GeoCoder.newInstance();
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // A null result or any error code shows the failure tip; otherwise the resolved
            // address replaces the text and the spinner stops.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                stopRefreshLocation(getString(R.string.location_fail_tip));
                return;
            }
            stopRefreshLocation(result.getAddress());
        }
    };

    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Stores the fix, then stops the client so each setAndStartOptions call yields a
            // single update before the spinner stops with the address string.
            latitude = bdLocation.getLatitude();
            longitude = bdLocation.getLongitude();
            mLocationClient.stop();
            stopRefreshLocation(bdLocation.getAddrStr());
        }
    };

    /**
     * Clickable tile ids wired in onViewCreated; serviceOnClick maps each to category codes,
     * except blank_view_1, which only closes the drop-down.
     */
    private int[] ids = {R.id.vitasphere_ms, R.id.vitasphere_zc, R.id.vitasphere_xckc, R.id.vitasphere_zzc,
            R.id.vitasphere_xct, R.id.vitasphere_hg, R.id.vitasphere_mbtd, R.id.vitasphere_yl, R.id.vitasphere_ktv,
            R.id.vitasphere_xy, R.id.vitasphere_zlam, R.id.vitasphere_jb, R.id.vitasphere_dyy, R.id.vitasphere_kft,
            R.id.vitasphere_jd, R.id.vitasphere_wxjjd, R.id.vitasphere_jjxjd, R.id.vitasphere_qnls, R.id.vitasphere_gysjd,
            R.id.vitasphere_shfw, R.id.vitasphere_yh, R.id.vitasphere_atm, R.id.vitasphere_yf, R.id.vitasphere_pcs,
            R.id.vitasphere_yy, R.id.vitasphere_xx, R.id.vitasphere_mrmf, R.id.vitasphere_mf, R.id.vitasphere_mrmt,
            R.id.vitasphere_syxz, R.id.vitasphere_ssxt, R.id.vitasphere_gw,
            R.id.vitasphere_cs, R.id.vitasphere_sc, R.id.blank_view_1
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null until onViewCreated runs, so the client is stopped only if it was created.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    public void setEstateData(List<EstateChooserEntity> estateData) {
        mEstateData = estateData;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds mEstateData as it was when the list was shown; because those rows were
        // built from mEstates in order, the same position is used for the address lookup below.
        EstateAdapter ea = (EstateAdapter) parent.getAdapter();
        isMyLocation = false;
        // Row coordinates are strings (built from coordinateX and coordinateY in success) and are
        // parsed to doubles for the service extras.
        latitude = StringUtils.stringParseDouble(ea.getData().get(position).getLatitude());
        longitude = StringUtils.stringParseDouble(ea.getData().get(position).getLongitude());
        estateListDismiss();
        if (isAdded()) {
            mTitleView.setText(ea.getData().get(position).getEstateName());
        }

        // Starting and then at once stopping the spinner leaves the text set to the estate's
        // address with no animation running.
        refreshLocation(getString(R.string.location));
        stopRefreshLocation(mEstates.get(position).memberCommunityAddress);
        mSelectedEstatePosition = position;
        // Hides the my-side check mark, since an estate is now the position source.
        mySideView.setVisibility(View.GONE);
    }

    /**
     * Switches to device positioning: it shows the check mark, deselects every estate row through
     * -1, updates the title and closes the drop-down before starting a new fix.
     */
    private void showMySide() {
        mySideView.setVisibility(View.VISIBLE);
        mSelectedEstatePosition = -1;
        isMyLocation = true;
        if (isAdded()) {
            mTitleView.setText(R.string.mine_circle);
        }
        estateListDismiss();
        setAndStartOptions();
    }

    private void estateListDismiss() {
        mChooseEstateLayout.setVisibility(View.GONE);
        mTitleView.setSelected(false);
    }

    private void estateListShow() {
        // With more than four estates the list gets a fixed 204dp height, so it scrolls. For
        // example, five entries are capped. With four or fewer, the current layout params are
        // kept.
        if (mEstateData != null && mEstateData.size() > 4) {
            int height = DensityUtils.dip2px(getActivity(), 204);
            mEstateListView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        }

        // A new adapter is made on every show so the rows reflect the current
        // mSelectedEstatePosition.
        mEstateListView.setAdapter(new EstateAdapter(mEstateData));
        mChooseEstateLayout.setVisibility(View.VISIBLE);
        if (isAdded()) {
            mTitleView.setSelected(true);

        }
    }

    @Override
    public void success(CoralMyEstateList coralMyEstateList, Response response) {
        if (coralMyEstateList != null && coralMyEstateList.getData() != null) {
            if (coralMyEstateList.getData().size() == 0) {
                mTitleView.setClickable(false);
                showMySide();
            } else {
                mTitleView.setClickable(true);
                // The clear happens before the attachment check, so a response arriving while
                // detached leaves mEstates empty and the chooser rows unchanged.
                mEstates.clear();
                if (isAdded()) {
                    Drawable right = getResources().getDrawable(
                            R.drawable.selector_vitasphere_title_icon);
                    right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                    if (isAdded()) {
                        mTitleView.setCompoundDrawablePadding(DensityUtils.dip2px(getActivity(), 5));
                        mTitleView.setOnClickListener(this);
                        mTitleView.setCompoundDrawables(null, null, right, null);
                    }
                    List<EstateChooserEntity> le = new ArrayList<EstateChooserEntity>();
                    int size = coralMyEstateList.getData().size();
                    for (int i = 0; i < size; i++) {
                        CoralMyEstate estate = coralMyEstateList.getData().get(i);
                        mEstates.add(estate);
                    }
                    // Deduplication runs before the chooser rows are built, keeping positions in
                    // mEstates and mEstateData aligned for onItemClick and the adapter.
                    removeMultiple(mEstates);
                    for (CoralMyEstate estate : mEstates) {
                        le.add(new EstateChooserEntity(estate.memberCommunityName, estate.coordinateX, estate.coordinateY));
                        // Any estate flagged "Y" is applied in list order, so if several defaults
                        // survive the last one sets the title, coordinates and address.
                        if ("Y".equals(estate.isDefault)) {
                            mSelectedEstatePosition = mEstates.indexOf(estate);

                            isMyLocation = false;
                            latitude = StringUtils.stringParseDouble(estate.coordinateX);
                            longitude = StringUtils.stringParseDouble(estate.coordinateY);
                            if (isAdded() && !isHidden()) {
                                mTitleView.setText(estate.memberCommunityName);
                            }

                            refreshLocation(getString(R.string.location));
                            stopRefreshLocation(estate.memberCommunityAddress);
                        }
                    }
                    setEstateData(le);
                }
            }
        }
    }

    /**
     * Deduplicates in place in two passes. The first takes the id of the last estate flagged "Y"
     * and removes unflagged records with that id, so the flagged copy survives. The second keeps
     * only the earliest record for every other repeated id. For example, [A(N), A(Y), B(N), B(N)]
     * becomes [A(Y), B(N), B(N)] and then [A(Y), B(N)].
     */
    private void removeMultiple(List<CoralMyEstate> estates) {
        if (estates != null && !estates.isEmpty()) {
            String defaultEstateId = "";
            for (CoralMyEstate estate : estates) {
                if ("Y".equals(estate.isDefault)) {
                    defaultEstateId = estate.memberCommunityId;
                }
            }
            if (defaultEstateId != null) {
                List<CoralMyEstate> deleteItem = new ArrayList<>();
                for (CoralMyEstate estate : estates) {

                    if (defaultEstateId.equals(estate.memberCommunityId) &&
                            !"Y".equals(estate.isDefault)) {
                        deleteItem.add(estate);
                    }
                }

                // Removal happens before the second pass computes size, so its indices refer to
                // the already reduced list.
                estates.removeAll(deleteItem);

                deleteItem.clear();
                List<Integer> temPosition = new ArrayList<>();
                int size = estates.size();
                for (int i = 0; i < size; i++) {

                    for (int j = i + 1; j < size; j++) {
                        // temPosition holds indices already marked as duplicates; such an index is
                        // skipped as a pivot, since its first occurrence has already marked every
                        // later match.
                        if (!temPosition.contains(i)) {
                            if (estates.get(i).memberCommunityId.equals(estates.get(j).memberCommunityId)) {
                                temPosition.add(j);
                                deleteItem.add(estates.get(j));
                            }
                        }
                    }
                }
                estates.removeAll(deleteItem);
            }

        }
    }

    @Override
    public void failure(RetrofitError error) {
        // A NETWORK kind error shows a toast asking to turn the network on; any other kind shows a
        // general failure message. The title shows a failure text only while the fragment is
        // visible, stays clickable, and the spinner stops with empty text.
        makeToast(error.getKind() == RetrofitError.Kind.NETWORK ? R.string.location_fail_check_network_is_open
                : R.string.location_fail_check_network);
        if (isAdded() && !isHidden()) {
            mTitleView.setText(R.string.village_location_fail);
        }
        mTitleView.setClickable(true);
        stopRefreshLocation("");
    }

    /**
     * Row model for the chooser, keeping coordinates as strings that are parsed only when a row is
     * picked.
     */
    public static class EstateChooserEntity {
        private String estateName;
        private String latitude;
        private String longitude;

        public String getEstateName() {
            return estateName;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public EstateChooserEntity(String estateName, String latitude, String longitude) {
            this.estateName = estateName;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Refetches the estate list and reselects the default estate. The list is rebuilt, and
     * mEstates cleared, only while this fragment is attached and visible. A
     * failed call leaves the title unclickable.
     */
    public void showEstate(String estateId) {
        // Only a non-null id starts the fetch, and the list requested is the current user's, as in
        // loadEstate.
        if (estateId != null) {
            mCoralApiFactory.getLifeCircleApi().getEstateList(getCoralUser().user.userId, new Callback<CoralMyEstateList>() {
                @Override
                public void success(CoralMyEstateList coralMyEstateList, Response response) {
                    if (coralMyEstateList != null && coralMyEstateList.getData() != null) {
                        if (isAdded() && !isHidden()) {
                            mEstates.clear();
                            List<EstateChooserEntity> le = new ArrayList<EstateChooserEntity>();
                            int size = coralMyEstateList.getData().size();
                            for (int i = 0; i < size; i++) {
                                CoralMyEstate estate = coralMyEstateList.getData().get(i);
                                mEstates.add(estate);

                            }


                            removeMultiple(mEstates);
                            for (CoralMyEstate estate : mEstates) {
                                le.add(new EstateChooserEntity(estate.memberCommunityName, estate.coordinateX, estate.coordinateY));
                                if ("Y".equals(estate.isDefault)) {
                                    mSelectedEstatePosition = mEstates.indexOf(estate);

                                    isMyLocation = false;
                                    latitude = StringUtils.stringParseDouble(estate.coordinateX);
                                    longitude = StringUtils.stringParseDouble(estate.coordinateY);
                                    if (isAdded() && !isHidden()) {
                                        mTitleView.setText(estate.memberCommunityName);
                                    }
                                    refreshLocation(getString(R.string.location));
                                    stopRefreshLocation(estate.memberCommunityAddress);
                                }
                            }
                            // The title is made clickable again only after the rebuild, so the
                            // drop-down opens on the new rows.
                            mTitleView.setClickable(true);
                            setEstateData(le);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mTitleView.setClickable(false);
                }
            });
        }
    }

    /**
     * Sets the given title, shows the address of the estate at mSelectedEstatePosition and
     * attaches the arrow again. This needs the index to be a valid position in mEstates, so it
     * applies when an estate, not my side, is selected.
     */
    public void showTitle(String title) {
        if (isAdded() && !isHidden()) {
            mTitleView.setText(title);
            locationView.setText(mEstates.get(mSelectedEstatePosition).memberCommunityAddress);
            mTitleView.setCompoundDrawablePadding(DensityUtils.dip2px(getActivity(), 5));
            mTitleView.setCompoundDrawables(null, null, right, null);

        }
    }

    /**
     * Checks first for a network and then for a known position, showing a toast and returning if
     * either is missing. It then maps the tapped tile to a bigClass and minorClass pair and adds
     * the service type and codes to the intent. For example, vitasphere_yf gives bigClass 3 and
     * minorClass 2, which is sent as "type_base_store".
     */
    public void serviceOnClick(View v) {
        int bigClass;
        int minorClass;
        if (NetworkUtils.isNetworkUnavailable(getActivity())) {
            makeToast(R.string.phone_connection_network_error);
            return;
        }
        // An exact zero stands for no fix and no estate coordinates yet, as both start at zero.
        if (latitude == 0 || longitude == 0) {

            makeToast(R.string.location_wait);

            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), VitasphereListActivity.class);
        intent.putExtra("key_longitude", longitude);
        intent.putExtra("key_latitude", latitude);
        switch (v.getId()) {
            case R.id.vitasphere_ms:
                bigClass = 0;
                minorClass = 0;
                // Only vitasphere_ms and vitasphere_zc add this sub-menu position extra.
                intent.putExtra("key_sub_menu_position", 1);
                break;
            case R.id.vitasphere_xckc:
                bigClass = 0;
                minorClass = 1;
                break;
            case R.id.vitasphere_zzc:
                bigClass = 0;
                minorClass = 2;
                break;
            case R.id.vitasphere_zc:
                bigClass = 0;
                minorClass = 0;
                intent.putExtra("key_sub_menu_position", 1);
                break;
            case R.id.vitasphere_xct:
                bigClass = 0;
                minorClass = 3;
                break;
            case R.id.vitasphere_hg:
                bigClass = 0;
                minorClass = 0;
                break;
            case R.id.vitasphere_mbtd:
                bigClass = 0;
                minorClass = 4;
                break;
            case R.id.vitasphere_yl:
                bigClass = 1;
                minorClass = 0;
                break;
            case R.id.vitasphere_ktv:
                bigClass = 1;
                minorClass = 0;
                break;
            case R.id.vitasphere_zlam:
                bigClass = 1;
                minorClass = 2;
                break;
            case R.id.vitasphere_dyy:
                bigClass = 1;
                minorClass = 4;
                break;
            case R.id.vitasphere_xy:
                bigClass = 1;
                minorClass = 1;
                break;
            case R.id.vitasphere_jb:
                bigClass = 1;
                minorClass = 3;
                break;
            case R.id.vitasphere_kft:
                bigClass = 1;
                minorClass = 5;
                break;
            case R.id.vitasphere_jd:
                bigClass = 2;
                minorClass = 0;
                break;
            case R.id.vitasphere_wxjjd:
                bigClass = 2;
                minorClass = 0;
                break;
            case R.id.vitasphere_qnls:
                bigClass = 2;
                minorClass = 4;
                break;
            case R.id.vitasphere_jjxjd:
                bigClass = 2;
                minorClass = 3;
                break;
            case R.id.vitasphere_gysjd:
                bigClass = 2;
                minorClass = 5;
                break;
            case R.id.vitasphere_shfw:
                bigClass = 3;
                minorClass = 0;
                break;
            case R.id.vitasphere_yh:
                bigClass = 3;
                minorClass = 0;
                break;
            case R.id.vitasphere_yf:
                bigClass = 3;
                minorClass = 2;
                break;
            case R.id.vitasphere_yy:
                bigClass = 3;
                minorClass = 4;
                break;
            case R.id.vitasphere_atm:
                bigClass = 3;
                minorClass = 1;
                break;
            case R.id.vitasphere_pcs:
                bigClass = 3;
                minorClass = 3;
                break;
            case R.id.vitasphere_xx:
                bigClass = 3;
                minorClass = 5;
                break;
            case R.id.vitasphere_mrmf:
                bigClass = 4;
                minorClass = 0;
                break;
            case R.id.vitasphere_mf:
                bigClass = 4;
                minorClass = 0;
                break;
            case R.id.vitasphere_syxz:
                bigClass = 4;
                minorClass = 2;
                break;
            case R.id.vitasphere_mrmt:
                bigClass = 4;
                minorClass = 1;
                break;
            case R.id.vitasphere_ssxt:
                bigClass = 4;
                minorClass = 3;
                break;
            case R.id.vitasphere_gw:
                bigClass = 5;
                minorClass = 0;
                break;
            case R.id.vitasphere_cs:
                bigClass = 5;
                minorClass = 0;
                break;
            case R.id.vitasphere_sc:
                bigClass = 5;
                minorClass = 1;
                break;
            // This case is reached only after the network and coordinate checks pass; with no
            // position yet the wait toast shows and the drop-down stays as it is.
            case R.id.blank_view_1:
                mChooseEstateLayout.setVisibility(View.GONE);
                mTitleView.setSelected(false);
                return;
            // Ids not mapped above return without starting the prepared intent.
            default:
                return;
        }
        // bigClass 3 and 5 are sent as base-store lists; every other class is sent as a
        // service-store list.
        boolean isBaseStore = (bigClass == 3 || bigClass == 5) ? true : false;
        intent.putExtra("key_service_type", isBaseStore ? "type_base_store" : "type_service_store");
        intent.putExtra("key_big_class", bigClass);
        intent.putExtra("key_minor_class", minorClass);

        startActivity(intent);
    }

    /**
     * Inner class, because getView reads the fragment's activity and mSelectedEstatePosition to
     * place the check mark.
     */
    public class EstateAdapter extends BaseAdapter {

        private List<EstateChooserEntity> estateData;

        public EstateAdapter(List<EstateChooserEntity> estateData) {
            this.estateData = estateData;
        }

        public List<EstateChooserEntity> getData() {
            return estateData;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, so opening the drop-down before any estates load shows
            // it empty.
            return estateData == null ? 0 : estateData.size();
        }

        @Override
        public Object getItem(int position) {
            return estateData == null ? null : estateData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // The row is inflated once and its views are cached in the tag, so recycled rows only
            // rebind text and check mark.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_vitasphere_estate, parent, false);
                vh.tv = (TextView) convertView.findViewById(R.id.item_estate);
                vh.selectedView = (ImageView) convertView.findViewById(R.id.item_selected);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tv.setText(estateData.get(position).getEstateName());
            // Only the row equal to mSelectedEstatePosition shows the check mark; -1 from my-side
            // mode matches none.
            vh.selectedView.setVisibility(mSelectedEstatePosition == position ? View.VISIBLE : View.GONE);
            return convertView;
        }

        class ViewHolder {
            TextView tv;
            ImageView selectedView;
        }
    }
}
