/*
 * Hosts the product consultation screen. onCreate reads the intent extras into fields, places a
 * GoodsOnlineConsultPager built from the same extras, wires the action bar and question box, and
 * registers a CoralTempReceiver for JPush message broadcasts in this package. A question is posted
 * through the product API with the user, product, merchant, activity and SKU ids; on success the
 * pager is refreshed and the box is cleared. Incoming type 9 pushes that name this class also
 * refresh the pager. The static getters read the last resumed instance or static fields, so they
 * depend on getExtras and onResume having run first.
 */
package com.bellelin.coral.ui;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.receiver.CoralTempReceiver;
import com.bellelin.coral.receiver.CoralTempReceiver.NewMessageListener;
import com.bellelin.coral.ui.fragment.GoodsOnlineConsultPager;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.util.EmojiFilterUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.SecurePreferences;
import com.bellelin.coral.util.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GoodsOnlineConsultActivity extends BaseActivity implements
        OnClickListener, NewMessageListener {

    /**
     * 右上角三点菜单
     */
    private CoralPopupWindow mCoralPopupWindow = null;

    /**
     * Question input; its watcher strips emoji and caps the length at INT_MAX_WORD.
     */
    private EditText mEditText;

    /**
     * Set in onResume and never cleared, so getProductId and getIsFromProductDetailActivity read
     * the most recently resumed instance and need one to have resumed first.
     */
    private static GoodsOnlineConsultActivity sInstance = null;
    /**
     * 从商品详情页面过来的标记
     */
    public static final String KEY_FROM_PRODUCT_ACTIVITY = "KEY_FROM_PRODUCT_ACTIVITY";

    /**
     * 商品id
     */
    public static final String KEY_PRODUCT_ID = "KEY_PRODUCT_ID";

    /**
     * 商户id
     */
    public static final String KEY_MERCHANT_ID = "KEY_MERCHANT_ID";
    /**
     * 活动id
     */
    public static final String KEY_PRODUCT_ACTIVITIES_ID = "key_action_id";

    /**
     * 商品规格号
     */
    public static final String KEY_PRODUCT_SKU_CODE = "sku_code";


    private String mProductId = "";
    private String mMerchantId = "";
    /**
     * Static, unlike the other ids, so getSkuCode and getActivitiesId return whatever the last
     * getExtras call stored, across instances and without needing one.
     */
    private static String mActivitiesId = "";
    private static String mSkuCode = "";
    private boolean mFromProductDetailkActivity = false;
    private GoodsOnlineConsultPager mGoodsOnlineConsultPager;
    /**
     * 最高输入字数
     */
    private static final int INT_MAX_WORD = 256;


    private CoralTempReceiver messageReceiver;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_online_consult);

        Intent intent = getIntent();
        // Must run before onResume, because clearCurrentNotification builds its key and
        // notification id from mProductId.
        getExtras(intent);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mGoodsOnlineConsultPager = new GoodsOnlineConsultPager();
        // The pager gets the raw intent extras, keyed by the KEY_ constants, rather than the
        // parsed fields.
        mGoodsOnlineConsultPager.setArguments(intent.getExtras());
        transaction.replace(R.id.goods_online_consult_container,
                mGoodsOnlineConsultPager).commit();
        setCurrActionBar();
        findViewById(R.id.goods_online_consult_question).setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.goods_online_consult_edittext);
        mEditText.setTextSize(15f);
        mEditText.addTextChangedListener(mTextWatcher);

        // Unregistered in onDestroy; the category on the filter limits delivery to broadcasts
        // tagged with this app's package.
        messageReceiver = new CoralTempReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
        filter.addCategory(getPackageName());
        registerReceiver(messageReceiver, filter);
    }

    /**
     * 设置当前自定义actionBar
     */
    private void setCurrActionBar() {
        findViewById(R.id.back_left).setOnClickListener(this);
        ImageView right = (ImageView) findViewById(R.id.ok_more);
        right.setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        ((TextView) findViewById(R.id.title))
                .setText(R.string.goods_online_consult);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front, it publishes this instance for the static
        // getters and clears the notification for the current product.
        sInstance = this;
        clearCurrentNotification();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                //右上角三点按钮
                popupWindow(v);
                break;
            case R.id.back_left:
                //左上角返回
                finish();
                break;
            case R.id.goods_online_consult_question:
                //提问
                question();
                break;
        }
    }

    private void popupWindow(View v) {
        if (mCoralPopupWindow == null) {
            mCoralPopupWindow = new CoralPopupWindow(this);
        }
        mCoralPopupWindow.showOnWindow(v);
    }
    /**
     * 提问
     */
    private void question() {
        Editable text = mEditText.getText();
        // An empty box only shows a prompt, and no request is sent.
        if (text.length() == 0) {
            makeToast(getResources().getString(R.string.type_in_question));
        }else {
            // The dialog stays up until one of the request callbacks below dismisses it.
            final CoralLoadDialog loadDialog = new CoralLoadDialog(this);
            loadDialog.show();
            String userId = getCoralUser().user.userId;
            String userName = getCoralUser().user.username;
            mCoralApiFactory.getProductApi().addGoodsOnlineConsult(userId, userName, text.toString(), mProductId, mMerchantId, mActivitiesId, mSkuCode,
                    new Callback<CoralBase>() {
                        @Override
                        public void success(CoralBase coralBase, Response response) {
                            // onDestroy nulls mEditText and the pager, so the callback must return
                            // before it touches them once the activity is gone.
                            if (isDestroyed()) {
                                return;
                            }
                            makeToast(R.string.goods_online_consult_add_success);
                            mGoodsOnlineConsultPager.reFreshView();
                            mEditText.getText().clear();
                            loadDialog.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Once the activity is destroyed, the failure path returns without
                            // dismissing the dialog. The success path does the same.
                            if (isDestroyed()) {
                                return;
                            }
                            ErrorFilter.filter(mApp, error);
                            loadDialog.dismiss();
                        }
                    });
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String editable = s.toString();
            // setText re-runs this watcher on the filtered string, so the length check below then
            // applies to it; the cursor is then placed at the end of the new text.
            if (EmojiFilterUtils.containsEmoji(editable)) {
                editable = EmojiFilterUtils.filterEmoji(editable);
                mEditText.setText(editable);
                mEditText.setSelection(editable.length());
            } else if (s.length() > INT_MAX_WORD) {
                makeToast(R.string.goods_online_consult_question_maxlen_tip);
                Editable text = s;
                text.delete(text.length() - 1, text.length());
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates only the fields used by the static getters and the next question; the pager
        // keeps the arguments it was created with.
        getExtras(intent);
    }

    @Override
    public void onMessageChanged(int pushType, String className, String orderId) {
        // Only push type 9 whose class name equals this activity's simple name triggers a refresh;
        // the null check guards against the pager already being cleared.
        if (pushType == 9) {
            if (GoodsOnlineConsultActivity.class.getSimpleName().equals(className)) {
                if (null != mGoodsOnlineConsultPager) {
                    mGoodsOnlineConsultPager.reFreshView();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The views and the pager are dropped here; the receiver is unregistered because onCreate
        // always registers it.
        mEditText = null;
        mCoralPopupWindow = null;
        mGoodsOnlineConsultPager = null;
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
        super.onDestroy();
    }

    public void clearCurrentNotification() {
        //清除当前商品的通知
        SecurePreferences sPrefs = getSecurePreferences();
        // Example: product id "1024" removes the key goods_online_consult_1024 and cancels
        // notification id 1024, so stored state and notifications are both keyed by product id.
        String key = "goods_online_consult_" + mProductId;
        sPrefs.edit().remove(key).commit();
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        // The product id string is parsed to a long and narrowed to int to match the notification
        // id.
        int currentProductId = (int) StringUtils.stringParseLong(mProductId);
        mNotificationManager.cancel(currentProductId);
    }

    public static String getProductId() {
        return sInstance.mProductId;
    }

    public static boolean getIsFromProductDetailActivity() {
        return sInstance.mFromProductDetailkActivity;
    }

    public static String getSkuCode() {
        return mSkuCode;
    }

    public static String getActivitiesId() {
        return mActivitiesId;
    }

    private void getExtras(Intent inte) {
        // Missing extras leave the string fields null and the flag false. The static ids are
        // overwritten for every instance.
        mProductId = inte.getStringExtra(KEY_PRODUCT_ID);
        mFromProductDetailkActivity = inte.getBooleanExtra(
                KEY_FROM_PRODUCT_ACTIVITY, false);
        mMerchantId = inte.getStringExtra(KEY_MERCHANT_ID);
        mActivitiesId = inte.getStringExtra(KEY_PRODUCT_ACTIVITIES_ID);
        mSkuCode = inte.getStringExtra(KEY_PRODUCT_SKU_CODE);
    }
}
