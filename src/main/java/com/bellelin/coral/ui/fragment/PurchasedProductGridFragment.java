/*
 * Shows the signed-in user's purchased products as a grid and lets each item be added to the
 * shopping cart again. Each network page goes through deliverResult into the content provider
 * under a per-user URI, and a CursorLoader on that same URI feeds ListAdapter. A row's cart button
 * runs a chain: fetch specifications, then, for quota items, fetch the remaining quota, then show
 * the specification dialog, add to cart and start the fly-to-cart animation. The shared
 * allowOperateUI flag is cleared when that animation starts and set back by MyHandler, and item
 * clicks and further animations wait on it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralActivitiesQuotaResult;
import com.bellelin.coral.model.CoralActivitiesQuotaResultModel;
import com.bellelin.coral.model.CoralAddCart;
import com.bellelin.coral.model.CoralProductSpecificationGroup;
import com.bellelin.coral.model.CoralProductSpecificationModel;
import com.bellelin.coral.model.PurchasedProductList;
import com.bellelin.coral.model.PurchasedProductModel;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.ProductDetailActivity;
import com.bellelin.coral.ui.ShoppingCatActivity;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.ui.widget.NotifyingScrollView;
import com.bellelin.coral.ui.widget.ProductSpecificationDialog;
import com.bellelin.coral.util.AddToBasketUtils;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Paged grid whose base class drives loading through loadInBackground, createLoader and
 * deliverResult; also its own click listener for opening product details.
 */
public class PurchasedProductGridFragment extends BaseGridFragment<PurchasedProductList> implements AdapterView.OnItemClickListener {

    private static final String TAG = LogUtils.makeLogTag("ProductGridFragment");
    /**
     * Built from the current user's id in onCreateView; the loader query and the deletes and
     * inserts in deliverResult all use it, so cached rows stay separate per user.
     */
    private Uri mContentUri;
    /**
     * Set in onViewCreated; until then it is null, and createLoader and deliverResult do nothing.
     */
    private ShoppingCatActivity parentActivity;
    /**
     * Side length of the square product picture in pixels, computed in onViewCreated and used both
     * for the image view size and for the image resize.
     */
    private int mPicHeight;
    private int mPicWidth;
    /**
     * A new instance is built for each successful specification fetch and replaces the previous
     * one; the cart-button handler inside reads this field.
     */
    private ProductSpecificationDialog specificationDialog;  //选择规格的dialog;
    /**
     * One load dialog shared by every request step; the guarded show and dismiss helpers below
     * keep chained requests from stacking it.
     */
    private CoralLoadDialog mLoadDialog;
    private NotifyingScrollView mHasNotDataView;
    private BuyRecordFragment parentFragment;
    /**
     * Cleared when the add-to-cart animation starts and set back only by MyHandler on a message
     * with what == 1; while false, item clicks are ignored and no new animation starts.
     */
    public boolean allowOperateUI = true;
    
    /**
     * Holds the fragment only through a weak reference, so a queued message does not keep a
     * destroyed fragment in memory.
     */
    private MyHandler myHandler = new MyHandler(PurchasedProductGridFragment.this);
    
    public static PurchasedProductGridFragment get() {
        return new PurchasedProductGridFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Set before the view is built because createLoader, reached through initLoader in
        // onViewCreated, reads this URI.
        mContentUri = CoralContract.PurchasedProduct.buildUserId(getCoralUser().user.userId);
        // The cast requires the base grid layout's root to be a RelativeLayout.
        RelativeLayout rootView = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        View bottomView = inflater.inflate(R.layout.purchased_product_bottom, container, false);
        ShoppingCatActivity activity = (ShoppingCatActivity) getActivity();
        // The footer is registered with the host activity before it is added to the root view.
        activity.registerHideableFooterView(bottomView);  //注册底部view;
        rootView.addView(bottomView);
        // The child fragment comes from the inflated layout and is asked to load its data as soon
        // as the view exists.
        ProductInterestedFragment fragment =(ProductInterestedFragment)getChildFragmentManager().findFragmentById(R.id.product_search_result_interested_fragment);
        fragment.initData();
        return rootView;
    }
    
