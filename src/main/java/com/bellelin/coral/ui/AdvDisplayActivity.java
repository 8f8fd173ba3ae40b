/*
 * Displays a web page in a ProgressWebView and lets the page's scripts open native screens through
 * a bridge object registered under the name webView. onCreate picks the layout from the page-large
 * extra. initView then reads the title and URL extras and adds a scheme to the URL, and
 * initWebView enables JavaScript and installs the WebViewClient and the bridge. The page itself is
 * loaded only in onResume: it first copies the stored cookie into the shared CookieManager, then
 * loads with device, city and user headers whenever the user id differs from the one last loaded.
 * mCurrentLoadUrl starts from the extra and is updated by onPageStarted, so a reload after a user
 * change targets the latest page.
 */
package com.bellelin.coral.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductReceiveItemModel;
import com.bellelin.coral.model.CoralProductReceiveModel;
import com.bellelin.coral.network.CoralClient;
import com.bellelin.coral.network.CoralHolder;
import com.bellelin.coral.ui.widget.ProgressWebView;
import com.bellelin.coral.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvDisplayActivity extends com.bellelin.coral.ui.BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate and initView: the URL to load, the title for the top bar,
     * and a boolean that selects the large layout.
     */
    public static final String KEY_URL = "keyUrl";
    public static final String KEY_CONTENT_NAME = "content_name";
    public static final String KEY_PAGE_TOO_LARGE = "page_large";

    private ProgressWebView mWebView;
    private String mCurrentLoadUrl;
    /**
     * Compared with the current user id in onResume; the page loads only when the two differ, and
     * a null or empty id is stored here as "".
     */
    private String mPrevUserId = "";
    private CoralClient mCoralClient;
    private Object webObj = new Object() {
        
        @Override
        public String toString() {
            return "webObj";
        }
        
        @JavascriptInterface
        public void login() {
            startActivity(new Intent(AdvDisplayActivity.this, LoginActivity.class));
        }

        @JavascriptInterface
        public void register() {
            startActivity(new Intent(AdvDisplayActivity.this, RegisterActivity.class));
        }

        @JavascriptInterface
        public void hjcs() {
            // CLEAR_TOP brings an existing HomeActivity forward and closes the activities above
            // it; the tab view id travels in tab_index, and this page finishes.
            Intent it = new Intent(AdvDisplayActivity.this, HomeActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("tab_index", R.id.tab_mall);
            startActivity(it);
            finish();
        }

        @JavascriptInterface
        public void shdz() {
            startActivity(new Intent(AdvDisplayActivity.this, AddressActivity.class));
        }

        //调用app详情页
        @JavascriptInterface
        public void toProduct(String productId, String activitiesId, String skuCode) {
            // Passes the three ids under key_product_id, key_action_id and sku_code;
            // toProductDetailPage also ends up here.
            Intent detail = new Intent(AdvDisplayActivity.this, ProductDetailActivity.class);
            detail.putExtra("key_product_id", productId);
            detail.putExtra("key_action_id", activitiesId);
            detail.putExtra("sku_code", skuCode);
            startActivity(detail);
        }
        
        @JavascriptInterface
        public void toProductDetailPage(String jsonObj) {
            try {
                // Parses input such as {"productId":"12","activitiesId":"3","skuCode":"A1"};
                // optString gives "" for a missing key, so absent fields arrive as empty strings,
                // and malformed JSON opens no screen.
                JSONObject obj = new JSONObject(jsonObj);
                String activitiesId = obj.optString("activitiesId");
                String productId = obj.optString("productId");
                String skuCode = obj.optString("skuCode");
                toProduct(productId, activitiesId, skuCode);
            } catch (JSONException e) {
                e.getStackTrace();
            }
        }

        @JavascriptInterface
        public void toOrderPage(String jsonObj) {
            // Builds a one-item order from the page's JSON and sends it to ProductConfirmActivity
            // under key:product_info; the model is created before the try, so the intent is sent
            // even when parsing throws, carrying whatever was set.
            CoralProductReceiveModel model = new CoralProductReceiveModel();
            try {
                JSONObject obj = new JSONObject(jsonObj);
                model.isCITICBank = true;
                model.productItems = new ArrayList<>();
                CoralProductReceiveItemModel itemModel = new CoralProductReceiveItemModel();
                itemModel.activitiesId = obj.optString("activitiesId");
                itemModel.productImgUrl = obj.optString("pic");
                // Quantity is fixed at one and status at "up", whatever the page sends.
                itemModel.productCount = "1";
                itemModel.productPrice = obj.optString("activitiesProductPrice");
                itemModel.productName = obj.optString("activitiesProductName");
                itemModel.productId = obj.optString("productId");
                itemModel.productSkuCode = obj.optString("skuCode");
                itemModel.productSkuName = obj.optString("groupName");
                itemModel.productStatus = "up";
                String allNumberStr = obj.optString("activitiesAllNumber");
                String buyNumberStr = obj.optString("activitiesBuyNumber");
                // Remaining stock is total minus bought: for example, activitiesAllNumber "50" and
                // activitiesBuyNumber "12" give "38".
                int allNumber = StringUtils.stringParseInt(allNumberStr);
                int buyNumber = StringUtils.stringParseInt(buyNumberStr);
                itemModel.remainingNumber = String.valueOf((allNumber - buyNumber));
                model.productItems.add(itemModel);
            } catch (JSONException e) {
                e.getStackTrace();
            }
            Intent toConfirmOrder = new Intent(AdvDisplayActivity.this, ProductConfirmActivity.class);
            toConfirmOrder.putExtra("key:product_info", model);
            startActivity(toConfirmOrder);
        }
    };

    private WebViewClient viewClient = new WebViewClient() {
        // Turns image loading back on after initWebView switched it off below KitKat; on later
        // pages the check is false and nothing changes.
        @Override
        public void onPageFinished(WebView view, String url) {
            // 页面加载完成后再开启图片自动加载
            if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        // Records every URL the view starts, including links routed through
        // shouldOverrideUrlLoading, so onResume reloads the current page.
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mCurrentLoadUrl = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs with this custom scheme are left to WebView's default handling (false); every
            // other URL is loaded in this same view, and true marks it as handled.
            if (url.startsWith("dianping://")) {
                return false;
            } else {
                view.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Any load error replaces the content with the bundled 404 asset page.
            view.loadUrl("file:///android_asset/404.html");
        }
    };

    private void initView() {
        mWebView = (ProgressWebView) findViewById(R.id.html_webView);
        String title = getIntent().getStringExtra(KEY_CONTENT_NAME);
        findViewById(R.id.back_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(title);

        mCurrentLoadUrl = getIntent().getStringExtra(KEY_URL);
        if (mCurrentLoadUrl != null && !mCurrentLoadUrl.startsWith("http://")
                && !mCurrentLoadUrl.startsWith("https://")) {
            mCurrentLoadUrl = "http://" + mCurrentLoadUrl;
        }
    }


    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        // Below KitKat, images are held back until onPageFinished turns them on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(viewClient);
        // Pages reach webObj as window.webView, for example webView.toProduct(id, actId, sku).
        mWebView.addJavascriptInterface(webObj, "webView");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to false; only the normal layout gets its top bar set to a transparent colour
        // (0).
        boolean pageLarge = getIntent().getBooleanExtra(KEY_PAGE_TOO_LARGE, false);

        if (!pageLarge) {
            setContentView(R.layout.activity_adv_display);
            findViewById(R.id.top_layout).setBackgroundColor(0);
        } else {
            setContentView(R.layout.activity_adv_display_large);
        }

        CoralApplication app = CoralApplication.get(this);
        mCoralClient = app.getCoralClient();
        initView();
        initWebView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cookie is synced before the load so the request carries the stored session;
        // createInstance must run before CookieSyncManager.getInstance.
        CoralHolder holder = mCoralClient.getCoralHolder();
        String cookie = getSecurePreferences().getString("key_cookie", null);
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("http://m.shop.example", cookie);
        CookieSyncManager.getInstance().sync();

        String mCurrentUserId = getCoralUser().user.userId;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Version", String.valueOf(40200));
        header.put("X-Device-Name", holder.getDevice());
        header.put("cityId", getCurrentCity());
        header.put("userId", mCurrentUserId);
        
        // Reloads only on the first resume or after the user changes, so returning from a screen
        // opened by the bridge keeps the current page.
        if (!mPrevUserId.equals(mCurrentUserId)) {
            mWebView.loadUrl(mCurrentLoadUrl, header);
            if (TextUtils.isEmpty(mCurrentUserId)) {
                mCurrentUserId = "";
            }
            mPrevUserId = mCurrentUserId;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cache is cleared including disk files, the pending load is stopped, and the view is
        // destroyed last.
        if (null != mWebView) {
            mWebView.clearCache(true);
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }
}
