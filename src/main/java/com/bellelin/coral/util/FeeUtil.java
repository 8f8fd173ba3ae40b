/*
 * Checks whether the payment service is open for one fee type in the activity's current city, and
 * maps fee-type strings to display labels and icons. getInstance binds a FeeUtil to a BaseActivity
 * and builds its progress dialog. checkIsInService shows that dialog and calls the payment API,
 * then dismisses it and reports through a ServiceStatus callback or a toast. Each step is skipped
 * once the activity is destroyed, so late responses neither touch the dialog nor call back.
 */
package com.bellelin.coral.util;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralPaymentStatus;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.widget.ContentLoadProgressDialog;

import java.io.Serializable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeeUtil {

    /**
     * Value of businessSwitch that marks the service as open; any other value counts as out of
     * service.
     */
    public static final String STATUS_KT = "Y";
    public static final String KEY_FEE = "key_fee";
    public static final String WATER_FEE = "WATER_FEE";
    public static final String ELECTRICITY_FEE = "ELECTRICITY_FEE";
    public static final String GAS_FEE = "GAS_FEE";
    public static final String MOBILE_FEE = "MOBILE_FEE";
    public static final String ESTATE_FEE = "ESTATE_FEE";
    public static final String PARKING_FEE = "PARKING_FEE";
    public static final String CABLE_TELEVISION_FEE = "CABLE_TELEVISION_FEE";
    public static final String BROADBAND_FEE = "BROADBAND_FEE";

    //错误msg及code
    public static final String USER_NOT_EXISTS = "USER_NOT_EXISTS"; //用户限制
    public static final String ABNORMAL = "ABNORMAL";   //异常
    public static final String WRONG_TIME = "100029"; //欠费时间错误
    public static final String ERROR = "100024";        //查询欠费错误
    public static final String NOT_EXISTS_ARREARAGE = "NOT_EXISTS_ARREARAGE"; //不存在欠费




    /**
     * Created in getInstance with the reading-status message; shown at the start of
     * checkIsInService and dismissed when its response arrives.
     */
    private ContentLoadProgressDialog mDialog;
    /**
     * A failed request runs only onNetworkError. A response with success and data runs exactly one
     * of onInService or onOutOfService. Otherwise no method runs and only statusMsg is toasted.
     */
    public interface ServiceStatus {
        void onNetworkError(RetrofitError error);

        void onInService();

        void onOutOfService();
    }

    private BaseActivity mActivity;

    /**
     * Returns a fresh instance on every call and is the only way to get one with its dialog set;
     * the dialog is tied to act.
     */
    public static FeeUtil getInstance(BaseActivity act) {
        FeeUtil feeUtil = new FeeUtil(act);
        feeUtil.mDialog = new ContentLoadProgressDialog(act);
        feeUtil.mDialog.setMessage(act.getText(R.string.pay_reading_status));
        return feeUtil;
    }

    private FeeUtil(BaseActivity act) {
        this.mActivity = act;
    }

    /**
     * Each constant stores the matching FeeUtil string in name. checkIsInService sends
     * Enum.name(), which is the constant's identifier and equals that same string.
     */
    public enum FeeType implements Serializable{
        WATER_FEE(FeeUtil.WATER_FEE),
        ELECTRICITY_FEE(FeeUtil.ELECTRICITY_FEE),
        GAS_FEE(FeeUtil.GAS_FEE),
        MOBILE_FEE(FeeUtil.MOBILE_FEE),//手机
        ESTATE_FEE(FeeUtil.ESTATE_FEE),//物业费
        PARKING_FEE(FeeUtil.PARKING_FEE),
        CABLE_TELEVISION_FEE(FeeUtil.CABLE_TELEVISION_FEE),//有线电视
        BROADBAND_FEE(FeeUtil.BROADBAND_FEE);//网费

        final String name;

        FeeType(String name) {
            this.name = name;
        }
    }

    /**
     * The dialog stays up until success or failure runs, and is left showing if the activity is
     * destroyed first.
     */
    public void checkIsInService(FeeType price, final ServiceStatus callback) {
        if(mActivity.isDestroyed())
            return;
        mDialog.show();
        mActivity.getCoralApiFactory().getPaymentApi()
                .checkPaymentStatus(mActivity.getCurrentCity(), price.name(), new Callback<CoralPaymentStatus>() {

            @Override
            public void success(CoralPaymentStatus model, Response response) {
                if(mActivity.isDestroyed())
                    return;
                mDialog.dismiss();
                if (model.isSuccess() && model.data != null) {
                    if (STATUS_KT.equals(model.data.businessSwitch)) {
                        callback.onInService();
                    } else {
                        callback.onOutOfService();
                        mActivity.makeToast(model.data.businessDescription);
                    }
                } else {
                    mActivity.makeToast(model.statusMsg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(mActivity.isDestroyed())
                    return;
                mDialog.dismiss();
                callback.onNetworkError(error);
            }
        });
    }

    /**
     * Any string outside the eight fee constants maps to the unknown label; a null type throws
     * NullPointerException from the string switch.
     */
    public String getPaymentTypeStr(String type) {
        String s;
        switch (type) {
            case WATER_FEE:
                s = "水费";
                break;
            case ELECTRICITY_FEE:
                s = "电费";
                break;
            case GAS_FEE:
                s = "气费";
                break;
            case MOBILE_FEE:
                s = "手机费";
                break;
            case ESTATE_FEE:
                s = "物业费";
                break;
            case PARKING_FEE:
                s = "停车费";
                break;
            case CABLE_TELEVISION_FEE:
                s = "有线电视费";
                break;
            case BROADBAND_FEE:
                s = "固话宽带费";
                break;
            default:
                s = "未知";
                break;
        }
        return s;
    }


    /**
     * Only five fee types have their own icon. Parking, cable television, broadband and unknown
     * types share the no-image drawable, and a null type throws as in getPaymentTypeStr.
     */
    public int getPaymentTypePic(String type) {
        int r;
        switch (type) {
            case WATER_FEE:
                r = R.drawable.icon_pay_order_3;
                break;
            case ELECTRICITY_FEE:
                r = R.drawable.icon_pay_order_1;
                break;
            case GAS_FEE:
                r = R.drawable.icon_pay_order_2;
                break;
            case MOBILE_FEE:
                r = R.drawable.icon_pay_order_4;
                break;
            case ESTATE_FEE:
                r = R.drawable.icon_pay_order_5;
                break;
            case PARKING_FEE:
            case CABLE_TELEVISION_FEE:
            case BROADBAND_FEE:
            default:
                r = R.drawable.icon_no_image;
                break;
        }
        return r;
    }
}
