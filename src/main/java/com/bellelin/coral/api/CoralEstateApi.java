/*
 * Retrofit wrapper for community search and property notices. Each public method builds an
 * EstateService proxy and starts one asynchronous request, and the result or a RetrofitError
 * arrives in the callback. List calls page through start and count, which are sent as strings.
 * Community and notice ids are placed in the URL path.
 */
package com.bellelin.coral.api;

import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralEstateList;
import com.bellelin.coral.model.CoralNotificationDetail;
import com.bellelin.coral.model.CoralNotificationResult;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Communities and their property notices. These calls also work without a login.
 */
public final class CoralEstateApi extends CoralApi {

    public CoralEstateApi(RestAdapter restAdapter) {
        super(restAdapter);
    }

    //搜索小区
    public void searchEstateList(String keyword, String cityId, String start, String count, Callback<CoralEstateList> callback) {
        EstateService service = sRestAdapter.create(EstateService.class);
        // start and count are passed through unconverted, so the caller decides their meaning and
        // format.
        service.searchEstateList(keyword, cityId, start, count, callback);
    }

    //小区物业公告列表
    public void getEstateNoticeList(String memberCommunityId, String start, String count, Callback<CoralNotificationResult> callback) {
        EstateService service = sRestAdapter.create(EstateService.class);
        // memberCommunityId fills the {memberCommunityId} segment of the path.
        service.getEstateNoticeList(memberCommunityId, start, count, callback);
    }

    //物业公告详情
    public void getEstateNotice(String memberPropertyNoticeId, Callback<CoralNotificationDetail> callback) {
        EstateService service = sRestAdapter.create(EstateService.class);
        // The id placed in the path is the same one userReadEstateMessage takes.
        service.getEstateNotice(memberPropertyNoticeId, callback);
    }

    //标记公告已读
    public void userReadEstateMessage(String memberPropertyNoticeId, Callback<CoralBase> callback) {
        EstateService service = sRestAdapter.create(EstateService.class);
        // A bodiless POST that marks one notice read; the reply carries only the base status.
        service.userReadEstateMessage(memberPropertyNoticeId, callback);
    }

    //小区公告全部标记已读
    public void SignAllMessageRead(String memberCommunityId, Callback<CoralBase> callback) {
        // Forwards to signAllMessageRead, a bodiless POST on the community's notices; callers use
        // the capitalised public name.
        EstateService service = sRestAdapter.create(EstateService.class);
        service.signAllMessageRead(memberCommunityId, callback);
    }

    interface EstateService {
        @GET("/communities")
        void searchEstateList(@Query("keyword") String keyword, @Query("cityId") String cityId,
                              @Query("start") String start, @Query("count") String count, Callback<CoralEstateList> callback);

        @GET("/communities/{memberCommunityId}/notices")
        void getEstateNoticeList(@Path("memberCommunityId") String memberCommunityId, @Query("start") String start,
                                 @Query("count") String count, Callback<CoralNotificationResult> callback);

        @GET("/notices/{memberPropertyNoticeId}")
        void getEstateNotice(@Path("memberPropertyNoticeId") String memberPropertyNoticeId, Callback<CoralNotificationDetail> callback);

        @POST("/notices/{memberPropertyNoticeId}/read")
        void userReadEstateMessage(@Path("memberPropertyNoticeId") String memberPropertyNoticeId, Callback<CoralBase> callback);

        @POST("/communities/{memberCommunityId}/notices/read")
        void signAllMessageRead(@Path("memberCommunityId") String memberCommunityId, Callback<CoralBase> callback);
    }
}
