/*
 * Shows product search results for a keyword inside a results fragment and reconfigures that
 * fragment when the user picks a sort tab (default, sales, price) or toggles between list and grid
 * layout. The keyword comes from the launching intent or from saved state, and onSaveInstanceState
 * stores it again under the same key. The sort and layout state lives in mType, mSort, isPriceAsc
 * and mCurrentMode, and every change is pushed to the fragment through setStyle or switchViewType.
 * Public status methods switch between the result view and an interested-products panel. A cart
 * badge follows the shared ShoppingCartHelper total while the screen is started, is capped at 99
 * and is shown only to a logged-in user.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.ProductInterestedFragment;
import com.bellelin.coral.ui.fragment.ProductSearchResultFragment;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.ShoppingCartHelper;

public class ProductSearchResultActivity extends BaseActivity implements
        View.OnClickListener, ShoppingCartHelper.OnShoppingCatCountTotalChangeListener {

    /**
     * Values held in mCurrentMode; each tap on the mode icon flips between these two.
     */
    public static final int MODE_LIST = 1;
    public static final int MODE_GRID = 2;
    /**
     * Used as the extra key for the launching intent and as the saved-state key, so onCreate can
     * read the keyword from either source with the same key.
     */
    public static final String KEY_KEY = "key_keyword";


    /**
     * Sort type strings passed to the results fragment as mType.
     */
    private static final String TYPE_DEFAULT = "default";
    private static final String TYPE_SALE = "sale";
    private static final String TYPE_PRICE = "price";
    /**
     * Sort direction strings passed as mSort; SORT_DESC is only the initial value, because the
     * sales and default tabs set mSort to null.
     */
    private static final String SORT_DESC = "desc";
    private static final String SORT_ASC = "asc";

    /**
     * Direction of the current price sort; the sales and default tabs reset it to false, so the
     * next price tap always starts with ascending order.
     */
    private boolean isPriceAsc = false;
    /**
     * Price-tab arrows: up means ascending, blue down means descending while price is the chosen
     * tab, and gray down means price is not the chosen tab.
     */
    private Drawable arrowUpDrawable;
    private Drawable arrowDownDrawableGray;
    private Drawable arrowDownDrawableBlue;

    private String mType;
    private String mSort;
    /**
     * Starts in list mode, which matches mModeView being selected in onCreate.
     */
    private int mCurrentMode = MODE_LIST;
    private String mKey;

    private ShoppingCartHelper mShoppingCartHelper;

    private ProductSearchResultFragment mListFragment;
    private ProductInterestedFragment mProductInterestedFragment;
    private CoralPopupWindow mPopupWindow;
    private View mContentView;
    private View mCartBarLayout;

    private View interestedView;
    private TextView saleView;
    private TextView priceView;
    private TextView defaultView;
    private ImageView mModeView;
    private View splitViewLeft;
    private View splitViewCenter;
    private View splitViewRight;

    private ImageView mCartView;
    private TextView mCartCountView;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the keyword so that a recreated activity rebuilds the fragment with the same
        // query.
        outState.putString(KEY_KEY, mKey);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_no_search_result);
        // On first creation the keyword comes from the intent extras; after recreation it comes
        // from the saved bundle, so the launching intent must carry extras.
        mKey = (savedInstanceState == null ? getIntent().getExtras() : savedInstanceState).getString(KEY_KEY);

        // Initial state is the default type with descending order; the default tab and left
        // divider are marked selected below to match.
        mType = TYPE_DEFAULT;
        mSort = SORT_DESC;
        findViewById(R.id.search_result_action_bar_menu).setOnClickListener(this);
        findViewById(R.id.product_no_search_result_research_btn).setOnClickListener(this);
        findViewById(R.id.product_search_back).setOnClickListener(this);
        findViewById(R.id.product_search_result_sale_count_tv_re).setOnClickListener(this);
        findViewById(R.id.product_search_result_default_tv_re).setOnClickListener(this);
        findViewById(R.id.product_search_result_price_tv_re).setOnClickListener(this);
        findViewById(R.id.search_result_action_bar_title).setOnClickListener(this);
        mModeView = (ImageView) findViewById(R.id.product_search_result_view_mode);
        mModeView.setOnClickListener(this);
        // A selected mode icon stands for list mode and an unselected one for grid mode; onClick
        // keeps the two in step.
        mModeView.setSelected(true);
        mCartView = (ImageView) findViewById(R.id.product_search_result_cart_view);
        mCartView.setOnClickListener(this);

        interestedView = findViewById(R.id.product_search_no_result_layout);
        // Kept hidden until showNoResultStatus reveals it.
        interestedView.setVisibility(View.GONE);

        defaultView = (TextView) findViewById(R.id.product_search_result_default_tv);
        defaultView.setSelected(true);
        splitViewLeft = findViewById(R.id.product_search_result_split_view_l);
        splitViewLeft.setSelected(true);
        splitViewCenter = findViewById(R.id.product_search_result_split_view);
        splitViewRight = findViewById(R.id.product_search_result_split_view_r);
        saleView = (TextView) findViewById(R.id.product_search_result_sale_count_tv);
        priceView = (TextView) findViewById(R.id.product_search_result_price_tv);
        mCartCountView = (TextView) findViewById(R.id.product_search_result_cart_count_view);
        mCartBarLayout = findViewById(R.id.product_search_bottom_bar_layout);
        mContentView = findViewById(R.id.product_search_content);
        Resources resources = getResources();
        arrowUpDrawable = resources.getDrawable(R.drawable.icon_sort_asc);
        arrowDownDrawableBlue = resources.getDrawable(R.drawable.icon_sort_desc);
        arrowDownDrawableGray =
                resources.getDrawable(R.drawable.icon_sort_desc_normal);
        // The arrow bounds must be set by hand because setCompoundDrawables draws with the
        // drawable's current bounds; 11.8 by 7.5 dip are converted to pixels for the current
        // screen density.
        int height = DensityUtils.dip2px(this, 7.5f);
        int width = DensityUtils.dip2px(this, 11.8f);
        arrowUpDrawable.setBounds(0, 0, width, height);
        arrowDownDrawableBlue.setBounds(0, 0, width, height);
        arrowDownDrawableGray.setBounds(0, 0, width, height);

        ((TextView) findViewById(R.id.search_result_action_bar_title)).setText(mKey);
        // Builds the results fragment with the initial keyword, type and sort, then places it in
        // the container with replace, so a recreated activity puts in a fresh fragment under the
        // "search_result" tag.
        mListFragment = ProductSearchResultFragment.getPSRLFragment(mKey, mType, mSort);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.product_search_result_container,
                        mListFragment, "search_result")
                .commit();

        // This fragment comes from the layout itself, so it is looked up by id rather than added
        // in a transaction.
        mProductInterestedFragment = (ProductInterestedFragment) getSupportFragmentManager()
                .findFragmentById(R.id.product_search_result_interested_fragment);
        mShoppingCartHelper = ShoppingCartHelper.getInstance(ProductSearchResultActivity.this);
        // Registers these views with the base activity's hideable header and footer handling;
        // onDestroy deregisters the same three views.
        registerHideableHeaderView(findViewById(R.id.product_search_bar));
        registerHideableHeaderView(findViewById(R.id.product_search_content));
        registerHideableFooterView(findViewById(R.id.product_search_bottom_bar_layout));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so the badge is updated only while the
        // activity is started.
        ShoppingCartHelper.getInstance(this).registerOnShoppingCatCountTotalChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge on each resume: it is visible only when the total is positive and
        // the user is logged in, and the text is capped, so a total of 150 shows "99".
        mCartCountView.setVisibility(mShoppingCartHelper.getCountTotal() > 0
                && getCoralUser().isLogin() ? View.VISIBLE : View.GONE);
        mCartCountView.setText(String.valueOf(mShoppingCartHelper.getCountTotal() > 99 ?
                99 : mShoppingCartHelper.getCountTotal()));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deregisterHideableHeaderView(findViewById(R.id.product_search_bar));
        deregisterHideableHeaderView(findViewById(R.id.product_search_content));
        deregisterHideableFooterView(findViewById(R.id.product_search_bottom_bar_layout));
    }

    @Override
    protected void onStop() {
        super.onStop();
        mShoppingCartHelper.unregisterOnShoppingCatCountTotalChangeListener(this);
    }

    /**
     * Hides only the no-result panel and leaves the cart bar and content as they were.
     */
    public void showSearchingStatus() {
        interestedView.setVisibility(View.GONE);
    }

    public void showHasResultStatus() {
        interestedView.setVisibility(View.GONE);
        mCartBarLayout.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Has an empty body and changes nothing.
     */
    public void showHideProgressBar() {
    }

    /**
     * Shows the no-result panel, hides the cart bar and asks the interested fragment to load its
     * data; mContentView is not hidden here.
     */
    public void showNoResultStatus() {
        interestedView.setVisibility(View.VISIBLE);
        mCartBarLayout.setVisibility(View.GONE);
        mProductInterestedFragment.initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back, the title and the re-search button all simply finish this activity.
            case R.id.product_search_back:
            case R.id.search_result_action_bar_title:
            case R.id.product_no_search_result_research_btn:
                finish();
                break;
            case R.id.search_result_action_bar_menu:
                // The popup is created on first use and reused on later taps.
                if (mPopupWindow == null) {
                    mPopupWindow = new CoralPopupWindow(this);
                }
                mPopupWindow.showOnWindow(v);
                break;
            case R.id.product_search_result_cart_view:
                startActivity(new Intent(this, ShoppingCatActivity.class));
                break;
            case R.id.product_search_result_view_mode:
                // Flips mode and icon state and asks the fragment only to change its view type;
                // type, sort and keyword are left untouched.
                switch (mCurrentMode) {
                    case MODE_LIST:
                        mCurrentMode = MODE_GRID;
                        mModeView.setSelected(false);
                        mListFragment.switchViewType(ProductSearchResultFragment.ViewType.GRID_VIEW);
                        break;
                    case MODE_GRID:
                        mCurrentMode = MODE_LIST;
                        mModeView.setSelected(true);
                        mListFragment.switchViewType(ProductSearchResultFragment.ViewType.LIST_VIEW);
                        break;
                }
                break;
            // Apart from the cases above, the only views given this listener are the three sort
            // tabs. Every tab and divider is cleared first, then the chosen one is selected again.
            default:
                saleView.setSelected(false);
                defaultView.setSelected(false);
                priceView.setSelected(false);
                splitViewLeft.setSelected(false);
                splitViewCenter.setSelected(false);
                splitViewRight.setSelected(false);
                switch (v.getId()) {
                    case R.id.product_search_result_sale_count_tv_re:
                        isPriceAsc = false;
                        priceView.setCompoundDrawables(null, null, arrowDownDrawableGray, null);
                        splitViewCenter.setSelected(true);
                        saleView.setSelected(true);
                        mType = TYPE_SALE;
                        // Sales and default send a null sort direction, unlike the SORT_DESC used
                        // at startup.
                        mSort = null;
                        break;
                    case R.id.product_search_result_default_tv_re:
                        isPriceAsc = false;
                        priceView.setCompoundDrawables(null, null, arrowDownDrawableGray, null);
                        splitViewLeft.setSelected(true);
                        defaultView.setSelected(true);
                        mType = TYPE_DEFAULT;
                        mSort = null;

                        break;
                    case R.id.product_search_result_price_tv_re:
                        // The arrow shows the direction being switched to. From false, a tap shows
                        // the up arrow and sets true and "asc"; the next tap shows the blue down
                        // arrow and sets false and "desc".
                        if (isPriceAsc) {
                            priceView.setCompoundDrawables(null, null, arrowDownDrawableBlue, null);
                        } else {
                            priceView.setCompoundDrawables(null, null, arrowUpDrawable, null);
                        }
                        isPriceAsc = !isPriceAsc ? true : false;
                        mSort = isPriceAsc ? SORT_ASC : SORT_DESC;

                        splitViewRight.setSelected(true);
                        priceView.setSelected(true);
                        mType = TYPE_PRICE;
                        break;
                }
                // Re-queries with the new type and sort and passes the current view type, so a
                // grid layout stays a grid.
                switch (mCurrentMode) {
                    case MODE_LIST:
                        mListFragment.setStyle(ProductSearchResultFragment.ViewType.LIST_VIEW, mKey, mType, mSort);
                        break;
                    case MODE_GRID:
                        mListFragment.setStyle(ProductSearchResultFragment.ViewType.GRID_VIEW, mKey, mType, mSort);
                        break;
                }
                break;
        }

    }

    /**
     * Exposes the cart icon view to callers outside the activity.
     */
    public ImageView getCartView() {
        return mCartView;
    }

    @Override
    public void onShoppingCatCountTotalChanged(int countTotal) {
        mCartCountView.setVisibility(countTotal > 0
                && getCoralUser().isLogin() ? View.VISIBLE : View.GONE);
        mCartCountView.setText(String.valueOf(countTotal > 99 ? 99 : countTotal));
    }
}
