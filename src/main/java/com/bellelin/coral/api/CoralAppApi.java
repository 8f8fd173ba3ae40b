/*
 * Version check: one asynchronous GET whose query names differ from the Java names, with the reply
 * delivered to the callback.
 */
package com.bellelin.coral.api;

import com.bellelin.coral.model.CoralVersion;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * App version check. The reply's statusCode tells the update kind, not success.
 */
public final class CoralAppApi extends CoralApi {

    public CoralAppApi(RestAdapter restAdapter) {
        super(restAdapter);
    }

    //检查版本更新
    public void checkVersion(String versionCode, String extVersion, String platform, Callback<CoralVersion> callback) {
        AppService service = sRestAdapter.create(AppService.class);
        // versionCode travels as the buildNumber query parameter; extVersion and platform keep
        // their names.
        service.checkVersion(versionCode, extVersion, platform, callback);
    }

    interface AppService {
        /**
         * Retrofit appends all three values to the query string.
         */
        @GET("/app/version")
        void checkVersion(@Query("buildNumber") String buildNumber, @Query("extVersion") String extVersion,
                          @Query("platform") String platform, Callback<CoralVersion> callback);
    }
}
