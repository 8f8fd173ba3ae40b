/*
 * Loads a product's specifications from the server, shows them in a selection dialog, and sends
 * the chosen SKU and quantity to the shopping-cart API. Control runs build() → preGetDate() (login
 * check) → getData() (specification request) → init() (configure and show) → Add2CartClickListener
 * (add-to-cart request). OnInternetEvent observes the specification request, and OnClickBuy
 * receives the cart total after a successful add. One ProgressDialog, created in the constructor,
 * is shown and dismissed by both requests. Builder gathers the arguments, then constructs the
 * dialog and starts it in a single call.
 */
package com.bellelin.coral.util;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralAddCart;
import com.bellelin.coral.model.CoralProductSpecificationModel;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.LoginActivity;
import com.bellelin.coral.ui.widget.ProductSpecificationDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 描述:将商品加入购物车中, 选中对话框
 */
public class AddToBasketDialog extends ProductSpecificationDialog {
    private String mProductId, mProductName, mActivityId, mSkeCode;
    private OnInternetEvent mInternetEvent;
    private OnClickBuy mBuyEvent;
    private BaseActivity mActivity;
    /**
     * When true, build() does nothing more for a logged-in user: no request is made and the dialog
     * is never shown.
     */
    private boolean isNeed2SellCount;
    private String mProductPrice,mImageMobileUrl;
    private ProgressDialog mProgress;
    /**
     * Kept as a string because it is both parsed for the comparison and handed back as the
     * displayed count.
     */
    private static final String CART_MAX_COUNT = "99";//购物车最大数量

    /**
     * Called only after a successful add, with the cart total capped at CART_MAX_COUNT.
     */
    public interface OnClickBuy {
        void onClick(AddToBasketDialog dialog, String shoppingCartNum);
    }

