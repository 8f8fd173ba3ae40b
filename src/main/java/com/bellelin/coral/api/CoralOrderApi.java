/*
 * Wraps the order-related REST endpoints: each public method gets a Retrofit proxy from the
 * inherited sRestAdapter, sometimes packs its arguments into a request body object, and forwards
 * them to one method of the nested OrderService or MyOrderService interfaces. Those interfaces
 * hold only Retrofit annotations that map each call to an HTTP verb, a path, and query, form,
 * multipart or body parameters. Every call is asynchronous: the method returns at once, and the
 * parsed response or the error reaches the caller through the Callback passed last. The class
 * keeps no state of its own, and each call creates a fresh proxy.
 */
package com.bellelin.coral.api;

import com.bellelin.coral.model.CoralActivitiesQuotaResultModel;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralEvaluateList;
import com.bellelin.coral.model.CoralInvoiceList;
import com.bellelin.coral.model.CoralMessageBoardList;
import com.bellelin.coral.model.CoralOrderInfoChange;
import com.bellelin.coral.model.CoralOrderInfoSource;
import com.bellelin.coral.model.CoralOrderProductList;
import com.bellelin.coral.model.CoralOrderServiceBack;
import com.bellelin.coral.model.CoralOrderServiceList;
import com.bellelin.coral.model.CoralOrderServiceMessageList;
import com.bellelin.coral.model.CoralOrderServicePage;
import com.bellelin.coral.model.CoralOrdersBuyAgainListNum;
import com.bellelin.coral.model.CoralProductOrderDetail;
import com.bellelin.coral.model.CoralServiceOrderDetailList;
import com.bellelin.coral.model.CoralServiceOrderList;
import com.bellelin.coral.model.CoralUserInvoiceListInfo;
import com.bellelin.coral.model.PaymentOrdersEditOrder;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * {@link CoralApi Api} sub type for order.
 */
public final class CoralOrderApi extends CoralApi {

    public CoralOrderApi(RestAdapter adapter) {
        super(adapter);
    }

    /**
     * Sends POST /orders/{id}/cancel with the order id in the path and no body of its own; the
     * reply is read as a plain CoralBase.
     */
    public void calloffOrder(String orderId, Callback<CoralBase> callback) {
        OrderService os = sRestAdapter.create(OrderService.class);
        os.calloffOrder(orderId, callback);
    }

    /**
     * Fetches the messages of one order from GET /messageBoards, with orderId as a query
     * parameter, while getMessageBoardList reads the /messageBoards/new path instead.
     */
    public void getServiceOrderMessage(String orderId, Callback<CoralOrderServiceMessageList> callback) {
        OrderService os = sRestAdapter.create(OrderService.class);
        os.getServiceOrderMessage(orderId, callback);
    }

    /**
     * Pages through /messageBoards/new, with start and count sent as query strings exactly as
     * given.
     */
    public void getMessageBoardList(String userId, String start, String count, Callback<CoralMessageBoardList> callback) {
        OrderService os = sRestAdapter.create(OrderService.class);
        os.getMessageBoardList(start, count, callback);
    }

    /**
     * Issued as a GET on a versioned path, with orderId passed as a query parameter.
     */
    public void deleteOrderNewMsgBoardV3_0_0(String orderId, Callback<CoralBase> callback) {
        OrderService os = sRestAdapter.create(OrderService.class);
        os.deleteOrderNewMsgBoardV3_0_0(orderId, callback);
    }

    /**
     * 新增service订单，最多附带五张图片
     */
    public void addOrderService(String region, String premises, String doorNumber, String userProblem, String deliveryAddress, String householdName,
            String orderCityName, String type, String id,
            TypedFile pics1, TypedFile pics2, TypedFile pics3, TypedFile pics4, TypedFile pics5, Callback<CoralOrderServiceBack> callback) {
        // Sends one multipart POST to /serviceOrders. type travels in the serviceType part and id
        // in the memberCommunityId part, and all five pictures share the part name pics.
        OrderService os = sRestAdapter.create(OrderService.class);
        os.addOrderService(region, premises, doorNumber, userProblem, deliveryAddress, householdName, orderCityName, type, id,
                pics1, pics2, pics3, pics4, pics5, callback);
    }

