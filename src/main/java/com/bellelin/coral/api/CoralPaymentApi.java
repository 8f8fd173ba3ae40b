/*
 * Wraps the payment REST endpoints: each public method gets a PaymentService proxy from the
 * inherited sRestAdapter, may wrap its arguments into a request object or map, and forwards them
 * along with the caller's Callback. The nested PaymentService interface maps each call to its HTTP
 * verb, path and parameters through Retrofit annotations. Every call is asynchronous, with its
 * result or failure delivered to the callback, and no state is kept between calls.
 */
package com.bellelin.coral.api;

import com.bellelin.coral.model.CoralAlipayModel;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralPaymentAddOrder;
import com.bellelin.coral.model.CoralPaymentBill;
import com.bellelin.coral.model.CoralPaymentCompanyList;
import com.bellelin.coral.model.CoralPaymentEstateFee;
import com.bellelin.coral.model.CoralPaymentStatus;
import com.bellelin.coral.model.CoralSyncOrderAPI;
import com.bellelin.coral.model.CoralWCGHandler;
import com.bellelin.coral.model.RequestPaymentOrderAddOrder;
import com.bellelin.coral.model.RequestPaymentOrderPropertyChargesAddOrder;
import com.bellelin.coral.model.RequestPostOrderOrder;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * {@link CoralApi Api} sub type for payment.
 */
public final class CoralPaymentApi extends CoralApi {

    public CoralPaymentApi(RestAdapter adapter) {
        super(adapter);
    }

    /**
     * externToken goes as a form field beside orderId in POST /pay/alipay.
     */
    public void postAlipayInfo(String orderId, String externToken, Callback<CoralAlipayModel> callback) {
        PaymentService paymentService = sRestAdapter.create(PaymentService.class);
        paymentService.postAlipayInfo(orderId, externToken, callback);
    }

    public void postAlipayInfo(String orderId, Callback<CoralAlipayModel> callback) {
        PaymentService paymentService = sRestAdapter.create(PaymentService.class);
        paymentService.postAlipayInfo(orderId, null, callback);
    }

    /**
     * Submits through POST /orders/{id}/submit with a RequestPostOrderOrder body built from
     * channelId and a null second argument.
     */
    public void postOrderInfor(String channelId, String orderId, Callback<CoralSyncOrderAPI> callback) {
        PaymentService paymentService = sRestAdapter.create(PaymentService.class);
        paymentService.postOrderInfor(orderId, new RequestPostOrderOrder(channelId, null), callback);
    }

    /**
     * Hits the same submit path as postOrderInfor, but with a map body whose entries are channelId
     * and cardNumber. Parameter order differs: channelId comes before orderId here, while the
     * interface method takes the map first.
     */
    public void postProductOrderInfor(String channelId, String orderId, String cardNumber, Callback<CoralSyncOrderAPI> callback) {
        PaymentService paymentService = sRestAdapter.create(PaymentService.class);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("channelId", channelId);
        paramsMap.put("cardNumber", cardNumber);
        paymentService.postProductOrderInfo(paramsMap, orderId, callback);
    }

    /**
     * Lists payment companies for one payment type in one city through GET /paymentCompanies.
     */
    public void getPaymentCompany(String paymentType, String cityId, Callback<CoralPaymentCompanyList> callback) {
        PaymentService paymentService = sRestAdapter.create(PaymentService.class);
        paymentService.getPaymentCompany(paymentType, cityId, callback);
    }

    /**
     * Queries GET /arrearageInfos with all five values as query parameters; null values are left
     * out of the URL.
     */
    public void getUserPaymentInfor(String paymentNum, String paymentType, String paymentUnit, String paymentCompany,
            String phone, Callback<CoralPaymentBill> callback) {
        PaymentService paymentService = sRestAdapter.create(PaymentService.class);
        paymentService.getUserPaymentInfor(paymentNum, paymentType, paymentUnit, paymentCompany, phone, callback);
    }

    /**
     * Loads saved payment histories filtered by paymentType, parsed into a CoralWCGHandler.
     */
    public void getUserHistoryInfor(String paymentType, Callback<CoralWCGHandler> callback) {
        PaymentService paymentService = sRestAdapter.create(PaymentService.class);
        paymentService.getUserHistoryInfor(paymentType, callback);
    }

    /**
     * Removes one payment history entry with DELETE /paymentHistories/{id}.
     */
    public void delUserHistoryInfor(String id, Callback<CoralBase> callback) {
        PaymentService paymentService = sRestAdapter.create(PaymentService.class);
        paymentService.delUserHistoryInfor(id, callback);
    }