    @Override
    public void restartLoader() {
        super.restartLoader();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parentActivity = (ShoppingCatActivity) getActivity();
        parentFragment = (BuyRecordFragment) getParentFragment();
        // The adapter starts with no cursor; rows appear once the loader delivers one.
        setCursorAdapter(new ListAdapter(parentActivity));
        
        mHasNotDataView = (NotifyingScrollView) view.findViewById(R.id.content_no_item);
        
        // 50dp converted to pixels for the current density, e.g. 150px at density 3.0, kept as
        // empty space below the last grid row.
        int bottomPadding = DensityUtils.dip2px(parentActivity, 50.0F);
        mGridView.setPadding(0, 0, 0, bottomPadding);
        
        parentActivity.setupSwipeRefresh(mSwipeRefreshLayout);
        parentActivity.setProgressBarTopWhenActionBarShown(0);
        parentActivity.enableActionBarAutoHide(this);
        
        // Picture width is 510/1080 of the screen width: 510px on a 1080px screen, 340px on a
        // 720px screen; height equals width.
        int bgWidth = getScreenWidth();
        mPicWidth = bgWidth * 510 / 1080;
        mPicHeight = mPicWidth;
        
        mLoadDialog = new CoralLoadDialog(getActivity());

        mGridView.setOnItemClickListener(this);
        setEmptyMessage("您还没有购物记录");
        // initLoader starts the cursor query on mContentUri and refresh starts the network fetch
        // whose results deliverResult writes to that same URI.
        initLoader();
        refresh();
    }

    @Override
    public void loadInBackground(int loadingPage, int pageTotal, Callback<PurchasedProductList> callback) {
        // The offset is page index times page size: page 2 with 20 per page asks for items
        // starting at 40.
        mCoralApiFactory.getShoppingCartApi().getPurchaseProduct(loadingPage * pageTotal, pageTotal, callback);
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        // Returns null while the fragment has no activity yet, so no query runs before
        // onViewCreated.
        return parentActivity != null ? new CursorLoader(parentActivity,
                mContentUri, CoralDatabaseQuery.PurchasedProductQuery.PROJECTION, null, null, null) : null;
    }
     
    /**
     * Binds rows by column index from PurchasedProductQuery.PROJECTION, so the indexes below must
     * follow that projection's order.
     */
    private class ListAdapter extends CursorAdapter {

        public ListAdapter(Context context) {
            super(context, null);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder is created on first bind rather than in newView and cached in the view
            // tag, so later binds of a recycled view skip findViewById.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            // Column 14 is the price, shown through StringUtils.formatNumberStr after a currency
            // sign.
            holder.proPrice.setText("￥ " +
                    StringUtils.formatNumberStr(cursor.getString(14)));

            holder.proName.setText(cursor.getString(13));

            // Column 22 holds a relative picture path that is appended to a fixed host before
            // loading.
            String picUrl = cursor.getString(22);
            if (!TextUtils.isEmpty(picUrl)) {
                // Resizes to the computed square and tags the request with the activity, so the
                // requests can be handled as one group.
                mPicasso.load("http://img.shop.example" + picUrl).resize(mPicWidth, mPicHeight)
                .config(Config.PRODUCT_BITMAP_CONFIG).centerCrop().tag(getActivity()).into(holder.proPicView);
            } else {
                // Clears the picture when there is no path, so a recycled view does not keep the
                // previous product's image.
                holder.proPicView.setImageDrawable(null);
            }
            // Only the exact string "Y" marks a quota item; any other value, null included, gives
            // false.
            boolean isQuota = "Y".equals(cursor.getString(25));
            String actionType = cursor.getString(4);
            holder.setActionSign(actionType);
            // Items of action type "zx" get no cart button.
            if("zx".equals(cursor.getString(4))){
                holder.saveShoppingCart.setVisibility(View.GONE);
            } else {
                // Views are recycled, so a previously hidden button must be shown again
                holder.saveShoppingCart.setVisibility(View.VISIBLE);
                // Values are read from the cursor now because the cursor moves on to other rows;
                // column 12 is the product id, 13 the name, 1 the action id, 21 the sku code, 14
                // the price, 22 the picture path.
                holder.saveShoppingCart.setOnClickListener(new SaveProductListener(cursor.getString(12), 
                        cursor.getString(13), 
                        cursor.getString(1), cursor.getString(21),
                        holder.proPicView, cursor.getString(14), isQuota, picUrl));
            }
            
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(
                    R.layout.purchased_item_prodect_grid, parent, false);
        }
        
