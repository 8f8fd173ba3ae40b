/*
 * Shows one product by hosting a detail fragment and a hidden image fragment in the same container
 * and switching between them, while a badge tracks the shopping cart total. init runs on creation
 * and again on each new intent, rebuilding both fragments. showDetailFragment swaps in the image
 * fragment on a back-stack entry and sets mIsShowFragment; the back button, the back key and
 * onSaveInstanceState clear that flag. The cart badge is set in onResume and kept current by the
 * cart helper listener that is registered between onStart and onStop. A weakly held Handler,
 * exposed through getMyHandler, lets other code post message 1 to show the added-to-cart dialog.
 */
package com.bellelin.coral.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.ProductDetailFragment;
import com.bellelin.coral.ui.fragment.ProductDetailImageFragment;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.util.ShoppingCartHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener, ShoppingCartHelper.OnShoppingCatCountTotalChangeListener {

    /**
     * 用于存储Activity实例
     */
    private static ProductDetailActivity mInstance = null;
    /**
     * Intent extra holding the product id; init reads it only when there is no saved state.
     */
    public static final String KEY_PRODUCT_ID = "key_product_id";
    public static final String KEY_PRODUCT_SKU_CODE = "sku_code";
    /**
     * Bundle key under which onSaveInstanceState keeps mProductId and init reads it back on
     * recreation.
     */
    public static final String KEY_STATE_PRODUCT_ID = "state_product_id";
    public static final String KEY_SHOPPING_CART_ID = "shopping_cart_id";
    public static final String KEY_SHOPPING_CART_CITY_ID = "shopping_cart_city_id";

    public static final String KEY_PRODUCT_ACTIVITIES_ID = "key_action_id";

    public static final String KEY_IS_FROM_INTEREST = "is_from_interest";
    public static final String KEY_IS_FROM_CART = "is_from_cat";//判断是否从购物车界面跳转到商品详情
    public static final String KEY_IS_FROM_LIST = "if_from_list";
    public static final String KEY_IS_FROM_SHAKE = "if_from_shake";//判断是否从商品摇一摇跳转到商品详情
    public static final String KEY_SHAKE_MODEL = "shake_model";

    public static final String KEY_PRODUCT_TYPE = "key_product_type";
    public static final String SALE_TYPE_GROUP = "group";
    public static final String SALE_TYPE_SALE = "sale";


    public boolean mIsFromShoppingCart = false;
    private static final String TAG = "ProductDetailActivity";

    /**
     * True while the image fragment is on screen in place of the detail fragment; decides whether
     * back closes the image view or the whole page.
     */
    private boolean mIsShowFragment = false;
    private ProductDetailImageFragment mImageDetailFragment;
    public ProductDetailFragment productDetailFragment;
    private TextView mCartTotalCountView;
    private String mProductId;
    private CoralPopupWindow mPopupWindow;

    public TextView mBuy;
    public Button mAddShoppingCar;
    public Button mConsultOnLine; //咨询

    /**
     * Created with the field, so it exists before onCreate runs; it holds the activity only
     * weakly, and onDestroy drops its queued messages.
     */
    private MyHandler myHandler = new MyHandler(this);

    public CoralLoadDialog mLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        init(savedInstanceState, getIntent());
    }

    public MyHandler getMyHandler() {
        return myHandler;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so later getIntent calls see the new extras; init then rebuilds
        // the page from them without saved state.
        setIntent(intent);
        init(null, intent);
    }

    private void init(Bundle savedInstanceState, Intent intent) {
        // Read on every call, so a new intent without the flag resets it to false.
        mIsFromShoppingCart = intent.getBooleanExtra(KEY_IS_FROM_CART, false);

        // A saved bundle wins over the intent, because it holds the id the page was last showing.
        if (savedInstanceState != null) {
            mProductId = savedInstanceState.getString(KEY_STATE_PRODUCT_ID);
        } else {
            mProductId = intent.getStringExtra(KEY_PRODUCT_ID);
        }

        mLoadDialog = new CoralLoadDialog(this);

        mCartTotalCountView = (TextView) findViewById(R.id.cart_total_count);
        findViewById(R.id.menu_view).setOnClickListener(this);
        findViewById(R.id.cart).setOnClickListener(this);
        findViewById(R.id.back_layout_view).setOnClickListener(this);

        mBuy = (TextView) findViewById(R.id.product_detail_buy_button);

        mAddShoppingCar = (Button) findViewById(R.id.product_detail_add_shoppcat_button);

        mConsultOnLine = (Button) findViewById(R.id.consulting_online);

        // On a new intent the fragments of the previous product are still attached, so they are
        // removed before fresh ones are made.
        if (productDetailFragment != null)
            getSupportFragmentManager().beginTransaction().remove(productDetailFragment).commit();
        if (mImageDetailFragment != null)
            getSupportFragmentManager().beginTransaction().remove(mImageDetailFragment).commit();
        productDetailFragment = new ProductDetailFragment();
        mImageDetailFragment = new ProductDetailImageFragment();
        // replace clears whatever is in the container, including fragments restored from saved
        // state; the image fragment is then added hidden so showDetailFragment can simply show it
        // later.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_layout, productDetailFragment)
                .add(R.id.fragment_layout, mImageDetailFragment).hide(mImageDetailFragment)
                .commit();
    }

    /**
     * Delegates to the detail fragment, so it only works after init has created that fragment.
     */
    public void loadProductDetailed() {
        productDetailFragment.loadProductDetailed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge caps at 99 and hides at zero: 150 shows 99, 3 shows 3, and 0 hides it; a
        // logged-out user never sees it.
        if (getCoralUser().isLogin()) {
            int countTotal = ShoppingCartHelper.getInstance(this).getCountTotal();
            mCartTotalCountView.setText(countTotal > 99 ? "99" : Integer.toString(countTotal));
            mCartTotalCountView.setVisibility(countTotal > 0 ? View.VISIBLE : View.GONE);
        } else {
            mCartTotalCountView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so count callbacks only arrive between the two
        // calls.
        ShoppingCartHelper.getInstance(this).registerOnShoppingCatCountTotalChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ShoppingCartHelper.getInstance(this).unregisterOnShoppingCatCountTotalChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart:
                // Opening the cart needs a login; without one the login screen is started instead.
                Intent intent = new Intent();
                if (getCoralUser().isLogin()) {
                    intent.setClass(this, ShoppingCatActivity.class);
                    intent.putExtra("is_from_product_detail", true);
                } else {
                    intent.setClass(this, LoginActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.back_layout_view:
                // Returns to the detail fragment by hiding and showing in a new transaction; the
                // page only closes when no image view is showing.
                if (mIsShowFragment) {
                    mIsShowFragment = false;

                    getSupportFragmentManager().
                            beginTransaction().
                            hide(mImageDetailFragment).
                            show(productDetailFragment)
                            .commit();
                } else {
                    finish();

                }

                break;
            case R.id.menu_view:
                // The popup is built on the first tap and reused afterwards.
                if (mPopupWindow == null) {
                    mPopupWindow = new CoralPopupWindow(this);
                }
                mPopupWindow.showOnWindow(v);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For back, this only clears the flag or finishes the page; the key still goes on to super
        // below, whose default back handling undoes the back-stack entry added by
        // showDetailFragment.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mIsShowFragment) {
                mIsShowFragment = false;
            } else {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the product id is kept; the image view is torn down so a recreated page always
        // starts on the details.
        outState.putString(KEY_STATE_PRODUCT_ID, mProductId);
        // commitAllowingStateLoss keeps this transaction from throwing if the fragment manager
        // already treats its state as saved.
        getSupportFragmentManager().beginTransaction().remove(mImageDetailFragment)
                .show(productDetailFragment).commitAllowingStateLoss();
        mIsShowFragment = false;
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds the image fragment again when onSaveInstanceState has removed it, and otherwise just
     * shows it. Both paths hide the details and push a back-stack entry so back returns to them.
     * The image data is set and ref is called only after the transaction has been queued.
     */
    public void showDetailFragment(ArrayList<String> urls) {
        if (!mImageDetailFragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_layout, mImageDetailFragment)
                    .hide(productDetailFragment)
                    .show(mImageDetailFragment)
                    .addToBackStack(null)
                    .commit();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(productDetailFragment)
                    .show(mImageDetailFragment)
                    .addToBackStack(null)
                    .commit();
        }

        mImageDetailFragment.setImageData(urls);
        mImageDetailFragment.ref();

        mIsShowFragment = true;
    }

    @Override
    protected void onDestroy() {
        // Drops any pending message 1, so setDialog is not called on a destroyed activity.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Static and holding a WeakReference, so queued messages do not keep a finished activity
     * alive; a message is ignored once the activity has been collected.
     */
    public static class MyHandler extends Handler {
        final WeakReference<ProductDetailActivity> weakReference;

        MyHandler(ProductDetailActivity productDetailActivity) {
            this.weakReference = new WeakReference<>(productDetailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ProductDetailActivity activity = weakReference.get();
            if (activity != null) {
                // Only what == 1 is handled, and it shows the added-to-cart dialog; other codes
                // are dropped.
                switch (msg.what) {
                    case 1:
                        activity.setDialog();
                        break;
                }
            }
        }
    }

    public void setDialog() {
        // show runs before the window is touched so its views exist; the custom layout is then
        // added over the empty alert, and its views are looked up through the window.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.addContentView(LayoutInflater.from(this).inflate(R.layout.dialog_layout, null),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView title = (TextView) window.findViewById(R.id.dialog_title);
        TextView content = (TextView) window.findViewById(R.id.dialog_message);
        final TextView cancel = (TextView) window.findViewById(R.id.dialog_cancel);
        final TextView confirm = (TextView) window.findViewById(R.id.dialog_confirm);

        title.setText(R.string.add_shopping_cart_tip);
        content.setText(R.string.add_shopping_cart_succeed);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Confirm closes the dialog and opens the cart with the same extra the cart button passes;
        // cancel only closes it.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(
                        new Intent(getBaseContext(), ShoppingCatActivity.class).
                                putExtra("is_from_product_detail", true));
            }
        });

    }

    @Override
    public void onShoppingCatCountTotalChanged(int countTotal) {
        // Visibility also checks login, because this callback can fire for a logged-out user; the
        // text uses the same 99 cap as onResume.
        mCartTotalCountView.setVisibility(countTotal > 0 && getCoralUser().isLogin() ? View.VISIBLE : View.GONE);
        mCartTotalCountView.setText(countTotal > 99 ? "99" : Integer.toString(countTotal));
    }

    /**
     * Finishes the instance held in mInstance; does nothing while that field is null.
     */
    public static void close() {

        if (mInstance != null) {
            mInstance.finish();
        }

    }


}
