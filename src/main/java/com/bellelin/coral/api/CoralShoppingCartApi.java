/*
 * Wraps the shopping-cart and order endpoints: adding items to the cart through three paths,
 * reading, updating and removing cart entries, paging purchased products, and submitting orders
 * either as form fields or as one serialized object. As in the product API, each public method
 * builds a Retrofit proxy of the nested ShoppingCartService from the inherited sRestAdapter and
 * forwards its arguments. The asynchronous reply, or the error, reaches the supplied Callback. The
 * class keeps no state of its own, so calls are independent and may come in any order.
 */
package com.bellelin.coral.api;

import com.bellelin.coral.model.CoarlShoppingCartNumModel;
import com.bellelin.coral.model.CoralAddCart;
import com.bellelin.coral.model.CoralAddCartReasonable;
import com.bellelin.coral.model.CoralAddProductOrderModel;
import com.bellelin.coral.model.CoralPlaceOrder;
import com.bellelin.coral.model.CoralShoppingCart;
import com.bellelin.coral.model.PurchasedProductList;
import com.bellelin.coral.model.ShoppingCartupdateOrder;
import com.bellelin.coral.network.BODY_DELETE;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public final class CoralShoppingCartApi extends CoralApi {


    /**
     * Hands the adapter to CoralApi; each method below reads sRestAdapter from it.
     */
    public CoralShoppingCartApi(RestAdapter restAdapter) {
        super(restAdapter);
    }

    interface ShoppingCartService {

        @FormUrlEncoded
        @POST("/shoppingCarts")
        public void shoppingCarts(
                @Field("userId") String userId,
                @Field("productId") String productId,
                @Field("productName") String productName,
                @Field("productQuantity") String productQuantity,
                @Field("cityId") String cityId,
                @Field("specificationsCode") String specificationsCode,
                @Field("shoppingCartId") String shoppingCartId,
                Callback<CoralAddCartReasonable> callback);

        /**
         * The three add methods send the same seven form fields and differ only in path:
         * /shoppingCarts, /shoppingCarts/increment and /shoppingCarts/total. The path alone tells
         * these requests apart.
         */
        @FormUrlEncoded
        @POST("/shoppingCarts")
        void addShopping(@Field("productId") String productId,
                         @Field("productName") String productName,
                         @Field("productQuantity") String productQuantity,
                         @Field("cityId") String cityId,
                         @Field("specificationsCode") String specificationsCode,
                         @Field("activitiesId") String activitiesId,
                         @Field("shoppingCartId") String shoppingCartId,
                         Callback<CoralAddCart> callback
        );
        @FormUrlEncoded
        @POST("/shoppingCarts/increment")
        void addShoppingIncrement(@Field("productId") String productId,
                           @Field("productName") String productName,
                           @Field("productQuantity") String productQuantity,
                           @Field("cityId") String cityId,
                           @Field("specificationsCode") String specificationsCode,
                           @Field("activitiesId") String activitiesId,
                           @Field("shoppingCartId") String shoppingCartId,
                           Callback<CoralAddCart> callback
        );
        @FormUrlEncoded
        @POST("/shoppingCarts/total")
        void addShoppingTotal(@Field("productId") String productId,
                           @Field("productName") String productName,
                           @Field("productQuantity") String productQuantity,
                           @Field("cityId") String cityId,
                           @Field("specificationsCode") String specificationsCode,
                           @Field("activitiesId") String activitiesId,
                           @Field("shoppingCartId") String shoppingCartId,
                           Callback<CoralAddCart> callback
        );
        /**
         * Posts to a versioned path. The whole product list travels as one string field named
         * products, so the caller must encode it before calling.
         */
        @FormUrlEncoded
        @POST("/V3.1.0/order/addCommoditiesOrder")
        void addOrders(@Field("buyerUserId") String buyerUserId,
                       @Field("buyerUserName") String buyerUserName,
                       @Field("channelId") String channelId,
                       @Field("deliveryAddress") String deliveryAddress,
                       @Field("deliveryCity") String deliveryCity,
                       @Field("orderCityName") String orderCityName,
                       @Field("phone") String phone,
                       @Field("points") String points,
                       @Field("remark") String remark,
                       @Field("products") String products,
                       Callback<CoralPlaceOrder> callback);

        @BODY_DELETE("/shoppingCarts")
        @FormUrlEncoded
        void delShoppingCat(@Field("shoppingCartId") String shoppingCartId,
                            Callback<CoarlShoppingCartNumModel> callback);

        /**
         * shoppingCartId fills the path, and the ShoppingCartupdateOrder object is serialized by
         * the adapter's converter into the PATCH body. The reply uses the same model as the delete
         * call.
         */
        @PATCH("/shoppingCarts/{id}")
        void updateQuantity(@Path("id") String shoppingCartId, @Body
        ShoppingCartupdateOrder shoppingCartupdateOrder,
                                                   Callback<CoarlShoppingCartNumModel> callback
        );

        /**
         * Unlike the string paging values elsewhere, start and count are ints here, which Retrofit
         * writes as decimal text in the query; for example, 0 and 20 become start=0&count=20.
         */
        @GET("/shoppingCarts/purchasedProducts")
        void getPruchaseProduct(@Query("start") int start,@Query("count") int count,Callback<PurchasedProductList> callback);

        @GET("/shoppingCarts")
        void getShoppingCartData(Callback<CoralShoppingCart> callback);

        /**
         * Sends the whole order model as the request body instead of the separate form fields that
         * addOrders uses, yet both calls return CoralPlaceOrder.
         */
        @POST("/productOrders")
        void addProductOrder(@Body CoralAddProductOrderModel model, Callback<CoralPlaceOrder> callback);
    }

    /**
     * Adds a product via POST /shoppingCarts, passing the arguments through in position. All seven
     * are strings, so a slip in their order still compiles.
     */
    public void addShoppingCart(String productId,
                                String productName,
                                String productQuantity,
                                String cityId,
                                String specificationsCode,
                                String activitiesId,
                                String shoppingCartId,
                                Callback<CoralAddCart> callback) {
        final ShoppingCartService shoppingCat = sRestAdapter.create(ShoppingCartService.class);
        shoppingCat.addShopping(productId, productName, productQuantity, cityId,
                specificationsCode, activitiesId, shoppingCartId,callback);
    }

    /**
     * Same arguments as addShoppingCart, sent to /shoppingCarts/increment.
     */
    public void addShoppingCartIncrement(String productId,
                                String productName,
                                String productQuantity,
                                String cityId,
                                String specificationsCode,
                                String activitiesId,
                                String shoppingCartId,
                                Callback<CoralAddCart> callback) {
        final ShoppingCartService shoppingCat = sRestAdapter.create(ShoppingCartService.class);
        shoppingCat.addShoppingIncrement(productId, productName, productQuantity, cityId,
                specificationsCode, activitiesId, shoppingCartId,callback);
    }

    /**
     * Same arguments again, sent to /shoppingCarts/total; only the endpoint separates the three
     * add methods.
     */
    public void addShoppingCartTotal(String productId,
                                         String productName,
                                         String productQuantity,
                                         String cityId,
                                         String specificationsCode,
                                         String activitiesId,
                                         String shoppingCartId,
                                         Callback<CoralAddCart> callback) {
    final ShoppingCartService shoppingCat = sRestAdapter.create(ShoppingCartService.class);
    shoppingCat.addShoppingTotal(productId, productName, productQuantity, cityId,
            specificationsCode, activitiesId, shoppingCartId,callback);
}

    /**
     * Ten string fields are forwarded in declaration order. points and products are sent exactly
     * as given, with no conversion in this class.
     */
    public void addOrders(String buyerUserId,
                          String buyerUserName,
                          String channelId,
                          String deliveryAddress,
                          String deliveryCity,
                          String orderCityName,
                          String phone,
                          String points,
                          String remark,
                          String products, Callback<CoralPlaceOrder> callback) {
        final ShoppingCartService server = sRestAdapter.create(ShoppingCartService.class);
        server.addOrders(buyerUserId, buyerUserName, channelId, deliveryAddress, deliveryCity,
                orderCityName, phone, points, remark, products, callback);
    }
    /**
     * The model is passed through untouched; its serialized form depends on the adapter's
     * converter.
     */
    public void addProductOrder(CoralAddProductOrderModel model, Callback<CoralPlaceOrder> callback) {
        final ShoppingCartService service = sRestAdapter.create(ShoppingCartService.class);
        service.addProductOrder(model,callback);
    }




    /**
     * Takes only the callback; the request carries no query or body of its own.
     */
    public void getShoppingCartData(Callback<CoralShoppingCart> callback) {
        final ShoppingCartService shoppingCat = sRestAdapter.create(ShoppingCartService.class);
        shoppingCat.getShoppingCartData(callback);
    }

    /**
     * Takes only shoppingCartId, which is forwarded to delShoppingCat; the reply model is the same
     * one updateProductQuantity receives.
     */
    public void deleteProductByUserId(String shoppingCartId, Callback<CoarlShoppingCartNumModel> callback) {
        final ShoppingCartService shoppingCat = sRestAdapter.create(ShoppingCartService.class);
        shoppingCat.delShoppingCat(shoppingCartId, callback);
    }

    /**
     * Path id and body object come from separate arguments, so the id in the URL need not match
     * any field inside the body object.
     */
    public void updateProductQuantity(String shoppingCartId , ShoppingCartupdateOrder shoppingCartupdateOrder,
            Callback<CoarlShoppingCartNumModel> callback) {
        final ShoppingCartService shoppingCat = sRestAdapter.create(ShoppingCartService.class);
        shoppingCat.updateQuantity(shoppingCartId,shoppingCartupdateOrder, callback);
    }

    /**
     * Forwards the int paging pair to getPruchaseProduct, whose interface name is spelled
     * differently from this wrapper's.
     */
    public void getPurchaseProduct(int start, int count, Callback<PurchasedProductList>
            callback) {
        final ShoppingCartService shoppingCartService = sRestAdapter.create(ShoppingCartService
                .class);
        shoppingCartService.getPruchaseProduct(start,count,callback);
    }

}
