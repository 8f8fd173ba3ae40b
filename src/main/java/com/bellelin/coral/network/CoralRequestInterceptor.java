/*
 * Runs before every request sent through the adapter that CoralClient builds, copying the holder's
 * session and device data into headers.
 */
package com.bellelin.coral.network;

import android.text.TextUtils;

import retrofit.RequestInterceptor;

/**
 * 拦截对服务端调用进行Cookie进行授权
 *
 */
public class CoralRequestInterceptor implements RequestInterceptor {

    private final CoralHolder sCoralHolder;

    public CoralRequestInterceptor(CoralHolder holder) {
        sCoralHolder = holder;
    }

    @Override
    public void intercept(RequestFacade request) {
        if (sCoralHolder != null) {
            // 授权验证
            String cookie = sCoralHolder.getCookie();
            // The Cookie header is skipped while no cookie is stored, such as before the first
            // Set-Cookie arrives. All other headers are added every time, and App-Version is a
            // constant rather than a value read from the installed package.
            if (!TextUtils.isEmpty(cookie)) {
                request.addHeader("Cookie", cookie);
            }
            // 设置设备型号
            request.addHeader("X-Device-Name", sCoralHolder.getDevice());
            // 设置设备ID
            request.addHeader("Device-Id", sCoralHolder.getDeviceId());
            // 设置当前版本
            request.addHeader("App-Version", String.valueOf(40200));
            // 当前城市ID
            request.addHeader("City-Id", sCoralHolder.getCurrentCity());
            // 用户ID
            request.addHeader("User-Id", sCoralHolder.getUserId());
        }
    }

}
