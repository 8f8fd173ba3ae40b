/*
 * Shows a paged, pull-to-refresh list of nearby stores for one category. The data comes either
 * from the app's store API (service type) or from a Baidu nearby POI search (base type), chosen by
 * the type passed to getInstance. Loads go through showSwipeStoreList or showStoreList into
 * showContent. Its result handlers (MyCallback for the API, an inline listener for the POI search)
 * build a new adapter for a first page or append to the current adapter for later pages. Scrolling
 * to the end asks for the next page while hasMoreData is set and isLoading is clear; both paths
 * and the host's changeClassify and changeRadius calls share these flags, mCurrentPage and
 * isFirstChooseRange.
 */
package com.bellelin.coral.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bellelin.coral.R;
import com.bellelin.coral.model.VitasphereContentList;
import com.bellelin.coral.ui.StoreDetailActivity;
import com.bellelin.coral.ui.VitasphereListActivity;
import com.bellelin.coral.ui.VitasphereToThereActivity;
import com.bellelin.coral.ui.widget.MultiSwipeRefreshLayout;
import com.bellelin.coral.util.LocationUtils;
import com.bellelin.coral.util.NetworkUtils;
import com.bellelin.coral.util.StringUtils;

import java.text.DecimalFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the scroll, refresh and click listeners itself, so the list, the swipe layout and the
 * error view all lead back into the same loading methods.
 */
