/*
 * Searches an external business-listing service for stores near a coordinate, using its own
 * RestAdapter. getStoreList signs a subset of the parameters with StringUtils.getSign and then
 * issues a single GET that adds the app key, signature and fixed sort values. The parsed
 * VitasphereContentList, or the error, reaches the caller only through the callback.
 */
package com.bellelin.coral.api;

import com.bellelin.coral.Config;
import com.bellelin.coral.model.VitasphereContentList;
import com.bellelin.coral.util.StringUtils;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * 类描述：三方API
 */
public class CoralVitasphereApi {
    /**
     * This class builds its own adapter with its own endpoint and does not share the one CoralApi
     * holds.
     */
    private RestAdapter mRestAdapter;
    private static final String TAG = "CoralApiVitasphere";
    public static final String APP_KEY = "YOUR_APP_KEY";
    /**
     * Feeds both the signature and the platform query, so both use the same value.
     */
    private static final String PLATFORM = "2";
    public CoralVitasphereApi() {
        // The endpoint comes from Config, so every ApiVitasphere path is resolved against it.
        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.VITASPHERE_ENDPOINT)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    // The empty body throws away everything the FULL log level produces.
                    @Override
                    public void log(String msg) {
                    }

                })
                .build();
    }

    //获取大众点评信息列表
    public void getStoreList(String category_id,String latitude,String longitude ,String radius ,String page, Callback<VitasphereContentList > callback){
        ApiVitasphere service = mRestAdapter.create(ApiVitasphere.class);
        // getSign receives category, latitude, longitude, radius, page and platform in that order;
        // the app key and the fixed sort and offset_type values are not among its inputs.
        String sign = StringUtils.getSign(category_id,latitude,longitude,radius,page,PLATFORM);
        // The constants "7" and "1" fill sort and offset_type on every request.
        service.getStoreList(APP_KEY,sign, PLATFORM, latitude, longitude, radius, category_id, page,"7","1",callback);
    }


    interface ApiVitasphere{
        /**获取大众点评信息列表*/
        @GET("/v1/business/find_businesses")
        void getStoreList(@Query("appkey") String appkey,@Query("sign") String sign,@Query("platform") String platform,
                          @Query("latitude") String latitude,@Query("longitude") String longitude,@Query("radius") String radius,
                          @Query("category") String category,@Query("page") String page,@Query("sort") String sort,@Query("offset_type") String offset_type,
                          Callback<VitasphereContentList> callback);
    }
}
