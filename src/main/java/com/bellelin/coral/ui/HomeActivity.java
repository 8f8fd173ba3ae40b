/*
 * Hosts the main screen: a bottom tab bar whose four tabs swap fragments in one container, a
 * shared action bar restyled per tab, and a cart badge. Tab clicks and setCurrentTab both go
 * through mTabListener, which hides the old fragment, adds or shows the new one under a tag built
 * by createTag, then calls setActionbarStyle. City state flows from setCurrentCity at start, from
 * a one-shot location fix, from the town picker and from ChooseCityActivity, and each change ends
 * in refreshCity. The cart badge listener is registered in onStart and unregistered in onStop.
 */
package com.bellelin.coral.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bellelin.coral.R;
import com.bellelin.coral.api.CoralAppApi;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralChooseCityInfo;
import com.bellelin.coral.ui.fragment.FamilySupermarketFragment;
import com.bellelin.coral.ui.fragment.HomeFragment;
import com.bellelin.coral.ui.fragment.LifeCircleFragment;
import com.bellelin.coral.ui.fragment.UserFragment;
import com.bellelin.coral.ui.widget.ChangeTownLayout;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.util.AccountUtils;
import com.bellelin.coral.util.CityDBManager;
import com.bellelin.coral.util.SecurePreferences;
import com.bellelin.coral.util.ShoppingCartHelper;
import com.squareup.phrase.Phrase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeActivity extends BaseActivity implements View.OnClickListener, ShoppingCartHelper.OnShoppingCatCountTotalChangeListener {

    /**
     * 跳转首页时选中的Tab
     */
    public static final String SELECTED_TAB_INDEX = "tab_index";

    /**
     * Bundle key under which onSaveInstanceState stores the selected tab's view id, read back by
     * onCreate on re-creation.
     */
    private static final String KEY_CURRENT_TAB_ID = "key:current_tab_id";

    /**
     * One-shot preference flag: onCreate resets it to false before starting location and the
     * update check, so later creations skip both until something sets it again.
     */
    public static final String KEY_START_LOCATION = "key:start_location";

    /**
     * 选择城市请求
     */
    public static final int KEY_TOWN_REQUEST_CODE = 600;

    /**
     * 添加小区请求
     */
    public static final int ADD_ESTATE = 608;

    /**
     * Tabs that own fragments, used by removeFragment; the shopping cart tab is left out because
     * it opens an activity instead.
     */
    private static final int[] TAB_IDS = {
            R.id.tab_home, R.id.tab_mall, R.id.tab_life, R.id.tab_account
    };

    /**
     * Zero until the first setCurrentTab call; since no tab id equals zero, that first call always
     * passes the mCurrentTabId != id check and loads a fragment.
     */
    private int mCurrentTabId;

    private View mHomeTabView;

    private View mMallTabView;

    private View mLifeTabView;

    private View mAccountTabView;

    private View mCurrentView;

    private LinearLayout mSearchLayout;

    private LinearLayout mActionBarView;

    private TextView mTitleView;

    private TextView mLoginView;

    private TextView mLoginOkView;

    public TextView mLocationCity;

    private TextView mCartTotalView;

    public ImageView mLocationIndicator;

    private ChangeTownLayout mTownLayout;

    private RelativeLayout mLocationLayout;

    /**
     * 当前Fragment实例
     */
    private Fragment currentFragment;

    /**
     * Handles the city selector, the login button and the bind button in the action bar.
     */
    private final View.OnClickListener mNormalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.location:
                    // A second tap on the selector closes an open town list and flips the arrow
                    // back down.
                    if (mTownLayout.isShowing()) {
                        mTownLayout.hide();
                        mLocationIndicator.setImageResource(R.drawable.ic_action_bar_down);
                    } else {
                        int[] mTownIds = getResources().getIntArray(R.array.chongqing_town_ids);
                        boolean cityInside = false;
                        // Fallback used when getCurrentCity() cannot be parsed as an integer; the
                        // loop below then decides whether that value is among the
                        // chongqing_town_ids entries.
                        int currentTownId = 500000;
                        try {
                            currentTownId = Integer.parseInt(getCurrentCity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        for (int id : mTownIds) {
                            if (currentTownId == id) {
                                cityInside = true;
                                break;
                            }
                        }
                        // Only a current city listed in chongqing_town_ids gets the inline town
                        // list; any other city opens ChooseCityActivity, whose result arrives in
                        // onActivityResult under KEY_TOWN_REQUEST_CODE.
                        if (cityInside) {
                            mTownLayout.showTown(currentTownId);
                            mLocationIndicator.setImageResource(R.drawable.ic_action_bar_up);
                        } else {
                            Intent it = new Intent(HomeActivity.this, ChooseCityActivity.class);
                            it.putExtra("cityName", mLocationCity.getText().toString());
                            startActivityForResult(it, KEY_TOWN_REQUEST_CODE);
                        }
                    }
                    break;
                case R.id.sure:
                    Intent it = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(it);
                    break;
                case R.id.login_ok:
                    Intent estate = new Intent(HomeActivity.this, AddEstateActivity.class);
                    // Started for a result so onActivityResult can show the new estate on the life
                    // tab.
                    startActivityForResult(estate, ADD_ESTATE);
                    break;
            }
        }
    };

    /**
     * Single switching path for all tabs, used by both taps and setCurrentTab; the cart tab never
     * changes the selected tab, it only opens the cart or, when logged out, the login screen.
     */
    private final View.OnClickListener mTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();

            if (id == R.id.tab_shopping_cart) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this,
                        getCoralUser().isLogin() ? ShoppingCatActivity.class : LoginActivity.class);
                startActivity(intent);
                return;
            }

            // Tapping the tab that is already current does nothing, so the fragment is not
            // re-added or re-animated.
            if (mCurrentTabId != id) {

                if (mCurrentView != null) {
                    mCurrentView.setSelected(false);
                }

                v.setSelected(true);

                final FragmentManager fm = getSupportFragmentManager();
                // Tags come from view ids, e.g. the home tab yields "fragment:home:" plus
                // R.id.tab_home; on the first call mCurrentTabId is 0, so fromTag matches no
                // fragment and from stays null.
                final String fromTag = createTag(mCurrentTabId);
                final String toTag = createTag(id);

                Fragment from = fm.findFragmentByTag(fromTag);
                Fragment to = fm.findFragmentByTag(toTag);

                // A fragment is built only when none with this tag exists, so fragments restored
                // by the system or kept hidden from an earlier switch are reused.
                if (to == null) {
                    switch (id) {
                        case R.id.tab_home: {
                            to = HomeFragment.get();
                            break;
                        }
                        case R.id.tab_mall: {
                            to = new FamilySupermarketFragment();
                            break;
                        }
                        case R.id.tab_life: {
                            to = LifeCircleFragment.get();
                            break;
                        }
                        case R.id.tab_account: {
                            to = UserFragment.get();
                            break;
                        }
                        default: {
                            throw new UnsupportedOperationException("Unknown id: " + id);
                        }
                    }
                }

                final FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                // Fragments are hidden rather than removed, so each keeps its view state while
                // another tab is shown.
                if (from != null) {
                    ft.hide(from);
                }
                if (!to.isAdded()) {
                    ft.add(R.id.container, to, toTag).commit();
                } else {
                    ft.show(to).commit();
                }

                // State is updated before setActionbarStyle because its life-tab branch checks
                // mCurrentTabId and currentFragment to decide whether to load the estate.
                currentFragment = to;
                mCurrentTabId = id;
                mCurrentView = v;
                setActionbarStyle(id);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        int tabIndex;
        // A saved tab takes precedence over the intent extra, so re-creation returns to the tab
        // the user last had.
        if (savedInstanceState != null) {
            tabIndex = savedInstanceState.getInt(KEY_CURRENT_TAB_ID, R.id.tab_home);
        } else {
            tabIndex = getIntent().getIntExtra(SELECTED_TAB_INDEX, R.id.tab_home);
        }

        // Views must be looked up before setCurrentTab, since the tab switch restyles the action
        // bar through these fields.
        initTabs();
        initNormalViews();
        setCurrentCity();
        setCurrentTab(tabIndex);

        //根据标记开始定位并检查更新
        SecurePreferences mSecurePreferences = getSecurePreferences();
        if (mSecurePreferences.getBoolean(KEY_START_LOCATION, false)) {
            mSecurePreferences.edit().putBoolean(KEY_START_LOCATION, false).commit();
            startLocation();
            CoralAppApi apiApp = mCoralApiFactory.getAppApi();
            AccountUtils.checkUpdate(apiApp, this, false);
        }
        // Looked up after the first tab switch; that path does not touch the badge, and onStart
        // and onResume, which do, run after onCreate.
        mCartTotalView = (TextView) findViewById(R.id.shopping_cart_total);
    }

    private LocationClient mLocationClient = null;

    /**
     * Removes every non-current tab fragment before the state is saved, so on re-creation only the
     * current tab's fragment comes back and the others are rebuilt lazily by mTabListener.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CURRENT_TAB_ID, mCurrentTabId);
        removeFragment(mCurrentTabId, TAB_IDS);
        super.onSaveInstanceState(outState);
    }

    private void removeFragment(int currentTabId, int[] tabIds) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int id : tabIds) {
            if (currentTabId != id) {
                String tag = createTag(id);
                Fragment fragment = manager.findFragmentByTag(tag);
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }
        }
        // The allowing-state-loss commit is used because this runs during state saving, where a
        // plain commit may be refused.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so cart count callbacks reach the badge only
        // while the activity is started.
        ShoppingCartHelper.getInstance(this).registerOnShoppingCatCountTotalChangeListener(this);
    }

    @Override protected void onResume() {
        super.onResume();
        // Refreshes the badge on return, covering changes made while the listener was
        // unregistered; a count of 100 or more shows as "99", and the badge stays hidden when the
        // count is zero or the user is logged out.
        int count = ShoppingCartHelper.getInstance(this).getCountTotal();
        if (count > 0 && getCoralUser().isLogin()) {
            mCartTotalView.setVisibility(View.VISIBLE);
            if (count < 100) {
                mCartTotalView.setText(String.valueOf(count));
            } else {
                mCartTotalView.setText("99");
            }
        } else {
            mCartTotalView.setVisibility(View.GONE);
        }
        // Re-applies the login and bind button visibility from setActionbarStyle, since the login
        // state may have changed in another screen.
        if (mCurrentTabId == R.id.tab_mall) {
            mLoginView.setVisibility(View.GONE);
        } else if (mCurrentTabId == R.id.tab_life) {
            mLoginOkView.setText(R.string.description_bind);
            mLoginOkView.setVisibility(getCoralUser().isLogin() ? View.VISIBLE : View.GONE);
            mLoginView.setVisibility(getCoralUser().isLogin() ? View.GONE : View.VISIBLE);
        } else {
            mLoginView.setVisibility(getCoralUser().isLogin() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void initNormalViews() {
        mSearchLayout = (LinearLayout) findViewById(R.id.input_search_btn);
        mSearchLayout.setOnClickListener(this);
        mActionBarView = (LinearLayout) findViewById(R.id.action_bar);
        mTitleView = (TextView) findViewById(R.id.action_bar_title);
        mLoginView = (TextView) findViewById(R.id.sure);
        mLoginOkView = (TextView) findViewById(R.id.login_ok);
        mTownLayout = (ChangeTownLayout) findViewById(R.id.change_town);
        mLocationCity = (TextView) findViewById(R.id.location_city);
        mLocationIndicator = (ImageView) findViewById(R.id.location_indicator);
        // Gives the town list a reference to this activity.
        mTownLayout.bindActivity(this);
        mLocationLayout = (RelativeLayout) findViewById(R.id.location);
        mLocationLayout.setOnClickListener(mNormalListener);
        mLoginView.setOnClickListener(mNormalListener);
        mLoginOkView.setOnClickListener(mNormalListener);
        findViewById(R.id.input_search_key).setOnClickListener(this);
    }

    private void initTabs() {
        mHomeTabView = findViewById(R.id.tab_home);
        mMallTabView = findViewById(R.id.tab_mall);
        mLifeTabView = findViewById(R.id.tab_life);
        mAccountTabView = findViewById(R.id.tab_account);
        View shoppingCartTabView = findViewById(R.id.tab_shopping_cart);
        mHomeTabView.setOnClickListener(mTabListener);
        mMallTabView.setOnClickListener(mTabListener);
        mLifeTabView.setOnClickListener(mTabListener);
        mAccountTabView.setOnClickListener(mTabListener);
        shoppingCartTabView.setOnClickListener(mTabListener);
    }

    /**
     * Exposes the shared action bar title so other code can change it.
     */
    public TextView getTitleView() {
        return mTitleView;
    }

    /**
     * Same rule as in onResume: hidden when empty or logged out, otherwise the count, with 100 or
     * more displayed as "99".
     */
    @Override public void onShoppingCatCountTotalChanged(int countTotal) {
        if (countTotal > 0 && getCoralUser().isLogin()) {
            mCartTotalView.setVisibility(View.VISIBLE);
            if (countTotal < 100) {
                mCartTotalView.setText(String.valueOf(countTotal));
            } else {
                mCartTotalView.setText("99");
            }
        } else {
            mCartTotalView.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the located city with the one shown; when the matched city's display name does not
     * contain the shown text, a dialog offers to switch, and accepting runs refreshCity with the
     * matched code and name.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                String city = bdLocation.getCity();
                CoralChooseCityInfo mInfo = new CityDBManager(HomeActivity.this).queryCityName(city);
                if(mInfo !=null){
                    final CoralChooseCityInfo info = mInfo;
                    if(!info.showCityName.contains(mLocationCity.getText().toString().trim())){
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle(R.string.choose_city);
                        builder.setMessage(Phrase.from(HomeActivity.this, R.string.change_city_tip).put("city", city).format());
                        builder.setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                refreshCity(info.code, info.showCityName);
                            }
                        });
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create().show();
                    }
                }
                // Stops updates after the first non-null result, whether or not the city matched
                // or a dialog was shown, making location a single fix per startLocation.
                mLocationClient.stop();
            }
        }

    };

    /**
     * 设置当前城市
     */
    private void setCurrentCity() {
        // Shows the name stored for the value from getCurrentCity(); when no row matches, the code
        // 500000 is stored and the city_chongqing string is shown instead, so the label and stored
        // code stay paired.
        CoralChooseCityInfo cityInfo = new CityDBManager(this).queryCityCode(getCurrentCity());
        if (cityInfo != null) {
            mLocationCity.setText(cityInfo.showCityName);
        } else {
            setCurrentCity("500000");
            mLocationCity.setText(R.string.city_chongqing);
        }
    }

    /**
     * Maps a tab view id to its view and replays a tab click; any id outside the four tabs throws
     * UnsupportedOperationException, including the cart tab.
     */
    public void setCurrentTab(int tabIndex) {
        View currentTabView;
        switch (tabIndex) {
            case R.id.tab_home:
                currentTabView = mHomeTabView;
                break;
            case R.id.tab_mall:
                currentTabView = mMallTabView;
                break;
            case R.id.tab_life:
                currentTabView = mLifeTabView;
                break;
            case R.id.tab_account:
                currentTabView = mAccountTabView;
                break;
            default:
                throw new UnsupportedOperationException("Unknown tab index: " + tabIndex);
        }
        mTabListener.onClick(currentTabView);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A city chosen in ChooseCityActivity returns its code and name as extras, which go
        // straight to refreshCity.
        if (requestCode == KEY_TOWN_REQUEST_CODE && data != null) {
            String code = data.getExtras().getString("code");
            String cityName = data.getExtras().getString("cityName");
            refreshCity(code, cityName);
        } else if (resultCode == RESULT_OK && requestCode == ADD_ESTATE) {
            String estateId = data.getStringExtra("member_community_id");
            // The estate is shown only when the life tab is current and holds a
            // LifeCircleFragment; otherwise the result is dropped.
            if (mCurrentTabId == R.id.tab_life && currentFragment != null && currentFragment instanceof LifeCircleFragment) {
                ((LifeCircleFragment) currentFragment).showEstate(estateId);
            }
        }
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Creates a new client on each call and registers locationListener, which stops it after
        // the first non-null fix; the options ask for GPS and address data, needed because the
        // listener reads the city name.
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setScanSpan(0);
        option.setCoorType("bd09ll");
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        mLocationClient.requestLocation();
    }

    /**
     * Applies a new city everywhere: adds it as a push tag, updates the label and stored code,
     * reloads the user's estates for it, refreshes ads on the first HomeFragment found, and for
     * logged-in users reports it to the server behind a loading dialog.
     */
    public void refreshCity(final String cityCode, final String cityName) {
        //添加推送的城市Tag
        Set<String> tag = new HashSet<String>(0);
        tag.add(cityCode);
        AccountUtils.appendJPushByTag(this, mApp.getSecurePreferences(), tag, AccountUtils.JPushTagType.TYPE_CITY_CODE);
        mLocationCity.setText(cityName);
        setCurrentCity(cityCode);
        AccountUtils.getMyEstateByCity(this, getCoralUser().user.userId, cityCode);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).reFreshAdv();
                break;
            }
        }
        // The success callback clears KEY_IS_FIRST_LOGIN; either outcome dismisses the dialog, and
        // failure also shows a network error toast.
        if (getCoralUser().isLogin()) {
            final CoralLoadDialog dialog = new CoralLoadDialog(this);
            dialog.show();
            getCoralApiFactory().getLifeCircleApi().currentCity(getCoralUser().user.userId, String.valueOf(cityCode), new retrofit.Callback<CoralBase>() {
                @Override public void success(CoralBase coralBase, Response response) {
                    getSecurePreferences().edit().putBoolean("KEY_IS_FIRST_LOGIN", false).commit();
                    dialog.dismiss();
                }

                @Override public void failure(RetrofitError error) {
                    makeToast("网络异常");
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * 根据当前Fragment设置标题样式
     */
    public void setActionbarStyle(int fragmentId) {
        // Each tab sets its own mix of location, title, search, login and bind views; the account
        // tab hides the whole action bar, and unknown ids throw.
        switch (fragmentId) {
            case R.id.tab_home:
                mActionBarView.setVisibility(View.VISIBLE);
                mLocationLayout.setVisibility(View.VISIBLE);
                mTitleView.setVisibility(View.VISIBLE);
                mSearchLayout.setVisibility(View.GONE);
                mLoginOkView.setVisibility(View.GONE);
                mTitleView.setText(R.string.title_home);
                mTitleView.setCompoundDrawables(null, null, null, null);
                // Logged-in users get INVISIBLE rather than GONE here, so the login button's space
                // is still reserved in the bar.
                mLoginView.setVisibility(getCoralUser().isLogin() ? View.INVISIBLE : View.VISIBLE);
                break;
            case R.id.tab_mall:
                mActionBarView.setVisibility(View.VISIBLE);
                mLocationLayout.setVisibility(View.GONE);
                mTitleView.setVisibility(View.GONE);
                mLoginView.setVisibility(View.GONE);
                mLoginOkView.setVisibility(View.GONE);
                mSearchLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_life:
                mActionBarView.setVisibility(View.VISIBLE);
                mLocationLayout.setVisibility(View.INVISIBLE);
                mTitleView.setVisibility(View.VISIBLE);
                mSearchLayout.setVisibility(View.GONE);
                mLoginOkView.setText(R.string.description_bind);
                mLoginOkView.setVisibility(getCoralUser().isLogin() ? View.VISIBLE : View.GONE);
                mLoginView.setVisibility(getCoralUser().isLogin() ? View.GONE : View.VISIBLE);
                // Holds when reached from mTabListener, which sets mCurrentTabId and
                // currentFragment first, so switching to the life tab reloads its estate.
                if (mCurrentTabId == R.id.tab_life && currentFragment != null && currentFragment instanceof LifeCircleFragment) {
                    ((LifeCircleFragment) currentFragment).loadEstate();
                }
                break;
            case R.id.tab_account:
                mActionBarView.setVisibility(View.GONE);
                break;
            default:
                throw new UnsupportedOperationException("Unknown fragment identify: " + fragmentId);
        }
    }

    /**
     * Time of the last back press that showed the exit toast; zero means none yet.
     */
    private long touchTime = 0;
    private static final long WAIT_TIME = 2000L;

    /**
     * Back closes an open town list first; otherwise the first press shows a toast and a second
     * press within WAIT_TIME, 2000 ms, finishes the activity, e.g. presses at 10000 and 11500
     * exit, while 10000 and 12500 only show the toast again.
     */
    @Override public void onBackPressed() {
        if (!mTownLayout.isShowing()) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - touchTime) >= WAIT_TIME) {
                makeToast(R.string.exit_app_tip);
                touchTime = currentTime;
            } else {
                finish();
            }
        }else{
            mTownLayout.hide();
        }
    }

    /**
     * Tags include the view id so each tab's fragment can be found again after hiding or state
     * restore.
     */
    private String createTag(int viewId) {
        return "fragment:home:" + String.valueOf(viewId);
    }

    /**
     * The search button and search key both open product search.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_search_btn:
            case R.id.input_search_key:
                startActivity(new Intent(this, ProductSearchActivity.class));
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Balances the registration in onStart so the cart helper stops calling back into a
        // stopped activity.
        ShoppingCartHelper.getInstance(this).unregisterOnShoppingCatCountTotalChangeListener(this);
    }
}