        /**
         * Caches one grid cell's views; built once per cell view and kept in its tag.
         */
        class ViewHolder {
            TextView proName;
            ImageView proPicView;
            TextView proPrice;
            ImageView saveShoppingCart;
            TextView actionSign;

            ViewHolder(View view) {
                proPicView = (ImageView) view.findViewById(R.id.pro_pic);
                proName = (TextView) view.findViewById(R.id.show_item_name);
                proPrice = (TextView) view.findViewById(R.id.show_item_price);
                actionSign = (TextView) view.findViewById(R.id.action_sign);
                // Sizes the picture view to the computed square before layout, so every cell has
                // the same picture size whatever the image.
                proPicView.getLayoutParams().width = mPicWidth;
                proPicView.getLayoutParams().height = mPicHeight;
                saveShoppingCart = (ImageView) view.findViewById(R.id.save_shopping_cart);
            }
            
            /**
             * Maps StringUtils.getActionType to a label and background: 0, 1 and 2 each have their
             * own, 3 and 4 share one, and any other result hides the label with a white
             * background.
             */
            public void setActionSign(String actionType){
                int bgColorResId = R.color.white;
                switch (StringUtils.getActionType(actionType)) {
                    case 0:
                        actionSign.setText("惠");
                        bgColorResId = R.color.hui_bg;
                        actionSign.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        actionSign.setText("团");
                        bgColorResId = R.color.good_team_bg;
                        actionSign.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        actionSign.setText("抢");
                        bgColorResId = R.color.eight_team_bg;
                        actionSign.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                    case 4:
                        actionSign.setText("中信");
                        bgColorResId = R.color.bank_bg;
                        actionSign.setVisibility(View.VISIBLE);
                        break;
                    default:
                        actionSign.setVisibility(View.GONE);
                        break;
                }
                // Runs for every branch, so a recycled cell's previous label colour is always
                // replaced.
                actionSign.setBackgroundColor(getResources().getColor(bgColorResId));
           }
        }
    }
    
    /**
     * Holds one row's values, captured at bind time, for the add-to-cart flow started from its
     * button.
     */
    private class SaveProductListener implements View.OnClickListener {
        private String productId;
        private String productName;
        private String actionId;
        private String skuCode;
        private ImageView view;
        private String productPrice;
        private boolean isQuota;
        private String imageMobileUrl;

        public SaveProductListener(String productId, String productName,
                String actionId, String skuCode,ImageView view,String productPrice,boolean isQuota,String imageMobileUrl) {
            this.view = view;
            this.productId=productId;
            this.productName=productName;
            this.actionId=actionId;
            this.isQuota = isQuota;
            this.skuCode = skuCode;
            this.productPrice = productPrice;
            this.imageMobileUrl = imageMobileUrl;
        }
        @Override
        public void onClick(View v) {
            // The load dialog opens before the request; every success and failure callback of the
            // request dismisses it.
            mLoadDialogShow();
            specificationsDialogShow(productId, productName, actionId, skuCode, productPrice, isQuota, imageMobileUrl);
        }