    /**
     * The user id fills the path of /users/{id}/comments, and start and count page the list as
     * query parameters.
     */
    public void getCommentListByuserId(String userId, String start, String count, Callback<CoralEvaluateList> callback) {
        OrderService os = sRestAdapter.create(OrderService.class);
        os.getCommentListByuserId(userId, start, count, callback);
    }

    /**
     * Posts a form to /products/{id}/comments. productId fills the path, while orderItemId,
     * appraisalStatus and description go as form fields.
     */
    public void addOrderComment(String orderItemId, String productId, String appraisalStatus, String description, Callback<CoralBase> call) {
        MyOrderService os = sRestAdapter.create(MyOrderService.class);
        os.addOrderComment(orderItemId, productId, appraisalStatus, description, call);
    }

    /**
     * Lists service orders with GET /serviceOrders. isHistory, start and count are sent as query
     * strings, and Retrofit leaves out any that are null.
     */
    public void getOrderServiceList(String isHistory, String start, String count, Callback<CoralServiceOrderList> callback) {
        MyOrderService os = sRestAdapter.create(MyOrderService.class);
        os.getOrderServiceList(isHistory, start, count, callback);
    }

    public void getOrderService(String orderId, Callback<CoralServiceOrderDetailList> callback) {
        MyOrderService os = sRestAdapter.create(MyOrderService.class);
        os.getOrderService(orderId, callback);
    }

    /**
     * Uses the same paging values as getOrderServiceList but on /paymentOrders, and the reply is
     * parsed into CoralOrderServiceList.
     */
    public void getOrderPaymentList(String isHistory, String start, String count, Callback<CoralOrderServiceList> callback) {
        MyOrderService os = sRestAdapter.create(MyOrderService.class);
        os.getOrderPaymentList(isHistory, start, count, callback);
    }

    /**
     * Reads one payment order from /paymentOrders/{id}, parsed into CoralOrderServicePage.
     */
    public void getOrderPayment(String orderId, Callback<CoralOrderServicePage> callback) {
        MyOrderService os = sRestAdapter.create(MyOrderService.class);
        os.getOrderPayment(orderId, callback);
    }

    /**
     * userId is sent as the buyerUserId query parameter of GET /productOrders, next to the same
     * isHistory, start and count paging values.
     */
    public void getProductOrderList(String userId, String isHistory, String start, String count, Callback<CoralOrderProductList> callback) {
        MyOrderService os = sRestAdapter.create(MyOrderService.class);
        os.getProductOrderList(userId, isHistory, start, count, callback);
    }

    public void getProductOrder(String orderId, Callback<CoralProductOrderDetail> callback) {
        MyOrderService os = sRestAdapter.create(MyOrderService.class);
        os.getProductOrder(orderId, callback);
    }

    /**
     * Sends DELETE /orders/{id}; the reply is read as a plain CoralBase.
     */
    public void delOrderByOrderId(String orderId, Callback<CoralBase> callback) {
        MyOrderService os = sRestAdapter.create(MyOrderService.class);
        os.delOrderByOrderId(orderId, callback);
    }

    /**
     * GET /invoiceCategories is sent with no parameters of its own.
     */
    public void getInvoiceTypeList(String token, Callback<CoralInvoiceList> callback) {
        MyOrderService os = sRestAdapter.create(MyOrderService.class);
        os.getInvoiceTypeList(callback);
    }

    /**
     * Loads the invoice header list from /orders/userInvoices with a request that has no
     * parameters.
     */
    public void getUserInvoiceHeadList(Callback<CoralUserInvoiceListInfo> callback) {
        MyOrderService os = sRestAdapter.create(MyOrderService.class);
        os.getUserInvoiceHeadList(callback);
    }