    /**
     * The RequestPaymentOrderAddOrder constructor takes its arguments in a different order from
     * this method, cannelId first and phone last, so a new value must be placed by position in
     * both lists.
     */
    public void addPaymentOrder(String paymentType, String paymentUnit, String paymentNum, String orderamount,
            String phone, String city, String orderSource, String cannelId, Callback<CoralPaymentAddOrder> callback) {
        PaymentService paymentOrder = sRestAdapter.create(PaymentService.class);
        paymentOrder.addPaymentOrder(new RequestPaymentOrderAddOrder(cannelId, city, orderSource, orderamount, paymentNum,
                paymentType, paymentUnit, phone), callback);
    }

    /**
     * memberEstatesId is sent under the query name memberCommunityEstatesId.
     */
    public void getEstateFee(String memberEstatesId, Callback<CoralPaymentEstateFee> callback) {
        PaymentService estateFee = sRestAdapter.create(PaymentService.class);
        estateFee.getEstateFee(memberEstatesId, callback);
    }

    /**
     * POSTs the given object as the body of /paymentOrders/propertyCharges and gets back a
     * CoralPaymentAddOrder, the same result type as addPaymentOrder.
     */
    public void getPropertyCharges(RequestPaymentOrderPropertyChargesAddOrder requestPaymentOrderPropertyChargesAddOrder, Callback<CoralPaymentAddOrder> callback) {
        PaymentService propertyCharges = sRestAdapter.create(PaymentService.class);
        propertyCharges.getPropertyCharges(requestPaymentOrderPropertyChargesAddOrder, callback);
    }

    /**
     * city is sent as the cityId query parameter of GET /payment/isOpen, together with
     * businessType.
     */
    public void checkPaymentStatus(String city, String businessType, Callback<CoralPaymentStatus> callback) {
        PaymentService checkPaymentStatus = sRestAdapter.create(PaymentService.class);
        checkPaymentStatus.checkPaymentStatus(city, businessType, callback);
    }

    interface PaymentService {
        @FormUrlEncoded
        @POST("/pay/alipay")
        void postAlipayInfo(@Field("orderId") String orderId, @Field("externToken") String externToken, Callback<CoralAlipayModel> callback);

        @POST("/orders/{id}/submit")
        void postOrderInfor(@Path("id") String orderId, @Body RequestPostOrderOrder requestPostOrderOrder, Callback<CoralSyncOrderAPI> callback);

        /**
         * Uses the same URL pattern as postOrderInfor; only the placeholder name and the body type
         * differ.
         */
        @POST("/orders/{orderId}/submit")
        void postProductOrderInfo(@Body Map<String, String> paramsMap, @Path("orderId") String orderId, Callback<CoralSyncOrderAPI> callback);

        @GET("/paymentCompanies")
        void getPaymentCompany(@Query("paymentType") String paymentType, @Query("cityId") String cityId, Callback<CoralPaymentCompanyList> callback);

        @GET("/arrearageInfos")
        void getUserPaymentInfor(@Query("paymentNum") String paymentNum, @Query("paymentType") String paymentType, @Query("paymentUnit") String paymentUnit,
                @Query("paymentCompany") String paymentCompany, @Query("phone") String phone, Callback<CoralPaymentBill> callback);

        @GET("/paymentHistories")
        void getUserHistoryInfor(@Query("paymentType") String paymentType, Callback<CoralWCGHandler> callback);

        @DELETE("/paymentHistories/{id}")
        void delUserHistoryInfor(@Path("id") String id, Callback<CoralBase> callback);

        @POST("/paymentOrders")
        void addPaymentOrder(@Body RequestPaymentOrderAddOrder requestPaymentOrderAddOrder, Callback<CoralPaymentAddOrder> callback);

        @GET("/propertyCharges")
        void getEstateFee(@Query("memberCommunityEstatesId") String memberCommunityEstatesId, Callback<CoralPaymentEstateFee> callback);

        @POST("/paymentOrders/propertyCharges")
        void getPropertyCharges(@Body RequestPaymentOrderPropertyChargesAddOrder requestPaymentOrderPropertyChargesAddOrder, Callback<CoralPaymentAddOrder> callback);

        @GET("/payment/isOpen")
        void checkPaymentStatus(@Query("cityId") String cityId, @Query("businessType") String businessType, Callback<CoralPaymentStatus> callback);
    }
}