        /**
         * First step of the chain: load the product's specifications, then build the dialog and
         * show it directly or after a quota check.
         */
        private void specificationsDialogShow(final String productId, final String productName, final String actionId, String skuCode, 
                final String productPrice, final boolean isQuota, final String imageMobileUrl) {
            mCoralApiFactory.getProductApi().getProductSpecifications(productId, actionId, skuCode,
                    new Callback<CoralProductSpecificationModel>() {
                        @Override
                        public void success(
                                final CoralProductSpecificationModel coralProductSpecificationModel,
                                Response response) {
                            // Dismissed before the isAdded check, so the dialog closes even if the
                            // fragment has been detached meanwhile.
                            mLoadDialogDismiss();
                            if (isAdded()) {
                                if (coralProductSpecificationModel.isSuccess()) {
                                    specificationDialog = new ProductSpecificationDialog(getActivity());
                                    specificationDialog.setActivity((BaseActivity) getActivity());
                                    // The row's price and picture path overwrite the fetched
                                    // values, so the dialog shows the ones from the purchase list.
                                    coralProductSpecificationModel.data.productPrice = productPrice;
                                    coralProductSpecificationModel.data.indexmobileUrl_tumb = imageMobileUrl;
                                    specificationDialog.setParameter(coralProductSpecificationModel.data);
                                    // The dialog is set to offer only the add-to-cart action;
                                    // buying and online consultation are hidden.
                                    specificationDialog.setShoppingCartVisibility(true);
                                    specificationDialog.setBuyBtnVisible(false);
                                    specificationDialog.setConsultOnLineVisbiel(false);
                                    specificationDialog
                                            .setShoppingCartListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Stops with a prompt unless every specification
                                                    // kind has a selection, as decided by
                                                    // specificationIsNull.
                                                    if (specificationIsNull(
                                                            coralProductSpecificationModel,
                                                            specificationDialog
                                                                    .getSpecificationTextView())) {
                                                        makeToast(R.string.choose_product_specification);
                                                    } else {
                                                        // Non-numeric input counts as 0, so an empty or text
                                                        // count field ends in the invalid-quantity prompt,
                                                        // as does a count of 0 or less.
                                                        int cartCount = 0;
                                                        try {
                                                            cartCount = Integer.valueOf(specificationDialog.getProductCount());
                                                        } catch (NumberFormatException e) {
                                                            cartCount = 0;
                                                        }
                                                        if (cartCount <= 0) {
                                                            makeToast(R.string.enter_valid_quantity);
                                                        } else {
                                                            specificationDialog.getProductCount();
                                                            // Adding needs both stock left (remaining number
                                                            // above 0) and a chosen specification; otherwise the
                                                            // group-not-available prompt is shown.
                                                            if (specificationDialog
                                                                    .getRemainingNumber() > 0
                                                                    && specificationDialog
                                                                            .getSpecification() != null) {
                                                                specificationDialog.dismiss();
                                                                mLoadDialogShow();
                                                                // The sku sent to the cart is the one chosen in the
                                                                // dialog, which may differ from the row's sku.
                                                                String skuCode = specificationDialog
                                                                        .getSpecification().skuCode;
                                                                // Sends the product id, name, entered count, current
                                                                // city, chosen sku and action id, with an empty
                                                                // string as the last text argument.
                                                                mCoralApiFactory.getShoppingCartApi()
                                                                        .addShoppingCartIncrement(
                                                                                productId,
                                                                                productName,
                                                                                specificationDialog.getProductCount(),
                                                                                getCurrentCity(),
                                                                                skuCode,
                                                                                actionId,
                                                                                "",
                                                                                new Callback<CoralAddCart>() {
                                                                                    @Override
                                                                                    public void success(
                                                                                            CoralAddCart coralAddCart,
                                                                                            Response response) {
                                                                                        mLoadDialogDismiss();
                                                                                        if (coralAddCart.isSuccess()) {
                                                                                            // Only one animation runs at a time; the flag stays
                                                                                            // false until MyHandler receives what == 1.
                                                                                            if (allowOperateUI) {
                                                                                                allowOperateUI = false;
                                                                                                int[] start_location = new int[2];
                                                                                                // The animation starts from the parent fragment's
                                                                                                // cart view, measured in window coordinates, and
                                                                                                // also gets the row's picture view, myHandler and
                                                                                                // the new cart count.
                                                                                                parentFragment.mCartView.getLocationInWindow(start_location);
                                                                                                AddToBasketUtils.startJoinCartAnim(parentActivity, view, start_location, myHandler, coralAddCart.data.shoppingCartNum);
                                                                                            }
                                                                                        } else {
                                                                                            // The server's status message is shown when the add
                                                                                            // fails.
                                                                                            makeToast(coralAddCart.statusMsg);
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void failure(
                                                                                            RetrofitError error) {
                                                                                        mLoadDialogDismiss();
                                                                                        // Errors are reported only while the fragment is
                                                                                        // attached, since ErrorFilter needs the activity.
                                                                                        if (isAdded()) {
                                                                                            ErrorFilter.filter(
                                                                                                    parentActivity,
                                                                                                    error);
                                                                                        }
                                                                                    }
                                                                                });
                                                            } else {
                                                                makeToast(R.string.sorry_this_group_not_available);
                                                            }
                                                        }
                                                    }

                                                }
                                            });
                                    // Quota items show the dialog only after the quota lookup;
                                    // with no specification groups the chain stops with a prompt
                                    // and the dialog is never shown.
                                    if (isQuota) {
                                        if (coralProductSpecificationModel.data.productSpecificationsGroupList.isEmpty()) {
                                            makeToast(R.string.sorry_this_group_not_available);
                                            return;
                                        }
                                        mLoadDialogShow();
                                        // The first group's sku stands in for the whole product in
                                        // the quota lookup.
                                        CoralProductSpecificationGroup group = coralProductSpecificationModel.data.productSpecificationsGroupList.get(0);
                                        mCoralApiFactory.getOrderApi().getActionTimes(group.skuCode, actionId, 
                                                new Callback<CoralActivitiesQuotaResultModel>() { 
                                            @Override
                                            public void success(
                                                    CoralActivitiesQuotaResultModel coralActivitiesQuotaResultModel,
                                                    Response response) {
                                                mLoadDialogDismiss();
                                                if (isAdded()) {
                                                    if (coralActivitiesQuotaResultModel.isSuccess()) {
                                                        // Only the first quota result is used.
                                                        CoralActivitiesQuotaResult result = coralActivitiesQuotaResultModel.activitiesQuotaResult.get(0);
                                                        int AllCount, userCount;
                                                        try {
                                                            AllCount = Integer.valueOf(result.activitiesPreferentialNumber);
                                                        } catch (NumberFormatException e) {
                                                            AllCount =  0;
                                                        } 
                                                        try {
                                                            userCount = Integer.valueOf(result.userBuyNumber);
                                                        } catch (NumberFormatException e) {
                                                            userCount = 0;
                                                        }
                                                        // Remaining quota is total minus already bought,
                                                        // floored at 0: 5 total and 3 bought gives 2; 2
                                                        // total and 4 bought gives -2, set to 0. An
                                                        // unparsable number counts as 0.
                                                        int count = AllCount - userCount;
                                                        specificationDialog.setMaxCount(count < 0 ? 0:count);
                                                        specificationDialog.setIsQuota(true);
                                                        // When isSuccess is false the dialog stays hidden
                                                        // and nothing is shown.
                                                        specificationDialog.show();
                                                    }
                                                }
                                            }
                                            
                                            @Override
                                            public void failure(
                                                    RetrofitError error) {
                                                mLoadDialogDismiss();
                                                if (isAdded()) {
                                                    ErrorFilter.filter(parentActivity,
                                                            error);
                                                }
                                            
                                            }
                                        });
                                    } else {
                                        // Items without a quota show the dialog at once, with no
                                        // maximum count set here.
                                        specificationDialog.show();
                                    }
                                } else {
                                    // Shows the server's message when the specification fetch is
                                    // unsuccessful.
                                    makeToast(coralProductSpecificationModel.statusMsg); // 提示错误信息
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mLoadDialogDismiss();
                            if (isAdded()) {
                                // Uses getActivity here, while the other failure handlers pass
                                // parentActivity.
                                ErrorFilter.filter(getActivity(), error);
                            }
                        }

                    });
        
        }
        
    }