    /**
     * Builds a CoralOrderInfoSource and sends it as the body of PATCH /orders, the same endpoint
     * and body type that editOrderChannel uses.
     */
    public void editOrderAddressInfo(String orderId, String orderCityName, String provinceValue, String cityValue, String countyValue,
            String provinceId, String cityId, String countId,
            String deliveryCity, String deliveryAddress, String payCardNumber, String payCardAmount, String payAmount,
            String consignee, String consigneePhone,
            Callback<CoralOrderInfoChange> callback) {
        MyOrderService os = sRestAdapter.create(MyOrderService.class);
        // Fields not assigned below, such as channelId, keep whatever value a new
        // CoralOrderInfoSource starts with.
        CoralOrderInfoSource orderSource = new CoralOrderInfoSource();
        orderSource.orderId = orderId;
        orderSource.orderCityName = orderCityName;
        // Parameter names differ from body fields: provinceValue, cityValue and countyValue go to
        // province, city and county, countId goes to countyId, and payCardNumber goes to
        // cardNumber.
        orderSource.province = provinceValue;
        orderSource.city = cityValue;
        orderSource.county = countyValue;
        orderSource.provinceId = provinceId;
        orderSource.cityId = cityId;
        orderSource.countyId = countId;
        orderSource.deliveryCity = deliveryCity;
        orderSource.deliveryAddress = deliveryAddress;
        orderSource.cardNumber = payCardNumber;
        orderSource.payCardAmount = payCardAmount;
        orderSource.payAmount = payAmount;
        orderSource.consignee = consignee;
        orderSource.consigneePhone = consigneePhone;
        os.editOrder(orderSource, callback);
    }

    /**
     * Shares the PATCH /orders body with editOrderAddressInfo but sets only orderId and channelId,
     * leaving the address and payment fields at their initial values.
     */
    public void editOrderChannel(String orderId, String channelId, Callback<CoralOrderInfoChange> callback) {
        MyOrderService os = sRestAdapter.create(MyOrderService.class);
        CoralOrderInfoSource orderSource = new CoralOrderInfoSource();
        orderSource.orderId = orderId;
        orderSource.channelId = channelId;
        os.editOrder(orderSource, callback);
    }

    /**
     * Targets payment orders rather than orders. A PaymentOrdersEditOrder holding orderId and
     * channelId goes as the body of PATCH /paymentOrders, and the answer is a plain CoralBase.
     */
    public void editOrderPayment(String orderId, String channelId, Callback<CoralBase> callback) {
        MyOrderService os = sRestAdapter.create(MyOrderService.class);
        PaymentOrdersEditOrder paymentOrdersEdit = new PaymentOrdersEditOrder();
        paymentOrdersEdit.orderId = orderId;
        paymentOrdersEdit.channelId = channelId;
        os.editOrderPayment(paymentOrdersEdit, callback);
    }

    /**
     * Asks GET /activities/quota for the quota of one SKU within one activity, with both values
     * passed as query parameters.
     */
    public void getActionTimes(String skuCode, String activitiesId, Callback<CoralActivitiesQuotaResultModel> callback) {
        MyOrderService os = sRestAdapter.create(MyOrderService.class);
        os.getActionTimes(skuCode, activitiesId, callback);
    }

    /**
     * Posts the order id as a form field to /shoppingCarts/orderProduct and gets back a
     * CoralOrdersBuyAgainListNum.
     */
    public void ordersBuyAgain(String orderId, Callback<CoralOrdersBuyAgainListNum> callback) {
        MyOrderService os = sRestAdapter.create(MyOrderService.class);
        os.buyAgain(orderId, callback);
    }

    interface MyOrderService {
        @FormUrlEncoded
        @POST("/products/{id}/comments")
        void addOrderComment(@Field("orderItemId") String orderItemId, @Path("id") String productId, @Field("appraisalStatus") String appraisalStatus,
                @Field("description") String description, Callback<CoralBase> call);

