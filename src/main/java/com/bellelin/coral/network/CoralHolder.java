/*
 * Keeps the values that CoralRequestInterceptor attaches to every API call: session cookie, device
 * description, telephony device ID, logged-in user ID and current city. The cookie is held in
 * memory and in the encrypted preferences, so a value written by setCookie is read back by the
 * constructor after a restart. User and city are fetched from the application on each call, so
 * they follow later changes.
 */
package com.bellelin.coral.network;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.util.SecurePreferences;

/**
 * 对服务端接口进行授权Cookie管理类
 *
 */
public class CoralHolder {

    /** 当前连接设备的Cookies */
    private static final String KEY_COOKIE = "key_cookie";

    /** 客户端属性 */
    private String mDevice, mDeviceId;

    private String mCookie;

    /** 加密偏好存储 */
    private final SecurePreferences mCoralSpf;

    /** Application实例 */
    private CoralApplication mApp;

    public CoralHolder(CoralApplication app) {
        mApp = app;
        mCoralSpf = mApp.getSecurePreferences();
        mCookie = mCoralSpf.getString(KEY_COOKIE, null);

        // Produces a string of the form "Android <release>; <manufacturer>; <brand>; <model>;
        // <display>". It is fixed for the life of the holder.
        mDevice = "Android " + android.os.Build.VERSION.RELEASE + "; " + android.os.Build.MANUFACTURER
                + "; " + android.os.Build.BRAND + "; " + android.os.Build.MODEL + "; "
                + android.os.Build.DISPLAY;

        TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        mDeviceId = manager.getDeviceId();
    }

    /** 设置设备连接Cookie，用于进行接口授权 */
    public void setCookie(String cookie) {
        mCookie = cookie;
        mCoralSpf.edit().putString(KEY_COOKIE, cookie).apply();
    }

    /** 返回每个授权接口中的Cookie */
    public String getCookie() {
        return mCookie;
    }

    /** 返回每个授权接口中的Device */
    public String getDevice() {
        return mDevice;
    }

    /** 返回每个授权接口中的DeviceId */
    public String getDeviceId() {
        return mDeviceId;
    }

    /** 返回每个授权接口中的UserId */
    public String getUserId() {
        CoralUser coralUser = mApp.getCoralUser();
        // Returns null when nobody is logged in or the stored user has no nested user record.
        if (coralUser != null && coralUser.user != null) {
            return coralUser.user.userId;
        }
        return null;
    }

    /** 返回每个授权接口中的CurrentCity */
    public String getCurrentCity() {
        return mApp.getCurrentCity();
    }
}
