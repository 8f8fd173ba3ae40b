/*
 * Shows the products of one product type, passed in the launching intent, with a tab row that
 * sorts by default order, sales or price and a button that switches between a list fragment and a
 * grid fragment in the same container. Each sort tap updates the sort fields, the tab colors and
 * indicator, then hands the rules to whichever fragment is showing and restarts it at the top. A
 * mode switch carries the current sort rules and scroll position over to the other fragment. A
 * cart badge follows the shopping-cart total, set in onResume and updated by the helper's listener
 * between onStart and onStop.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.ProductFragment;
import com.bellelin.coral.ui.fragment.ProductGridFragment;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.ShoppingCartHelper;

/**
 * 产品列表，可对产品进行排序
 *
 */
public class ProductClassifyActivity extends BaseActivity implements View.OnClickListener,
                                     ShoppingCartHelper.OnShoppingCatCountTotalChangeListener {

    private final static String TAG = LogUtils.makeLogTag("ProductClassifyActivity");

    /**
     * Set in onCreate to the latest instance so that finishThis can close the screen from outside.
     */
    private static ProductClassifyActivity mInstance = null;

    /** 菜单未选中/选中时的颜色 */
    private static final int[] COLORS = {0xff3c3c3c, 0xff278add};

    /**
     * Intent extra key read in onCreate for the product type passed to both fragments.
     */
    public static final String KEY_PRODUCT_TYPE_CODE = "productType";

    /**
     * Intent extra key read in onCreate into mTitle.
     */
    public static final String KEY_PRODUCT_TITLE = "title";

    private ImageView mChangeModeView;

    private TextView mSaleView, mPriceView;

    private ImageView mSaleArrow, mPriceArrow;

    private TextView mCartTotalCount;

    private ProductFragment mProductFragment;

    private ProductGridFragment mProductGridFragment;

    private TextView mDefaultSort;

    private View mDefaultIndicator, mSalesIndicator, mPriceIndicator;

    private ShoppingCartHelper mShoppingCartHelper;

    /**
     * Starts true, so the first price tap flips it and sorts descending; each later price tap
     * alternates the direction.
     */
    boolean isPriceAsc = true;

    /**
     * The last tapped sort tab and its indicator; tapping the same default or sales tab again is
     * ignored, while price taps always run because they toggle direction.
     */
    private View mPrevChecked, mPrevCheckedIndicator;

    private CoralPopupWindow mPopupWindow;

    public ImageView mCart;

    public View mContainer;

    private String mTitle, mProductType;

    private View actionbarLayout, actionbarTab, actionbarFunc;

    /**
     * Chooses which fragment receives sort rules in onClick and which one changeMode shows.
     */
    private boolean currentGridMode = false;

    /**
     * Kept in fields, not just passed along, so changeMode can hand the active sort to the other
     * fragment.
     */
    private String mSortBy = "default";

    private String mSortMode = "desc";

    /**
     * Looks up the views and attaches listeners: sort tabs go to this activity's onClick, the
     * other controls to ClickListener.
     */
    private void initView() {
        mContainer = findViewById(R.id.container);
        mDefaultSort = (TextView) findViewById(R.id.default_sort);
        View mSaleSort = findViewById(R.id.sales_sort);
        View mPriceSort = findViewById(R.id.price_sort);
        EditText searchText = (EditText) findViewById(R.id.input_search_key);
        mChangeModeView = (ImageView) findViewById(R.id.change_mode);

        mDefaultIndicator = findViewById(R.id.default_checked);
        mSalesIndicator = findViewById(R.id.sales_checked);
        mPriceIndicator = findViewById(R.id.price_checked);

        mCart = (ImageView) findViewById(R.id.cart);
        mCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toCart = new Intent(ProductClassifyActivity.this, ShoppingCatActivity.class);
                startActivity(toCart);
            }
        });

        mSaleView = (TextView) findViewById(R.id.sales_view);
        mPriceView = (TextView) findViewById(R.id.price_view);
        mSaleArrow = (ImageView) findViewById(R.id.sales_arrow);
        mPriceArrow = (ImageView) findViewById(R.id.price_arrow);
        mCartTotalCount = (TextView) findViewById(R.id.cart_total_count);
        actionbarLayout = findViewById(R.id.action_bar);
        actionbarTab = findViewById(R.id.action_bar_tabs);
        actionbarFunc = findViewById(R.id.function_layout);
        mDefaultSort.setOnClickListener(this);
        mSaleSort.setOnClickListener(this);
        mPriceSort.setOnClickListener(this);

        View optionsView = findViewById(R.id.options);
        optionsView.setVisibility(View.VISIBLE);

        // click
        optionsView.setOnClickListener(new ClickListener());
        findViewById(R.id.back_left).setOnClickListener(new ClickListener());

        // Not focusable but clickable, so a tap opens the search screen instead of a keyboard.
        searchText.setFocusable(false);
        searchText.setClickable(true);
        searchText.setText(R.string.found_your_like_product);
        searchText.setOnClickListener(new ClickListener());
        mChangeModeView.setOnClickListener(new ClickListener());
    }

    /**
     * Does nothing until an instance has been created.
     */
    public static void finishThis() {
        if (mInstance != null)
            mInstance.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the three registrations made in onCreate.
        deregisterHideableHeaderView(actionbarLayout);
        deregisterHideableHeaderView(actionbarTab);
        deregisterHideableFooterView(actionbarFunc);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; mShoppingCartHelper is set by then because
        // onResume always runs before onStop.
        mShoppingCartHelper.unregisterOnShoppingCatCountTotalChangeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.activity_product_classify);

        // init variables
        mProductType = getIntent().getStringExtra(KEY_PRODUCT_TYPE_CODE);
        mTitle = getIntent().getStringExtra(KEY_PRODUCT_TITLE);

        // init views
        initView();
        registerHideableHeaderView(actionbarLayout);
        registerHideableHeaderView(actionbarTab);
        registerHideableFooterView(actionbarFunc);

        // load data
        mProductFragment = ProductFragment.get(mProductType);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, mProductFragment).commit();

        // Goes through the same path as a user tap so the default tab, its indicator and the
        // default rules are applied; if the fragment's allowOperateUI is false at this moment,
        // nothing is applied.
        onClick(mDefaultSort);
    }

    /**
     * Resets every tab to the unselected color and both arrows to the plain descending icon;
     * callers then highlight only the chosen tab.
     */
    private void clearUI() {
        mDefaultSort.setTextColor(COLORS[0]);
        mSaleView.setTextColor(COLORS[0]);
        mPriceView.setTextColor(COLORS[0]);

        mSaleArrow.setImageResource(R.drawable.icon_sort_desc_normal);
        mPriceArrow.setImageResource(R.drawable.icon_sort_desc_normal);
    }

    @Override
    protected void onResume() {
        super.onResume();

        int totalCount = ShoppingCartHelper.getInstance(this).getCountTotal();
        // The badge shows only for a positive total and a logged-in user; totals of 100 or more
        // show "99", e.g. 150 shows "99", 42 shows "42".
        if (totalCount > 0 && getCoralUser().isLogin()) {
            mCartTotalCount.setVisibility(View.VISIBLE);
            if (totalCount < 100) {
                mCartTotalCount.setText(String.valueOf(totalCount));
            } else {
                mCartTotalCount.setText("99");
            }
        } else {
            mCartTotalCount.setVisibility(View.GONE);
        }
        mShoppingCartHelper = ShoppingCartHelper.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ShoppingCartHelper.getInstance(this).registerOnShoppingCatCountTotalChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while the list fragment reports it cannot be operated; this check uses
        // the list fragment even in grid mode.
        if (mProductFragment.allowOperateUI) {

            switch (view.getId()) {
                case R.id.default_sort:
                    if (mPrevChecked != null && mPrevChecked.getId() == view.getId())
                        return;
                    mSortBy = "default";
                    mSortMode = "desc";
                    changeOptions(mDefaultIndicator);
                    clearUI();
                    mDefaultSort.setTextColor(COLORS[1]);
                    break;
                case R.id.sales_sort:
                    if (mPrevChecked != null && mPrevChecked.getId() == view.getId())
                        return;
                    mSortBy = "sales";
                    mSortMode = "desc";
                    changeOptions(mSalesIndicator);
                    clearUI();
                    mSaleView.setTextColor(COLORS[1]);
                    mSaleArrow.setImageResource(R.drawable.icon_sort_desc);
                    break;
                case R.id.price_sort:
                    // Price toggles before the rules are built: from ascending a tap gives
                    // "price"/"desc" with the descending arrow, the next gives "price"/"asc".
                    isPriceAsc = !isPriceAsc;
                    mSortBy = "price";
                    mSortMode = isPriceAsc ? "asc" : "desc";
                    changeOptions(mPriceIndicator);
                    clearUI();
                    mPriceView.setTextColor(COLORS[1]);
                    mPriceArrow.setImageResource(isPriceAsc ? R.drawable.icon_sort_asc
                                                 : R.drawable.icon_sort_desc);
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown view: " + view);
            }
            // Only the visible fragment gets the new rules; the hidden one receives them in
            // changeMode when it is shown again.
            if (currentGridMode) {
                mProductGridFragment.setSortRules(mSortBy, mSortMode);
                mProductGridFragment.refresh();
                // Restarts at position 0 with offset 0 so a new sort starts at the top.
                mProductGridFragment.restart(0, 0);
            } else {
                mProductFragment.setSortRules(mSortBy, mSortMode);
                mProductFragment.refresh();
                mProductFragment.restart(0, 0);
            }
            mPrevChecked = view;
        }
    }

    /**
     * Hides the previous indicator before showing the new one, so at most one indicator is
     * visible.
     */
    private void changeOptions(View indicator) {
        if (mPrevCheckedIndicator != null) {
            mPrevCheckedIndicator.setVisibility(View.INVISIBLE);
        }
        mPrevCheckedIndicator = indicator;
        indicator.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the search box, back, options menu and mode button; ids it does not know are
     * ignored.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.input_search_key:
                    Intent it = new Intent(ProductClassifyActivity.this, ProductSearchActivity.class);
                    startActivity(it);
                    break;
                case R.id.back_left:
                    ProductClassifyActivity.this.finish();
                    break;
                case R.id.options:
                    if (mPopupWindow == null) {
                        // The popup is created on first use and reused afterwards.
                        mPopupWindow = new CoralPopupWindow(ProductClassifyActivity.this);
                    }
                    mPopupWindow.showOnWindow(v);
                    break;
                case R.id.change_mode:
                    currentGridMode = !currentGridMode;
                    changeMode();

                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onShoppingCatCountTotalChanged(int countTotal) {
        if (countTotal > 0) {
            mCartTotalCount.setVisibility(View.VISIBLE);
            if (countTotal < 100) {
                mCartTotalCount.setText(String.valueOf(countTotal));
            } else {
                mCartTotalCount.setText("99");
            }
        } else {
            mCartTotalCount.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the visible fragment in one transaction, then copies the sort rules and scroll
     * position from the fragment being left to the one being shown.
     */
    private void changeMode() {
        mChangeModeView.setImageResource(currentGridMode ? R.drawable.icon_list_mode
                                         : R.drawable.icon_grid_mode);

        // The grid fragment is created on the first switch to grid mode and kept afterwards.
        if (mProductGridFragment == null) {
            mProductGridFragment = ProductGridFragment.get(mProductType);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(currentGridMode ? mProductFragment : mProductGridFragment);
        Fragment toFragment;
        if (currentGridMode) {
            toFragment = mProductGridFragment;
        } else {
            toFragment = mProductFragment;
        }

        // A fragment already in the container is shown again rather than added a second time.
        if (toFragment.isAdded()) {
            transaction.show(toFragment).commit();
        } else {
            transaction.add(R.id.container, mProductGridFragment).commit();
        }

        // Reads the first visible row and its top offset from the outgoing view, e.g. row 12
        // scrolled 30 px up gives restart(12, -30); an empty view gives offset 0.
        if (currentGridMode) {
            ListView list = mProductFragment.getListView();
            int i = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            mProductGridFragment.setSortRules(mSortBy, mSortMode);
            mProductGridFragment.restart(i, top);
        } else {
            GridView grid = mProductGridFragment.getGridView();
            int i = grid.getFirstVisiblePosition();
            View v = grid.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            mProductFragment.setSortRules(mSortBy, mSortMode);
            mProductFragment.restart(i, top);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
