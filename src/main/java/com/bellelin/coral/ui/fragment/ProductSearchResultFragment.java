/*
 * Shows paged product search results for one keyword, type and sort, in either a list or a grid,
 * each inside its own pull-to-refresh layout with only one of them visible. Every refresh (first
 * view creation, setStyle, a pull, or a tap on the network error view) resets paging and loads the
 * first page. Scrolling to the bottom asks for later pages of PAGE_COUNT items through the same
 * loadData callback, which builds a fresh adapter through switchViewType for a first page or
 * appends through LoadMoreAdapter otherwise. loadPage and mCurrentPage gate paging, and isLoadAll
 * stops it. Add-to-basket taps are ignored while isAdding is set, and MyHandler clears it when
 * message 1 arrives.
 */
package com.bellelin.coral.ui.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductSearch;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.ProductDetailActivity;
import com.bellelin.coral.ui.ProductSearchActivity;
import com.bellelin.coral.ui.ProductSearchResultActivity;
import com.bellelin.coral.ui.widget.MultiSwipeRefreshLayout;
import com.bellelin.coral.util.AddToBasketDialog;
import com.bellelin.coral.util.AddToBasketUtils;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.StringUtils;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProductSearchResultFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * Page size sent as the count parameter, and the factor that turns a page index into an item
     * offset: page 2 starts at item 20.
     */
    private static final int PAGE_COUNT = 10;
    /**
     * Number of history slots scanned for the keyword before it is added to the search history.
     */
    public static final int MAX_HISTORY_COUNT = 10;

    private ListView mListView;
    private GridView mGridView;
    public String mKey;
    private String mType;
    private String mSort;
    /**
     * Set once the keyword has been written to history, so later successful pages skip the history
     * scan.
     */
    private boolean isAddedHistory = false;
    /**
     * Index of the last page whose response was accepted; loadPage is compared against it to tell
     * whether a request is still pending.
     */
    private int mCurrentPage = 0;
    /**
     * Index of the page being requested. onScroll moves it one ahead of mCurrentPage, and a failed
     * or empty response moves it back so the same page can be asked for again.
     */
    private int loadPage = 0;
    /**
     * Set when a page comes back empty or a first page is shorter than PAGE_COUNT; onScroll stops
     * requesting pages while it is true, and onRefresh clears it.
     */
    private boolean isLoadAll = false;
    /**
     * Result whose content list the current adapter displays. loadMore appends into this list, so
     * a later switchViewType builds the other adapter from every page loaded so far.
     */
    private CoralProductSearch mCoralProductSearch;
    public ViewType mViewType;
    private MultiSwipeRefreshLayout mSwipeRefreshLayout;
    private MultiSwipeRefreshLayout mSwipeRefreshLayoutGrid;
    /**
     * True from the moment an add-to-basket animation starts until MyHandler receives message 1;
     * while true, basket buttons do nothing.
     */
    private boolean isAdding;
    private View mErrorNetwork;

    /**
     * The query values are stored directly on the new instance; nothing is loaded until
     * onViewCreated calls onRefresh with them.
     */
    public static ProductSearchResultFragment getPSRLFragment(String key, String type, String sort) {
        ProductSearchResultFragment mProductSearchResultFragment = new ProductSearchResultFragment();
        mProductSearchResultFragment.mKey = key;
        mProductSearchResultFragment.mType = type;
        mProductSearchResultFragment.mSort = sort;
        mProductSearchResultFragment.isAddedHistory = false;
        return mProductSearchResultFragment;
    }

    /**
     * Lets loadData append a page to whichever adapter the active view holds without knowing its
     * class; both adapters below implement it.
     */
    interface LoadMoreAdapter {
        void loadMore(CoralProductSearch coralProductSearch);
    }

    public enum ViewType {
        LIST_VIEW, GRID_VIEW
    }

    @Override
    public void onDestroyView() {
        // Drops any pending handler messages so none are handled after the view is gone.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_search_result_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view starts in list mode; setStyle or switchViewType change it later.
        mViewType = ViewType.LIST_VIEW;
        mListView = (ListView) view.findViewById(R.id.product_search_result_list);
        mGridView = (GridView) view.findViewById(R.id.product_search_result_grid);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.product_search_result_swipe_layout);
        mSwipeRefreshLayoutGrid = (MultiSwipeRefreshLayout) view.findViewById(R.id.product_search_result_swipe_layout_grid);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayoutGrid.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
        mSwipeRefreshLayoutGrid.setColorSchemeResources(R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);

        mErrorNetwork = view.findViewById(R.id.network_error);
        mErrorNetwork.setOnClickListener(this);

        if (getActivity() != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Both lines convert dp to pixels: 97dp pads the top of each view and is also handed
            // to the activity as the progress bar position while the action bar shows, and 50dp
            // pads the bottom.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 97, metrics);
            int bottomHeight = DensityUtils.dip2px(getActivity(), 50);
            mListView.setPadding(0, height, 0, bottomHeight);
            mGridView.setPadding(0, height, 0, bottomHeight);
            BaseActivity activity = ((BaseActivity) getActivity());
            activity.setupSwipeRefresh(mSwipeRefreshLayout);
            activity.setupSwipeRefresh(mSwipeRefreshLayoutGrid);
            activity.setProgressBarTopWhenActionBarShown(height);
            // This fragment is passed as the OnScrollListener alongside each view, which is how
            // onScroll receives scroll events for paging.
            activity.enableActionBarAutoHide(mListView, this);
            activity.enableActionBarAutoHide(mGridView, this);
        }
        // The refresh spinner travels from 0dp to 100dp below the top of each layout.
        mSwipeRefreshLayout.setProgressViewOffset(false, DensityUtils.dip2px(getActivity(),0),DensityUtils.dip2px(getActivity(),100));
        mSwipeRefreshLayoutGrid.setProgressViewOffset(false, DensityUtils.dip2px(getActivity(),0),DensityUtils.dip2px(getActivity(),100));
        // Starts the first load as soon as the views exist, with the query given to the factory or
        // to setStyle.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Resetting both page indices and isLoadAll makes loadData request offset 0 as a first
        // page, which replaces the adapter instead of appending.
        loadPage = 0;
        mCurrentPage = 0;
        isLoadAll = false;
        loadData(loadPage * PAGE_COUNT, true);
    }

    /**
     * Replaces the whole query and display mode, then reloads from the first page; the old result
     * stays on screen until the new first page arrives.
     */
    public void setStyle(ViewType viewType, String key, String type, String sort) {
        mViewType = viewType;
        mKey = key;
        mType = type;
        mSort = sort;
        onRefresh();
    }

    /**
     * Only the layout of the active mode is made visible and given the spinner state; the other is
     * hidden with its spinner always off.
     */
    private void setRefreshing(final boolean isRefresh) {
        switch (mViewType) {
            case LIST_VIEW:
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mSwipeRefreshLayoutGrid.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(isRefresh);
                mSwipeRefreshLayoutGrid.setRefreshing(false);
                break;
            case GRID_VIEW:
                mSwipeRefreshLayout.setVisibility(View.GONE);
                mSwipeRefreshLayoutGrid.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayoutGrid.setRefreshing(isRefresh);
                break;
            default:
                break;
        }
    }

    /**
     * start is the item offset sent to the server, and isFirst says whether a result replaces the
     * data (first page) or is appended (later pages). Nothing is requested while the fragment is
     * detached.
     */
    private void loadData(final int start, final boolean isFirst) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        setRefreshing(true);
        ((ProductSearchResultActivity) getActivity()).showSearchingStatus();
        mCoralApiFactory.getProductApi().searchProduct(getCurrentCity(), mKey, mType, mSort,
                String.valueOf(start), String.valueOf(PAGE_COUNT), new Callback<CoralProductSearch>() {
                    @Override
                    public void success(CoralProductSearch coralProductSearch, Response response) {
                        // Any server response, even an unsuccessful one, hides the network error
                        // view.
                        mErrorNetwork.setVisibility(View.GONE);
                        setRefreshing(false);
                        // A null body rolls loadPage back so the same page can be requested again.
                        if (coralProductSearch == null) {
                            loadPage = mCurrentPage;
                            return;
                        }
                        if (coralProductSearch.isSuccess()) {
                            if (coralProductSearch.data != null
                                    && coralProductSearch.data.content != null) {
                                // Catching mCurrentPage up to loadPage is what lets onScroll
                                // request the next page. A failed request never reaches this line,
                                // and moves loadPage back to mCurrentPage instead.
                                mCurrentPage = loadPage;
                                // The response arrives asynchronously, so the fragment may have
                                // been detached meanwhile; the activity casts below need it
                                // attached.
                                if (!isAdded() || getActivity() == null) {
                                    return;
                                }
                                // An empty page means there is nothing more to load. The no-result
                                // status appears only for a first page; an empty later page just
                                // ends paging.
                                if (coralProductSearch.data.content.size() == 0) {
                                    ((ProductSearchResultActivity) getActivity()).showHideProgressBar();
                                    if (isFirst) {
                                        ((ProductSearchResultActivity) getActivity()).showNoResultStatus();
                                    }
                                    isLoadAll = true;
                                } else {
                                    ((ProductSearchResultActivity) getActivity()).showHasResultStatus();
                                    if (isFirst) {
                                        // A first page replaces the stored result and
                                        // switchViewType builds a new adapter over it. A first
                                        // page shorter than a full page ends paging at once: 7
                                        // items with PAGE_COUNT 10 sets isLoadAll.
                                        mCoralProductSearch = coralProductSearch;
                                        switchViewType(mViewType);
                                        if (coralProductSearch.data.content.size() < PAGE_COUNT) {
                                            isLoadAll = true;
                                        }
                                    } else {
                                        // The adapter is taken from whichever view matches the
                                        // current mode and cast to LoadMoreAdapter; it may be null
                                        // if no first page has built one yet.
                                        LoadMoreAdapter loadMoreAdapter = mViewType == ViewType.LIST_VIEW ?
                                                (LoadMoreAdapter) mListView.getAdapter() :
                                                (LoadMoreAdapter) mGridView.getAdapter();
                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.loadMore(coralProductSearch);
                                        }
                                    }
                                }
                                // Save the keyword to the search history unless it is already there
                                if (!isAddedHistory) {
                                    // Scans slots 0 to MAX_HISTORY_COUNT - 1; a match returns from
                                    // the callback, so the keyword is not added a second time.
                                    for (int i = 0; i < MAX_HISTORY_COUNT; i++) {
                                        if (mKey.equals(ProductSearchActivity.getHistory(getActivity(), i))) {
                                            return;
                                        }
                                    }
                                    ProductSearchActivity.addHistory(getActivity(), mKey);
                                    isAddedHistory = true;
                                }
                            } else {
                                // A success flag without data rolls loadPage back, as a failure
                                // does.
                                loadPage = mCurrentPage;
                            }
                        } else {
                            // An unsuccessful status rolls paging back and shows the server's
                            // message to the user.
                            loadPage = mCurrentPage;
                            makeToast(coralProductSearch.statusMsg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Network failure always stops the spinner and rolls loadPage back so
                        // scrolling can retry the page.
                        setRefreshing(false);
                        loadPage = mCurrentPage;
                        // Only a failed first page swaps both lists for the error view, whose
                        // click runs onRefresh again; a failed later page leaves the loaded items
                        // visible.
                        if (isFirst) {
                            mErrorNetwork.setVisibility(View.VISIBLE);
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            mSwipeRefreshLayoutGrid.setVisibility(View.GONE);
                            if (getActivity() != null) {
                                ((ProductSearchResultActivity) getActivity()).showHideProgressBar();
                            }
                        }
                    }
                });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Records the mode even when no data has arrived yet, so the first successful load builds the
     * matching adapter. Each switch makes a new adapter over mCoralProductSearch and copies the
     * first visible position from the other view to keep the scroll place.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void switchViewType(ViewType viewType) {
        mViewType = viewType;
        if (mCoralProductSearch == null || mCoralProductSearch.data == null) {
            return;
        }
        switch (mViewType) {
            case LIST_VIEW:
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mSwipeRefreshLayoutGrid.setVisibility(View.GONE);
                mListView.setAdapter(new SearchAdapter(mCoralProductSearch));
                // Position is read from the grid that was showing before the switch.
                mListView.setSelection(mGridView.getFirstVisiblePosition());
                break;
            case GRID_VIEW:
                mSwipeRefreshLayoutGrid.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setVisibility(View.GONE);
                mGridView.setAdapter(new ProSearchResultGridAdapter(mCoralProductSearch));
                mGridView.setSelection(mListView.getFirstVisiblePosition());
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging rule: ask for the next page only when the last row is visible, the list is not
        // empty, the server has not yet signalled the end, and the previous page request has
        // finished (mCurrentPage has caught up with loadPage). This keeps at most one page
        // request in flight.
        if (firstVisibleItem + visibleItemCount == totalItemCount
                && totalItemCount != 0
                && !isLoadAll
                && loadPage == mCurrentPage) {
            // loadPage is incremented before the multiply: with mCurrentPage 0 it becomes 1 and
            // offset 10 is requested; until the response arrives loadPage stays 1 against
            // mCurrentPage 0, which blocks further requests.
            loadData(++loadPage * PAGE_COUNT, false);
        }
    }

    /**
     * List-mode adapter over the content list of one search result, drawing each product as a row
     * with picture, name, price and struck-through market price.
     */
    public class SearchAdapter extends BaseAdapter implements LoadMoreAdapter {

        private CoralProductSearch coralProductSearch;

        public SearchAdapter(CoralProductSearch coralProductSearch) {
            this.coralProductSearch = coralProductSearch;
        }

        @Override
        public void loadMore(CoralProductSearch coralProductSearch) {
            // Appends the new page into the list this adapter holds and publishes that list as
            // mCoralProductSearch, so a later mode switch keeps every loaded page.
            this.coralProductSearch.data.content.addAll(coralProductSearch.data.content);
            mCoralProductSearch = this.coralProductSearch;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return coralProductSearch.data.content.size();
        }

        @Override
        public Object getItem(int position) {
            return coralProductSearch.data.content.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holdView;
            if (convertView == null) {
                // A new row is inflated and its holder cached in the tag only when there is no
                // recycled view; recycled rows reuse the holder.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_prodect_list, null);
                // The picture size depends on screen width, so it is computed once per inflated
                // row.
                holdView = new ViewHolder(convertView, getScreenWidth());
                convertView.setTag(holdView);
            } else {
                holdView = (ViewHolder) convertView.getTag();
            }
            if (getActivity() == null) {
                return null;
            }
            final CoralProductSearch.Data.ProductContent pc = coralProductSearch.data.content.get(position);
            final ViewHolder holder = holdView;
            // Price is a string resource prefix followed by the formatted product price.
            holder.proPrice.setText(getResources().getString(R.string.integral_yuan) + StringUtils.formatNumberStr(pc.productPrice));
            mPicasso.load(R.drawable.icon_top_sold_out).placeholder(R.drawable.icon_top_sold_out)
                    .into(holder.sellOver);
            holder.proName.setText(pc.productName);
            // The market price is drawn with a strike-through next to the current price.
            holder.proMarketPrice.getPaint().setStrikeThruText(true);
            holder.proMarketPrice.setText(getResources().getString(R.string.product_detail_market_price) + StringUtils.formatNumberStr(pc.marketPrice));
            mPicasso.load("http://image.store.example" + pc.indexmobileUrl_tumb).resize(holder.mPicWidth, holder.mPicHeight)
                    .error(R.drawable.img_error).placeholder(R.drawable.img_place_holder).centerCrop()
                    .tag(getActivity()).config(Config.PRODUCT_BITMAP_CONFIG).into(holder.proPicView);
            // Sold-out badge shows when stock is below 1, so 0 or a negative stock both show it.
            holder.sellOver.setVisibility(pc.stock < 1 ? View.VISIBLE : View.GONE);
            // Click listeners are set on every bind because rows are recycled; each closure
            // captures the product of the current position.
            holder.saveShoppingCartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while an add-to-basket animation is running or the fragment is
                    // detached.
                    if (!isAdding && isAdded()) {
                        new AddToBasketDialog.Builder()
                                .setActivity(((BaseActivity) getActivity()))
                                .setProductId(pc.productId)
                                .setImageMobileUrl(pc.indexmobileUrl_tumb)
                                .setAdd2CartEvent(new AddToBasketDialog.OnClickBuy() {
                                    @Override
                                    public void onClick(AddToBasketDialog addToBasketDialog, String remainNum) {
                                        // Set before the animation starts; MyHandler clears it on
                                        // message 1, which allows the next add.
                                        isAdding = true;
                                        int[] location = new int[2];
                                        ((ProductSearchResultActivity) getActivity()).getCartView().getLocationInWindow(location);
                                        AddToBasketUtils.startJoinCartAnim(getActivity(), holder.proPicView, location, myHandler,remainNum);
                                    }
                                })
                                .setProductName(pc.productName)
                                .setProductPrice(pc.productPrice)
                                .setActivityId(pc.activitiesId)
                                .build();
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    intent.putExtra("key_product_id", pc.productId);
                    intent.putExtra("key_action_id", pc.activitiesId);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Row holder for list mode; it finds each child once and sizes the picture from the screen
         * width.
         */
        class ViewHolder {
            ImageView proPicView;
            TextView proName;
            TextView proPrice;
            TextView proMarketPrice;
            ImageView saveShoppingCartView;
            ImageView sellOver;
            int mPicWidth;
            int mPicHeight;

            ViewHolder(View itemView, int w) {
                proPicView = ((ImageView) itemView.findViewById(R.id.pro_pic));
                saveShoppingCartView = ((ImageView) itemView.findViewById(R.id.save_shopping_cart));
                proName = ((TextView) itemView.findViewById(R.id.show_item_name));
                proPrice = ((TextView) itemView.findViewById(R.id.show_item_price));
                proMarketPrice = ((TextView) itemView.findViewById(R.id.show_item_price_old));
                sellOver = ((ImageView) itemView.findViewById(R.id.sell_over));
                // Width is 270/720 of the screen and height keeps a 270:180 ratio: a 720px screen
                // gives 270x180, a 1080px screen gives 405x270.
                mPicWidth = w * 270 / 720;
                mPicHeight = mPicWidth * 180 / 270;
                proPicView.getLayoutParams().width = mPicWidth;
                proPicView.getLayoutParams().height = mPicHeight;
            }
        }
    }

    /**
     * Cell holder used by the grid adapter; the constructor only computes the picture size and the
     * adapter fills in the views.
     */
    static class ViewHolder {
        ImageView proPicView;
        TextView proName;
        TextView proPrice;
        TextView soldOutStockView;
        ImageView soldOutView;
        ImageView saveShoppingCartView;
        int mPicWidth;
        int mPicHeight;

        public ViewHolder(int w) {
            // Width is 510/1080 of the screen and the picture is square: 1080px gives 510x510,
            // 720px gives 340x340.
            mPicWidth = w * 510 / 1080;
            mPicHeight = mPicWidth;
        }
    }


    /**
     * Grid-mode adapter over the content list of one search result, drawing each product as a cell
     * with a square picture, name and price.
     */
    public class ProSearchResultGridAdapter extends BaseAdapter implements LoadMoreAdapter {

        private CoralProductSearch coralProductSearch;

        public ProSearchResultGridAdapter(CoralProductSearch coralProductSearch) {
            this.coralProductSearch = coralProductSearch;
        }

        @Override
        public void loadMore(CoralProductSearch coralProductSearch) {
            // Same append-and-publish step as the list adapter, so the two modes share one growing
            // list.
            this.coralProductSearch.data.content.addAll(coralProductSearch.data.content);
            mCoralProductSearch = this.coralProductSearch;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return coralProductSearch.data.content.size();
        }

        @Override
        public Object getItem(int position) {
            return coralProductSearch.data.content.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                // Size comes from the screen width and is applied to the picture's layout params
                // before the view is tagged.
                vh = new ViewHolder(getScreenWidth());
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_item_prodect_grid, null);
                vh.proPicView = (ImageView) convertView.findViewById(R.id.pro_pic);
                vh.proPicView.getLayoutParams().width = vh.mPicWidth;
                vh.proPicView.getLayoutParams().height = vh.mPicHeight;
                vh.proName = (TextView) convertView.findViewById(R.id.show_item_name);
                vh.proPrice = (TextView) convertView.findViewById(R.id.show_item_price);
                vh.soldOutView = (ImageView) convertView.findViewById(R.id.product_grid_tips);
                // The sold-out badge image is the same for every product, so it is loaded only
                // when a cell is inflated; binding only toggles its visibility.
                mPicasso.load(R.drawable.icon_top_sold_out).placeholder(R.drawable.icon_top_sold_out)
                        .config(Config.PRODUCT_BITMAP_CONFIG)
                        .tag(getActivity())
                        .into(vh.soldOutView);
                vh.soldOutStockView = (TextView) convertView.findViewById(R.id.product_grid_tips_sold_out);
                vh.saveShoppingCartView = (ImageView) convertView.findViewById(R.id.save_shopping_cart);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            final CoralProductSearch.Data.ProductContent pc = coralProductSearch.data.content.get(position);
            mPicasso.load("http://image.store.example" + pc.indexmobileUrl_tumb).resize(vh.mPicWidth, vh.mPicHeight)
                    .error(R.drawable.img_error).placeholder(R.drawable.img_place_holder).centerCrop()
                    .config(Config.PRODUCT_BITMAP_CONFIG).tag(getActivity()).into(vh.proPicView);
            vh.proName.setText(pc.productName);
            // Price uses a currency symbol literal here, where the list row uses a string
            // resource.
            vh.proPrice.setText("￥ " + StringUtils.formatNumberStr(pc.productPrice));
            final ViewHolder holder = vh;
            // Rebound on each getView so the recycled cell's button acts on the current product.
            vh.saveShoppingCartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isAdding && isAdded()) {
                        new AddToBasketDialog.Builder()
                                .setActivity(((BaseActivity) getActivity()))
                                .setProductId(pc.productId)
                                .setAdd2CartEvent(new AddToBasketDialog.OnClickBuy() {
                                    @Override
                                    public void onClick(AddToBasketDialog addToBasketDialog, String remainNum) {
                                        isAdding = true;
                                        int[] location = new int[2];
                                        ((ProductSearchResultActivity) getActivity()).getCartView().getLocationInWindow(location);
                                        AddToBasketUtils.startJoinCartAnim(getActivity(), holder.proPicView, location, myHandler,remainNum);
                                    }
                                })
                                .setProductName(pc.productName)
                                .setProductPrice(pc.productPrice)
                                .setActivityId(pc.activitiesId)
                                .setImageMobileUrl(pc.indexmobileUrl_tumb)
                                .setProductPrice(pc.productPrice)
                                .build();
                    }
                }
            });
            // Badge shows for stock below 1, matching the list row's rule.
            vh.soldOutView.setVisibility(pc.stock < 1 ? View.VISIBLE : View.GONE);
            // Tapping a cell opens the product detail screen with the product id and activity id
            // as extras.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    intent.putExtra("key_product_id", pc.productId);
                    intent.putExtra("key_action_id", pc.activitiesId);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }


    /**
     * Only the network error view is registered here; tapping it reloads from the first page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_error:
                onRefresh();
                break;
        }
    }


    /**
     * Passed to the basket animation, which reports its end back through this handler.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Holds the fragment only through a WeakReference, so pending messages do not keep it alive;
     * messages are dropped once it has been collected.
     */
    static class MyHandler extends Handler {

        final WeakReference<ProductSearchResultFragment> weakReference;

        MyHandler(ProductSearchResultFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ProductSearchResultFragment mProductSearchResultFragment = weakReference.get();
            // After the fragment has been collected the message is ignored; message 1 re-enables
            // add-to-basket, and every other code is ignored.
            if (mProductSearchResultFragment != null) {
                switch (msg.what) {
                    case 1:
                        // Add-to-cart animation finished
                        mProductSearchResultFragment.isAdding = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }


}
