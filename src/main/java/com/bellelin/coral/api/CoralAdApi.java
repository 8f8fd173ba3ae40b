/*
 * Retrofit wrapper for channel ads. Each method builds an AdService proxy from the shared adapter
 * and starts an asynchronous GET; the reply or a RetrofitError reaches the caller's callback. Both
 * calls take the same three query values and differ only in path.
 */
package com.bellelin.coral.api;

import com.bellelin.coral.model.CoralADHJCSList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Ads of the home and supermarket channels. channelNum is a prefix; each item carries its full
 * channel number.
 */
public final class CoralAdApi extends CoralApi {

    public CoralAdApi(RestAdapter restAdapter) {
        super(restAdapter);
    }

    //获取频道广告
    public void getAdOfChannel(String cityId, String channelNum, String type, Callback<CoralADHJCSList> callback) {
        // Creates a fresh proxy on every call rather than caching one.
        AdService service = sRestAdapter.create(AdService.class);
        service.getAdOfChannel(cityId, channelNum, type, callback);
    }

    //获取频道模板
    public void getAdOfChannelTemplate(String cityId, String channelNum, String type, Callback<CoralADHJCSList> callback) {
        AdService service = sRestAdapter.create(AdService.class);
        service.getAdOfChannelTemplate(cityId, channelNum, type, callback);
    }

    /**
     * Package-private interface; Retrofit builds its implementation at run time from the
     * annotations.
     */
    interface AdService {
        @GET("/ads/channels")
        void getAdOfChannel(@Query("cityId") String cityId, @Query("channelNum") String channelNum,
                            @Query("type") String type, Callback<CoralADHJCSList> callback);

        @GET("/ads/channelTemplates")
        void getAdOfChannelTemplate(@Query("cityId") String cityId, @Query("channelNum") String channelNum,
                                    @Query("type") String type, Callback<CoralADHJCSList> callback);
    }
}
