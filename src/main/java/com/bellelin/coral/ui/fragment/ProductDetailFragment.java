/*
 * Shows one product's detail screen by joining a locally cached copy with a fresh server fetch.
 * init takes the product, activity and sku ids from saved state or the launching intent. It starts
 * an async query for the cached row, registers a change observer on the same URI, then requests
 * the detail from the API. success adjusts the response for shake and activity items, stores it as
 * JSON through the provider, and may fetch purchase quota. onQueryComplete parses the cached JSON
 * into the head view and makes ProductHandler the click listener, which checks login, spec, count
 * and stock before opening checkout or adding to the cart.
 */
package com.bellelin.coral.ui.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralActivitiesQuotaResult;
import com.bellelin.coral.model.CoralActivitiesQuotaResultModel;
import com.bellelin.coral.model.CoralAddCart;
import com.bellelin.coral.model.CoralProductDetailed;
import com.bellelin.coral.model.CoralProductDetaileds;
import com.bellelin.coral.model.CoralProductReceiveItemModel;
import com.bellelin.coral.model.CoralProductReceiveModel;
import com.bellelin.coral.model.CoralProductReceiveShakeItemModel;
import com.bellelin.coral.model.CoralProductSpecificationGroup;
import com.bellelin.coral.model.CoralShakeProductReceiveModel;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.GoodsOnlineConsultActivity;
import com.bellelin.coral.ui.LoginActivity;
import com.bellelin.coral.ui.ProductClassifyActivity;
import com.bellelin.coral.ui.ProductConfirmActivity;
import com.bellelin.coral.ui.ProductDetailActivity;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.ui.widget.ProductDetailHeadView;
import com.bellelin.coral.ui.widget.ProductSpecificationDialog;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.ShoppingCartHelper;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Receives the product detail API result through success and failure, so each loadProductDetailed
 * call ends in exactly one of them.
 */
public class ProductDetailFragment extends BaseFragment implements Callback<CoralProductDetaileds> {

    private static final String TAG = ProductDetailFragment.class.getSimpleName();

    /**
     * Bundle key for the activity id, written in onSaveInstanceState and read in init; the product
     * id uses the literal key "state_product_id" instead.
     */
    public static final String STATE_ACTION_ID = "state_action_id";

    public static final String STATE_PRODUCT_CODE = "state_product_code";

    /**
     * Tokens passed to ProductHandler; only query completion is overridden, so the update and
     * insert tokens just tag the operation.
     */
    private static final int QUERY_PRODUCT_TOKEN = 0x0;
    private static final int UPDATE_PRODUCT_TOKEN = 0x1;
    private static final int INSERT_PRODUCT_TOKEN = 0x2;

    private ProductDetailActivity mActivity;
    private Uri mProductUri;
    private String mProductId;
    private String mActivitiesId;
    private String mSpecificationSkuCode;
    private CoralLoadDialog mLoadDialog;
    private View mContextView;
    /**
     * Created in init; reads the cached row and also handles clicks for the activity's bottom
     * buttons and the head view.
     */
    public ProductHandler mProductHandler;
    /**
     * Built with no looper argument, so observer callbacks run on the looper of the thread that
     * constructs the fragment.
     */
    private final Handler sHandler = new Handler();
    /**
     * Registered in init for mProductUri and unregistered in onStop.
     */
    private ChangeObserver mChangeObserver = new ChangeObserver(sHandler);
    private ProductDetailHeadView mProductHead;

    /**
     * Set only when opened from the shopping cart; addShoppingCat then sends it in place of the
     * current city.
     */
    public String mShoppingCartCityId;

    public boolean mIsFromShoppingCart = false;

    public boolean mIsFromInterest = false;

    public boolean mIsFromList = false;

    private boolean mIsFromShake = false;

    /**
     * Parcelable passed with the "if_from_shake" flag; its skuCode replaces any sku from the
     * intent or saved state, and its limit and price fields override the server values.
     */
    private CoralShakeProductReceiveModel mShakeProductModel;

    /**
     * 从购物车传入展示Id
     */
    private String mShoppingCartId = null;


