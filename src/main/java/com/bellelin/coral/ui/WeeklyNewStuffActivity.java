/*
 * Shows a pull-to-refresh grid of "new" recommended products for the current city and keeps a
 * shopping-cart badge in step with ShoppingCartHelper. onCreate wires the views and padding, then
 * calls onRefresh, which calls getData. The Retrofit callback then does one of four things: builds
 * a fresh adapter over the returned list, shows the empty view, toasts the status message, or
 * shows the network-error view, whose logo retries. Each cell opens ProductDetailActivity, or
 * through its cart icon an AddToBasketDialog. The isAdding flag blocks new dialogs from a
 * confirmed buy until MyHandler receives a message with what 1. The cart-count listener is
 * registered in onStart and removed in onStop, so badge pushes arrive only while the activity is
 * started.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductsRecommendation;
import com.bellelin.coral.model.CoralProductsRecommendationList;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.ui.widget.MultiSwipeRefreshLayout;
import com.bellelin.coral.util.AddToBasketDialog;
import com.bellelin.coral.util.AddToBasketUtils;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.ShoppingCartHelper;
import com.bellelin.coral.util.StringUtils;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WeeklyNewStuffActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
        , View.OnClickListener, ShoppingCartHelper.OnShoppingCatCountTotalChangeListener {
    /**
     * Recommendation type sent with every list request made in getData.
     */
    public static final String TYPE_NEW = "new";
    /**
     * productStatus value marking an item as taken down; such items show the down overlay and a
     * selected cart icon.
     */
    private static final String FLAG_DOWN = "down";
    private GridView mGridView;
    private View mEmptyView;
    private ImageView mCartView;
    private TextView mCartCountView;
    private TextView mCartCountTitleView;
    /**
     * Square pixel size that every product image is resized to; computed once in onCreate from the
     * screen width.
     */
    private int mPicWidth;
    private View mNetworkErrorView;
    /**
     * Created lazily on the first menu tap and reused afterwards.
     */
    private CoralPopupWindow mPopupWindow;
    private MultiSwipeRefreshLayout mSwipeRefreshLayout;
    private ShoppingCartHelper helper;
    /**
     * Set to true when a buy is confirmed in the dialog and cleared only by MyHandler; while it is
     * true, taps on cart icons open nothing.
     */
    private boolean isAdding = false;
    /**
     * Holds the activity only weakly, so queued messages do not keep it alive; onDestroy empties
     * its queue.
     */
    private MyHandler myHandler = new MyHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_new_stuff);
        ((TextView) findViewById(R.id.weekly_action_title_bar)).setText(R.string.weekly_new_stuff);
        mGridView = (GridView) findViewById(R.id.weekly_new_stuff_list_view);
        mEmptyView = findViewById(R.id.empty);
        mNetworkErrorView = findViewById(R.id.network_error);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.weekly_new_stuff_swipe);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        findViewById(R.id.weekly_back_left).setOnClickListener(this);
        findViewById(R.id.weekly_menu).setOnClickListener(this);
        findViewById(R.id.network_error_logo).setOnClickListener(this);

        mCartCountView = (TextView) findViewById(R.id.weekly_cart_count);
        mCartCountTitleView = (TextView) findViewById(R.id.weekly_cart_title_count);
        mCartView = (ImageView) findViewById(R.id.weekly_cart);
        mCartView.setOnClickListener(this);
        helper = ShoppingCartHelper.getInstance(this);

        // The header and footer bars hide while the grid scrolls; onDestroy deregisters the same
        // two views.
        registerHideableHeaderView(findViewById(R.id.top_ten_action_bar));
        registerHideableFooterView(findViewById(R.id.weekly_bottom_bar));

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The grid is padded 60dp at the top and 50dp at the bottom so the first and last rows
        // clear the overlaid bars; the top value also places the refresh spinner below the action
        // bar.
        int barMarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, displayMetrics);
        int barMarginBottom = DensityUtils.dip2px(this, 50);
        mGridView.setPadding(0, barMarginTop, 0, barMarginBottom);

        setupSwipeRefresh(mSwipeRefreshLayout);
        setProgressBarTopWhenActionBarShown(barMarginTop);
        enableActionBarAutoHide(mGridView, null);

        // Example: a 1080px screen with a 48px horizontal margin, where dip2px(10) yields 30px,
        // gives 1080 - 96 - 30 = 954px per image.
        mPicWidth = getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin) * 2 - DensityUtils.dip2px(this, 10);
        // Starts the first load immediately, so the spinner shows as soon as the screen opens.
        onRefresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so count changes are pushed only while the screen is
        // started.
        ShoppingCartHelper.getInstance(this).registerOnShoppingCatCountTotalChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is refreshed here because changes made while stopped were not delivered. It is
        // hidden when the total is zero or the user is not logged in, while the title count stays
        // visible.
        mCartCountView.setVisibility(helper.getCountTotal() > 0 && getCoralUser().isLogin() ? View.VISIBLE : View.GONE);
        // The displayed count is capped, so a total of 150 shows as 99.
        setCartCount(helper.getCountTotal() > 99 ? 99 : helper.getCountTotal());
    }


    /**
     * Target of the add-to-cart animation, which reads this view's window coordinates.
     */
    public ImageView getCartView() {
        return mCartView;
    }

    /**
     * Sends one asynchronous request for the list; all view changes happen in the callback.
     */
    private void getData() {
        mSwipeRefreshLayout.setRefreshing(true);
        mCoralApiFactory.getProductApi().getRecommendationList(TYPE_NEW, getCurrentCity(), null, new Callback<CoralProductsRecommendationList>() {
            @Override
            public void success(final CoralProductsRecommendationList coralProductList, Response response) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Any reply, even one with an unsuccessful status, hides the error view.
                mNetworkErrorView.setVisibility(View.GONE);
                // When isSuccess is false, the grid keeps its previous adapter and visibility, and
                // only the status message is shown.
                if (coralProductList.isSuccess()) {
                    // After a successful reply, exactly one of the empty view and the grid is
                    // visible.
                    mEmptyView.setVisibility(coralProductList.getData().size() == 0 ? View.VISIBLE : View.GONE);
                    mGridView.setVisibility(coralProductList.getData().size() == 0 ? View.GONE : View.VISIBLE);
                    // A new adapter is built on every refresh; each of its methods reads the
                    // captured coralProductList directly.
                    mGridView.setAdapter(new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return coralProductList.getData().size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return coralProductList.getData().get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            // The position doubles as the id, so ids do not stay with a product
                            // across refreshes.
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            ViewHolder vh;
                            // The holder is created once per inflated cell and kept in its tag;
                            // the sold-out image is loaded only then because it is the same for
                            // every item.
                            if (null == convertView) {
                                vh = new ViewHolder();
                                convertView = getLayoutInflater().inflate(R.layout.item_weekly_new_stuff, null);
                                vh.imgView = (ImageView) convertView.findViewById(R.id.weekly_new_stuff_img);
                                vh.nameView = (TextView) convertView
                                        .findViewById(R.id.weekly_new_stuff_pro_name);
                                vh.priceView = (TextView) convertView
                                        .findViewById(R.id.weekly_new_stuff_pro_price);
                                vh.countView = (TextView) convertView.findViewById(R.id.weekly_count_view);
                                vh.marketView = (TextView) convertView
                                        .findViewById(R.id.weekly_new_stuff_pro_market_price);
                                vh.add2CartView = (ImageView) convertView.findViewById(R.id.weekly_new_stuff_add_2_cart);
                                vh.downViewFlag = convertView.findViewById(R.id.weekly_new_down_stuff_img);
                                vh.soldOutView = (ImageView) convertView.findViewById(R.id.weekly_new_stuff_sold_out);
                                mPicasso.load(R.drawable.icon_top_sold_out).tag(WeeklyNewStuffActivity.this).into(vh.soldOutView);
                                convertView.setTag(vh);
                            } else {
                                vh = (ViewHolder) convertView.getTag();
                            }
                            final CoralProductsRecommendation item = coralProductList.getData().get(position);
                            // Final copy so the click listeners below can capture it.
                            final ViewHolder holder = vh;

                            // True means on sale; only the exact string "down" marks a product as
                            // taken down, and a null status counts as on sale because equals(null)
                            // returns false.
                            boolean productStatusFlag = !FLAG_DOWN.equals(item.productStatus);
                            vh.downViewFlag.setVisibility(productStatusFlag ? View.GONE : View.VISIBLE);
                            vh.add2CartView.setSelected(!productStatusFlag);

                            vh.nameView.setText(item.productName);
                            // The sold-out overlay appears when stock is empty or parses to 0.
                            vh.soldOutView.setVisibility(TextUtils.isEmpty(item.stock) || StringUtils.stringParseInt(item.stock) == 0 ? View.VISIBLE : View.GONE);
                            vh.priceView.setText(getResources().getString(R.string.integral_yuan) + StringUtils.formatNumberStr(item.productPrice));
                            vh.marketView.setText(getResources().getString(R.string.product_detail_market_price) + StringUtils.formatNumberStr(item.marketPrice));
                            vh.marketView.getPaint().setStrikeThruText(true);
                            mPicasso.load("http://image.example" + item.indexmobileUrl_tumb)
                                    .resize(mPicWidth, mPicWidth).error(R.drawable.img_error).placeholder(R.drawable.img_place_holder)
                                    .centerCrop().config(Config.PRODUCT_BITMAP_CONFIG).tag(WeeklyNewStuffActivity.this).into(vh.imgView);

                            // The listener is rebound on every bind so that a recycled cell acts
                            // on the item it now shows.
                            vh.add2CartView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // While an add animation is in progress, the tap is ignored
                                    // and no dialog opens.
                                    if (!isAdding) {
                                        new AddToBasketDialog.Builder().setActivity(WeeklyNewStuffActivity.this)
                                                .setProductId(item.productId)
                                                .setImageMobileUrl(item.indexmobileUrl_tumb)
                                                .setAdd2CartEvent(new AddToBasketDialog.OnClickBuy() {
                                                    @Override
                                                    public void onClick(AddToBasketDialog addToBasketDialog, String data) {
                                                        // Set before the animation starts; this handler is
                                                        // passed along so the flag can later be reset in
                                                        // MyHandler.
                                                        isAdding = true;
                                                        int[] location = new int[2];
                                                        // The cart icon's window position is where the image
                                                        // from holder.imgView flies to; the dialog's data
                                                        // string is passed through unchanged.
                                                        getCartView().getLocationInWindow(location);
                                                        AddToBasketUtils.startJoinCartAnim(WeeklyNewStuffActivity.this, holder.imgView, location, myHandler, data);
                                                    }
                                                }).setProductPrice(item.productPrice).setProductName(item.productName).setActivityId(item.activitiesId).build();
                                    }
                                }
                            });

                            // Savings label: market price minus product price after integer
                            // parsing. For example, market "120" and price "99" give "21", shown
                            // after a fullwidth yen sign.
                            StringBuilder builder = new StringBuilder();
                            String country = StringUtils.formatNumberStr(String.valueOf(
                                    StringUtils.stringParseInt(item.marketPrice) - StringUtils.stringParseInt(item.productPrice))
                            );
                            vh.countView.setText(builder.append("\uffe5 " + country).toString());

                            // Tapping anywhere on the cell opens the detail screen keyed by
                            // product id and activity id.
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(WeeklyNewStuffActivity.this, ProductDetailActivity.class);
                                    intent.putExtra("key_product_id", item.productId);
                                    intent.putExtra("key_action_id", item.activitiesId);
                                    startActivity(intent);
                                }
                            });
                            return convertView;
                        }

                        class ViewHolder {
                            ImageView imgView;
                            TextView nameView;
                            TextView priceView;
                            TextView countView;
                            TextView marketView;
                            ImageView add2CartView;
                            View downViewFlag;
                            ImageView soldOutView;
                        }
                    });
                } else {
                    makeToast(coralProductList.statusMsg);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure, both the grid and the empty view are hidden so only the error view
                // shows; tapping its logo calls onRefresh again.
                mSwipeRefreshLayout.setRefreshing(false);
                mNetworkErrorView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                mGridView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Shows the spinner immediately for manual refreshes such as the error-logo tap; getData
        // sets it again before requesting.
        mSwipeRefreshLayout.setRefreshing(true);
        getData();
    }

    /**
     * Writes the same number to the badge and the title count; any capping is left to the caller.
     */
    public void setCartCount(int counts) {
        mCartCountView.setText(String.valueOf(counts));
        mCartCountTitleView.setText(String.valueOf(counts));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.weekly_menu:
                // The popup is built on the first menu tap and reused afterwards.
                if (null == mPopupWindow) {
                    mPopupWindow = new CoralPopupWindow(WeeklyNewStuffActivity.this);
                }
                mPopupWindow.showOnWindow(view);
                break;
            case R.id.weekly_back_left:
                finish();
                break;
            case R.id.weekly_cart:
                startActivity(new Intent(this, ShoppingCatActivity.class));
                break;
            case R.id.network_error_logo:
                onRefresh();
                break;
        }
    }

    @Override
    public void onShoppingCatCountTotalChanged(int countTotal) {
        // Same visibility rule as onResume, but the pushed total is shown as given, without the 99
        // cap.
        mCartCountView.setVisibility(countTotal > 0 && getCoralUser().isLogin() ? View.VISIBLE : View.GONE);
        setCartCount(countTotal);
    }

    @Override
    protected void onDestroy() {
        // Pending handler messages are discarded so none are delivered after destruction.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        deregisterHideableHeaderView(findViewById(R.id.top_ten_action_bar));
        deregisterHideableFooterView(findViewById(R.id.weekly_bottom_bar));
    }

    @Override
    protected void onStop() {
        super.onStop();
        helper.unregisterOnShoppingCatCountTotalChangeListener(this);
    }

    static class MyHandler extends Handler {
        final WeakReference<WeeklyNewStuffActivity> weakReference;

        MyHandler(WeeklyNewStuffActivity context) {
            weakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            WeeklyNewStuffActivity weeklyNewStuffActivity = weakReference.get();
            // The activity may already be collected; the message is then dropped.
            if (null == weeklyNewStuffActivity)
                return;
            // Only what 1 is handled: it re-enables the cart icons. Any other value is ignored.
            switch (msg.what) {
                case 1:
                    weeklyNewStuffActivity.isAdding = false;
                    break;
            }
        }
    }
}
