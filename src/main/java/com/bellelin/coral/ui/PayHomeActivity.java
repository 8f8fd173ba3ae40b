/*
 * Shows the bill-payment home screen with eight fee tiles and routes a tap on one to the matching
 * payment flow. A tap first needs network and a logged-in user, then asks FeeUtil whether that fee
 * type is in service, and only that callback starts a screen or a server call. Water and
 * electricity go through checkHistory. It fetches the user's billing accounts, caches a non-empty
 * reply in secure preferences, and replays that cache when the request fails. Estate fees first
 * load the user's estate list; the shared progress dialog is shown before each request and
 * dismissed in both of its callbacks.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralMyEstateList;
import com.bellelin.coral.model.CoralWCGHandler;
import com.bellelin.coral.ui.fragment.ActionBarFragment;
import com.bellelin.coral.ui.widget.ContentLoadProgressDialog;
import com.bellelin.coral.ui.widget.ProductsView;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.FeeUtil;
import com.bellelin.coral.util.NetworkUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 缴费首页
 */

public class PayHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Suffix of the secure-preferences key for cached history; the full key is userId + fee type
     * name + this, e.g. user 42 with WATER_FEE gives "42WATER_FEEpay_history".
     */
    public static final String XML_KEY_HISTORY = "pay_history";
    public static final int REQUEST_PAY_SUCCESS = 0x302;
    public static final int RESULT_ORDER_CHANGE = 0x200;
    /**
     * Derived as RESULT_ORDER_CHANGE + 1, i.e. 0x201; PayShowResultActivity returns this code when
     * it closes.
     */
    public static final int RESULT_PAY_SUCCESS = RESULT_ORDER_CHANGE + 1;

    public static final String TAG = "PayHomeActivity";
    /**
     * Tile view ids; pvs is filled index for index from this array, so it takes its length from
     * here.
     */
    private static final int[] ids = new int[]{
            R.id.pay_home_item_1,
            R.id.pay_home_item_2,
            R.id.pay_home_item_3,
            R.id.pay_home_item_4,
            R.id.pay_home_item_5,
            R.id.pay_home_item_6,
            R.id.pay_home_item_7,
            R.id.pay_home_item_8,
    };
    private final ProductsView[] pvs = new ProductsView[ids.length];
    private ContentLoadProgressDialog progressDialog;
    private FeeUtil mFeeUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_home);
        ((ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.title_layout_fragment)).setActionTitle(R.string.pay_home);

        // Every tile shares this activity as click listener, and onClick tells them apart by view
        // id.
        for (int i = 0; i < ids.length; i++) {
            pvs[i] = (ProductsView) findViewById(ids[i]);
            pvs[i].setOnClickListener(this);
        }
        progressDialog = new ContentLoadProgressDialog(this);
        mFeeUtil = FeeUtil.getInstance(this);
    }

    /**
     * Opens the login screen and returns false when no user is logged in, so callers must stop on
     * false.
     */
    private boolean checkUserIsLogin() {
        if (!getCoralUser().isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // The network and login checks run before the id switch, so every tile is gated the same
        // way.
        if (NetworkUtils.isNetworkUnavailable(this)) {
            makeToast(R.string.phone_connection_network_error);
            return;
        }
        if (!checkUserIsLogin()) return;

        switch (v.getId()) {
            case R.id.pay_home_item_1:
                preCheck(FeeUtil.FeeType.MOBILE_FEE);
                break;
            case R.id.pay_home_item_2:
                preCheck(FeeUtil.FeeType.WATER_FEE);
                break;
            case R.id.pay_home_item_3:
                preCheck(FeeUtil.FeeType.ELECTRICITY_FEE);
                break;
            case R.id.pay_home_item_4:
                preCheck(FeeUtil.FeeType.GAS_FEE);
                break;
            case R.id.pay_home_item_5:
                preCheck(FeeUtil.FeeType.ESTATE_FEE); // 物业费
                break;
            case R.id.pay_home_item_6:
                preCheck(FeeUtil.FeeType.PARKING_FEE);
                break;
            case R.id.pay_home_item_7:
                preCheck(FeeUtil.FeeType.CABLE_TELEVISION_FEE);
                break;
            case R.id.pay_home_item_8:
                preCheck(FeeUtil.FeeType.BROADBAND_FEE);
                break;
        }
    }

    /**
     * All routing waits for FeeUtil's service-status callback, so nothing opens until
     * checkIsInService answers.
     */
    private void preCheck(final FeeUtil.FeeType type) {
        mFeeUtil.checkIsInService(type, new FeeUtil.ServiceStatus() {
            @Override
            public void onOutOfService() {
            }

            @Override
            public void onInService() {
                // Water and electricity show a progress message before checkHistory, which
                // dismisses it in both callbacks; mobile opens its page directly and estate goes
                // through estateStatus.
                switch (type) {
                    case WATER_FEE:
                        progressDialog.setMyMessage(getResources().getString(R.string.pay_bill_history_water));
                        progressDialog.show();
                        checkHistory(type);
                        break;
                    case ELECTRICITY_FEE:
                        progressDialog.setMyMessage(getResources().getString(R.string.pay_bill_history_charge));
                        progressDialog.show();
                        checkHistory(type);
                        break;
                    case MOBILE_FEE:
                        Intent intent = new Intent(PayHomeActivity.this, PayMobileChargeActivity.class);
                        startActivity(intent);
                        break;
                    case ESTATE_FEE:
                        estateStatus();
                        break;
                }
            }

            @Override
            public void onNetworkError(RetrofitError error) {
                // The callback can arrive after the screen has closed, so errors are only reported
                // while the activity is alive.
                if (!isDestroyed()) {
                    ErrorFilter.filter(PayHomeActivity.this, error);
                }
            }
        });
    }

    /**
     * 物业缴费,先读取用户的物业列表
     */
    private void estateStatus() {
        progressDialog.setMyMessage(R.string.reading_estate);
        progressDialog.show();
        // The list itself is not forwarded; only whether it is empty travels in the is_empty
        // extra.
        mCoralApiFactory.getLifeCircleApi().getEstateList(getCoralUser().user.userId, new Callback<CoralMyEstateList>() {
            @Override
            public void success(CoralMyEstateList coralMyEstateList, Response response) {
                progressDialog.dismiss();
                // A null body leaves the dialog dismissed and shows no message.
                if (coralMyEstateList != null) {
                    if (coralMyEstateList.isSuccess()) {
                        Intent intent = new Intent(PayHomeActivity.this, PayEstateFeeActivity.class);
                        intent.putExtra("is_empty", coralMyEstateList.getData().isEmpty());
                        intent.putExtra("back_to", "from_home");
                        startActivity(intent);
                    } else {
                        makeToast(coralMyEstateList.statusMsg);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                makeToast(R.string.description_network_error);
            }
        });
    }

    public void checkHistory(final FeeUtil.FeeType feeType) {
        // The fee type's enum name is sent as the query value, e.g. "WATER_FEE".
        mCoralApiFactory.getPaymentApi().getUserHistoryInfor(feeType.name(), new Callback<CoralWCGHandler>() {
            @Override
            public void success(CoralWCGHandler wcgHandler, Response response) {
                progressDialog.dismiss();
                Intent intent = new Intent();
                // key_fee is set before the branch so every screen started from here receives the
                // fee type.
                intent.putExtra("key_fee", feeType);
                if (wcgHandler != null) {
                    // The status code picks the screen. "000000" with a result list opens
                    // PayWCGActivity when the list is empty and PayWCGListActivity otherwise.
                    // "100029" opens PayShowResultActivity with the start and end times. Any other
                    // code shows statusMsg.
                    switch (wcgHandler.statusCode) {
                        case "000000":
                            if (wcgHandler.data != null && wcgHandler.data.resultList != null) {
                                if (wcgHandler.data.resultList.isEmpty()) {
                                    intent.setClass(PayHomeActivity.this, PayWCGActivity.class);
                                    startActivity(intent);
                                } else {
                                    // Only non-empty replies are written, keyed per user and fee
                                    // type, so the failure path reads back a list that had entries
                                    // when stored.
                                    getSecurePreferences().edit().putString(getCoralUser().user.userId + feeType.name() + XML_KEY_HISTORY, new Gson().toJson(wcgHandler)).apply();
                                    intent.setClass(PayHomeActivity.this, PayWCGListActivity.class);
                                    intent.putExtra("data", wcgHandler);
                                    startActivity(intent);
                                }
                            }
                            break;
                        case "100029":
                            intent.setClass(PayHomeActivity.this, PayShowResultActivity.class);
                            // 3 is PayShowResultActivity.RESULT_PAY_CAN_NOT_PAY, whose panel puts
                            // KEY_START and KEY_END into its tip text.
                            intent.putExtra("type", 3);
                            intent.putExtra(PayShowResultActivity.KEY_START, wcgHandler.data.startTime);
                            intent.putExtra(PayShowResultActivity.KEY_END, wcgHandler.data.endTime);
                            startActivity(intent);
                            break;
                        default:
                            makeToast(wcgHandler.statusMsg);
                            break;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                if (!isDestroyed()) {
                    // After the error is reported through the application object, the last cached
                    // history for this user and fee type is opened in the list screen.
                    ErrorFilter.filter(mApp, error);
                    // 显示本地缓存的账单列表
                    String historyEle = getSecurePreferences().getString(
                            getCoralUser().user.userId + feeType.name() + XML_KEY_HISTORY, "");
                    // The empty-string default means nothing was cached, and then no screen opens.
                    if (!TextUtils.isEmpty(historyEle)) {
                        CoralWCGHandler mWCGHandler = new Gson().fromJson(historyEle, new TypeToken<CoralWCGHandler>() {
                        }.getType());
                        Intent it = new Intent();
                        it.putExtra("data", mWCGHandler);
                        it.putExtra("key_fee", feeType);
                        it.setClass(PayHomeActivity.this, PayWCGListActivity.class);
                        startActivity(it);
                    }
                }
            }
        });
    }
}
