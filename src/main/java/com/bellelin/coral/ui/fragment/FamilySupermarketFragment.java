/*
 * Shows a shopping page built from ad channels of the current city. A Retrofit request fetches the
 * channel list, and a successful response is written into the content provider. A CursorLoader
 * reads those rows back, and each cursor is grouped off the UI thread into channelDataMap by
 * channel number. onPostExecute then fills the carousel, two banner images, the icon grid link and
 * the countdown grid. A second request builds per-template grids in templateContainer without
 * going through the database. A change of the stored city clears the city's rows and reloads
 * everything, and a ContentObserver on the cursor restarts the loader when its data changes.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralADHJCS;
import com.bellelin.coral.model.CoralADHJCSList;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.widget.GridRelativeLayout;
import com.bellelin.coral.ui.widget.IconsGridView;
import com.bellelin.coral.ui.widget.MultiSwipeRefreshLayout;
import com.bellelin.coral.ui.widget.NotifyingScrollView;
import com.bellelin.coral.ui.widget.autoscroll.AutoScrollViewPager;
import com.bellelin.coral.ui.widget.autoscroll.indicator.AutoScrollCirclePageIndicator;
import com.bellelin.coral.ui.widget.salvage.BindableRecyclingPagerAdapter;
import com.bellelin.coral.util.AsyncTaskCompat;
import com.bellelin.coral.util.FmarketUtils;
import com.bellelin.coral.util.SecurePreferences;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 家庭超市
 */