        @GET("/serviceOrders")
        void getOrderServiceList(@Query("isHistory") String isHistory, @Query("start") String start, @Query("count") String count,
                Callback<CoralServiceOrderList> callback);

        @GET("/serviceOrders/{id}")
        void getOrderService(@Path("id") String orderId, Callback<CoralServiceOrderDetailList> callback);

        @GET("/paymentOrders")
        void getOrderPaymentList(@Query("isHistory") String isHistory, @Query("start") String start, @Query("count") String count,
                Callback<CoralOrderServiceList> callback);

        @GET("/paymentOrders/{id}")
        void getOrderPayment(@Path("id") String orderId, Callback<CoralOrderServicePage> callback);

        @GET("/productOrders")
        void getProductOrderList(@Query("buyerUserId") String userId, @Query("isHistory") String isHistory, @Query("start") String start,
                @Query("count") String count, Callback<CoralOrderProductList> callback);

        @GET("/productOrders/{id}")
        void getProductOrder(@Path("id") String orderId, Callback<CoralProductOrderDetail> callback);

        @DELETE("/orders/{id}")
        void delOrderByOrderId(@Path("id") String orderId, Callback<CoralBase> callback);

        @GET("/invoiceCategories")
        void getInvoiceTypeList(Callback<CoralInvoiceList> callback);

        @GET("/orders/userInvoices")
        void getUserInvoiceHeadList(Callback<CoralUserInvoiceListInfo> callback);

        /**
         * Both the address edit and the channel edit arrive here; the body object is serialized by
         * the adapter's converter.
         */
        @PATCH("/orders")
        void editOrder(@Body CoralOrderInfoSource sources, Callback<CoralOrderInfoChange> callback);

        @PATCH("/paymentOrders")
        void editOrderPayment(@Body PaymentOrdersEditOrder paymentOrdersEdit, Callback<CoralBase> callback);

        @FormUrlEncoded
        @POST("/shoppingCarts/orderProduct")
        void buyAgain(@Field("orderId") String orderId, Callback<CoralOrdersBuyAgainListNum> callback);

        @GET("/activities/quota")
        void getActionTimes(@Query("skuCode") String skuCode, @Query("activitiesId") String activitiesId, Callback<CoralActivitiesQuotaResultModel> callback);
    }

    /**
     * Retrofit description of service order creation, order cancellation, user comments and
     * message board calls.
     */
    interface OrderService {
        /**
         * In this multipart request each String becomes a text part, and each TypedFile becomes a
         * file part carrying its own MIME type.
         */
        @Multipart
        @POST("/serviceOrders")
        void addOrderService(@Part("region") String region, @Part("premises") String premises,
                @Part("doorNumber") String doorNumber, @Part("userProblem") String userProblem, @Part("deliveryAddress") String deliveryAddress,
                @Part("householdName") String householdName, @Part("orderCityName") String orderCityName,
                @Part("serviceType") String type, @Part("memberCommunityId") String id,
                @Part("pics") TypedFile pics1, @Part("pics") TypedFile pics2, @Part("pics") TypedFile pics3, @Part("pics") TypedFile pics4,
                @Part("pics") TypedFile pics5,
                Callback<CoralOrderServiceBack> callback);

        @POST("/orders/{id}/cancel")
        void calloffOrder(@Path("id") String orderId, Callback<CoralBase> callback);

        @GET("/users/{id}/comments")
        void getCommentListByuserId(@Path("id") String userId, @Query("start") String start, @Query("count") String count,
                Callback<CoralEvaluateList> callback);

        @GET("/messageBoards")
        void getServiceOrderMessage(@Query("orderId") String orderId, Callback<CoralOrderServiceMessageList> callback);

        @GET("/messageBoards/new")
        void getMessageBoardList(@Query("start") String start, @Query("count") String count, Callback<CoralMessageBoardList> callback);

        @GET("/V3.0.0/order/deleteOrderNewMsgBoardV3_0_0")
        void deleteOrderNewMsgBoardV3_0_0(@Query("orderId") String orderId, Callback<CoralBase> callback);
    }
}