public class VitasphereContentFragment extends BaseFragment implements
        AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Intent extra key that tells the detail screen which of the two type constants the tapped row
     * came from.
     */
    public static final String KEY_SERVICE_TYPE = "key_service_type";
    /**
     * Type value that selects the store API path in showContent and the ServiceStoreListAdapter
     * rows.
     */
    public static final String TYPE_SERVICE_STORE = "type_service_store";
    /**
     * Type value that selects the Baidu POI path; getInstance creates mPoiSearch only for this
     * type.
     */
    public static final String TYPE_BASE_STORE = "type_base_store";
    private String mClassify;
    private double mLatitude;
    private double mLongitude;
    /**
     * Search radius kept as a string. It starts at "500", and that exact value, together with
     * isFirstChooseRange, decides whether an empty first page asks the host to widen the range.
     */
    private String mRadius;
    private String mType;
    private ListView listContent;
    private View mNoContent;
    private View mLogo;
    private View networkErrorLayout;
    private OnNetworkEvent mOnNetworkEvent;
    protected MultiSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True until the user picks a radius through changeRadius. changeClassify sets it back to
     * true, so a new category can again trigger the automatic widening.
     */
    private boolean isFirstChooseRange = true;
    /**
     * Cleared when a page comes back empty, and onScroll then stops requesting pages. Only a first
     * show in showStoreList sets it again.
     */
    private boolean hasMoreData = true;
    /**
     * Set before each request and cleared in every result handler, so repeated onScroll calls
     * during a request do not start duplicate page loads.
     */
    private boolean isLoading = false;
    /**
     * Page size for the POI search, and also the minimum row count before onScroll will page; a
     * first page shorter than this never triggers another load.
     */
    private static final int mCountInPage = 10;

    /**
     * Page counter for whichever path this instance uses. showContent resets it on a first show
     * and pre-increments it for each later page.
     */
    private int mCurrentPage = 1;

    // for service
    private ServiceStoreListAdapter mServiceStoreListAdapter;

    // for base
    private PoiSearch mPoiSearch;
    private BaseStoreListAdapter mBaseStoreListAdapter;

    /**
     * Writes the state straight into the new fragment's fields, with the radius starting at 500.
     * The POI search client is created only for the base type, and showContent and onDestroy
     * depend on that.
     */
    public static VitasphereContentFragment getInstance(String classify, double latitude,
                                                        double longitude, String type) {
        VitasphereContentFragment mVitasphereContentFragment = new VitasphereContentFragment();
        mVitasphereContentFragment.mClassify = classify;
        mVitasphereContentFragment.mLatitude = latitude;
        mVitasphereContentFragment.mLongitude = longitude;
        mVitasphereContentFragment.mRadius = "500";
        mVitasphereContentFragment.mType = type;

        if (TYPE_BASE_STORE.equals(mVitasphereContentFragment.mType)) {
            mVitasphereContentFragment.mPoiSearch = PoiSearch.newInstance();
        }

        return mVitasphereContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The network-error view starts hidden and acts as a retry button through onClick.
        View view = inflater.inflate(R.layout.vitasphere_store_list, container, false);
        listContent = (ListView) view.findViewById(R.id.vitasphere_store_list);
        mNoContent = view.findViewById(R.id.vitashpere_no_content);
        mLogo = view.findViewById(R.id.dz_logo);
        networkErrorLayout = view.findViewById(R.id.network_error);
        networkErrorLayout.setOnClickListener(this);
        networkErrorLayout.setVisibility(View.GONE);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        listContent.setOnScrollListener(this);

        // Starts the first page load after DELAY_SHOW_INDEX_TIME, so onCreateView returns before
        // any request is made.
        showSwipeStoreList(true);

        return view;
    }

    /**
     * Called by the host when the category changes. It is the only place mOnNetworkEvent is set,
     * so the result handlers report nothing until this runs. It also resets the auto-widen rule
     * and reloads from the first page.
     */
    public void changeClassify(String classify, OnNetworkEvent onNetworkEvent) {
        mClassify = classify;
        mOnNetworkEvent = onNetworkEvent;
        isFirstChooseRange = true;
        showSwipeStoreList(true);
    }

    /**
     * Applies a radius the user chose and turns auto-widening off, so an empty first result at any
     * radius, even 500, now shows the empty view.
     */
    public void changeRadius(String radius) {
        mRadius = radius;
        isFirstChooseRange = false;
        showSwipeStoreList(true);
    }

    /**
     * Main-thread handler used both to delay loads and to delay hiding the refresh spinner after a
     * failure.
     */
    private final Handler handler = new Handler();
    private static final int DELAY_SHOW_INDEX_TIME = 240;

    /**
     * Runs showStoreList 240 ms later on the handler. The runnable is never cancelled and can fire
     * after the fragment is detached, which is why showStoreList returns early when getActivity is
     * null.
     */
    private void showSwipeStoreList(final boolean isFirstShow) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showStoreList(isFirstShow);
            }
        }, DELAY_SHOW_INDEX_TIME);
    }

    /**
     * Checks connectivity before loading. When offline it shows a toast, and it shows the error
     * view only for a first show, so a failed next-page load leaves the current list on screen.
     * When online, a first show hides the empty view and turns paging back on before calling
     * showContent.
     */
    private void showStoreList(boolean isFirstShow) {
        if (getActivity() == null) {
            return;
        }

        if (NetworkUtils.isNetworkUnavailable(getActivity())) {
            Toast.makeText(
                    getActivity(),
                    getResources().getString(
                            R.string.phone_connection_network_error), Toast.LENGTH_SHORT)
                    .show();
            if (isFirstShow) {
                networkErrorLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (isFirstShow) {
                mNoContent.setVisibility(View.GONE);
                hasMoreData = true;
            }
            showContent(isFirstShow);
        }
    }

    /**
     * Sends one request for a page. For the service type, page numbers start at 1: a first show
     * sets mCurrentPage to 1 and sends "1", and the next scroll load sends "2". For the base type
     * they start at 0: a first show sends 0, then later loads send 1, 2 and so on.
     */
    private void showContent(final boolean isFirstShow) {
        mNoContent.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        // Only the service API gets coordinates converted by LocationUtils.decrypt; the POI search
        // below uses mLatitude and mLongitude as given.
        LatLng dzll = LocationUtils.decrypt(mLatitude, mLongitude);
        if (TYPE_SERVICE_STORE.equals(mType)) {
            isLoading = true;
            mCoralApiFactory.getVitasphereApi().getStoreList(mClassify,
                    String.valueOf(dzll.latitude),
                            String.valueOf(dzll.longitude),
                            mRadius,
                            String.valueOf(isFirstShow ? mCurrentPage = 1 : ++mCurrentPage),
                            new MyCallback(isFirstShow));
        } else if (TYPE_BASE_STORE.equals(mType)) {
            // The logo view is hidden for POI results; only the service path shows it.
            mLogo.setVisibility(View.GONE);
            isLoading = true;
            // A new listener is installed for every request so that it captures that request's
            // isFirstShow, which decides between building a fresh adapter and appending.
            mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult result) {
                    // Cleared before the isAdded check so that a detached fragment does not leave
                    // isLoading stuck on.
                    isLoading = false;
                    if (!isAdded() || result == null) {
                        return;
                    }
                    mSwipeRefreshLayout.setRefreshing(false);

                    if (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                        // At the default 500 m radius, and until the user picks a radius, an empty first
                        // result goes to the host activity through changeRadius3000 and the empty
                        // view is not shown. The host must be a VitasphereListActivity or this
                        // cast throws.
                        if (isFirstShow && isFirstChooseRange && "500".equals(mRadius)) {
                            ((VitasphereListActivity) getActivity()).changeRadius3000();
                        } else {
                            // With a user-picked or non-default radius, an empty first page shows
                            // the empty view and reports no data to the host. An empty later page
                            // only stops paging.
                            if (isFirstShow) {
                                hasMoreData = false;
                                if (mOnNetworkEvent != null) {
                                    mOnNetworkEvent.onEvent(false, "没有数据");
                                }
                                mNoContent.setVisibility(View.VISIBLE);
                                listContent.setVisibility(View.GONE);
                            } else {
                                hasMoreData = false;
                            }
                        }
                    } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                        // A successful result with no POIs changes nothing on screen and leaves
                        // hasMoreData set.
                        if (result.getAllPoi() != null && result.getAllPoi().size() > 0) {
                            mNoContent.setVisibility(View.GONE);
                            if (isFirstShow) {
                                listContent.setVisibility(View.VISIBLE);
                                // A new adapter is made for each first page, so refresh, category
                                // and radius changes discard the earlier pages.
                                mBaseStoreListAdapter = new BaseStoreListAdapter(result);
                                listContent.setAdapter(mBaseStoreListAdapter);
                                if (mOnNetworkEvent != null) {
                                    mOnNetworkEvent.onEvent(true, "");
                                }
                            } else {
                                // Later pages are appended into the list held by the first page's
                                // result object.
                                mBaseStoreListAdapter.loadMore(result);
                            }
                        }
                    } else {
                        // Any other error code is only reported to the host; the error view stays
                        // hidden and hasMoreData is unchanged.
                        if (mOnNetworkEvent != null) {
                            mOnNetworkEvent.onEvent(false, "网络异常");
                        }
                    }
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailResult result) {
                }
            });

            // The radius string is parsed with StringUtils.stringParseInt, and the page size is
            // mCountInPage.
            mPoiSearch.searchNearby(new PoiNearbySearchOption()
                    .location(new LatLng(mLatitude, mLongitude))
                    .keyword(mClassify)
                    .pageCapacity(mCountInPage)
                    .pageNum(isFirstShow ? mCurrentPage = 0 : ++mCurrentPage)
                    .radius(StringUtils.stringParseInt(mRadius)));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Loads the next page when the last row is in view. Example: with 10 rows, first visible row 5
     * and 5 rows visible, 5+5 >= 10 and 10 >= mCountInPage, so the next page is requested. With 7
     * rows from a short first page nothing is requested, and calls with no visible rows are
     * skipped.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (hasMoreData && !isLoading && visibleItemCount != 0
                && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount >= mCountInPage) {
            // Calls showStoreList directly, without the posted delay, and with isFirstShow false
            // so the results are appended.
            showStoreList(false);
        }
    }

    /**
     * Pull-to-refresh reloads the first page at once; isAdded keeps a refresh after detach from
     * loading.
     */
    @Override
    public void onRefresh() {
        if (isAdded()) {
            showStoreList(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the network-error view retries the first page through the same delayed path as
        // the first load.
        switch (v.getId()) {
            case R.id.network_error:
                showSwipeStoreList(true);
                break;
        }
    }

    /**
     * Releases the POI search client, which exists only for the base type.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
    }

    /**
     * Retrofit callback for one service-API page. It keeps its own request's isFirstShow, so a
     * later-page response is always handled as an append.
     */
    private class MyCallback implements Callback<VitasphereContentList> {
        private boolean isFirstShow;

        private MyCallback(boolean isFirstShow) {
            this.isFirstShow = isFirstShow;
        }

        @Override
        public void success(VitasphereContentList vitasphereContentList, Response response) {
            // Cleared before the isAdded check so a detached fragment does not leave paging
            // blocked.
            isLoading = false;
            if (isAdded()) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (isFirstShow) {
                    mLogo.setVisibility(View.VISIBLE);
                }

                // A null body or business list ends handling once the spinner has stopped. On a
                // first show the logo stays visible and hasMoreData is unchanged.
                if (vitasphereContentList == null || vitasphereContentList.businesses == null) {
                    return;
                }

                if (vitasphereContentList.businesses.size() == 0) {
                    // Uses the same hand-off to changeRadius3000 as the POI path, under the same
                    // three conditions.
                    if (isFirstShow && isFirstChooseRange && "500".equals(mRadius)) {
                        ((VitasphereListActivity) getActivity()).changeRadius3000();
                    } else {
                        // Set for both first and later pages; the empty view and the no-data event
                        // apply only to a first page.
                        hasMoreData = false;
                        if (isFirstShow) {
                            mLogo.setVisibility(View.GONE);
                            if (mOnNetworkEvent != null) {
                                mOnNetworkEvent.onEvent(false, "没有数据");
                            }
                            mNoContent.setVisibility(View.VISIBLE);
                            listContent.setVisibility(View.GONE);
                        }
                    }
                } else {
                    mNoContent.setVisibility(View.GONE);
                    if (isFirstShow) {
                        listContent.setVisibility(View.VISIBLE);
                        // A new adapter for each first page drops the earlier pages.
                        mServiceStoreListAdapter = new ServiceStoreListAdapter(
                                vitasphereContentList);
                        listContent.setAdapter(mServiceStoreListAdapter);
                        mLogo.setVisibility(View.VISIBLE);
                        if (mOnNetworkEvent != null) {
                            mOnNetworkEvent.onEvent(true, "");
                        }
                    } else {
                        mServiceStoreListAdapter.loadMore(vitasphereContentList);
                    }
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // On failure the error view is shown whether or not this was a first page, and the
            // spinner is hidden after the same delay used for loads.
            isLoading = false;
            if (isAdded()) {
                networkErrorLayout.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, DELAY_SHOW_INDEX_TIME);
                if (mOnNetworkEvent != null) {
                    mOnNetworkEvent.onEvent(false, "网络异常");
                }
            }
        }
    }

    /**
     * Host callback for load results: true with an empty title for a first page that has rows, and
     * false with a no-data or network-error title otherwise.
     */
    public interface OnNetworkEvent {

        public void onEvent(boolean isSuccess, String title);
    }

    /**
     * Adapter over the service API's business list. getCount reads businesses while getItem and
     * getView read getData(), and loadMore appends into the same object given to the constructor.
     */
    class ServiceStoreListAdapter extends BaseAdapter {
        private VitasphereContentList mVitasphereContentList;

        public ServiceStoreListAdapter(VitasphereContentList vitasphereContentList) {
            mVitasphereContentList = vitasphereContentList;
        }

        /**
         * Appends a later page into the first page's business list and redraws the list; a null
         * page is ignored.
         */
        public void loadMore(VitasphereContentList vitasphereContentList) {
            if (vitasphereContentList != null) {
                mVitasphereContentList.businesses.addAll(vitasphereContentList.businesses);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Returns 0 when there is no list, so a response without businesses shows as an empty
            // list.
            if (mVitasphereContentList == null || mVitasphereContentList.businesses == null) {
                return 0;
            }

            return mVitasphereContentList.businesses.size();
        }

        @Override
        public Object getItem(int position) {
            return mVitasphereContentList.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row using the ViewHolder pattern. Every listener is set or cleared on each
         * bind because recycled rows keep the listeners from the row they last showed.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;

            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.layout_vitasphere_item, null);
                vh.storeNameView = (TextView) convertView
                        .findViewById(R.id.vitasphere_store_name);
                vh.storeAddressView = (TextView) convertView
                        .findViewById(R.id.vitasphere_store_address);
                vh.storeImgView = (ImageView) convertView
                        .findViewById(R.id.vitasphere_store_image_view);
                vh.storeRadiusView = (TextView) convertView.findViewById(R.id.vitashpere_radius);
                vh.storeToThereView = (TextView) convertView
                        .findViewById(R.id.vitashpere_store_list_item_to_there);
                vh.storeTel = (TextView) convertView.findViewById(R.id.vitashpere_store_list_item_tel);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final VitasphereContentList.Businesses businesses = (VitasphereContentList.Businesses) mVitasphereContentList
                    .getData().get(position);
            vh.storeNameView.setText(businesses.name);
            vh.storeAddressView.setText(businesses.address);
            // The distance comes from the API and is shown as given, followed by the metres
            // suffix.
            vh.storeRadiusView.setText(businesses.distance + "米");
            // Without a phone number, the tel view is recoloured, unselected and has its listener
            // removed, so a recycled row cannot dial an earlier store's number.
            if (TextUtils.isEmpty(businesses.telephone)) {
                vh.storeTel.setTextColor(Color.parseColor("#cbcbcb"));
                vh.storeTel.setSelected(false);
                vh.storeTel.setOnClickListener(null);
            } else {
                vh.storeTel.setSelected(true);
                vh.storeTel.setTextColor(Color.BLACK);
                vh.storeTel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + businesses.telephone));
                        // ACTION_DIAL opens the dialer with the number filled in; it does not
                        // place the call.
                        startActivity(intent);
                    }
                });
            }
            // The directions screen gets the user's position as doubles, and the store's position,
            // converted by LocationUtils.getBaiduCoordinate, as strings.
            vh.storeToThereView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            VitasphereToThereActivity.class);
                    intent.putExtra("key_from_latitude", mLatitude);
                    intent.putExtra("key_from_longitude", mLongitude);
                    LatLng toLatLng = LocationUtils.getBaiduCoordinate(businesses.latitude, businesses.longitude);
                    intent.putExtra("key_to_latitude", String.valueOf(toLatLng.latitude));
                    intent.putExtra("key_to_longitude", String.valueOf(toLatLng.longitude));
                    startActivity(intent);
                }
            });
            // The Picasso request is tagged with the activity so it can be paused or cancelled by
            // that tag. It is skipped once the fragment is detached.
            if (getActivity() != null) {
                mPicasso.load(businesses.photo_url).
                        resizeDimen(R.dimen.store_image_width, R.dimen.store_image_height).
                        centerCrop().tag(getActivity()).into(vh.storeImgView);
            }

            // A row tap opens the store detail screen with the store's fields, the user's position
            // and the service type marker.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(
                                getActivity(), StoreDetailActivity.class);
                        intent.putExtra("key_store_name", businesses.name);
                        intent.putExtra("key_store_address", businesses.address);
                        intent.putExtra("key_latitude", businesses.latitude);
                        intent.putExtra("key_longitude", businesses.longitude);
                        intent.putExtra("key_comment_url",
                                businesses.review_list_url);
                        intent.putExtra("key_store_img_address",
                                businesses.photo_url);
                        intent.putExtra("key_photo_list_url", businesses.photo_list_url);
                        intent.putExtra("key_tel_number", businesses.telephone);
                        intent.putExtra("key_from_latitude", mLatitude);
                        intent.putExtra("key_from_longitude", mLongitude);
                        intent.putExtra(KEY_SERVICE_TYPE, TYPE_SERVICE_STORE);
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView storeNameView;
            ImageView storeImgView;
            TextView storeAddressView;
            TextView storeRadiusView;
            TextView storeToThereView;
            TextView storeTel;
        }
    }

    /**
     * Adapter over a Baidu PoiResult. Later pages are appended into the first result's POI list,
     * and each row's distance is computed on the device from coordinates captured when the adapter
     * was built.
     */
    class BaseStoreListAdapter extends BaseAdapter {
        private PoiResult mResult;
        private LatLng currentLocation;

        public BaseStoreListAdapter(PoiResult result) {
            mResult = result;
            // Captured once, so rows keep measuring from the position the adapter was built with,
            // even if mLatitude and mLongitude change later.
            currentLocation = new LatLng(mLatitude, mLongitude);
        }

        /**
         * Appends a later page's POIs and redraws the list; a null result is ignored.
         */
        public void loadMore(PoiResult result) {
            if (result != null) {
                mResult.getAllPoi().addAll(result.getAllPoi());
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return (mResult != null && mResult.getAllPoi() != null) ? mResult.getAllPoi().size()
                    : 0;
        }

        @Override
        public Object getItem(int position) {
            if (mResult != null) {
                return mResult.getAllPoi().get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.layout_vitasphere_item, parent, false);
                vh.storeNameView = (TextView) convertView
                        .findViewById(R.id.vitasphere_store_name);
                vh.storeAddressView = (TextView) convertView
                        .findViewById(R.id.vitasphere_store_address);
                vh.storeRadiusView = (TextView) convertView.findViewById(R.id.vitashpere_radius);
                vh.storeImgView = (ImageView) convertView
                        .findViewById(R.id.vitasphere_store_image_view);
                vh.storeToThereView = (TextView) convertView
                        .findViewById(R.id.vitashpere_store_list_item_to_there);
                vh.storeTel = (TextView) convertView.findViewById(R.id.vitashpere_store_list_item_tel);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final PoiInfo pi = (PoiInfo) mResult.getAllPoi().get(position);
            vh.storeNameView.setText(pi.name);
            vh.storeAddressView.setText(pi.address);
            if (TextUtils.isEmpty(pi.phoneNum)) {
                vh.storeTel.setTextColor(Color.parseColor("#cbcbcb"));
                vh.storeTel.setSelected(false);
                vh.storeTel.setOnClickListener(null);
            } else {
                vh.storeTel.setTextColor(Color.BLACK);
                vh.storeTel.setSelected(true);
                vh.storeTel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + pi.phoneNum));
                        startActivity(intent);
                    }
                });
            }
            // Rounds the distance to whole metres with DecimalFormat("0") and parses it back: for
            // 123.6 the format gives "124", so distance is 124. The same value is shown in the row
            // and passed to the detail screen.
            DecimalFormat df = new DecimalFormat("0");
            final int distance = Integer.parseInt(df.format(DistanceUtil.getDistance(currentLocation, new LatLng(pi.location.latitude, pi.location.longitude))));
            vh.storeRadiusView.setText(distance + "米");
            vh.storeToThereView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            VitasphereToThereActivity.class);
                    intent.putExtra("key_from_latitude", mLatitude);
                    intent.putExtra("key_from_longitude", mLongitude);
                    // POI coordinates go to the directions screen without conversion, unlike in
                    // the service adapter.
                    intent.putExtra("key_to_latitude", String.valueOf(pi.location.latitude));
                    intent.putExtra("key_to_longitude", String.valueOf(pi.location.longitude));
                    startActivity(intent);
                }
            });
            // POI rows never show an image, so the image view is hidden on every bind, including
            // recycled rows.
            vh.storeImgView.setVisibility(View.GONE);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
                        intent.putExtra("key_store_name", pi.name);
                        intent.putExtra("key_store_address", pi.address);
                        // Here the coordinates are passed as strings, together with the computed
                        // distance and the base type marker.
                        intent.putExtra("key_latitude", String.valueOf(pi.location.latitude));
                        intent.putExtra("key_longitude", String.valueOf(pi.location.longitude));
                        intent.putExtra("key_from_latitude", mLatitude);
                        intent.putExtra("key_from_longitude", mLongitude);
                        intent.putExtra("key_tel_number", pi.phoneNum);
                        intent.putExtra(KEY_SERVICE_TYPE, TYPE_BASE_STORE);
                        intent.putExtra("key_distance", String.valueOf(distance));
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView storeNameView;
            ImageView storeImgView;
            TextView storeAddressView;
            TextView storeRadiusView;
            TextView storeToThereView;
            TextView storeTel;
        }
    }
}