    /**
     * Turns one page of results into provider operations on mContentUri; the grid then shows them
     * through the loader.
     */
    @Override
    public void deliverResult(boolean refreshFirstPage, PurchasedProductList purchasedProductList,
            Response response) {
        // Unsuccessful responses and calls before onViewCreated leave the stored rows and views
        // unchanged.
        if (purchasedProductList.isSuccess() && parentActivity != null) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // The first page queues a delete of every row under this user's URI ahead of its
            // inserts in the same batch, so a refresh replaces the list while later pages append.
            if (refreshFirstPage) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(mContentUri);
                operations.add(builder.build());
                // Empty view and bottom bar visibility follow only the first page: no items shows
                // the no-data view and hides the parent's bottom bar.
                boolean isHasData = purchasedProductList.getData().size() > 0;
                mHasNotDataView.setVisibility(isHasData ? View.GONE : View.VISIBLE);
                parentFragment.mBottomView.setVisibility(isHasData ? View.VISIBLE : View.GONE);
            }
            for (PurchasedProductModel purchasedProduct : purchasedProductList.getData()) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(mContentUri);
                // The stored price is the activity price when the item has an activities id,
                // otherwise the normal product price.
                boolean hasActivityId = !TextUtils.isEmpty(purchasedProduct.activitiesId);
                builder.withValue("product_id", purchasedProduct.productId);
                builder.withValue("product_price", hasActivityId ? purchasedProduct.activitiesPrice : purchasedProduct.productPrice);
                
