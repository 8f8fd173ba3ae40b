/*
 * Shows a grid of fee icons and routes a logged-in user to the right payment screen after FeeUtil
 * confirms that the chosen fee type is in service. Water and electricity first load the user's
 * payment history from the server. An empty history opens PayWCGActivity; a non-empty one is
 * cached as JSON in secure preferences and opened in PayWCGListActivity. On a network error the
 * cached copy is shown instead. Mobile and estate fees jump straight to their own screens, and on
 * most successful routes the host activity is finished before the next screen starts.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralWCGHandler;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.LoginActivity;
import com.bellelin.coral.ui.PayEstateFeeActivity;
import com.bellelin.coral.ui.PayMobileChargeActivity;
import com.bellelin.coral.ui.PayShowResultActivity;
import com.bellelin.coral.ui.PayWCGActivity;
import com.bellelin.coral.ui.PayWCGListActivity;
import com.bellelin.coral.ui.widget.ContentLoadProgressDialog;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.FeeUtil;
import com.bellelin.coral.util.SecurePreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PaymentFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Suffix of the per-user, per-fee history cache key, built as userId + fee type name + this
     * value. For user "42" and WATER_FEE the key is "42WATER_FEEpay_history". The same key is
     * written after a successful history load and read back after a network failure.
     */
    public static final String XML_KEY_HISTORY = "pay_history";
    private final static String TAG = PaymentFragment.class.getSimpleName();
    /**
     * Created in onCreateView, shown before each history request and dismissed in both of that
     * request's callbacks.
     */
    private ContentLoadProgressDialog progressDialog;
    /**
     * Server status code that, on an unsuccessful history response, routes to the result screen
     * with the response's start and end times instead of a toast.
     */
    private static final String WRONG_TIME = "100029";
    /**
     * Fee type the host activity received under "key_fee". It is forwarded to the mobile charge
     * screen and to the cached-history list screen, whichever icon was tapped.
     */
    private FeeUtil.FeeType mFeeType;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Read from the host activity's launch intent; it is null when that extra is absent.
        mFeeType = (FeeUtil.FeeType) getActivity().getIntent().getSerializableExtra("key_fee");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, null);

        if(view == null) {
            view = null;
        } else {
            // Every fee icon shares this fragment as its listener, and onClick tells them apart by
            // view id.
            view.findViewById(R.id.pay_estate_icon_layout).setOnClickListener(this);
            view.findViewById(R.id.pay_mobile_icon_layout).setOnClickListener(this);
            view.findViewById(R.id.pay_water_icon_layout).setOnClickListener(this);
            view.findViewById(R.id.pay_charge_icon_layout).setOnClickListener(this);
            view.findViewById(R.id.pay_gas_icon_layout).setOnClickListener(this);

            progressDialog = new ContentLoadProgressDialog(getActivity());
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // Logged-out users are sent to LoginActivity whichever icon they tap. Logged-in taps go
        // through preCheck, which asks FeeUtil whether that fee type is in service.
        if(getCoralUser().isLogin()) {
            Intent mIntent = new Intent();
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            switch(v.getId()){
                case R.id.pay_estate_icon_layout:
                    preCheck(FeeUtil.FeeType.ESTATE_FEE);

                    break;
                case R.id.pay_mobile_icon_layout:
                    preCheck(FeeUtil.FeeType.MOBILE_FEE);

                    break;
                case R.id.pay_water_icon_layout:
                    preCheck(FeeUtil.FeeType.WATER_FEE);

                    break;
                case R.id.pay_charge_icon_layout:
                    preCheck(FeeUtil.FeeType.ELECTRICITY_FEE);

                    break;
                case R.id.pay_gas_icon_layout:

                    break;
            }
        } else {
            startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    /**
     * Finishes the host and opens the estate fee screen, or the login screen if the user is no
     * longer logged in. The host's "back_to" extra is passed on unchanged.
     */
    private void preJump2EstateFee() {
        getActivity().finish();
        if(getActivity() == null) {
            return;
        }
        if(!getCoralUser().isLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            startActivity(new Intent(getActivity(), PayEstateFeeActivity.class).putExtra("back_to", getActivity().getIntent().getStringExtra("back_to")));
        }
    }


    /**
     * Routing happens only in the in-service callback; the out-of-service callback does nothing
     * here.
     */
    private void preCheck(final FeeUtil.FeeType type) {
        FeeUtil.getInstance((BaseActivity)getActivity()).checkIsInService(type, new FeeUtil.ServiceStatus() {
            @Override
            public void onOutOfService() {
            }

            @Override
            public void onInService() {
                switch (type) {
                    case WATER_FEE:
                        // Water and electricity share one path: a type-specific loading message,
                        // then checkHistory, whose callbacks dismiss the dialog.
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
                        // The service check answers asynchronously, so the fragment may have
                        // detached by now. The activity is checked before finishing it and
                        // launching the mobile charge screen with isKeyUiType set to true.
                        if(getActivity() == null) {
                            return;
                        }
                        getActivity().finish();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), PayMobileChargeActivity.class);
                        intent.putExtra("isKeyUiType", true);
                        intent.putExtra("key_fee", mFeeType);
                        startActivity(intent);
                        break;
                    case ESTATE_FEE:
                        preJump2EstateFee();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNetworkError(RetrofitError error) {
                // Errors are dropped once the host is gone or destroyed, so ErrorFilter only ever
                // receives a live activity.
                if(getActivity() == null || ((BaseActivity)getActivity()).isDestroyed()) {
                    return;
                }

                ErrorFilter.filter(getActivity(), error);
            }
        });
    }

    public void checkHistory(final FeeUtil.FeeType feeType) {
        mCoralApiFactory.getPaymentApi().getUserHistoryInfor(feeType.name(), new Callback<CoralWCGHandler>() {
            @Override
            public void success(CoralWCGHandler wcgHandler, Response response) {
                // The dialog is dismissed only while an activity exists. isAdded is then checked
                // before any intent is built from that activity.
                if(getActivity() == null) {
                    return;
                }
                progressDialog.dismiss();

                if(!isAdded()) {
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("key_fee", feeType);
                if(wcgHandler != null) {
                    // On success the host is finished first, and if data or resultList is null
                    // nothing else is launched. An empty list opens PayWCGActivity with CLEAR_TOP,
                    // while a non-empty one is cached and passed whole to PayWCGListActivity.
                    if(wcgHandler.isSuccess()) {
                        getActivity().finish();
                        if(wcgHandler.data != null && wcgHandler.data.resultList!= null) {
                            if(wcgHandler.data.resultList.isEmpty()) {
                                intent.setClass(getActivity(), PayWCGActivity.class);
                                intent.putExtra("isKeyUiType", false);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                getSecurePreferences().edit().putString(getCoralUser().user.userId + feeType.name() + XML_KEY_HISTORY, (new Gson()).toJson(wcgHandler)).apply();
                                intent.setClass(getActivity(), PayWCGListActivity.class);
                                intent.putExtra("isKeyUiType", false);
                                intent.putExtra("data", wcgHandler);
                                startActivity(intent);
                            }
                        }
                    } else if(WRONG_TIME.equals(wcgHandler.statusCode)) {
                        // The status matched WRONG_TIME, so the result screen opens as type 3 with
                        // the server's start and end times, and the host activity stays open.
                        intent.setClass(getActivity(), PayShowResultActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("start", wcgHandler.data.startTime);
                        intent.putExtra("end", wcgHandler.data.endTime);
                        startActivity(intent);
                    } else {
                        // Any other failure status is shown as a toast; a null handler leads to no
                        // screen change at all.
                        makeToast(wcgHandler.statusMsg);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Only network errors fall back to the history cached on success. If nothing is
                // cached, or the error is of another kind, the dialog simply closes.
                progressDialog.dismiss();
                final Activity activity = getActivity();
                if(retrofitError.isNetworkError() && activity != null) {
                    String historyEle = new SecurePreferences(activity).getString(getCoralUser().user.userId + feeType.name()+ XML_KEY_HISTORY, "");
                    if (!TextUtils.isEmpty(historyEle)) {
                        // TypeToken rebuilds a full CoralWCGHandler, so the list screen gets the
                        // same object type it receives from a live response.
                        CoralWCGHandler mWCGHandler = new Gson().fromJson(historyEle, new TypeToken<CoralWCGHandler>() {
                        }.getType());
                        Intent it = new Intent();
                        it.setClass(activity, PayWCGListActivity.class);
                        it.putExtra("key_fee", mFeeType);
                        it.putExtra("pay_type", feeType.toString());
                        it.putExtra("data", mWCGHandler);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                    }
                }
            }
        });
    }
}
