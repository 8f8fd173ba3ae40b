/*
 * Lists and clears a user's message-center entries, both through the same /users/{id}/messages
 * resource. Each wrapper creates a NotificationService proxy from the inherited adapter and
 * forwards its callback.
 */
package com.bellelin.coral.api;

import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralMessageCenterList;
import com.bellelin.coral.network.BODY_DELETE;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public final class CoralNotificationApi extends CoralApi {
    public CoralNotificationApi(RestAdapter restAdapter) {
        super(restAdapter);
    }

    /**
     * Clears every message for the user id, with the phone number sent alongside.
     */
    public void deleteAllMessageByUid(String id, String phone, Callback<CoralBase> cb) {
        NotificationService service = sRestAdapter.create(NotificationService.class);
        service.deleteAllMessageByUid(id, phone, cb);
    }

    //用户消息列表
    public void getMessageByUserId(String id, String phone, String start, String count, Callback<CoralMessageCenterList> cb) {
        NotificationService service = sRestAdapter.create(NotificationService.class);
        service.getMessageByUserId(id, phone, start, count, cb);
    }

    interface NotificationService {
        @BODY_DELETE("/users/{id}/messages")
        @FormUrlEncoded
        public void deleteAllMessageByUid(@Path("id") String id, @Field("phone") String phone, Callback<CoralBase> cb);

        /**
         * Paging values are strings, so start "0", count "20" give ?phone=…&start=0&count=20.
         */
        @GET("/users/{id}/messages")
        public void getMessageByUserId(@Path("id") String userId, @Query("phone") String phone, @Query("start") String start, @Query("count") String count, Callback<CoralMessageCenterList> cb);
    }
}
