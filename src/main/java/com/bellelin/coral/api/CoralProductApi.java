/*
 * Wraps the backend's product, category, comment, consultation, search, activity, game,
 * payment-type and delivery-range endpoints in one public class. Each public method builds a
 * Retrofit proxy of the nested ProductService from the sRestAdapter field inherited from CoralApi.
 * It then forwards its arguments to the matching annotated method, which sends the HTTP request
 * asynchronously and hands the parsed model, or the error, to the given Callback. No state is kept
 * between calls beyond that shared adapter, so the methods may be called in any order. The
 * adapter's base URL and converter decide the final address and how each response body is parsed.
 */
package com.bellelin.coral.api;

import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralGoodsOnlineConsultList;
import com.bellelin.coral.model.CoralPayTypeModel;
import com.bellelin.coral.model.CoralProductClassListAPI;
import com.bellelin.coral.model.CoralProductDetaileds;
import com.bellelin.coral.model.CoralProductDiscount;
import com.bellelin.coral.model.CoralProductEvaluate;
import com.bellelin.coral.model.CoralProductList;
import com.bellelin.coral.model.CoralProductSearch;
import com.bellelin.coral.model.CoralProductSpecificationModel;
import com.bellelin.coral.model.CoralProductsRecommendationList;
import com.bellelin.coral.model.CoralReasonablePriceList;
import com.bellelin.coral.model.DistributionListModel;
import com.bellelin.coral.model.ShakeCountModel;
import com.bellelin.coral.model.ShakeResultModel;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class CoralProductApi extends CoralApi {

    /**
     * Retrofit 1 interface whose annotations give the HTTP verb, relative path and parameter keys.
     * Every method returns void and takes a Callback last, so Retrofit runs each call
     * asynchronously instead of blocking the caller. Paging values such as start and count are
     * plain strings here and go into the query text unchanged.
     */
    interface ProductService {


        @GET("/product/categories")
        void getProductClassList(@Query("productTypeParentsCode") String typeFatherId,
                                 Callback<CoralProductClassListAPI> callback);

        @GET("/products")
        void getProductListByProductClass(@Query("cityId") String cityId,
                                          @Query("start") String start,
                                          @Query("count") String count,
                                          @Query("type") String type,
                                          @Query("sort") String sort,
                                          @Query("productTypeCode") String productTypeCode,
                                          Callback<CoralProductList> callback);


        @GET("/products")
        void getBoutiqueActivitiesProducts(@Query("start") String start,
                                           @Query("count") String count,
                                           @Query("activitiesId") String activitiesId,
                                           @Query("type") String type,
                                           @Query("sort") String sort,
                                           @Query("cityId") String cityId,
                                           Callback<CoralProductDiscount> callback);


        /**
         * productId is encoded into the {productId} path segment, and Retrofit 1 rejects a null
         * path value before any request is sent. activitiesId and skuCode travel as query
         * parameters and are simply dropped when null.
         */
        @GET("/products/{productId}")
        void getProductDetailedInfo(@Path("productId") String productId,
                                    @Query("activitiesId") String activitiesId,
                                    @Query("skuCode") String skuCode, Callback<CoralProductDetaileds>
                                                callback);

        /**
         * The Java parameter productId fills the {id} segment, while appraisalStatus, start and
         * count become query keys of /products/{id}/comments.
         */
        @GET("/products/{id}/comments")
        void getCommentList(@Path("id") String productId,
                            @Query("appraisalStatus") String appraisalStatus,
                            @Query("start") String start,
                            @Query("count") String count,
                            Callback<CoralProductEvaluate> callback);


        @GET("/productConsultations")
        void getGoodsOnlineConsultList(@Query("productId") String productId,
                                       @Query("userId") String userId,
                                       @Query("start") String start,
                                       @Query("count") String count,
                                       @Query("userType") String userType,
                                       Callback<CoralGoodsOnlineConsultList> callback);

        @FormUrlEncoded
        @POST("/productConsultations")
        public void addGoodsOnlineConsult(@Field("userId") String userId,
                                          @Field("username") String userName,
                                          @Field("comment") String comment,
                                          @Field("productId") String productId,
                                          @Field("merchantId") String merchantId,
                                          @Field("activitiesId") String activitiesId,
                                          @Field("skuCode") String skuCode,
                                          Callback<CoralBase> callback);

        /**
         * keyword is URL-encoded by Retrofit as an ordinary query value, so callers pass the raw
         * text.
         */
        @GET("/products/search")
        void searchProduct(@Query("cityId") String cityId,
                           @Query("keyword") String keyword,
                           @Query("type") String type,
                           @Query("sort") String sort,
                           @Query("start") String start,
                           @Query("count") String count,
                           Callback<CoralProductSearch> callback);


        @GET("/activities/goodGroup")
        void getHaotuanList(@Query("cityId") String cityId, Callback<CoralReasonablePriceList>
                callback);


        /**
         * Backs the public getLate8List method. The Java name differs from both that wrapper and
         * the path, so trace callers by the path.
         */
        @GET("/activities/eightPM")
        void getActivitiesList(@Query("activitiesType") String activitiesType,
                               @Query("cityId") String cityId,
                               Callback<CoralReasonablePriceList>
                                       callback);


        /**
         * All three filters are query keys, and the wrapper must pass them in the order
         * recommendType, cityId, productType.
         */
        @GET("/products/recommendation")
        public void getRecommendationList(@Query("recommendType") String recommendType, @Query
                ("cityId") String cityId, @Query("productType") String productType, Callback<CoralProductsRecommendationList> callback);

        @GET("/products/{id}/specifications")
        public void getSpecifications(@Path("id") String productId,
                                      @Query("activitiesId") String activitiesId, @Query
                                              ("skuCode") String skuCode,
                                      Callback<CoralProductSpecificationModel> callback);


        @GET("/game/shakeResults")
        public void shakeResults(@Query("cityId") String cityId,
                                      Callback<ShakeResultModel> callback);


        @GET("/game/shakeCount")
        public void shakeCount(@Query("cityId") String cityId,
                                 Callback<ShakeCountModel> callback);


        /**
         * The only ProductService call without parameters; the response alone carries the payment
         * types.
         */
        @GET("/pay/type")
        public void reqPayType(Callback<CoralPayTypeModel>
                                           callback);



        @GET("/distributionRange")
        public void getDistributionRange(@Query("merchantId") String merchantId,
                                         Callback<DistributionListModel> callback);
    }


    /**
     * Hands the adapter to CoralApi. Every method below reads sRestAdapter, so that field must be
     * set before any of them runs.
     */
    public CoralProductApi(RestAdapter restAdapter) {
        super(restAdapter);

    }

    public void getProductClassList(String typeFatherId, Callback<CoralProductClassListAPI>
            callback) {
        // A fresh proxy is built on each call, and Retrofit validates the interface's annotations
        // at this point. The same create-then-forward pattern repeats in every method of the
        // class.
        final ProductService service = sRestAdapter.create(ProductService.class);
        service.getProductClassList(typeFatherId, callback);
    }

    public void getProductListByProductClass(String cityId, String start, String count,
                                             String type,
                                             String sort, String productTypeCode, Callback<CoralProductList> callback) {
        final ProductService service = sRestAdapter.create(ProductService.class);
        // Arguments are forwarded in the interface's declared order. Because all of them are
        // strings, a swap still compiles and only shows up as wrong query values.
        service.getProductListByProductClass(cityId, start, count, type, sort, productTypeCode, callback);
    }

    /**
     * This signature takes cityId last, whereas getProductListByProductClass and searchProduct
     * take it first. Keep each wrapper's order in step with its own interface method when editing.
     */
    public void getBoutiqueActivitiesProducts(String start, String count,
                                              String activitiesId,
                                              String type,
                                              String sort, String cityId,
                                              Callback<CoralProductDiscount> callback) {
        final ProductService service = sRestAdapter.create(ProductService.class);
        service.getBoutiqueActivitiesProducts(start, count, activitiesId, type, sort, cityId,
                callback);
    }


    public void getProductDetailedInfo(String productId, String activitiesId, String skuCode, Callback<CoralProductDetaileds> callback) {
        final ProductService service = sRestAdapter.create(ProductService.class);
        service.getProductDetailedInfo(productId, activitiesId, skuCode, callback);
    }


    /**
     * Fetches the comments of productId, filtered by appraisalStatus and bounded by start and
     * count, into CoralProductEvaluate.
     */
    public void getCommentList(String productId, String appraisalStatus, String start,
                               String count,
                               Callback<CoralProductEvaluate> callback) {
        final ProductService service = sRestAdapter.create(ProductService.class);
        service.getCommentList(productId, appraisalStatus, start, count, callback);
    }


    /**
     * userType and userId are sent as separate query keys alongside productId and the paging pair;
     * any of them left null is omitted from the URL.
     */
    public void getGoodsOnlineConsultList(String productId,
                                          String userId,
                                          String start,
                                          String count,
                                          String userType,
                                          Callback<CoralGoodsOnlineConsultList> callback) {
        final ProductService service = sRestAdapter.create(ProductService.class);
        service.getGoodsOnlineConsultList(productId, userId, start, count, userType, callback);
    }

    /**
     * Unlike the other methods in this class, this one sends a POST with a form body, and its
     * Callback receives a CoralBase rather than a domain model.
     */
    public void addGoodsOnlineConsult(String userId,
                                      String userName,
                                      String comment,
                                      String productId,
                                      String merchantId,
                                      String activitiesId,
                                      String skuCode, Callback<CoralBase> callback) {
        final ProductService service = sRestAdapter.create(ProductService.class);

        service.addGoodsOnlineConsult(userId, userName, comment, productId, merchantId,
                activitiesId, skuCode, callback);
    }

    /**
     * Same parameter types as getProductListByProductClass but in a different order (keyword
     * second, paging last), so check the order against the interface when calling.
     */
    public void searchProduct(String cityId, String keyword, String type, String sort, String start, String count, Callback<CoralProductSearch> callback) {
        final ProductService service = sRestAdapter.create(ProductService.class);
        service.searchProduct(cityId, keyword, type, sort, start, count, callback);


    }


    /**
     * Requests /activities/goodGroup for cityId. It shares CoralReasonablePriceList with
     * getLate8List, so one model class serves both activity lists.
     */
    public void getHaotuanList(String cityId, Callback<CoralReasonablePriceList> callback) {
        final ProductService service = sRestAdapter.create(ProductService.class);
        service.getHaotuanList(cityId, callback);
    }


    /**
     * Calls getActivitiesList, that is GET /activities/eightPM, with activitiesType ahead of
     * cityId, as that interface method expects.
     */
    public void getLate8List(String activitiesType, String cityId, Callback<CoralReasonablePriceList> callback) {
        final ProductService service = sRestAdapter.create(ProductService.class);
        service.getActivitiesList(activitiesType, cityId, callback);
    }


    /**
     * Plain pass-through: the three filters reach /products/recommendation as query keys in the
     * order they arrive.
     */
    public void getRecommendationList( String recommendType,  String cityId,  String productType, Callback<CoralProductsRecommendationList>
            callback) {
        final ProductService service = sRestAdapter.create(ProductService.class);
        service.getRecommendationList(recommendType, cityId, productType, callback);
    }


    /**
     * The public name getProductSpecifications maps to the interface method getSpecifications.
     * productId fills the {id} path segment of /products/{id}/specifications.
     */
    public void getProductSpecifications(String productId, String activitiesId, String skuCode, Callback<CoralProductSpecificationModel>
            callback) {
        final ProductService service = sRestAdapter.create(ProductService.class);
        service.getSpecifications(productId, activitiesId, skuCode, callback);
    }


    /**
     * Both game calls take only cityId. shakeResults and shakeCount hit /game/shakeResults and
     * /game/shakeCount and parse into different models.
     */
    public void shakeResults(String cityId, Callback<ShakeResultModel>
            callback) {
        final ProductService service = sRestAdapter.create(ProductService.class);
        service.shakeResults(cityId, callback);
    }

    public void shakeCount(String cityId, Callback<ShakeCountModel>
            callback) {
        final ProductService service = sRestAdapter.create(ProductService.class);
        service.shakeCount(cityId, callback);
    }

    /**
     * The callback is the only argument, matching the parameterless GET /pay/type.
     */
    public void reqPayType(Callback<CoralPayTypeModel> callback) {
        final ProductService service = sRestAdapter.create(ProductService.class);
        service.reqPayType(callback);
    }


    /**
     * merchantId is the only query key sent to /distributionRange, and the reply is parsed into
     * DistributionListModel.
     */
    public void getDistributionRange(String merchantId, Callback<DistributionListModel> callback) {
        final ProductService service = sRestAdapter.create(ProductService.class);
        service.getDistributionRange(merchantId, callback);
    }

}