    /**
     * Detaches any earlier root view from its parent before a new one is inflated and kept in
     * mContextView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (mContextView != null) {
            ViewGroup parent = (ViewGroup) mContextView.getParent();
            if (parent != null) {
                parent.removeView(mContextView);
            }
        }
        return mContextView = inflater.inflate(R.layout.fragment_product_detial, null, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the host is ProductDetailActivity, whose mBuy, mAddShoppingCar and
        // mConsultOnLine fields are used throughout.
        mActivity = (ProductDetailActivity) getActivity();
        mProductHead = (ProductDetailHeadView) view.findViewById(R.id.product_head);
        // init relies on mActivity and mProductHead being set on the lines above.
        init(savedInstanceState, getActivity().getIntent());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the registration made in init.
        mActivity.getContentResolver().unregisterContentObserver(mChangeObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The head view's countdown is stopped only when a timer exists.
        if (mProductHead.myDownTimer != null)
            mProductHead.stopDownTime();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Lets init restore these ids ahead of the intent extras after recreation.
        outState.putString("state_product_id", mProductId);
        outState.putString(STATE_ACTION_ID, mActivitiesId);
        outState.putString(STATE_PRODUCT_CODE, mSpecificationSkuCode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Resets the spec label, reads flags and ids, starts the cache query, registers the observer,
     * then fetches from the network; the cache query needs mProductUri, which needs mProductId.
     */
    private void init(Bundle savedInstanceState, Intent intent) {

        mProductHead.mSpecificationView.setText(R.string.please_choose_specification);
        // An empty tag means no spec chosen, because specificationIsNull only accepts a non-empty
        // tag.
        mProductHead.mSpecificationView.setTag("");
        mProductHead.mSpecificationDialog = new ProductSpecificationDialog(mActivity);

        mIsFromShoppingCart = intent.getBooleanExtra("is_from_cat", false);
        mIsFromInterest = intent.getBooleanExtra("is_from_interest", false);
        mIsFromList = intent.getBooleanExtra("if_from_list", false);
        // Saved state wins over the intent for the three ids; the entry flags always come from the
        // intent.
        if (savedInstanceState != null) {
            mProductId = savedInstanceState.getString("state_product_id");
            mActivitiesId = savedInstanceState.getString(STATE_ACTION_ID);
            mSpecificationSkuCode = savedInstanceState.getString(STATE_PRODUCT_CODE);
        } else {
            mProductId = intent.getStringExtra("key_product_id");
            mActivitiesId = intent.getStringExtra("key_action_id");
            mSpecificationSkuCode = intent.getStringExtra("sku_code");
        }

        //SHAKE
        mIsFromShake = intent.getBooleanExtra("if_from_shake", false);
        // Runs after the ids are restored, so a shake entry always sets the sku from the shake
        // model.
        if (mIsFromShake) {
            mShakeProductModel = intent.getParcelableExtra("shake_model");
            mSpecificationSkuCode = mShakeProductModel.skuCode;
        }

        if (mIsFromShoppingCart) {
            mShoppingCartCityId = intent.getStringExtra("shopping_cart_city_id");
            mShoppingCartId = intent.getStringExtra("shopping_cart_id");
        }

        mLoadDialog = new CoralLoadDialog(mActivity);
        mProductHead = (ProductDetailHeadView) mContextView.findViewById(R.id.product_head);


        ContentResolver mContentResolver = mActivity.getContentResolver();

        mProductHandler = new ProductHandler(mContentResolver);
        mProductHead.setImageDetailFragmentListener(mProductHandler);

        // Cached row URI for this product; both the query and the observer use it.
        mProductUri = CoralContract.Product.buildProductIdUri(mProductId);
        mProductHandler.startQuery(QUERY_PRODUCT_TOKEN, null, mProductUri, CoralDatabaseQuery.ProductQuery.PROJECTION, null, null, null);
        // notifyForDescendants is false, so only changes reported for this exact URI trigger a
        // re-query.
        mActivity.getContentResolver().registerContentObserver(mProductUri, false, mChangeObserver);

        // The tag -1 matches neither case 1 nor case 4 in onClick, so the buy button does nothing
        // until its tag is set to another value.
        mActivity.mBuy.setTag(-1);

        loadProductDetailed();

    }

