/*
 * Shows one product category's products for the current city as a list backed by a content
 * provider. Each page fetched in loadInBackground arrives in deliverResult, which writes rows to
 * the category's content URI. A CursorLoader on that same URI then feeds ListAdapter, and
 * onLoadFinished either resets or restores the scroll position. Tapping a row opens the product
 * detail screen, and the cart button opens an add-to-basket dialog whose join-cart animation is
 * gated by allowOperateUI, which MyHandler switches back on. The host activity must be a
 * ProductClassifyActivity.
 */
package com.bellelin.coral.ui.fragment;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductItem;
import com.bellelin.coral.model.CoralProductList;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.ProductClassifyActivity;
import com.bellelin.coral.ui.ProductDetailActivity;
import com.bellelin.coral.util.AddToBasketDialog;
import com.bellelin.coral.util.AddToBasketUtils;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;

public class ProductFragment extends BaseListFragment<CoralProductList> implements AdapterView.OnItemClickListener {
    private static final String TAG = LogUtils.makeLogTag("ProductFragment");
    private static final String KEY_TYPE_CODE = "type_code";

    /**
     * Category code read from the arguments; it is used in the content URI, in the API request and
     * in the "type" column of every inserted row.
     */
    private String mProductType;
    /**
     * Both fields start empty so createLoader never calls equals on null, even before onCreateView
     * sets the real defaults.
     */
    private String mSortBy = "", mSortMode = "";
    private Uri mContentUri;
    /**
     * One-shot scroll target saved by restart and applied once by onLoadFinished; a position of 0
     * means there is nothing to restore.
     */
    private int mListViewStatePosition, mListViewStateTop;
    private ProductClassifyActivity parentActivity;
    /**
     * Gate for row taps and the cart animation: it is cleared when an animation starts and set
     * again only by MyHandler on message 1.
     */
    public boolean allowOperateUI = true;
    /**
     * Set by onRefresh so that the next finished load jumps to the top instead of restoring a
     * saved position.
     */
    private boolean isRefresh = false;

