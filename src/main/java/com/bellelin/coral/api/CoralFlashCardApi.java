/*
 * Retrofit wrapper for the user's bank cards: list and delete, plus two co-branded card checks,
 * one before an order exists and one against an existing order. Each method builds a
 * FlashCardService proxy and sends one asynchronous request, and the reply or a RetrofitError
 * reaches the callback.
 */
package com.bellelin.coral.api;

import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralCardInfo;
import com.bellelin.coral.model.CoralCheckCardInfo;
import com.bellelin.coral.model.CoralPayModel;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Bank cards of the logged-in user, checked for the co-branded card offer. The user is known by
 * the session cookie.
 */
public final class CoralFlashCardApi extends CoralApi {

    public CoralFlashCardApi(RestAdapter restAdapter) {
        super(restAdapter);
    }

    //用户银行卡列表
    public void getCardInfoList(Callback<CoralCardInfo> callback) {
        FlashCardService service = sRestAdapter.create(FlashCardService.class);
        service.getCardInfoList(callback);
    }

    //校验联名卡(未下单)
    public void checkCard(CoralPayModel payModel, Callback<CoralCheckCardInfo> callback) {
        FlashCardService service = sRestAdapter.create(FlashCardService.class);
        // The adapter's converter serialises payModel into the POST body, so the check sees that
        // model's fields.
        service.checkCard(payModel, callback);
    }

    //校验联名卡(已有订单)
    public void checkCardOrderId(String orderId, String cardNumber, Callback<CoralCheckCardInfo> callback) {
        FlashCardService service = sRestAdapter.create(FlashCardService.class);
        // orderId and cardNumber are sent as form-encoded body fields, not through the converter.
        service.checkCardOrderId(orderId, cardNumber, callback);
    }

    //删除银行卡
    public void deleteBankCard(String id, Callback<CoralBase> callback) {
        FlashCardService service = sRestAdapter.create(FlashCardService.class);
        // id fills the {id} path segment of a DELETE; the reply carries only the base status.
        service.deleteBankCard(id, callback);
    }

    interface FlashCardService {
        @GET("/bankCards")
        void getCardInfoList(Callback<CoralCardInfo> callback);

        @POST("/bankCards/check")
        void checkCard(@Body CoralPayModel payModel, Callback<CoralCheckCardInfo> callback);

        @FormUrlEncoded
        @POST("/bankCards/checkOrder")
        void checkCardOrderId(@Field("orderId") String orderId, @Field("cardNumber") String cardNumber,
                              Callback<CoralCheckCardInfo> callback);

        @DELETE("/bankCards/{id}")
        void deleteBankCard(@Path("id") String id, Callback<CoralBase> callback);
    }
}