    /**
     * Shows the loading dialog, re-reads the cache and asks the server; the dialog is dismissed in
     * success or failure.
     */
    public void loadProductDetailed() {
        mLoadDialog.show();
        // init has already queried this URI, so the first load queries the cache twice.
        mProductHandler.startQuery(QUERY_PRODUCT_TOKEN, null, mProductUri, CoralDatabaseQuery.ProductQuery.PROJECTION, null, null, null);
        mCoralApiFactory.getProductApi().getProductDetailedInfo(mProductId, mActivitiesId, mSpecificationSkuCode, this);
    }

    @Override
    public void success(CoralProductDetaileds detailed, Response response) {
        if (detailed.isSuccess()) {

            // Quota is fetched only for activity items and only for a logged-in user.
            if (!TextUtils.isEmpty(detailed.data.activitiesId) && getCoralUser().isLogin()) {
                getQuotaInfo();
            }

            // Shake limit: an empty limitCount becomes -1, meaning no quota, and the head gets the
            // marker -2; "3" makes the spec dialog's max count 3 with quota on.
            if (mIsFromShake) {
                int c;
                if (TextUtils.isEmpty(mShakeProductModel.limitCount)) {
                    c = -1;
                } else {
                    c = Integer.valueOf(mShakeProductModel.limitCount);
                }
                if (c == -1) {
                    mProductHead.mQuotaNumber = -2;

                    mProductHead.mSpecificationDialog.setIsQuota(false);
                } else {
                    mProductHead.mSpecificationDialog.setMaxCount(c);
                    mProductHead.mSpecificationDialog.setIsQuota(true);
                }
                //设置当前的规格为不可以改变。
                mProductHead.mSpecificationDialog.setCanChange(false);
                // Replaces the price and spec list before the data is cached.
                detailed = initShakeProduct(detailed);
            }
            ProductInterestedFragment interestedFragment = (ProductInterestedFragment) getChildFragmentManager().findFragmentById(R.id.product_search_result_interested_fragment);
            if (interestedFragment != null) {
                // Gives the related-products fragment the product type and mHandler so it can post
                // back.
                interestedFragment.getData(detailed.data.productTypeCode, mHandler);
            }

            //活动商品：第一个规格的库存取商品库存
            if (detailed.data.productSpecificationsGroupList != null && detailed.data.productSpecificationsGroupList.size() > 0
                    && !TextUtils.isEmpty(detailed.data.activitiesId)) {
                // For activity items the first spec group's stock becomes the product stock.
                detailed.data.productSpecificationsGroupList.get(0).specificationsNumber = detailed.data.stock;
            }

            // The whole response is stored as JSON in "_infor"; onQueryComplete parses it back
            // from the cursor.
            String str = new Gson().toJson(detailed);

            ContentValues values = new ContentValues();
            values.put("_infor", str);
            values.put("product_id", detailed.data.productId);
            values.put("city", getCurrentCity());
            values.put("type", detailed.data.productTypeCode);
            // Outside the list entry, the full row is inserted with display fields; from the list,
            // only the JSON, id, city and type are updated, matching on product_id.
            if (!mIsFromList) {
                values.put("price", detailed.data.productPrice);
                values.put("name", detailed.data.productName);
                values.put("earnest_money", detailed.data.marketPrice);
                values.put("sales", detailed.data.monthlySales);
                values.put("city", getCurrentCity());
                values.put("image_address", detailed.data.indexmobileUrl_tumb);
                values.put("activities_type", detailed.data.activitiesType);
                values.put("product_stock", detailed.data.stock);
                values.put("activities_id", detailed.data.activitiesId);
                mProductHandler.startInsert(INSERT_PRODUCT_TOKEN, null, mProductUri, values);
            } else {
                mProductHandler.startUpdate(UPDATE_PRODUCT_TOKEN, null, mProductUri, values, "product_id= ? ", new String[]{detailed.data.productId});
            }
            if (mActivity.mConsultOnLine.getVisibility() == View.GONE) {
                mActivity.mConsultOnLine.setVisibility(View.VISIBLE);
            }
            if ("down".equals(detailed.data.productStatus)) {
                makeToast(R.string.product_has_down);
            }
        } else {
            // On a failed status the server's message is shown and nothing is cached.
            makeToast(detailed.statusMsg);
        }
        // Runs for both outcomes so the dialog opened in loadProductDetailed always closes.
        mLoadDialog.dismiss();
    }


