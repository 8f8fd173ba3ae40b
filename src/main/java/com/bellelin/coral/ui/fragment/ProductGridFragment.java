/*
 * Shows one product category as a paged grid that is backed by the local content provider and
 * refreshed from the network. Each page fetched by loadInBackground is written into the provider
 * by deliverResult, where the first page also deletes the category's cached rows. The CursorLoader
 * built in createLoader then re-reads those rows for ListAdapter. Shared state ties the parts
 * together: restart and onRefresh set a scroll position that onLoadFinished applies once, and the
 * cart dialog clears allowOperateUI until MyHandler receives message 1. The host activity must be
 * a ProductClassifyActivity, because onViewCreated casts it and the cart animation uses its cart
 * icon.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.bellelin.coral.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit.client.Response;

/**
 * A {@link BaseGridFragment} which show product info.
 *
 */
public class ProductGridFragment extends BaseGridFragment<CoralProductList>
        implements AdapterView.OnItemClickListener {

    private static final String TAG = LogUtils.makeLogTag("ProductGridFragment");
    private static final String KEY_TYPE_CODE = "type_code";

    /**
     * Category code read from the fragment arguments. It goes into the content URI and the API
     * request, and is stored in each inserted row's type column.
     */
    private String mProductType;
    /**
     * Provider URI for this category and the current city. Both the loader and the delete/insert
     * batch use it, so the rows that are cached and the rows that are shown are the same set.
     */
    private Uri mContentUri;
    /**
     * Sort column and direction. Both are passed to the API and also used for the loader's sort
     * order, where "default" means no sort order is given.
     */
    private String mSortBy = "";
    private String mSortMode = "";
    private ProductClassifyActivity parentActivity;
    /**
     * Cleared when a cart animation starts. While it is false, item clicks and new cart animations
     * are ignored. Only MyHandler sets it back to true.
     */
    public boolean allowOperateUI = true;
    private boolean isRefresh = false;
    /**
     * Grid position and top offset to restore after the next finished load. A position of 0 means
     * there is nothing to restore.
     */
    private int mGridViewStatePosition = 0;
    private int mGridViewStateTop = 0;

    private MyHandler myHandler = new MyHandler(this);

    /**
     * Holds the fragment weakly so that messages still queued after the fragment is gone don't
     * keep it alive. If the reference has been cleared, the message does nothing.
     */
    static class MyHandler extends Handler{
        final WeakReference<ProductGridFragment> weakReference;

        MyHandler(ProductGridFragment productGridFragment){
            weakReference = new WeakReference<>(productGridFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ProductGridFragment productGridFragment = weakReference.get();
            if (productGridFragment != null){
                switch (msg.what) {
                    // Message 1 re-enables the UI actions that were blocked while the cart
                    // animation ran.
                    case 1:
                        productGridFragment.allowOperateUI = true;
                        break;

                    default:
                        break;
                }
            }
        }

    }

    /**
     * Stores the category code in the arguments, where onCreateView reads it. A fragment created
     * without this factory has no arguments for onCreateView to read.
     */
    public static ProductGridFragment get(String productTypeId){
        ProductGridFragment fragment = new ProductGridFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE_CODE, productTypeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mProductType = getArguments().getString(KEY_TYPE_CODE);
        // Runs every time the view is created, so any sort rules set earlier are reset to
        // "default"/"desc" whenever the view is rebuilt.
        setSortRules("default", "desc");
        mContentUri = CoralContract.Product.buildProductTypeUri(mProductType, getCurrentCity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setSortRules(String sortBy, String sortMode) {
        mSortBy = sortBy;
        mSortMode = sortMode;
    }

    /**
     * Saves the scroll state before restarting, so onLoadFinished can reapply it once the
     * restarted loader delivers.
     */
    public void restart(int position, int top) {
        mGridViewStatePosition = position;
        mGridViewStateTop = top;
        restartLoader();
    }

    @Override
    public void restartLoader() {
        super.restartLoader();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException if the host is not a ProductClassifyActivity. The loader and
        // the batch write both depend on this field being set.
        parentActivity = (ProductClassifyActivity) getActivity();
        ListAdapter adapter = new ListAdapter(parentActivity);
        setCursorAdapter(adapter);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // A top padding of 97dp leaves room for the toolbar and a bottom padding of 50dp for the
        // bottom bar. The same top height also positions the progress bar.
        int toolbarHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 97, dm);
        int bottomHeight = DensityUtils.dip2px(parentActivity, 50);
        mGridView.setPadding(0, toolbarHeight, 0, bottomHeight);
        BaseActivity activity = (BaseActivity) getActivity();
        activity.setupSwipeRefresh(mSwipeRefreshLayout);
        activity.setProgressBarTopWhenActionBarShown(toolbarHeight);
        activity.enableActionBarAutoHide(this);
        mGridView.setOnItemClickListener(this);
        setEmptyMessage("\u6682\u65f6\u8fd8\u6ca1\u6709\u5546\u54c1\u4fe1\u606f\uff0c\u5148\u770b\u770b\u522b\u7684\u5427\uff01");
        // Started last, after the adapter and listeners are set, so the first cursor has an
        // adapter to bind to.
        initLoader();
    }

    @Override
    public void loadInBackground(int pagedIndex, int pagedCount, retrofit.Callback<CoralProductList> callback){
            // The offset is the page index times the page size. For example, page 2 with 20 items
            // per page requests offset "40" and count "20".
            mCoralApiFactory.getProductApi().getProductListByProductClass(
                    getCurrentCity(),
                    String.valueOf(pagedIndex * pagedCount),
                    String.valueOf(pagedCount), mSortBy, mSortMode,
                    mProductType, callback
            );
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Marks the next finished load as a refresh, so it scrolls to the top and any saved
        // position is discarded.
        isRefresh = true;
        mGridViewStatePosition = 0;
        mGridViewStateTop = 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        super.onLoadFinished(cursorLoader, cursor);
        // A refresh takes priority over a saved position. Each branch clears its own state, so
        // later loads, such as following pages, don't move the grid again.
        if (isRefresh){
            // Before Lollipop only the item itself can be selected, so the top offset is lost on
            // older versions.
            if (UIUtils.hasLollipop()){
                mGridView.setSelectionFromTop(0, 0);
            }else{
                mGridView.setSelection(0);
            }
            isRefresh = false;
        }else if (mGridViewStatePosition != 0){
            if (UIUtils.hasLollipop()){
                mGridView.setSelectionFromTop(mGridViewStatePosition,
                        mGridViewStateTop);
            }else{
                mGridView.setSelection(mGridViewStatePosition);
            }
            mGridViewStatePosition = 0;
            mGridViewStateTop = 0;
        }
    }

    public GridView getGridView(){
        return mGridView;
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        // Returns null until onViewCreated has set parentActivity. The sort order is the column
        // followed by the direction, for example ("sales", "asc") gives "sales asc"; "default"
        // passes null so the provider uses its own order.
        return parentActivity != null ? new CursorLoader(
                parentActivity,
                mContentUri,
                CoralDatabaseQuery.ProductQuery.PROJECTION,
                null,
                null,
                mSortBy.equals("default") ? null : mSortBy + " " + mSortMode) : null;
    }

    @Override
    public void deliverResult(boolean isFirstPage, CoralProductList result,
            Response response) {
        // A failed response, or a host that is not set, leaves the cached rows untouched.
        if (result.isSuccess() && (parentActivity != null)) {
            final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            //原先缓存数据失效，先将数据删除
            if (isFirstPage){
                // Placing the delete in the same batch, ahead of the inserts, replaces the
                // category's rows in a single applyBatch call.
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newDelete(mContentUri);
                batch.add(builder.build());
            }
            for (CoralProductItem i : result.getData()) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(mContentUri);
                builder.withValue("product_id", i.productId);
                String price;
                // A promotion price is stored only when the item belongs to an activity and that
                // price parses above 0. For example, activitiesPrice "59" stores "59", while "0"
                // falls back to productPrice.
                if(!TextUtils.isEmpty(i.activitiesId)){
                    int iPrice = StringUtils.stringParseInt(i.activitiesPrice);
                    if (iPrice > 0){
                        price = String.valueOf(iPrice);
                    }else{
                        price = String.valueOf(i.productPrice);
                    }

                }else{
                    price = String.valueOf(i.productPrice);
                }
                builder.withValue("price", price);
                builder.withValue("name", i.productName);
                builder.withValue("earnest_money", i.marketPrice);
                builder.withValue("sales", i.monthlySales);
                builder.withValue("product_card_activities", i.cardPrice);
                // Each row is tagged with the city and category that were used to build
                // mContentUri.
                builder.withValue("city", getCurrentCity());
                builder.withValue("image_address",
                        i.indexmobileUrl_tumb);
                builder.withValue("type", mProductType);
                builder.withValue("activities_type", i.activitiesType);
                builder.withValue("product_stock", i.stock);
                builder.withValue("activities_id", i.activitiesId);
                batch.add(builder.build());
            }
            // Any failure is only printed and nothing is retried, so the loader shows whatever the
            // provider holds afterwards.
            try {
                parentActivity.getContentResolver().applyBatch(
                        "com.bellelin.coral", batch);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (allowOperateUI){
            Cursor c = getCursorAdapter().getCursor();
            if(c != null){
                // The click position indexes the adapter's cursor directly. The extras come from
                // that row's product_id, type and activities_id columns.
                if (c.moveToPosition(position)) {
                    Intent intent = new Intent(parentActivity,
                            ProductDetailActivity.class);
                    intent.putExtra("if_from_list", true);//设置跳转标志为true
                    intent.putExtra("key_product_id",
                            c.getString(c.getColumnIndex("product_id")));
                    intent.putExtra("key_product_type",
                            c.getString(c.getColumnIndex("type")));
                    intent.putExtra("key_action_id",
                            c.getString(c.getColumnIndex("activities_id")));
                    startActivity(intent);
                }
            }
        }

    }

    /**
     * Caches an item's views and its picture size. It is created once per item view and kept in
     * that view's tag.
     */
    static class ViewHolder {

        ImageView proPicView;
        TextView proName;
        TextView proPrice;
        ImageView saveShoppingCart ;
        int mPicWidth;//图片宽度
        int mPicHeight;//图片高度
        ImageView sellOver;

        ViewHolder(View v, int itemWidth) {
            proPicView = (ImageView)v.findViewById(R.id.pro_pic);
            proName = (TextView)v.findViewById(R.id.show_item_name);
            proPrice = (TextView)v.findViewById(R.id.show_item_price);
            // The picture is a square sized at 510/1080 of the given width, with integer division
            // rounding down. A 1080px screen gives 510px and a 720px screen gives 340px.
            mPicWidth = itemWidth * 510 / 1080;
            mPicHeight = mPicWidth;
            proPicView.getLayoutParams().height = mPicHeight;
            saveShoppingCart = (ImageView)v.findViewById(R.id.save_shopping_cart);
            sellOver = (ImageView)v.findViewById(R.id.product_grid_tips);
        }
    }

    private class ListAdapter extends CursorAdapter {

        public ListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context)
                    .inflate(R.layout.grid_item_prodect_grid, parent, false);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Item views are reused, so the holder is built, and the sold-out image loaded, only
            // on the first bind.
            ViewHolder vh = (ViewHolder) view.getTag();
            if (vh == null) {
                //itemWidth参数这里传入屏幕宽度
                vh = new ViewHolder(view, mApp.getScreenWidth());
                //商品售空的图片
                mPicasso.load(R.drawable.icon_top_sold_out)
                        .tag(getActivity())
                        .into(vh.sellOver);
                view.setTag(vh);
            }
            //商品价格
            String price = cursor.getString(8);
            //商品名称
            String name = cursor.getString(7);
            //商品id
            String productId = cursor.getString(1);
            //活动ID
            String activitiesId = cursor.getString(22);

            vh.proPrice.setText("￥ " + StringUtils.formatNumberStr(price));//设置价格
            vh.proName.setText(name);//设置商品名称
            // Columns are read by fixed index (price 8, name 7, id 1, activity 22, picture 2,
            // stock 21). These reads depend on the column order of ProductQuery.PROJECTION.
            String url = cursor.getString(2);
            //设置商品图片
            mPicasso.load("http://image.shop.example" + url)
                    .resize(vh.mPicWidth,vh.mPicHeight)
                    .centerCrop()
                    .config(Config.PRODUCT_BITMAP_CONFIG)
                    .tag(getActivity())
                    .into(vh.proPicView);
            String stock = cursor.getString(21);
            // An empty or non-numeric stock value stays at 0, which shows the sold-out badge. A
            // stock of 1 or more hides it.
            int iStock = 0;
            try{
                iStock = Integer.parseInt(stock);
            }catch (Exception e){
                e.printStackTrace();
            }
            vh.sellOver.setVisibility(iStock < 1 ? View.VISIBLE : View.GONE);
            //点击加入购物车的事件
            vh.saveShoppingCart.setOnClickListener(new CartClickListener(productId,activitiesId,name,price,vh.proPicView,url));

        }

    }

    /**
     * Captures one row's values at bind time, because the cursor moves on afterwards. Creating a
     * new listener on each bind keeps a recycled view's cart button tied to its current row.
     */
    private class CartClickListener implements View.OnClickListener{
        private String productId;
        private String activityId;
        private String productName;
        private String productPrice;
        private ImageView mImageView;
        private String url;

        private CartClickListener(String productId, String activityId, String productName, String productPrice, ImageView mImageView,String url) {
            this.productId = productId;
            this.activityId = activityId;
            this.productName = productName;
            this.productPrice = productPrice;
            this.mImageView = mImageView;
            this.url = url;
        }
        @Override
        public void onClick(View v) {
            new AddToBasketDialog.Builder().setActivity((BaseActivity)getActivity())
                    .setAdd2CartEvent(new AddToBasketDialog.OnClickBuy() {
                        @Override
                        public void onClick(AddToBasketDialog dialog, String number) {
                            // Only one cart animation can run at a time, since the flag stays
                            // false until MyHandler receives message 1. The animation targets the
                            // cart icon's position in the window.
                            if (allowOperateUI){
                                allowOperateUI = false;
                                int[] location = new int[2];
                                parentActivity.mCart.getLocationInWindow(location);
                                AddToBasketUtils.startJoinCartAnim(parentActivity, mImageView, location, myHandler,number);
                            }
                        }
                    }).setProductId(productId).setActivityId(activityId).setImageMobileUrl(url)
                    .setProductName(productName).setProductPrice(productPrice)
                    .build();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops queued messages so none of them runs after the view is destroyed. allowOperateUI
        // is not reset here.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
