/*
 * Wraps Retrofit's OkHttp client so that every response is scanned for Set-Cookie headers. The
 * session cookie is written into the shared CoralHolder, and the request interceptor sends it back
 * on later calls.
 */
package com.bellelin.coral.network;

import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

/**
 * 从网络请求的响应头中保存服务端下发的Cookie
 */
public class CoralOkClient extends OkClient {

    /** 用户首次登陆的标识 */
    private static final String FIRST_LOGIN_OF_DAY = "1";

    private final CoralHolder sCoralHolder;

    public CoralOkClient(CoralHolder coralHolder) {
        sCoralHolder = coralHolder;
    }

    public CoralOkClient(CoralHolder coralHolder, OkHttpClient client) {
        super(client);
        sCoralHolder = coralHolder;
    }

    @Override
    public Response execute(Request request) throws IOException {
        Response response = super.execute(request);
        if (sCoralHolder != null) {
            List<Header> headers = response.getHeaders();
            for (Header h : headers) {
                String name = h.getName();
                String value = h.getValue();
                if ("Set-Cookie".equalsIgnoreCase(name)) {
                    // Only the text before the first semicolon is kept, so "sid=abc; Path=/;
                    // HttpOnly" becomes "sid=abc". It is saved only when non-empty and different
                    // from the current cookie, so repeated identical headers cause no preference
                    // writes. When several Set-Cookie headers differ, the last one wins.
                    String[] cookieInfo = value.split(";");
                    if (cookieInfo.length > 0) {
                        String tempCookie = cookieInfo[0];
                        if (!tempCookie.equals(sCoralHolder.getCookie())
                                && !TextUtils.isEmpty(tempCookie)) {
                            sCoralHolder.setCookie(tempCookie);
                        }
                    }
                }
            }
        }
        return response;
    }

}