    /**
     * Factory that passes the category code through the fragment arguments, so the code survives
     * the fragment being recreated.
     */
    public static ProductFragment get(String typeCode) {
        ProductFragment fragment = new ProductFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TYPE_CODE, typeCode);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs each time the view is created, so setSortRules calls made before this point are
        // overwritten with "default"/"desc".
        mProductType = getArguments().getString(KEY_TYPE_CODE);
        setSortRules("default", "desc");
        // The URI combines category and city, so each category and city pair reads and replaces
        // only its own rows.
        mContentUri = CoralContract.Product.buildProductTypeUri(mProductType, getCurrentCity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setSortRules(String sortBy, String sortMode) {
        mSortBy = sortBy;
        mSortMode = sortMode;
    }

    /**
     * Saves the list position so it can be restored after the reload, then restarts the loader,
     * which picks up any sort rules set beforehand.
     */
    public void restart(int pos, int top) {
        mListViewStatePosition = pos;
        mListViewStateTop = top;
        restartLoader();
    }

    @Override
    public void restartLoader() {
        super.restartLoader();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast fails unless the host is a ProductClassifyActivity; parentActivity stays null
        // until this point, which is why createLoader and deliverResult check it.
        parentActivity = (ProductClassifyActivity) getActivity();
        // The top padding is also passed as the progress bar offset so the two stay aligned; with
        // a density of 2, 97dp becomes 194px.
        int padding = DensityUtils.dip2px(parentActivity, 97f);
        int paddingBottom = DensityUtils.dip2px(parentActivity, 50f);
        mListView.setPadding(0, padding, 0, paddingBottom);
        BaseActivity baseActivity=(BaseActivity)getActivity();
        baseActivity.setupSwipeRefresh(mSwipeRefreshLayout);
        baseActivity.setProgressBarTopWhenActionBarShown(padding);
        baseActivity.enableActionBarAutoHide(ProductFragment.this);

        setCursorAdapter(new ListAdapter(parentActivity));
        mListView.setOnItemClickListener(this);
        setEmptyMessage("暂时还没有商品信息，先看看别的吧！");
        // Called last, after the adapter and parentActivity are set, because createLoader returns
        // null without parentActivity.
        initLoader();
    }

    @Override
    public void loadInBackground(int loadingItem, int pagedCount, Callback<CoralProductList> callback) {
        // The offset is the page index times the page size; for example, page 2 with 20 items per
        // page requests offset "40" and count "20".
        mCoralApiFactory.getProductApi().getProductListByProductClass(getCurrentCity(), String.valueOf(loadingItem * pagedCount), String.valueOf(pagedCount), mSortBy, mSortMode, mProductType, callback);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Clears any saved position so a pending restart restore cannot override the jump to the
        // top.
        isRefresh = true;
        mListViewStatePosition = 0;
        mListViewStateTop = 0;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        // A refresh wins over a saved position. The saved position is cleared after use, so later
        // loads leave the scroll where the user put it.
        if(isRefresh){
            mListView.setSelectionFromTop(0,0);
            isRefresh=false;
        }else if (mListViewStatePosition!=0){
            mListView.setSelectionFromTop(mListViewStatePosition, mListViewStateTop);
            mListViewStatePosition = 0;
            mListViewStateTop = 0;
        }
    }

    public ListView getListView() {
        return mListView;
    }

    @Override
    public Loader<Cursor> createLoader(int i, Bundle bundle) {
        // "default" gives a null sort order, so rows come back in the provider's own order; any
        // other value becomes an ORDER BY clause made of the sort column and mode, for example
        // "price desc".
        return parentActivity != null ? new CursorLoader(parentActivity, mContentUri, CoralDatabaseQuery.ProductQuery.PROJECTION, null, null,
                mSortBy.equals("default") ? null : mSortBy + " " + mSortMode) : null;
    }

    @Override
    public void deliverResult(boolean requestDatabaseReload, CoralProductList hotList, Response response) {
        // Failed responses, or results that arrive before the activity is attached, leave the
        // stored rows untouched.
        if (hotList.isSuccess() && parentActivity != null) {
            ArrayList<ContentProviderOperation> operaList = new ArrayList<>();
            // The delete goes first in the batch so a reload replaces this URI's rows instead of
            // adding new rows after the old ones.
            if (requestDatabaseReload) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(mContentUri);
                operaList.add(builder.build());
            }
            for (CoralProductItem item : hotList.getData()) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(mContentUri);
                builder.withValue("product_id", item.productId);
                String productPrice = "";
                // 判断商品是否有活动，若有活动，且活动价格大于0，则商品价格取活动价格
                if (!TextUtils.isEmpty(item.activitiesId)) {
                    // An activity price is used only when it parses to a value above zero; for
                    // example, "59" stores "59", while a value that parses to 0 falls back to the
                    // product's normal price.
                    int activitiesProductPrice = StringUtils.stringParseInt(item.activitiesPrice);
                    if (activitiesProductPrice > 0) {
                        productPrice = String.valueOf(activitiesProductPrice);
                    } else {
                        productPrice = String.valueOf(item.productPrice);
                    }
                }
                else {
                    productPrice = String.valueOf(item.productPrice);
                }
                builder.withValue("price", productPrice);
                builder.withValue("name", item.productName);
                builder.withValue("earnest_money", item.marketPrice);
                builder.withValue("sales", item.monthlySales);
                builder.withValue("product_card_activities", item.cardPrice);
                builder.withValue("city", getCurrentCity());
                builder.withValue("image_address", item.indexmobileUrl_tumb);
                builder.withValue("type", mProductType);
                builder.withValue("activities_type", item.activitiesType);
                builder.withValue("product_stock", item.stock);
                builder.withValue("activities_id", item.activitiesId);
                operaList.add(builder.build());
            }
            try {
                // Any failure of the batch is only printed, so the list keeps showing whatever the
                // provider already held.
                parentActivity.getContentResolver().applyBatch("com.bellelin.coral", operaList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // Taps are ignored while a cart animation is running.
        if (allowOperateUI) {
            Cursor cursor = getCursorAdapter().getCursor();
            if (cursor != null && cursor.moveToPosition(pos)) {
                Intent intent = new Intent(parentActivity, ProductDetailActivity.class);
                intent.putExtra("if_from_list", true);
                // Columns are read here by name, unlike in bindView, which reads them by index.
                String productId = cursor.getString(cursor.getColumnIndex("product_id"));
                intent.putExtra("key_product_id", productId);
                String productType = cursor.getString(cursor.getColumnIndex("type"));
                intent.putExtra("key_product_type", productType);
                String activitiesId = cursor.getString(cursor.getColumnIndex("activities_id"));
                intent.putExtra("key_action_id", activitiesId);
                startActivity(intent);
            }
        }
    }

    private class ListAdapter extends CursorAdapter {

        public ListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_prodect_list, viewGroup, false);
        }

        class ViewHolder {
            ImageView proPicView, saveShoppingCart, sellOver;
            TextView proName, proPrice, proMarketPrice;
            RelativeLayout listBottomLayout;
            int mPicWidth, mPicHeight;
            /**
             * The screen width is read once per holder, and each row view builds only one holder.
             */
            int width = mApp.getScreenWidth();

            ViewHolder(View view) {
                proPicView = (ImageView) view.findViewById(R.id.pro_pic);
                proName = (TextView) view.findViewById(R.id.show_item_name);
                proPrice = (TextView) view.findViewById(R.id.show_item_price);
                proMarketPrice = (TextView) view.findViewById(R.id.show_item_price_old);
                saveShoppingCart = (ImageView) view.findViewById(R.id.save_shopping_cart);
                listBottomLayout = (RelativeLayout) view.findViewById(R.id.list_bottom_layout);
                sellOver= (ImageView) view.findViewById(R.id.sell_over);
                // Integer arithmetic scales the image to 270/720 of the screen width with a 3:2
                // ratio; on a 1080px screen, 1080*270/720 = 405 wide and 405*180/270 = 270 high.
                mPicWidth = width * 270 / 720;
                mPicHeight = mPicWidth * 180 / 270;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) proPicView.getLayoutParams();
                params.width = mPicWidth;
                params.height = mPicHeight;
                proPicView.setLayoutParams(params);
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // The holder is built the first time a view is bound and then cached in its tag. The
            // sold-out image is loaded only then, because it is the same for every row; only its
            // visibility changes per row.
            if (holder == null) {
                holder = new ViewHolder(view);
                mPicasso.load(R.drawable.icon_top_sold_out)
                        .tag(getActivity())
                        .into(holder.sellOver);
                view.setTag(holder);
            }
            // Columns are read by position, so these indices must follow the order of
            // ProductQuery.PROJECTION; reordering that array changes what each index reads.
            String productPrice = cursor.getString(8);
            String productName = cursor.getString(7);
            final String productId = cursor.getString(1);
            final String activityId = cursor.getString(22);
            holder.proPrice.setText("￥ " + StringUtils.formatNumberStr(productPrice));
            holder.proName.setText(productName);
            holder.proMarketPrice.getPaint().setStrikeThruText(true);
            holder.proMarketPrice.setText(getResources().getString(R.string.product_detail_market_price)
                    + StringUtils.formatNumberStr(cursor.getString(6)));
            final String imgUrl = cursor.getString(2);
            mPicasso.load("http://images.example" + imgUrl)
                    .resize(holder.mPicWidth, holder.mPicHeight)
                    .config(Config.PRODUCT_BITMAP_CONFIG)
                    .error(R.drawable.img_error)
                    .placeholder(R.drawable.img_place_holder)
                    .centerCrop()
                    .tag(getActivity())
                    .into(holder.proPicView);
            final String productStock = cursor.getString(21);
            // 判断库存，若小于1，显示已售罄图标
            int productsStockNum = StringUtils.stringParseInt(productStock);
            // For example, a stock of "0" shows the sold-out mark, while "3" hides it; visibility
            // is set on every bind because row views are recycled.
            holder.sellOver.setVisibility(productsStockNum < 1 ? View.VISIBLE : View.GONE);
            // A new listener is attached on each bind so a recycled view never carries the
            // previous row's product.
            holder.saveShoppingCart.setOnClickListener(new CartClickListener(productId, activityId, productName, productPrice, holder.proPicView, imgUrl));
        }
    }

