package com.bellelin.coral.api;

import com.bellelin.coral.model.CoralBase;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Posts message-board comments for an order. The request is form-encoded, so the values travel as
 * fields of the POST body.
 */
public final class CoralLifeHelperApi extends CoralApi {

    public CoralLifeHelperApi(RestAdapter restAdapter) {
        super(restAdapter);
    }

    /**
     * 上传留言到网站
     *
     * @param orderId  订单id
     * @param userId   用户id
     * @param username 用户名
     * @param userType 用户标识
     * @param comment  留言的内容
     * @param cb       回调
     */
    public void addMessageBoard(String orderId, String userId, String username, String userType, String comment, Callback<CoralBase> cb) {
        LifeHelperService service = sRestAdapter.create(LifeHelperService.class);
        service.addMessageBoard(orderId, comment, cb);
    }

    /**
     * Only orderId and comment are declared as form fields. A null value is dropped from the form
     * rather than sent empty.
     */
    interface LifeHelperService {
        /**
         * 上传留言到网站
         *
         * @param orderId  订单id
         * @param comment  留言的内容
         * @param callback 回调
         */
        @FormUrlEncoded
        @POST("/messageBoards")
        public void addMessageBoard(@Field("orderId") String orderId, @Field("comment") String comment, Callback<CoralBase> callback);
    }
}