    //获取活动额度
    public void getQuotaInfo() {
        mCoralApiFactory.getOrderApi().getActionTimes(mSpecificationSkuCode, mActivitiesId, new Callback<CoralActivitiesQuotaResultModel>() {

            @Override
            public void success(CoralActivitiesQuotaResultModel coralActivitiesQuotaResultModel, Response response) {

                if (coralActivitiesQuotaResultModel.isSuccess()) {
                    if (coralActivitiesQuotaResultModel.activitiesQuotaResult != null
                            && coralActivitiesQuotaResultModel.activitiesQuotaResult.size() > 0) {
                        // Only the first quota entry is used.
                        CoralActivitiesQuotaResult result = coralActivitiesQuotaResultModel.activitiesQuotaResult.get(0);
                        int AllCount = 0;
                        try {
                            // An unparseable total stays 0.
                            AllCount = Integer.valueOf(result.activitiesPreferentialNumber);
                        } catch (NumberFormatException e) {
                        }

                        // A total of -1 means unlimited and is marked with -2 in the head view,
                        // the same marker the shake path uses.
                        if (AllCount == -1) {
                            mProductHead.mQuotaNumber = -2;
                        } else {
                            int userCount = 0;
                            try {
                                userCount = Integer.valueOf(result.userBuyNumber);
                            } catch (NumberFormatException e) {
                            }
                            // Remaining allowance, e.g. total 5 and bought 2 gives 3 as max count;
                            // total 2 and bought 5 gives -3, clamped to 0.
                            int surplusCount = AllCount - userCount;
                            mProductHead.mSpecificationDialog.setMaxCount(surplusCount < 0 ? 0 : surplusCount);
                            mProductHead.mQuotaNumber = AllCount;
                            mProductHead.mSpecificationDialog.setIsQuota(true);
                            // With nothing left, status 5 is applied to both the bottom bar and
                            // the dialog's buy and cart buttons; an unparseable total with no
                            // purchases also lands here, since 0 - 0 = 0.
                            if (surplusCount <= 0) {
                                mProductHead.setBottomViewStatus(mActivity.mBuy, mActivity.mAddShoppingCar, 5, false);
                                mProductHead.setBottomViewStatus(mProductHead.mSpecificationDialog.getBuyBtn(), mProductHead.mSpecificationDialog.getAddCartBtn(), 5, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    /**
     * Makes a shake prize look like a one-spec product: price by trophy type, cart adding
     * disabled, and the spec list cut to the prize's sku.
     */
    private CoralProductDetaileds initShakeProduct(CoralProductDetaileds detailed) {

        boolean isAllActual = "ALL_ACTUAL".equals(mShakeProductModel.trophyType);
        // "ALL_ACTUAL" takes the trade price, any other type the selling price.
        detailed.data.productPrice = isAllActual ? mShakeProductModel.tradePrice : mShakeProductModel.sellingPrice;
        detailed.data.ifAddShoppingCart = "N";
//        組裝specificationgroup
        CoralProductSpecificationGroup group = new CoralProductSpecificationGroup();
        for (CoralProductSpecificationGroup groupTemp : detailed.data.productSpecificationsGroupList) {
            if (mShakeProductModel.skuCode.equals(groupTemp.skuCode)) {
                group = groupTemp;
                break;
            }
        }
        ArrayList<CoralProductSpecificationGroup> groups = new ArrayList<>();
        // The group's selling price is the group trade price for "ALL_ACTUAL" and empty otherwise.
        group.sellingPrice = isAllActual ? mShakeProductModel.groupTradeSellingPrice : "";
        groups.add(group);
        detailed.data.productSpecificationsGroupList = groups;
        return detailed;

    }

    @Override
    public void failure(RetrofitError error) {
        // The dialog is dismissed first so it closes even when the activity is gone.
        mLoadDialog.dismiss();

        // No error is shown on a destroyed activity.
        if (mActivity.isDestroyed()) {
            return;
        }

        ErrorFilter.filter(mActivity, error);
    }

    /**
     * Runs provider operations off the calling thread and delivers results on the thread that
     * created it; also the click listener for the detail buttons.
     */
    public class ProductHandler extends AsyncQueryHandler implements View.OnClickListener {

        /**
         * Last detail parsed from the cache; onClick does nothing until a query has filled it.
         */
        private CoralProductDetaileds detaileds;

        public ProductHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            try {
                // Skips the work when the fragment is detached or the cursor has no row; only the
                // first row is read.
                if (!isAdded() || !cursor.moveToNext())
                    return;

                // Column 16 is read as the "_infor" JSON stored in success.
                detaileds = new Gson().fromJson(cursor.getString(16), new TypeToken<CoralProductDetaileds>() {
                }.getType());
                if (detaileds == null)
                    return;

                CoralProductDetailed product = detaileds.data;
                if (product == null)
                    return;

                boolean activitiesIdNotNull = !TextUtils.isEmpty(product.activitiesId);

                mProductHead.setProductInfo(product);

                // The preselected sku is applied for cart, shake and activity entries only.
                if (mIsFromShoppingCart || mIsFromShake || activitiesIdNotNull) {
                    mProductHead.setSkuInfo(mSpecificationSkuCode);
                }

                String productStatus = product.productStatus;
                // Buy is always wired; cart and consult are wired only while the product is not
                // "down".
                mActivity.mBuy.setOnClickListener(this);
                if (!"down".equals(productStatus)) {

                    mActivity.mAddShoppingCar.setOnClickListener(this);
                    mActivity.mConsultOnLine.setOnClickListener(this);
                }
            } finally {
                // Closes the cursor on every return path above.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        /**
         * 判断是否选择规格
         */
        private boolean specificationIsNull(TextView view) {
            if (view.getTag() != null) {
                int specificationsSize = detaileds.data.productSpecificationsList.size();

                String tag = view.getTag().toString();
                return !(!TextUtils.isEmpty(tag) && specificationsSize == 1 ||
                        (tag.contains("/") && tag.split("/").length == specificationsSize));
            }
            return true;
        }

        /**
         * Checks stock only when the product has specs; zero or less shows a toast and blocks the
         * action.
         */
        private boolean hasRemainingNumber() {
            if (mProductHead.haveSpecification()) {
                int remainingInventory = mProductHead.mSpecificationDialog.getRemainingNumber();
                if (remainingInventory <= 0) {
                    makeToast(R.string.sorry_this_group_not_available);
                }
                return remainingInventory > 0;
            }
            return true;
        }

        /**
         * Dispatches the buy, cart, consult and detail-layout clicks from both the bottom bar and
         * the spec dialog.
         */
        @Override
        public void onClick(View v) {
            if (detaileds == null)
                return;

            switch (v.getId()) {

                case R.id.product_detail_buy_button:
                case R.id.product_specification_buy_button:
                    // The button tag selects the buy action: 1 checks out after full checks, 4
                    // opens the category list; an unparseable tag stays -1 and does nothing.
                    int i = -1;
                    try {
                        i = Integer.valueOf(v.getTag().toString());
                    } catch (NumberFormatException e) {
                    }
                    switch (i) {
                        case 1:
                            if (verifyData(true)) {
                                goToAccounts();
                            }
                            break;

                        case 4:
                            goToListActivity();
                            break;
                    }
                    break;
                case R.id.product_detail_add_shoppcat_button:
                case R.id.product_specification_add_shopcart_button:
                    // Adding to the cart skips the stock checks that buying runs.
                    if (verifyData(false)) {
                        CoralProductDetailed product = detaileds.data;
                        // Only the dialog's own cart button closes the dialog; the loading dialog
                        // is dismissed in the cart callback.
                        if (v.getId() == R.id.product_specification_add_shopcart_button) {
                            mProductHead.mSpecificationDialog.dismiss();
                        }
                        mLoadDialog.show();
                        addShoppingCat(product);

                    }
                    break;
                case R.id.consulting_online:
                    goToConsultingOnline();
                    break;

                case R.id.product_detail_layout:
                    mActivity.showDetailFragment(detaileds.data.mobileUrl_tumb);
                    break;

            }

        }

        /**
         * Opens the category list for this product's type and finishes this screen;
         * ProductClassifyActivity.finishThis runs before the new one starts.
         */
        private void goToListActivity() {
            Intent intent = new Intent(mActivity, ProductClassifyActivity.class);
            intent.putExtra("productType", detaileds.data.productTypeCode);
            intent.putExtra("title", detaileds.data.productTypeName);
            ProductClassifyActivity.finishThis();
            startActivity(intent);
            mActivity.finish();
        }

        /**
         * Logged-in users go to the consult screen with product, activity, sku and merchant ids;
         * others go to login.
         */
        public void goToConsultingOnline() {
            Intent intent = new Intent();
            if (getCoralUser().isLogin()) {

                intent.setClass(mActivity, GoodsOnlineConsultActivity.class);
                intent.putExtra("KEY_PRODUCT_ID", detaileds.data.productId);
                intent.putExtra("key_action_id", detaileds.data.activitiesId);
                intent.putExtra("sku_code", mSpecificationSkuCode);
                intent.putExtra("KEY_FROM_PRODUCT_ACTIVITY", true);
                intent.putExtra("KEY_MERCHANT_ID", detaileds.data.merchantId);
            } else {
                intent.setClass(mActivity, LoginActivity.class);
            }
            startActivity(intent);
        }

        /**
         * Builds the single-item order model from the cached detail and the head view's count,
         * price and spec, then opens the confirmation screen.
         */
        private void goToAccounts() {
            CoralProductDetailed product = detaileds.data;
            if (product != null) {

                String count = mProductHead.getProductCount();

                Intent intentBuy = new Intent(mActivity, ProductConfirmActivity.class);

                CoralProductReceiveModel receiveModel = new CoralProductReceiveModel();
                receiveModel.isFromDetailed = true;
                // Both flags come from activitiesType: the first for "zx" or "zxqc", the second
                // only for "zxqc".
                receiveModel.isCITICBank = "zx".equals(product.activitiesType) || "zxqc".equals(product.activitiesType);
                receiveModel.isCITICALL = "zxqc".equals(product.activitiesType);

                ArrayList<CoralProductReceiveItemModel> models = new ArrayList<>();
                CoralProductReceiveItemModel itemModel = new CoralProductReceiveItemModel();
                itemModel.productImgUrl = product.indexmobileUrl_tumb;
                itemModel.productName = product.productName;
                // Parsing and re-formatting strips leading zeros, e.g. "03" becomes "3".
                itemModel.productCount = String.valueOf(Integer.parseInt(count));
                itemModel.productId = mProductId;
                itemModel.productPrice = mProductHead.getProductPrice();
                itemModel.productStatus = product.productStatus;
                // Null unless the screen was opened from the shopping cart.
                itemModel.productCartId = mShoppingCartId;
                itemModel.activitiesId = product.activitiesId;
                itemModel.remainingNumber = Integer.toString(mProductHead.mSpecificationDialog.getRemainingNumber());
                itemModel.merchantId = product.merchantId;

                // Shake orders carry the prize identifiers along.
                if (mIsFromShake) {
                    CoralProductReceiveShakeItemModel shakeItemModel = new CoralProductReceiveShakeItemModel();
                    shakeItemModel.shakeId = mShakeProductModel.shakeId;
                    shakeItemModel.trophyType = mShakeProductModel.trophyType;
                    shakeItemModel.winnerId = mShakeProductModel.winnerId;
                    shakeItemModel.trophyId = mShakeProductModel.trophyId;
                    receiveModel.shakeItemModel = shakeItemModel;
                }

                boolean hasSpecification = mProductHead.haveSpecification();
                // Sku code and name are sent only when the product has specs.
                if (hasSpecification) {
                    CoralProductSpecificationGroup group = mProductHead.mSpecificationDialog.getSpecification();
                    itemModel.productSkuCode = group.skuCode;
                    itemModel.productSkuName = group.groupName;
                }
                models.add(itemModel);
                receiveModel.productItems = models;
                intentBuy.putExtra("key:product_info", receiveModel);

                startActivity(intentBuy);
            }
        }

        /**
         * Runs the checks in order: login and spec (intercept), then a usable count, then, for
         * buying only, stock. With count 4 and remaining 3 it shows the insufficient toast and
         * returns false; a non-numeric count skips that comparison.
         */
        private boolean verifyData(boolean ifVerifyRemaining) {
            if (!intercept()) {
                if (isValidCount()) {
                    if (ifVerifyRemaining) {
                        if (!hasRemainingNumber()) {
                            return false;
                        }
                        String count = mProductHead.getProductCount();
                        try {
                            int i = Integer.valueOf(count);
                            if (i > mProductHead.mSpecificationDialog.getRemainingNumber()) {
                                makeToast(R.string.insufficient_inventory);
                                return false;
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                    return true;
                }
                // Reached only when intercept passed but the count is empty, "0" or "00".
                makeToast(R.string.enter_valid_quantity);
            }
            return false;
        }

        /**
         * Returns true when the action must stop: not logged in opens login; no spec chosen opens
         * the dialog or, if it is already showing, shows a toast; a chosen spec without a matching
         * group shows a toast. It returns false only when all three pass.
         */
        private boolean intercept() {
            if (!getCoralUser().isLogin()) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                startActivity(intent);
            } else if (specificationIsNull(mProductHead.mSpecificationView)) {
                if (!mProductHead.mSpecificationDialog.isShowing()) {
                    mProductHead.showSpecificationDialog();
                } else {
                    makeToast(R.string.choose_product_specification);
                }
            } else {
                CoralProductSpecificationGroup group = mProductHead.mSpecificationDialog.getSpecification();
                if (group == null) {
                    makeToast(R.string.sorry_this_group_not_available);
                } else
                    return false;
            }
            return true;
        }

        /**
         * Rejects only empty, "0" and "00"; other strings pass here.
         */
        private boolean isValidCount() {
            String temp = mProductHead.getProductCount();

            return !(TextUtils.isEmpty(temp) || "0".equals(temp) ||
                    "00".equals(temp));
        }

        /**
         * Sends the count, city, sku and cart id to the incremental add-to-cart API; on success it
         * stores the returned cart total and notifies the activity.
         */
        private void addShoppingCat(final CoralProductDetailed product) {
            final String count = mProductHead.getProductCount();
            String specificationsGroup = null;
            boolean haveSpecification = mProductHead.haveSpecification();
            if (haveSpecification) {
                // The sku is sent only for products with specs; otherwise null.
                specificationsGroup = mProductHead.mSpecificationDialog.getSpecification().skuCode;
            }
            mCoralApiFactory.getShoppingCartApi().addShoppingCartIncrement(product.productId, product.productName,
                    count, mIsFromShoppingCart ? mShoppingCartCityId : getCurrentCity(), specificationsGroup, product.activitiesId, mShoppingCartId,
                    new retrofit.Callback<CoralAddCart>() {
                        @Override
                        public void success(CoralAddCart coralAddCat, Response response) {
                            mLoadDialog.dismiss();
                            if (coralAddCat.isSuccess()) {
                                int i = 0;
                                try {
                                    // An unparseable cart count falls back to 0.
                                    i = Integer.valueOf(coralAddCat.data.shoppingCartNum);
                                } catch (NumberFormatException e) {
                                }
                                ShoppingCartHelper.getInstance(mActivity).setCountTotal(i);
                                // what 1 and arg1 1 are posted to the activity's handler after the
                                // cart total is stored.
                                Message msg = new Message();
                                msg.arg1 = 1;
                                msg.what = 1;
                                mActivity.getMyHandler().sendMessage(msg);
                            } else {
                                makeToast(coralAddCat.statusMsg);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mLoadDialog.dismiss();
                            // As in the fragment's failure handler, errors are not shown on a
                            // destroyed activity.
                            if (mActivity.isDestroyed()) {
                                return;
                            }
                            ErrorFilter.filter(mActivity, error);
                        }
                    });
        }
    }

    /**
     * Re-runs the product query whenever the cached row's URI reports a change, so the head view
     * shows the latest stored JSON.
     */
    private final class ChangeObserver extends ContentObserver {
        public ChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true also delivers notifications this observer itself causes.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mProductHandler.startQuery(QUERY_PRODUCT_TOKEN, null, mProductUri, CoralDatabaseQuery.ProductQuery.PROJECTION, null, null, null);

        }
    }


    /**
     * Given to the related-products fragment in success; a message whose what equals
     * INSERT_PRODUCT_TOKEN's value, 2, hides the interest sign in the head view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INSERT_PRODUCT_TOKEN:
                    mProductHead.mInterestTextViewSign.setVisibility(View.GONE);
                    break;

            }
        }
    };
}