    private class CartClickListener implements View.OnClickListener {
        private String productId, productName, productPrice;
        private String activityId;
        private ImageView mImageView;
        private String mobileUrl;

        private CartClickListener(String productId, String activityId, String productName, String productPrice, ImageView mImageView, String mobileUrl) {
            this.productId = productId;
            this.activityId = activityId;
            this.productName = productName;
            this.productPrice = productPrice;
            this.mImageView = mImageView;
            this.mobileUrl = mobileUrl;
        }

        @Override
        public void onClick(View view) {
            new AddToBasketDialog.Builder().setActivity((BaseActivity) getActivity())
                    .setAdd2CartEvent(new AddToBasketDialog.OnClickBuy() {
                        @Override
                        public void onClick(AddToBasketDialog dialog, String num) {
                            // The first confirmed purchase clears the flag, so further taps and
                            // purchases are ignored until MyHandler receives message 1.
                            if (allowOperateUI) {
                                allowOperateUI = false;
                                int[] loc = new int[2];
                                // The cart's window location gives the animation its target point;
                                // parentActivity.mCart must already be laid out for the
                                // coordinates to be meaningful.
                                parentActivity.mCart.getLocationInWindow(loc);
                                AddToBasketUtils.startJoinCartAnim(parentActivity, mImageView, loc, myHandler, num);
                            }
                        }
                    }).setProductId(productId).setActivityId(activityId).setImageMobileUrl(mobileUrl).setProductName(productName).setProductPrice(productPrice).build();
        }
    }

    private MyHandler myHandler = new MyHandler(this);

    /**
     * The fragment is held through a weak reference, so queued messages do not keep a destroyed
     * fragment in memory. Only message 1 is handled; other codes are ignored.
     */
    static class MyHandler extends Handler {
        final WeakReference<ProductFragment> weakReference;

        MyHandler(ProductFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ProductFragment baseFragment = weakReference.get();
            if (baseFragment != null) {
                switch (msg.what) {
                    case 1:
                        baseFragment.allowOperateUI = true;
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Drops all pending messages and callbacks so none run against a destroyed view hierarchy.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
