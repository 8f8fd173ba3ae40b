/*
 * Shows the signed-in user's purchase history as a paged list and lets the user add a listed
 * product back to the shopping cart. loadInBackground fetches pages from the server, and
 * deliverResult writes them as one batch into a content provider under a per-user URI. A
 * CursorLoader on that same URI feeds ListAdapter, so rows reach the screen only through the
 * provider. Tapping a row opens the product detail screen. Tapping the cart icon fetches
 * specifications, checks the activity quota if the row has one, shows a specification dialog and
 * posts the add-to-cart request. The shared allowOperateUI flag blocks row taps and further cart
 * animations until MyHandler receives message 1.
 */
package com.bellelin.coral.ui.fragment;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import com.bellelin.coral.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PurchasedProductFragment extends BaseListFragment<PurchasedProductList> implements AdapterView.OnItemClickListener {

    private static final String TAG = PurchasedProductFragment.class.getSimpleName();

    /**
     * parentActivity and parentFragment stay null until onViewCreated; createLoader and
     * deliverResult check parentActivity for that reason.
     */
    private ShoppingCatActivity parentActivity;
    private BuyRecordFragment parentFragment;
    private CoralLoadDialog mLoadDialog;
    private NotifyingScrollView mHasNotDataView;
    /**
     * mPicWidth and mPicHeight are computed once in onViewCreated and applied to every row's
     * picture and to the Picasso resize.
     */
    private int mPicWidth;
    private int mPicHeight;
    /**
     * This is false between a successful cart add that starts the animation and MyHandler's
     * message 1. While false, row taps are ignored and no new cart animation starts.
     */
    public boolean allowOperateUI = true;
    /**
     * The loader reads this URI and deliverResult writes to it, so the list shows exactly what the
     * batches store. It is set in onCreateView, before initLoader runs in onViewCreated.
     */
    private Uri mContentUri;
    /**
     * A new dialog is created on each successful specification load. The cart-button listener and
     * the quota callback both read this field.
     */
    private ProductSpecificationDialog specificationDialog;
    /**
     * MyHandler is passed to the cart animation. Its pending messages are cleared in
     * onDestroyView.
     */
    private MyHandler myHandler = new MyHandler(this);

    public static PurchasedProductFragment get() {
        return new PurchasedProductFragment();
    }

    /**
     * The bottom layout is inflated and added on top of the base list layout. Its container is
     * registered with the activity as a hideable footer. The nested interested-products fragment
     * found in it is initialised at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentUri = CoralContract.PurchasedProduct.buildUserId(getCoralUser().user.userId);
        // The cast relies on the base class returning a RelativeLayout as its root view.
        RelativeLayout parentView = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.purchased_product_bottom, container, false);
        ((ShoppingCatActivity) getActivity()).registerHideableFooterView(rootView);
        mHasNotDataView = (NotifyingScrollView) rootView.findViewById(R.id.content_no_item);
        parentView.addView(rootView);
        ProductInterestedFragment fragment = (ProductInterestedFragment) getChildFragmentManager().findFragmentById(R.id.product_search_result_interested_fragment);
        fragment.initData();
        return parentView;
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message, so a late animation message
        // cannot refresh the cart after the view is gone.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void restartLoader() {
        super.restartLoader();
    }

    /**
     * The adapter is set before initLoader so the loader's cursor has an adapter to fill. refresh
     * then requests the first network page.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parentActivity = (ShoppingCatActivity) getActivity();
        parentFragment = (BuyRecordFragment) getParentFragment();
        setCursorAdapter(new ListAdapter(parentActivity));
        mListView.setBackgroundColor(getResources().getColor(R.color.shoppingcat_list_bg));
        // Fifty dp of bottom padding leaves room beneath the last row for the bottom layout.
        int paddingBottom = DensityUtils.dip2px(parentActivity, 50.0F);
        mListView.setPadding(0, 0, 0, paddingBottom);
        parentActivity.setupSwipeRefresh(mSwipeRefreshLayout);
        parentActivity.setProgressBarTopWhenActionBarShown(0);
        parentActivity.enableActionBarAutoHide(this);
        // Multiplication comes before integer division to keep precision. For a screen 1080 px
        // wide, the width is 1080*270/720 = 405 and the height is 405*180/270 = 270, a 3:2
        // picture.
        mPicWidth = getScreenWidth() * 270 / 720;
        mPicHeight = mPicWidth * 180 / 270;
        mLoadDialog = new CoralLoadDialog(getActivity());
        mListView.setOnItemClickListener(this);
        setEmptyMessage(R.string.shopping_cart_no_shopping_record);
        initLoader();
        refresh();
    }

    @Override
    public void loadInBackground(int loadingItem, int pagedCount, retrofit.Callback<PurchasedProductList> callback) {
        // The server offset is the page index times the page size. For example, loadingItem 2 with
        // pagedCount 10 asks for 10 records starting at record 20.
        mCoralApiFactory.getShoppingCartApi().getPurchaseProduct(loadingItem * pagedCount, pagedCount, callback);
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        // Returns no loader if the activity is not yet known. bindView and onItemClick read
        // columns by their position in this projection.
        return (parentActivity == null) ? null : new CursorLoader(parentActivity, mContentUri, CoralDatabaseQuery.PurchasedProductQuery.PROJECTION, null, null, null);
    }

    @Override
    public void deliverResult(boolean fromRefresh, PurchasedProductList result, Response response) {
        // Results are stored only when the server reports success and the fragment still has its
        // activity.
        if (result.isSuccess() && parentActivity != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            if (fromRefresh) {
                // On a refresh, a delete of every row under the user URI goes first in the same
                // batch as the inserts, so old rows are replaced. Later pages only append.
                ContentProviderOperation.Builder refresh = ContentProviderOperation.newDelete(mContentUri);
                batch.add(refresh.build());
                // The empty-state view and the parent's bottom view are switched only on refresh
                // pages, based on whether the first page has any items.
                boolean visibly = result.getData().size() > 0;
                mHasNotDataView.setVisibility(visibly ? View.GONE : View.VISIBLE);
                parentFragment.mBottomView.setVisibility(visibly ? View.VISIBLE : View.GONE);
            }
            for (PurchasedProductModel item : result.getData()) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(mContentUri);
                boolean isAction = !TextUtils.isEmpty(item.activitiesId);
                builder.withValue("product_id", item.productId);
                // Rows with a non-empty activities_id store the activity price instead of the
                // normal product price.
                builder.withValue("product_price", isAction ? item.activitiesPrice : item.productPrice);
                builder.withValue("activities_id", item.activitiesId);
                builder.withValue("product_name", item.productName);
                builder.withValue("market_price", item.marketPrice);
                builder.withValue("city_id", item.cityId);
                builder.withValue("activities_type", item.activitiesType);
                builder.withValue("skuCode", item.skuCode);
                // product_status, stock and if_platform_activities are written as fixed values,
                // not taken from the server item.
                builder.withValue("product_status", "up");
                builder.withValue("stock", "99");
                builder.withValue("if_platform_activities", "");
                builder.withValue("mobileurl", item.mobileUrl);
                batch.add(builder.build());
            }
            try {
                // Any failure of applyBatch is only printed, so the user sees no error and the
                // list keeps what the provider already holds.
                parentActivity.getContentResolver().applyBatch("com.bellelin.coral", batch);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ListAdapter extends CursorAdapter {

        public ListAdapter(Context context) {
            // The adapter starts without a cursor and shows nothing until the loader delivers one.
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_prodect_purchased_list, parent, false);
        }

        @Override
        @TargetApi(16)
        public void bindView(View view, Context context, Cursor cursor) {
            // newView does not create the holder, so it is built on the first bind of each
            // inflated view and reused after that.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            // Column 14 holds the price stored by deliverResult, which is the activity price when
            // the row has an activity. It is formatted and shown after a yuan sign.
            holder.proPrice.setText("￥ " + StringUtils.formatNumberStr(cursor.getString(14)));
            holder.proName.setText(cursor.getString(13));
            // Strike-through is set on the market price at every bind, so it does not depend on
            // how the view was first created.
            holder.proMarketPrice.getPaint().setStrikeThruText(true);
            holder.proMarketPrice.setText(getResources().getString(R.string.product_detail_market_price) +
                    StringUtils.formatNumberStr(cursor.getString(11)));
            // The picture size is reapplied at each bind because recycled views come back with
            // their old layout params.
            holder.proPicView.getLayoutParams().width = mPicWidth;
            holder.proPicView.getLayoutParams().height = mPicHeight;
            final String imgUrl = cursor.getString(22);
            if (!TextUtils.isEmpty(imgUrl)) {
                // The stored image path is appended to a fixed host prefix. The Activity tag lets
                // Picasso requests be grouped per screen.
                mPicasso.load("http://images.shop.example" + imgUrl).resize(mPicWidth, mPicHeight).centerCrop().config(Config.PRODUCT_BITMAP_CONFIG).tag(getActivity()).into(holder.proPicView);
            } else {
                // An empty path clears the image so a recycled row does not keep the previous
                // product's picture.
                holder.proPicView.setImageDrawable(null);
            }

            // Only the exact value "Y" in column 25 marks the row as quota-limited.
            final boolean isQuota = "Y".equals(cursor.getString(25));
            final String actionType = cursor.getString(4);
            holder.setActionSign(actionType);
            // The cart button is hidden for the activity type "zx", so those rows cannot be
            // re-added from this list.
            if ("zx".equals(actionType)) {
                holder.saveShoppingCart.setVisibility(View.GONE);
            } else {
                holder.saveShoppingCart.setVisibility(View.VISIBLE);
                // A new listener is attached at every bind, capturing this row's values. A
                // recycled view therefore acts on the row it now shows. The arguments are
                // productId from column 12, name from 13, activity id from 1 and sku from 21.
                holder.saveShoppingCart.setOnClickListener(new SaveProductListener(
                        cursor.getString(12),
                        cursor.getString(13),
                        cursor.getString(1),
                        cursor.getString(21),
                        holder.proPicView, cursor.getString(14), isQuota, imgUrl));
            }
        }

        /**
         * ViewHolder caches the row's child views so findViewById runs once per inflated view.
         */
        class ViewHolder {
            ImageView proPicView;
            TextView proName;
            TextView proPrice;
            TextView proMarketPrice;
            TextView productDownText;
            TextView reduceSign;
            TextView actionSign;
            LinearLayout cardLayout;
            ImageView saveShoppingCart;
            TextView cardPrice;

            ViewHolder(View view) {
                proPicView = (ImageView) view.findViewById(R.id.pro_pic);
                proPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                proName = (TextView) view.findViewById(R.id.show_item_name);
                proPrice = (TextView) view.findViewById(R.id.show_item_price);
                proMarketPrice = (TextView) view.findViewById(R.id.show_item_price_old);
                productDownText = (TextView) view.findViewById(R.id.show_item_total_count);
                reduceSign = (TextView) view.findViewById(R.id.reduce_sign);
                actionSign = (TextView) view.findViewById(R.id.action_sign);
                cardLayout = (LinearLayout) view.findViewById(R.id.card_layout);
                proPicView.getLayoutParams().width = mPicWidth;
                proPicView.getLayoutParams().height = mPicHeight;
                saveShoppingCart = (ImageView) view.findViewById(R.id.save_shopping_cart);
                cardPrice = (TextView) view.findViewById(R.id.card_price);
            }

            /**
             * Maps the result of StringUtils.getActionType to a badge. Values 0 to 4 show a label,
             * with 3 and 4 sharing one, and any other value hides the badge.
             */
            public void setActionSign(String actionType) {
                // The background defaults to white, so a hidden badge on a recycled view does not
                // keep the colour of a previous row.
                int actionBgId = R.color.white;
                switch (StringUtils.getActionType(actionType)) {
                    case 0:
                        actionSign.setText("惠");
                        actionBgId = R.color.hui_bg;
                        actionSign.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        actionSign.setText("团");
                        actionBgId = R.color.good_team_bg;
                        actionSign.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        actionBgId = R.color.eight_team_bg;
                        actionSign.setText("抢");
                        actionSign.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                    case 4:
                        actionSign.setText("中信");
                        actionBgId = R.color.bank_bg;
                        actionSign.setVisibility(View.VISIBLE);
                        break;
                    default:
                        actionSign.setVisibility(View.GONE);
                        break;
                }
                actionSign.setBackgroundColor(getResources().getColor(actionBgId));
            }
        }
    }

    /**
     * Holds the row values captured at bind time plus the row's picture view, which is the
     * starting point of the cart animation.
     */
    private class SaveProductListener implements View.OnClickListener {
        private ImageView view;
        private String productId, actionId, productName, skuCode, productPrice, imageMobileUrl;
        private boolean isQuota;


        public SaveProductListener(String productId, String productName, String actionId, String skuCode, ImageView view, String productPrice, boolean isQuota, String imageMobileUrl) {
            this.view = view;
            this.productId = productId;
            this.productName = productName;
            this.actionId = actionId;
            this.isQuota = isQuota;
            this.skuCode = skuCode;
            this.productPrice = productPrice;
            this.imageMobileUrl = imageMobileUrl;
        }

        @Override
        public void onClick(View v) {
            // The load dialog is shown before the request, and each callback path dismisses it.
            mLoadDialogShow();
            specificationsDialogShow(productId, productName, actionId, skuCode, productPrice, isQuota, imageMobileUrl);

        }

        /**
         * 显示商品属性dialog
         */
        private void specificationsDialogShow(final String productId, final String productName, final String actionId, final String skuCode, final String productPrice, final boolean isQuota, final String imageMobileUrl) {
            // Flow: load the specifications, build the dialog, then show it at once or only after
            // a quota check. The dialog's cart button later sends the add-to-cart request.
            mCoralApiFactory.getProductApi().getProductSpecifications(productId, actionId, skuCode, new retrofit.Callback<CoralProductSpecificationModel>() {
                @Override
                public void success(final CoralProductSpecificationModel coralProductSpecificationModel, Response response) {
                    // The loading dialog is dismissed before the isAdded check, so it closes even
                    // when the fragment has been detached.
                    mLoadDialogDismiss();
                    if (isAdded()) {
                        if (coralProductSpecificationModel.isSuccess()) {
                            specificationDialog = new ProductSpecificationDialog(getActivity());
                            specificationDialog.setActivity((BaseActivity) getActivity());
                            // The server model's price and thumbnail are replaced with this row's
                            // values before the dialog reads them.
                            coralProductSpecificationModel.data.productPrice = productPrice;
                            coralProductSpecificationModel.data.indexmobileUrl_tumb = imageMobileUrl;
                            specificationDialog.setParameter(coralProductSpecificationModel.data);
                            specificationDialog.setShoppingCartVisibility(true);
                            specificationDialog.setBuyBtnVisible(false);
                            specificationDialog.setConsultOnLineVisbiel(false);
                            specificationDialog.setShoppingCartListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int count;
                                    // Checks run in order: a specification must be chosen, the
                                    // count must parse to more than zero, and a matching
                                    // specification must exist. Any failed check shows a toast and
                                    // the dialog stays open.
                                    if (specificationIsNull(coralProductSpecificationModel, specificationDialog.getSpecificationTextView())) {
                                        makeToast(R.string.choose_product_specification);
                                        return;
                                    }
                                    try {
                                        // Text that does not parse, for example an empty field,
                                        // counts as 0 and is rejected by the check below.
                                        count = Integer.valueOf(specificationDialog.getProductCount());
                                    } catch (NumberFormatException e) {
                                        count = 0;
                                    }
                                    if (count <= 0) {
                                        makeToast(R.string.enter_valid_quantity);
                                        return;
                                    }
                                    specificationDialog.getProductCount();
                                    if (specificationDialog.getSpecification() == null) {
                                        makeToast(R.string.sorry_this_group_not_available);
                                        return;
                                    }
                                    specificationDialog.dismiss();
                                    mLoadDialogShow();
                                    // The sku of the specification chosen in the dialog is sent,
                                    // not the sku stored in the row.
                                    String sukCode = specificationDialog.getSpecification().skuCode;
                                    mCoralApiFactory.getShoppingCartApi().addShoppingCartIncrement(productId, productName, specificationDialog.getProductCount(), getCurrentCity(), sukCode, actionId, "", new retrofit.Callback<CoralAddCart>() {
                                        @Override
                                        public void success(CoralAddCart coralAddCart, Response response) {
                                            mLoadDialogDismiss();
                                            if (coralAddCart.isSuccess()) {
                                                // Only one cart animation runs at a time. The flag
                                                // is cleared before starting and restored when
                                                // MyHandler receives message 1.
                                                if (allowOperateUI) {
                                                    allowOperateUI = false;
                                                    int cardLocation[] = new int[2];
                                                    // The cart icon's position in the window is the
                                                    // target point of the animation.
                                                    parentFragment.mCartView.getLocationInWindow(cardLocation);
                                                    AddToBasketUtils.startJoinCartAnim(parentActivity, view, cardLocation, myHandler, coralAddCart.data.shoppingCartNum);
                                                }
                                            } else
                                            makeToast(coralAddCart.statusMsg);
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            mLoadDialogDismiss();
                                            if (isAdded()) {
                                                ErrorFilter.filter(parentActivity, error);
                                            }
                                        }
                                    });
                                }
                            });
                            // Quota-limited rows show the dialog only after the quota request
                            // succeeds. If the server returns no specification groups, the dialog
                            // is never shown.
                            if (isQuota) {
                                if (coralProductSpecificationModel.data.productSpecificationsGroupList.isEmpty()) {
                                    makeToast(R.string.sorry_this_group_not_available);
                                    return;
                                }
                                // The quota is queried with the first group's sku, not with the
                                // sku chosen later in the dialog.
                                CoralProductSpecificationGroup group = coralProductSpecificationModel.data.productSpecificationsGroupList.get(0);
                                mLoadDialogShow();
                                mCoralApiFactory.getOrderApi().getActionTimes(group.skuCode, actionId, new retrofit.Callback<CoralActivitiesQuotaResultModel>() {
                                    @Override
                                    public void success(CoralActivitiesQuotaResultModel coralActivitiesQuotaResultModel, Response response) {
                                        mLoadDialogDismiss();
                                        if (isAdded()) {
                                            if (coralActivitiesQuotaResultModel.isSuccess()) {
                                                // Only the first quota result is used. A count that
                                                // does not parse stays 0.
                                                CoralActivitiesQuotaResult result = coralActivitiesQuotaResultModel.activitiesQuotaResult.get(0);
                                                int AllCount = 0;
                                                try {
                                                    AllCount = Integer.valueOf(result.activitiesPreferentialNumber);
                                                } catch (NumberFormatException e) {
                                                }
                                                int userCount = 0;
                                                try {
                                                    userCount = Integer.valueOf(result.userBuyNumber);
                                                } catch (NumberFormatException e) {
                                                }
                                                // Remaining quantity is total minus already bought,
                                                // clamped at zero. Total "5" and bought "3" give a
                                                // maximum of 2, while bought "7" gives -2, which
                                                // becomes 0.
                                                int surplusCount = AllCount - userCount;
                                                specificationDialog.setMaxCount(surplusCount >= 0 ? surplusCount : 0);
                                                specificationDialog.setIsQuota(true);
                                                specificationDialog.show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        mLoadDialogDismiss();
                                        if (isAdded()) {
                                            ErrorFilter.filter(parentActivity, error);
                                        }
                                    }
                                });
                            } else {
                                // Rows without a quota show the dialog at once, with no maximum
                                // set here.
                                specificationDialog.show();
                            }
                        } else {
                            // When the specification request reports failure, the server's status
                            // message is shown and no dialog is built.
                            makeToast(coralProductSpecificationModel.statusMsg);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mLoadDialogDismiss();
                    if (isAdded()) {
                        // Network errors go to ErrorFilter only while the fragment is attached.
                        ErrorFilter.filter(getActivity(), error);
                    }
                }
            });
        }

        /**
         * 判断商品属性是否未空
         */
        private boolean specificationIsNull(CoralProductSpecificationModel coralProductSpecificationModel, TextView view) {
            // Returns true, meaning not chosen, when the tag is null. With exactly one
            // specification any non-empty tag counts as chosen. Otherwise the tag must split on
            // "/" into exactly as many parts as there are specifications. With two specifications,
            // "Red/L" passes, while "Red" and "Red/" do not, because split drops the trailing
            // empty string.
            boolean flag = true;
            Object obj = view.getTag();
            if (obj != null) {
                int specificationsSize = coralProductSpecificationModel.data.productSpecificationsList.size();
                String str = obj.toString();
                flag = !(!TextUtils.isEmpty(str) && specificationsSize == 1
                        || str.contains("/") && str.split("/").length == specificationsSize);
            }
            return flag;
        }
    }

    /**
     * One dialog serves every request, so it is shown only when not already visible.
     */
    private void mLoadDialogShow() {
        if (!mLoadDialog.isShowing()) {
            mLoadDialog.show();
        }
    }

    /**
     * Dismissing only when visible lets several callbacks call this without error.
     */
    private void mLoadDialogDismiss() {
        if (mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps are ignored while a cart animation is in progress.
        if (allowOperateUI) {
            Cursor cursor = getCursorAdapter().getCursor();
            // The adapter's cursor is moved to the tapped position. A null cursor or an invalid
            // position does nothing.
            if (null != cursor && cursor.moveToPosition(position)) {
                Intent intent = new Intent(parentActivity, ProductDetailActivity.class);
                // The extras use the same columns the adapter passes to the cart listener, with
                // the city id taken from column 5.
                intent.putExtra("key_product_id", cursor.getString(12));
                intent.putExtra("shopping_cart_city_id", cursor.getString(5));
                intent.putExtra("is_from_interest", true);
                intent.putExtra("key_action_id", cursor.getString(1));
                intent.putExtra("sku_code", cursor.getString(21));
                startActivity(intent);
            }
        }
    }

    /**
     * A static class with a weak reference, so queued messages do not keep a destroyed fragment in
     * memory.
     */
    static class MyHandler extends Handler {
        final WeakReference<PurchasedProductFragment> weakReference;

        MyHandler(PurchasedProductFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PurchasedProductFragment fragment = weakReference.get();
            if (fragment != null) {
                // Only message 1 is handled. It re-enables taps and cart adds, and refreshes the
                // activity's cart data only if the fragment is still attached.
                switch (msg.what) {
                    case 1:
                        fragment.allowOperateUI = true;
                        if (fragment.isAdded()) {
                            fragment.parentActivity.refreshCartData();
                        }
                        break;
                }
            }
        }
    }
}