    /**
     * 获取商品规格, 成功后显示对话框
     */
    private void getData() {
        // Fired before the activity null check, so with a null activity the listener gets a start
        // event but no matching success or failure.
        if (mInternetEvent != null) mInternetEvent.onStartConnect(AddToBasketDialog.this);
        if (mActivity != null) {
            mProgress.setMessage(mActivity.getResources().getString(R.string.add_2_cart_fetch_params));
            mProgress.show();
            mActivity.getCoralApiFactory().getProductApi().getProductSpecifications(mProductId, mActivityId, mSkeCode, new Callback<CoralProductSpecificationModel>() {
                @Override
                public void success(CoralProductSpecificationModel coralProductDetailed, Response response) {
                    mProgress.dismiss();
                    if (mInternetEvent != null) mInternetEvent.onSuccessConnect(AddToBasketDialog.this);
                    // A null body still dismisses the progress and reports success to the
                    // listener, but shows neither the dialog nor a message.
                    if (coralProductDetailed != null) {
                        if (coralProductDetailed.isSuccess()) {
                            // Replaces the server's price and thumbnail with the values the caller
                            // passed in, so the dialog shows the same price and image as the
                            // launching screen.
                            coralProductDetailed.data.productPrice = mProductPrice;
                            coralProductDetailed.data.indexmobileUrl_tumb = mImageMobileUrl;
                            init(coralProductDetailed);
                        } else {
                            // A non-success status shows the server's statusMsg and leaves the
                            // dialog unshown.
                            if (mActivity != null
                                    )
                                ToastHelper.get(mActivity).show(coralProductDetailed.statusMsg,
                                        Toast.LENGTH_SHORT);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // Network failure shows no message; only the progress dialog and the listener
                    // are told.
                    mProgress.dismiss();
                    if (mInternetEvent != null) mInternetEvent.onFailedConnect(AddToBasketDialog.this);
                }
            });
        }
    }

    /**
     * Public, so a caller that already holds a specification model can show the dialog directly,
     * skipping the login check and the request. Only the cart button is enabled; consult and buy
     * are hidden.
     */
    public void init(CoralProductSpecificationModel coralProductDetailed) {
        setParameter(coralProductDetailed.data);
        setShoppingCartVisibility(true);
        setConsultOnLineVisbiel(false);
        setBuyBtnVisible(false);
        setShoppingCartListener(new Add2CartClickListener());
        show();
    }

    /**
     * 执行对话框的操作
     */
    public void build() {
        // Entry point after construction; nothing is fetched or shown until this runs.
        preGetDate();
    }

    private void preGetDate() {
        // A logged-out user gets a tip, the dialog is dismissed (it has not been shown yet), and
        // LoginActivity is opened instead.
        if (mActivity.getCoralUser().isLogin()) {
            if (!isNeed2SellCount) getData();
        } else {
            ToastHelper.get(mActivity).show(R.string.add_2_cart_tips_3, Toast.LENGTH_SHORT);
            dismiss();
            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }

    public class Add2CartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // No specification selected yet: the user is told to pick one and no request is sent.
            if (getSpecification() == null) {
                ToastHelper.get(mActivity).show(R.string.add_2_cart_tips_1, Toast.LENGTH_SHORT);
            } else {
                mProgress.setMessage("正在加入购物车");
                mProgress.show();
                // The quantity comes from the dialog's counter, the SKU from the selected
                // specification, and the city from the activity; the last string argument is
                // always empty.
                mActivity.getCoralApiFactory()
                        .getShoppingCartApi()
                        .addShoppingCartIncrement(mProductId,
                                mProductName,
                                getProductCount(),
                                mActivity.getCurrentCity(),
                                getSpecification().skuCode,
                                mActivityId,
                                "",
                                new Callback<CoralAddCart>() {
                                    @Override
                                    public void success(CoralAddCart coralAddCart, Response response) {
                                        //可能会闪退
                                        if (!mActivity.isDestroyed()){
                                            // Runs only while the activity is alive, because
                                            // dismiss() and the toasts below use it; if it has
                                            // been destroyed, the progress dialog is left as is.
                                            mProgress.dismiss();
                                            if (coralAddCart != null) {
                                                if (coralAddCart.isSuccess()) {
                                                    //关闭弹窗
                                                    dismiss();
                                                    ToastHelper.get(mActivity).show(R.string.add_2_cart_tips_2,
                                                            Toast.LENGTH_SHORT);
                                                    // Example: shoppingCartNum "120" parses to 120,
                                                    // which is above 99, so "99" is passed on; "5" is
                                                    // passed through unchanged.
                                                    if (mBuyEvent != null)
                                                        mBuyEvent.onClick(AddToBasketDialog.this, StringUtils.stringParseInt(coralAddCart.data.shoppingCartNum) > Integer.parseInt(CART_MAX_COUNT) ?
                                                                CART_MAX_COUNT : coralAddCart.data.shoppingCartNum);
                                                } else {
                                                    // On a rejected add the dialog stays open, so the
                                                    // user can change the selection and try again.
                                                    ToastHelper.get(mActivity.getApplication()).show(coralAddCart.statusMsg,
                                                            Toast.LENGTH_SHORT);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError retrofitError) {
                                        // Network failure only hides the progress; no message is
                                        // shown and the dialog stays open.
                                        if (!mActivity.isDestroyed()){
                                            mProgress.dismiss();
                                        }
                                    }
                                });
            }
        }
    }


    /**
     * 网络事件接口
     */
    public interface OnInternetEvent {
        /**
         * For each specification request made with a non-null activity, onStartConnect comes
         * first, followed by exactly one of the two methods below.
         */
        void onStartConnect(AddToBasketDialog dialog);

        void onSuccessConnect(AddToBasketDialog dialog);

        void onFailedConnect(AddToBasketDialog dialog);
    }

    /**
     * Only stores the arguments and prepares the progress dialog; no request starts until build().
     */
    public AddToBasketDialog(BaseActivity activity, String productId,
                              String productName, String activityId,
                              OnClickBuy buyEvent,
                              OnInternetEvent internetEvent,
                              boolean isNeed2SellCount, String productPrice,String skuCode,String imageMobileUrl) {
        super(activity);
        mActivity = activity;
        mProductId = productId;
        mProductName = productName;
        mActivityId = activityId;
        mInternetEvent = internetEvent;
        mBuyEvent = buyEvent;
        this.isNeed2SellCount = isNeed2SellCount;
        mProductPrice = productPrice;
        mSkeCode = skuCode;
        mImageMobileUrl = imageMobileUrl;
        mProgress = new ProgressDialog(mActivity);
        // Touches outside the progress dialog cannot cancel it while a request is running.
        mProgress.setCanceledOnTouchOutside(false);
    }

    /**
     * Has no setter for isNeed2SellCount, so dialogs made through it always pass false and fetch
     * specifications for logged-in users.
     */
    public static class Builder {
        private String mProductId, mProductName, mActivityId, mProductPrice, mSkuCode;
        private BaseActivity mActivity;
        private OnInternetEvent mInternetEvent;
        private OnClickBuy mBuyEvent;
        private boolean isNeed2SellCount;
        private String mImageMobileUrl;
        public Builder setActivity(BaseActivity activity) {
            mActivity = activity;
            return this;
        }

        public Builder setProductId(String productId) {
            mProductId = productId;
            return this;
        }
        public Builder setAdd2CartEvent(OnClickBuy addToBasketEvent) {
            mBuyEvent = addToBasketEvent;
            return this;
        }

        public Builder setProductName(String productName) {
            mProductName = productName;
            return this;
        }

        public Builder setActivityId(String activityId) {
            mActivityId = activityId;
            return this;
        }

        public Builder setProductPrice(String productPrice) {
            mProductPrice = productPrice;
            return this;
        }
        public Builder setInternetEvent(OnInternetEvent event) {
            mInternetEvent = event;
            return this;
        }

        /**
         * Unlike the other setters it returns nothing, so it has to be called as a separate
         * statement before build().
         */
        public void setmSkuCode(String mSkeCode) {
            this.mSkuCode = mSkeCode;
        }
        public Builder setImageMobileUrl(String imageMobileUrl) {
            mImageMobileUrl = imageMobileUrl;
            return this;
        }
        public void build() {
            // The dialog is created and started here; the caller keeps no reference to it.
            new AddToBasketDialog(mActivity,mProductId,mProductName,mActivityId,mBuyEvent,mInternetEvent,isNeed2SellCount,mProductPrice,mSkuCode,mImageMobileUrl).build();
        }
    }
}