public class FamilySupermarketFragment extends BaseFragment
        implements Callback<CoralADHJCSList>,
        SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor>,
        SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = FamilySupermarketFragment.class.getSimpleName();

    /**
     * Preference key for the selected city; onSharedPreferenceChanged watches for it in its
     * encrypted form.
     */
    private static final String CURRENT_CITY = "current_city";

    /**
     * Channel number and type are sent with both network requests; the other HJCS codes are
     * matched against each row's channelNum as keys of channelDataMap.
     */
    private static final String AD_CHANNEL_PARAM_NUM         = "HJCS";
    private static final String AD_CHANNEL_PARAM_TYPE        = "A";
    private static final String AD_CHANNEL_PARAM_01          = "HJCS01";
    private static final String AD_CHANNEL_PARAM_CDJ         = "HJCS02";
    private static final String AD_CHANNEL_PARAM_03          = "HJCS03";
    private static final String AD_CHANNEL_PARAM_08          = "HJCS08";
    private static final String AD_CHANNEL_PARAM_09          = "HJCS09";
    private static final String AD_CHANNEL_PARAM_10          = "HJCS10";
    private static final String AD_CHANNEL_PARAM_11          = "HJCS11";
    private static final String AD_CHANNEL_PARAM_12          = "HJCS12";

    /**
     * Matched against templateNum in doTemplateDataInflate to pick a grid variant.
     */
    private static final String AD_CHANNEL_TEMP_00           = "temp00";
    private static final String AD_CHANNEL_TEMP_01           = "temp01";
    private static final String AD_CHANNEL_TEMP_02           = "temp02";
    private static final String AD_CHANNEL_TEMP_03           = "temp03";
    private static final String AD_CHANNEL_TEMP_04           = "temp04";

    /**
     * City id used by both network requests and by every provider URI; it is reloaded when the
     * stored city changes.
     */
    private String fCurrentCity;
    /**
     * initLoader assigns this only when no observer exists, so otherwise it keeps its starting
     * value of 0, which onDestroyView and ChangeObserver also use.
     */
    private int mLoaderId;

    /**
     * Carousel height, derived in init from screenWidth at a 1080:405 ratio and reused to size
     * ADPagerAdapter pages.
     */
    private int imageHeight;
    private int screenWidth;

    private LinearLayout mFamilySupermarketLayout;
    protected MultiSwipeRefreshLayout mSwipeRefreshLayout;
    private AutoScrollViewPager viewPager;
    private AutoScrollCirclePageIndicator pageIndicator;
    private IconsGridView iconsGridView;
    private SecurePreferences preferences;
    private ImageView advertisement_image_1;
    private ImageView advertisement_image_2;

    /**
     * Created for the first carousel list and reused for later ones.
     */
    private ADPagerAdapter adPagerAdapter;

    /**
     * Grid taken from the layout and filled by getDataJHS; it is separate from the grids added to
     * templateContainer.
     */
    private GridRelativeLayout cheapStuffView;

    /**
     * Rows of the current cursor grouped by channelNum, with each list in cursor order;
     * fillDataInPage rebuilds it, the view-filling methods read it, and access is guarded by the
     * fragment's monitor.
     */
    private final ArrayMap<String, ArrayList<CoralADHJCS>> channelDataMap = new ArrayMap<String, ArrayList<CoralADHJCS>>();

    private LinearLayout templateContainer;

    /**
     * Set when an ad request starts and cleared by success or failure, so onRefresh does not send
     * a second request while one is pending.
     */
    private boolean isLoading = false;

    /**
     * Last cursor delivered by the loader; it is kept so mChangeObserver can be unregistered and
     * the cursor closed in onDestroyView.
     */
    private Cursor allData;

    /**
     * 产品interested的fragment
     **/
    private ProductInterestedFragment productInterestedFragment;

    /**
     * Created with the fragment, so ChangeObserver.onChange runs on the looper of the thread that
     * constructed it.
     */
    private final Handler mHandler = new Handler();
    private ChangeObserver mChangeObserver = new ChangeObserver(mHandler);

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is compared against SecurePreferences.encrypt of CURRENT_CITY rather than the
        // plain name; changes to any other key are ignored.
        String cityIdEncrypt = SecurePreferences.encrypt(CURRENT_CITY);

        if(cityIdEncrypt.equals(key)) {
            // Deletes, synchronously on this thread, the rows of the city still held in
            // fCurrentCity, which is the previous one.
            deleteHJCSTable();
            // A missing entry falls back to 500000.
            fCurrentCity = preferences.getString(CURRENT_CITY, String.valueOf(500000));

            // Old template grids are dropped before the new city's are fetched; onRefresh then
            // requests the channel data and, through getAdData, the templates again.
            templateContainer.removeAllViews();
            doTemplateDataInflate();
            onRefresh();
        }
    }

    private void restartLoader(int loaderId) {
        if (!isAdded() || mChangeObserver == null) {
            // There's no point in restarting the loader if the fragment is
            // currently not added to an activity
            return;
        }
        getLoaderManager().restartLoader(loaderId, getArguments(), this);
    }

    /**
     * LoaderManager.initLoader reuses an existing loader with the same id, so a repeat call
     * delivers the last cursor instead of querying anew.
     */
    private void initLoader(int loaderId) {
        if (mChangeObserver == null) {
            mChangeObserver = new ChangeObserver(mHandler);
            this.mLoaderId = loaderId;
        }
        getLoaderManager().initLoader(mLoaderId, getArguments(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFamilySupermarketLayout = (LinearLayout) inflater.inflate(R.layout.fragment_family_supermarket,
                container, false);
        return mFamilySupermarketLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first because everything below, and onRefresh, uses the views it looks up.
        init();
        productInterestedFragment = (ProductInterestedFragment) getChildFragmentManager().findFragmentById(
                R.id.fmarket_result_interested_fragment);
        preferences = mApp.getSecurePreferences();
        // Registered here and unregistered in onDestroyView, so city changes are handled only
        // while the view exists.
        preferences.registerOnSharedPreferenceChangeListener(this);
        fCurrentCity = preferences.getString(CURRENT_CITY, String.valueOf(500000));

        // Started after fCurrentCity is read, because onCreateLoader builds its URI from it.
        initLoader(0);
        // productInterestedFragment must already be found here, since onRefresh calls it without a
        // null check.
        onRefresh();
    }

    private void getAdData() {
        // Set before the isAdded check, so if the fragment is detached here the flag stays set,
        // because only success and failure clear it.
        isLoading = true;
        if (isAdded()) {
            mSwipeRefreshLayout.setRefreshing(true);
            // Template grids are requested with each channel request; their own callback rebuilds
            // templateContainer.
            doTemplateDataInflate();
            // This fragment is the callback: success stores the result, and failure only stops the
            // spinner.
            mCoralApiFactory.getAdApi().getAdOfChannel(fCurrentCity, AD_CHANNEL_PARAM_NUM,
                    AD_CHANNEL_PARAM_TYPE, this);
        }
    }

    private void init() {
        screenWidth = getScreenWidth();
        cheapStuffView = (GridRelativeLayout) mFamilySupermarketLayout.findViewById(R.id.grid_cheap_stuff);
        templateContainer = (LinearLayout) mFamilySupermarketLayout.findViewById(R.id.fmarket_templateContainer);

        /** scrollView */
        NotifyingScrollView scrollView = (NotifyingScrollView) mFamilySupermarketLayout.findViewById(R.id.fmarket_scroll_view);
        // Image requests tagged with the activity are paused while the page scrolls and resumed
        // when scrolling ends; every image load in this class uses that tag.
        scrollView.registerOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                mPicasso.pauseTag(getActivity());
            }

            @Override
            public void onEndScroll() {
                mPicasso.resumeTag(getActivity());
            }
        });

        viewPager = (AutoScrollViewPager) mFamilySupermarketLayout.findViewById(R.id.pager);
        pageIndicator = (AutoScrollCirclePageIndicator) mFamilySupermarketLayout.findViewById(R.id.indicator);

        RelativeLayout mSliderBGView = (RelativeLayout) mFamilySupermarketLayout.findViewById(R.id.slider_bg);
        // Keeps a 1080:405 aspect ratio; for example, a 720 px wide screen gives 720*405/1080 =
        // 270 px.
        imageHeight = screenWidth * 405 / 1080;
        LinearLayout.LayoutParams bgLLP = new LinearLayout.LayoutParams(screenWidth, imageHeight);
        mSliderBGView.setLayoutParams(bgLLP);

        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) mFamilySupermarketLayout.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        advertisement_image_1 = (ImageView) mFamilySupermarketLayout.findViewById(R.id.advertisement_image_1);
        advertisement_image_2 = (ImageView) mFamilySupermarketLayout.findViewById(R.id.advertisement_image_2);

        iconsGridView = (IconsGridView) mFamilySupermarketLayout.findViewById(R.id.fmarket_icon_grid);
        // The cast requires the host activity to be a BaseActivity.
        iconsGridView.init((BaseActivity) getActivity());
    }

    private void setGridRelativeLayout(int type, GridRelativeLayout cheapStuffView, CoralADHJCS channel) {
        // type selects the grid variant: getDataJHS passes 1, and the template callback passes 2
        // to 5.
        cheapStuffView.initialize(screenWidth, mPicasso, type, channel);
    }

    /**
     * Removes every provider row for the city in fCurrentCity on the calling thread; without a
     * host activity nothing is deleted, and failures are only printed.
     */
    private void deleteHJCSTable() {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        ContentProviderOperation.Builder refresh = ContentProviderOperation.newDelete(
                CoralContract.HJCSChannelData.buildCityIdUri(fCurrentCity));
        batch.add(refresh.build());

        final Activity activity = getActivity();
        if (activity != null) {
            try {
                activity.getContentResolver().applyBatch("com.bellelin.coral", batch);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void success(final CoralADHJCSList list, Response response) {
        // When the response reports failure nothing is stored, but the spinner and isLoading are
        // still reset below.
        if (list.isSuccess()) {
            if (isAdded()) {
                // The provider write runs off the UI thread; once the provider reports the change
                // to the observed cursor, ChangeObserver restarts the loader and the new rows
                // reach onLoadFinished.
                AsyncTaskCompat.execute(new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // The batch starts with a delete of the city's rows, so the inserts
                        // replace old data instead of adding to it; with no items it only clears
                        // the city.
                        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

                        ContentProviderOperation.Builder refresh = ContentProviderOperation.newDelete(
                                CoralContract.HJCSChannelData.buildCityIdUri(fCurrentCity));
                        batch.add(refresh.build());

                        if (list.getData() != null && list.getData().size() > 0) {
                            for (CoralADHJCS item : list.getData()) {
                                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                                        CoralContract.HJCSChannelData.buildCityIdUri(fCurrentCity));
                                builder.withValue("carousel", item.carousel);
                                // Combines channel number, sequence and the elapsed-realtime
                                // clock, so the value differs between refreshes of the same item.
                                builder.withValue("channelItemId", item.channelNum + item.sequence + SystemClock.elapsedRealtime());
                                builder.withValue("channelNum", item.channelNum);
                                builder.withValue("content", item.content);
                                builder.withValue("contentCity", item.contentCity);
                                builder.withValue("contentName", item.contentName);
                                builder.withValue("contentType", item.contentType);
                                builder.withValue("cutover", item.cutover);
                                builder.withValue("isExist", item.isExist);
                                builder.withValue("itemContentId", item.itemContentId);
                                builder.withValue("itemType", item.itemType);
                                builder.withValue("limitBeginTime", item.limitBeginTime);
                                builder.withValue("limitEndTime", item.limitEndTime);
                                builder.withValue("limitTimeType", item.limitTimeType);
                                builder.withValue("location", item.location);
                                builder.withValue("marked", item.marked);
                                builder.withValue("merchant", item.merchant);
                                builder.withValue("productTypeCode", item.productTypeCode);
                                builder.withValue("redirectType", item.redirectType);
                                builder.withValue("redirectpath", item.redirectpath);
                                builder.withValue("sequence", item.sequence);
                                builder.withValue("subtitle", item.subtitle);
                                builder.withValue("templateId", item.templateId);
                                builder.withValue("channePicUrl", item.channePicUrl);
                                builder.withValue("url", item.url);
                                builder.withValue("toBeginTime", item.toBeginTime);
                                builder.withValue("remainTime", item.remainTime);
                                /** 模板数据直接存成JSON字符串 */
                                builder.withValue("channel_product_data",
                                        new Gson().toJson(item.channelTemplateContentList));

                                // fillDataInPage reads this JSON back from column 28 with the
                                // matching Gson list type.
                                batch.add(builder.build());
                            }
                        }

                        // Checked on the background thread because the fragment may be detached
                        // before the write runs; in that case the whole batch, delete included, is
                        // dropped.
                        final Activity activity = getActivity();
                        if (activity != null) {
                            try {
                                activity.getContentResolver().applyBatch("com.bellelin.coral", batch);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        return null;
                    }
                }, new Void[0]);
            }
        }
        // Runs for both successful and unsuccessful responses, and does so before the background
        // write finishes.
        if (isAdded()) {
            mSwipeRefreshLayout.setRefreshing(false);
            isLoading = false;
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // Errors only end the refresh state; the page keeps whatever the loader last delivered.
        if (isAdded()) {
            mSwipeRefreshLayout.setRefreshing(false);
            isLoading = false;
        }
    }

    @Override
    public void onRefresh() {
        // A pull during a pending request only refreshes the interested-products child.
        if (!isLoading) {
            getAdData();
        }
        // 初始化产品Interested的数据
        productInterestedFragment.initData();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null when detached; the URI selects the current city's rows, and PROJECTION
        // fixes the column order that fillDataInPage reads by index.
        final Activity activity = getActivity();
        return activity != null
                ? new CursorLoader(activity,
                CoralContract.HJCSChannelData.buildCityIdUri(fCurrentCity),
                CoralDatabaseQuery.HJCSChannelDataQuery.PROJECTION, null, null, null) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is kept so onLoaderReset and onDestroyView can unregister the observer. The
        // map is rebuilt from scratch for each new cursor.
        // A loader started again hands back the cursor it already delivered, which is observed.
        if (data != null && data != allData) {
            data.registerContentObserver(mChangeObserver);
        }
        // Uses the same lock as fillDataInPage and onDestroyView, so the cursor is not swapped or
        // closed while it is being scanned.
        synchronized (this) {
            allData = data;
            channelDataMap.clear();
        }

        // Grouping runs in the background; view updates wait for onPostExecute on the UI thread.
        AsyncTaskCompat.execute(new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                fillDataInPage();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                int width = screenWidth;
                // Banner height at a 1080:294 ratio; for example, a width of 720 gives
                // 720*294/1080 = 196.
                int height = width * 294 / 1080;

                // The lock keeps a later load's fillDataInPage from clearing channelDataMap while
                // these readers run.
                synchronized (FamilySupermarketFragment.this) {
                    getDataCDJ();
                    setHeaderImage();
                    getDataJHS();//抢购
                    getDataAd3Channel(width, height);
                    getDataAd8Channel(width, height);
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only unregisters the observer; allData stays referenced until the next load or
        // onDestroyView.
        if (allData != null) {
            allData.unregisterContentObserver(mChangeObserver);
        }
    }

    private void doTemplateDataInflate() {
        // Fetches template definitions; a successful, non-empty response replaces
        // templateContainer's children with one GridRelativeLayout per entry, in response order.
        mCoralApiFactory.getAdApi().getAdOfChannelTemplate(fCurrentCity, AD_CHANNEL_PARAM_NUM,
                AD_CHANNEL_PARAM_TYPE, new Callback<CoralADHJCSList>() {
                    @Override
                    @DebugLog
                    public void success(CoralADHJCSList coralADHJCSList, Response response) {
                        if(coralADHJCSList.isSuccess()) {
                            if(isAdded()) {
                                if(coralADHJCSList.getData() != null && coralADHJCSList.getData().size() > 0) {
                                    // Cleared only once data arrives, so an empty or unsuccessful
                                    // response leaves the previous grids in place.
                                    templateContainer.removeAllViews();

                                    int size = coralADHJCSList.getData().size();
                                    for(int i = 0; i < size; i++) {
                                        CoralADHJCS coralADHJCS = coralADHJCSList.getData().get(i);
                                        GridRelativeLayout cheapStuffView = new GridRelativeLayout(getActivity());

                                        // templateNum picks the variant: temp01 gives 2, temp03
                                        // gives 4, temp04 gives 3 and temp00 gives 5; any other
                                        // value, temp02 included, is added without initialize.
                                        if(AD_CHANNEL_TEMP_01.equals(coralADHJCS.templateNum)) {
                                            setGridRelativeLayout(2, cheapStuffView, coralADHJCS);
                                        } else if(AD_CHANNEL_TEMP_02.equals(coralADHJCS.templateNum)) {
                                            // temp02 is added without initialization
                                        } else if(AD_CHANNEL_TEMP_03.equals(coralADHJCS.templateNum)) {
                                            setGridRelativeLayout(4, cheapStuffView, coralADHJCS);
                                        } else if(AD_CHANNEL_TEMP_04.equals(coralADHJCS.templateNum)) {
                                            setGridRelativeLayout(3, cheapStuffView, coralADHJCS);
                                        } else if(AD_CHANNEL_TEMP_00.equals(coralADHJCS.templateNum)) {
                                            setGridRelativeLayout(5, cheapStuffView, coralADHJCS);
                                        }

                                        templateContainer.addView(cheapStuffView);
                                    }

                                }
                            }
                        }
                    }

                    // Failures are ignored and the container keeps its current children.
                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }

    /**
     * Rebuilds channelDataMap from allData on a background thread. It is synchronized on the
     * fragment so onLoadFinished and onDestroyView cannot replace or close the cursor mid-scan.
     * Columns are read by index, so these numbers must follow PROJECTION's order.
     */
    final private synchronized void fillDataInPage() {
        channelDataMap.clear();
        if (null != allData) {
            if (allData.moveToFirst()) {
                do {
                    ArrayList<CoralADHJCS> temp;
                    String channelNum = allData.getString(3);
                    CoralADHJCS channel = new CoralADHJCS();
                    channel.url = allData.getString(27);
                    channel.channePicUrl = allData.getString(24);
                    channel.contentName = allData.getString(6);
                    channel.redirectpath = allData.getString(20);
                    channel.redirectType = allData.getString(19);
                    channel.sequence = allData.getString(21);
                    channel.subtitle = allData.getString(22);
                    channel.toBeginTime = allData.getString(25);
                    channel.remainTime = allData.getString(26);
                    // Restores the list from the JSON written in success; a null column yields a
                    // null list.
                    channel.channelTemplateContentList = new Gson().fromJson(allData.getString(28),
                            new TypeToken<ArrayList<CoralADHJCS.ChannelTemplateContent>>() {}.getType());

                    // 根据ChannelNum把数据保存在Map
                    if (channelDataMap.containsKey(channelNum)) {
                        temp = channelDataMap.get(channelNum);
                        temp.add(channel);
                    } else {
                        temp = new ArrayList<CoralADHJCS>();
                        temp.add(channel);
                        channelDataMap.put(channelNum, temp);
                    }
                } while (allData.moveToNext());
            }
        }
    }

    /**
     * 彩东家链接
     */
    private void getDataCDJ() {
        // Only the channel's first row is used, and its redirectpath is passed to
        // iconsGridView.lotteryUrl.
        ArrayList<CoralADHJCS> listAdCDJ = channelDataMap.get(AD_CHANNEL_PARAM_CDJ);
        if (listAdCDJ != null && listAdCDJ.get(0) != null) {
            iconsGridView.lotteryUrl(listAdCDJ.get(0).redirectpath);
        }
    }

    /**
     * 抢购区（HJCS09 ~ HJCS12）
     */
    private void getDataJHS() {
        // Builds one synthetic channel whose list always has four entries, for AD_CHANNEL_PARAM_09
        // to _12 in that order; a missing channel adds an empty entry so the grid positions stay
        // fixed.
        CoralADHJCS channel = new CoralADHJCS();
        channel.channelTemplateContentList = new ArrayList<CoralADHJCS.ChannelTemplateContent>();

        if (channelDataMap.get(AD_CHANNEL_PARAM_09) != null) {
            CoralADHJCS.ChannelTemplateContent content09 = new CoralADHJCS.ChannelTemplateContent();
            // url is preferred, and only an exactly empty url falls back to channePicUrl; this
            // first slot alone carries the countdown times.
            if(!("").equals(channelDataMap.get(AD_CHANNEL_PARAM_09).get(0).url)) {
                content09.templateImg = channelDataMap.get(AD_CHANNEL_PARAM_09).get(0).url;
            } else {
                content09.templateImg = channelDataMap.get(AD_CHANNEL_PARAM_09).get(0).channePicUrl;
            }
            content09.remainTime = channelDataMap.get(AD_CHANNEL_PARAM_09).get(0).remainTime;
            content09.toBeginTime = channelDataMap.get(AD_CHANNEL_PARAM_09).get(0).toBeginTime;
            channel.channelTemplateContentList.add(content09);
        } else {
            channel.channelTemplateContentList.add(new CoralADHJCS.ChannelTemplateContent());
        }

        if(channelDataMap.get(AD_CHANNEL_PARAM_10) != null) {
            CoralADHJCS.ChannelTemplateContent content10 = new CoralADHJCS.ChannelTemplateContent();
            content10.templateImg = channelDataMap.get(AD_CHANNEL_PARAM_10).get(0).channePicUrl;
            channel.channelTemplateContentList.add(content10);
        } else {
            channel.channelTemplateContentList.add(new CoralADHJCS.ChannelTemplateContent());
        }

        if(channelDataMap.get(AD_CHANNEL_PARAM_11) != null) {
            CoralADHJCS.ChannelTemplateContent content11 = new CoralADHJCS.ChannelTemplateContent();
            content11.templateImg = channelDataMap.get(AD_CHANNEL_PARAM_11).get(0).channePicUrl;
            channel.channelTemplateContentList.add(content11);
        } else {
            channel.channelTemplateContentList.add(new CoralADHJCS.ChannelTemplateContent());
        }

        if(channelDataMap.get(AD_CHANNEL_PARAM_12) != null) {
            CoralADHJCS.ChannelTemplateContent content12 = new CoralADHJCS.ChannelTemplateContent();
            content12.templateImg = channelDataMap.get(AD_CHANNEL_PARAM_12).get(0).channePicUrl;
            channel.channelTemplateContentList.add(content12);
        } else {
            channel.channelTemplateContentList.add(new CoralADHJCS.ChannelTemplateContent());
        }

        // Type 1 lays the four slots out in cheapStuffView.
        setGridRelativeLayout(1, cheapStuffView, channel);

        // Without AD_CHANNEL_PARAM_09 there are no countdown times, so the timer is stopped.
        if(channelDataMap.get(AD_CHANNEL_PARAM_09) == null) {
            cheapStuffView.stopCountDownTimer();
        }
    }

    /**
     * 广告位03
     */
    private void getDataAd3Channel(int targetWidth, int targetHeight) {
        // Only the channel's first row is shown; the test checks against the empty string only,
        // whereas getDataAd8Channel also treats null as empty.
        ArrayList<CoralADHJCS> listAd3Channel = channelDataMap.get(AD_CHANNEL_PARAM_03);
        if (listAd3Channel != null && !("").equals(listAd3Channel.get(0).channePicUrl)) {
            // Copied into finals so a click uses this row's values even after channelDataMap is
            // rebuilt.
            final String contentName = listAd3Channel.get(0).contentName;
            final String redirectType = listAd3Channel.get(0).redirectType;
            final String redirectPath = listAd3Channel.get(0).redirectpath;

            advertisement_image_1.setClickable(true);
            advertisement_image_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FmarketUtils.transfer(getActivity(), redirectType, redirectPath, contentName);
                }
            });
            mPicasso.load("http://image.shop.example" + listAd3Channel.get(0).channePicUrl)
                    .resize(targetWidth, targetHeight)
                    .centerCrop()
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.place_holder)
                    .config(Config.PRODUCT_BITMAP_CONFIG)
                    .tag(getActivity())
                    .into(advertisement_image_1);
        } else {
            // With no picture, the view is made unclickable and only the base image address is
            // loaded, so the placeholder or error drawable is shown.
            advertisement_image_1.setClickable(false);
            mPicasso.load("http://image.shop.example")
                    .resize(targetWidth, targetHeight)
                    .centerCrop()
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.place_holder)
                    .config(Config.PRODUCT_BITMAP_CONFIG)
                    .tag(getActivity())
                    .into(advertisement_image_1);
        }
    }

    /**
     * 广告位08
     */
    private void getDataAd8Channel(int targetWidth, int targetHeight) {
        ArrayList<CoralADHJCS> listAd8Channel = channelDataMap.get(AD_CHANNEL_PARAM_08);
        // TextUtils.isEmpty rejects both null and empty picture paths.
        if (listAd8Channel != null && !TextUtils.isEmpty(listAd8Channel.get(0).channePicUrl)) {
            final String contentName = listAd8Channel.get(0).contentName;
            final String redirectType = listAd8Channel.get(0).redirectType;
            final String redirectPath = listAd8Channel.get(0).redirectpath;

            advertisement_image_2.setClickable(true);

            advertisement_image_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FmarketUtils.transfer(getActivity(), redirectType, redirectPath, contentName);
                }
            });

            mPicasso.load("http://image.shop.example" + listAd8Channel.get(0).channePicUrl)
                    .resize(targetWidth, targetHeight)
                    .centerCrop()
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.place_holder)
                    .config(Config.PRODUCT_BITMAP_CONFIG)
                    .tag(getActivity())
                    .into(advertisement_image_2);
        } else {
            advertisement_image_2.setClickable(false);
            mPicasso.load("http://image.shop.example")
                    .resize(targetWidth, targetHeight)
                    .centerCrop()
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.place_holder)
                    .config(Config.PRODUCT_BITMAP_CONFIG)
                    .tag(getActivity())
                    .into(advertisement_image_2);
        }
    }

    /**
     * 头部轮播广告（01）
     */
    private void setHeaderImage() {
        // Skipped while nothing is loaded; when rows exist but none for AD_CHANNEL_PARAM_01,
        // setPagerAdapter receives null and keeps the current pages.
        if (channelDataMap.size() > 0) {
            ArrayList<CoralADHJCS> listAd01Channel = channelDataMap.get(AD_CHANNEL_PARAM_01);
            setPagerAdapter(listAd01Channel);
        }
    }

    @Override
    public void onStart() {
        // viewPager is null until init runs; auto-scroll is tied to onStart and onStop, so it runs
        // only while the fragment is started.
        if (viewPager != null) {
            viewPager.startAutoScroll();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
        super.onStop();
    }

    private void setPagerAdapter(ArrayList<CoralADHJCS> advImages) {
        if (advImages != null) {
            // The first non-null list creates the adapter and binds the indicator once; later
            // lists replace the adapter's contents.
            if (adPagerAdapter == null) {
                adPagerAdapter = new ADPagerAdapter(getActivity(), advImages);
                viewPager.setAdapter(adPagerAdapter);
                pageIndicator.setViewPager(viewPager);
            } else {
                adPagerAdapter.replace(advImages);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Closing happens under the lock, so a running fillDataInPage finishes before the cursor
        // is closed.
        synchronized (this) {
            if (allData != null) {
                if (mChangeObserver != null) {
                    allData.unregisterContentObserver(mChangeObserver);
                }
                // allData is set to null only when it was still open.
                if (!allData.isClosed()) {
                    allData.close();
                    allData = null;
                }
            }
            channelDataMap.clear();
        }
        templateContainer.removeAllViews();
        templateContainer = null;
        // Destroying the loader stops further onLoadFinished calls for this view.
        getLoaderManager().destroyLoader(mLoaderId);

        if(preferences != null) {
            // Matches the registration in onViewCreated.
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDestroyView();
    }

    /**
     * Carousel adapter for AD_CHANNEL_PARAM_01 rows; it holds its own list so replace can swap the
     * items and notify the pager.
     */
    class ADPagerAdapter extends BindableRecyclingPagerAdapter<CoralADHJCS> {
        final List<CoralADHJCS> homeADs = new ArrayList<CoralADHJCS>();

        public ADPagerAdapter(Context context, List<CoralADHJCS> ad) {
            super(context);
            homeADs.addAll(ad);
        }

        /**
         * Clears and refills the list in place, then notifies so the pager rebinds its pages.
         */
        public void replace(List<CoralADHJCS> ad) {
            homeADs.clear();
            homeADs.addAll(ad);
            notifyDataSetChanged();
        }

        @Override
        public CoralADHJCS getItem(int position) {
            return homeADs.get(position);
        }

        @Override
        public View newView(final LayoutInflater inflater, final int position, final ViewGroup container) {
            // Each page is sized screenWidth by imageHeight, the same size bindView resizes the
            // images to.
            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            lp.width = screenWidth;
            lp.height = imageHeight;

            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(lp);
            // All pages share mAdvListener, which reads the item from the tag set in bindView.
            imageView.setOnClickListener(mAdvListener);

            return imageView;
        }

        @Override
        public void bindView(CoralADHJCS item, final int position, final View view) {
            ImageView adView = (ImageView) view;

            final CoralADHJCS ad = homeADs.get(position);
            // The tag is set on every bind because recycled views are reused for other positions.
            view.setTag(ad);

            // Loaded with the activity tag, so the scroll listener in init also pauses carousel
            // loads.
            mPicasso.load("http://image.shop.example" + ad.channePicUrl)
                    .resize(screenWidth, imageHeight)
                    .centerCrop()
                    .config(Config.PRODUCT_BITMAP_CONFIG)
                    .tag(getActivity())
                    .into(adView);
        }

        @Override
        public int getCount() {
            return homeADs.size();
        }

    }

    // 点击广告事件处理
    private View.OnClickListener mAdvListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view without a tag was never bound, and an empty redirectpath makes the tap do
            // nothing.
            Object obj = v.getTag();
            if (obj != null) {
                final CoralADHJCS advObj = (CoralADHJCS) obj;
                if (!TextUtils.isEmpty(advObj.redirectpath)) {
                    FmarketUtils.transfer(getActivity(), advObj.redirectType, advObj.redirectpath, advObj.contentName);
                }

            }
        }
    };

    /**
     * Notify ourselves when the data changes
     */
    private class ChangeObserver extends ContentObserver {
        public ChangeObserver(final Handler handler) {
            super(handler);
        }

        /**
         * Also reports changes the app makes itself, such as the batch written in success.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            // Restarting queries the provider again with the current fCurrentCity; restartLoader
            // does nothing while the fragment is detached.
            restartLoader(mLoaderId);
        }
    }

}