                builder.withValue("activities_id", purchasedProduct.activitiesId);
                builder.withValue("product_name", purchasedProduct.productName);
                builder.withValue("market_price", purchasedProduct.marketPrice);
                
                builder.withValue("city_id", purchasedProduct.cityId);
                builder.withValue("skuCode", purchasedProduct.skuCode);
                // Every stored row gets status "up" and an empty platform-activities value.
                builder.withValue("product_status", "up");
                
                builder.withValue("if_platform_activities", "");
                builder.withValue("mobileurl", purchasedProduct.mobileUrl);
                builder.withValue("activities_type", purchasedProduct.activitiesType);
                operations.add(builder.build());
            }
               
            try {
                // All deletes and inserts go in one applyBatch call on the app's authority; on an
                // exception the stack trace is printed and the grid keeps whatever rows the
                // provider holds.
                parentActivity.getContentResolver().applyBatch("com.bellelin.coral", operations);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored while an add-to-cart animation is in progress.
        if (allowOperateUI) {
            Cursor item = getCursorAdapter().getCursor();
            // A position the cursor cannot move to opens nothing.
            if (item != null && item.moveToPosition(position)) {
                Intent intent = new Intent(parentActivity, ProductDetailActivity.class);
                // Passes the row's product id (column 12), city id (column 5), action id (column
                // 1) and sku code (column 21) to the detail screen.
                intent.putExtra("key_product_id", item.getString(12));
                intent.putExtra("shopping_cart_city_id", item.getString(5));
                intent.putExtra("is_from_interest", true);
                intent.putExtra("key_action_id", item.getString(1));
                
                intent.putExtra("sku_code", item.getString(21));
                startActivity(intent);
            }
        }
    }
    
    /**
     * Static, so it holds no implicit reference to the fragment; the weak reference is cleared
     * once the fragment is collected and the message is then dropped.
     */
    static class MyHandler extends Handler {
        final WeakReference<PurchasedProductGridFragment> weakReference;
        
        MyHandler (PurchasedProductGridFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }
        
        @Override
        public void handleMessage(Message msg) {
            PurchasedProductGridFragment codeFragment = weakReference.get();
            if (codeFragment != null) {
                // A what == 1 message restores allowOperateUI even when the fragment is detached;
                // the cart refresh on the activity runs only while it is attached.
                if (msg.what == 1) {
                    codeFragment.allowOperateUI = true;
                    if (codeFragment.isAdded()) {
                        codeFragment.parentActivity.refreshCartData();
                    }
                }
            }
        }
    }
    
    /**
     * Show load dialog
     */
    private void mLoadDialogShow() {
        // The isShowing check lets chained requests (specifications, then quota, then cart) call
        // show again without opening a second dialog.
        if (!mLoadDialog.isShowing())
            mLoadDialog.show();
    }

    /**
     * Dismiss the load dialog
     */
    private void mLoadDialogDismiss() {
        // Dismissing only when showing means a callback may run after another step already closed
        // the dialog.
        if (mLoadDialog.isShowing())
            mLoadDialog.dismiss();
    }
    
    /**
     * Returns true when the selection is incomplete; the selection is read from the specification
     * view's tag, and a missing tag always counts as incomplete.
     */
    private boolean specificationIsNull(CoralProductSpecificationModel coralProductSpecificationModel,TextView specificationTextView){
        boolean flag = true;
        Object obj=specificationTextView.getTag();
        if(null!=obj){
            int specificationSize = coralProductSpecificationModel.data.productSpecificationsList.size();
            String selectedId = obj.toString();
            // With exactly one specification kind, any non-empty tag counts as complete.
            if((!TextUtils.isEmpty(selectedId))&&specificationSize==1){
                flag=false;
            }else{
            // With several kinds, the tag must hold one "/"-separated part per kind: for 2 kinds
            // "red/XL" gives false while "red" gives true.
            if(selectedId.contains("/")){
                if(selectedId.split("/").length==specificationSize){
                    flag=false;
                }
            }
            }
        }
        // Stays true when no branch above cleared it, so an empty tag is incomplete with one kind
        // as well.
        return flag;
    }
}
