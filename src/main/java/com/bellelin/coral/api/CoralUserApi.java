/*
 * Wraps the user-account REST endpoints (login, registration, captchas, profile, delivery
 * addresses, community estates, points and shopping cards) behind plain methods that take simple
 * arguments and a Retrofit 1 Callback. Each public method builds a UserService proxy from the
 * inherited sRestAdapter. Some first pack loose arguments into a request order object. Each then
 * forwards the call. The HTTP request runs asynchronously, and the parsed model or the error
 * arrives only through the callback. The class declares no fields of its own, so the methods share
 * nothing but the adapter and can be called in any order.
 */
package com.bellelin.coral.api;

import com.bellelin.coral.model.CoralAddAddress;
import com.bellelin.coral.model.CoralAddressList;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralCashCouponList;
import com.bellelin.coral.model.CoralCashCouponUseList;
import com.bellelin.coral.model.CoralChooseBuilding;
import com.bellelin.coral.model.CoralChooseRegion;
import com.bellelin.coral.model.CoralEstateMapping;
import com.bellelin.coral.model.CoralInvitationCode;
import com.bellelin.coral.model.CoralMyPoint;
import com.bellelin.coral.model.CoralPointRecordList;
import com.bellelin.coral.model.CoralShoppingCardsAmount;
import com.bellelin.coral.model.CoralUpdateAvatar;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.model.CoralUserLoginLog;
import com.bellelin.coral.model.RequestUserAddDeliverAddressOrder;
import com.bellelin.coral.model.RequestUserResetPwdOrder;
import com.bellelin.coral.model.RequestUserUpdateUserPwd;
import com.bellelin.coral.model.RequestUserUserLogin;
import com.bellelin.coral.model.RequestUserUserRegisterOrder;
import com.bellelin.coral.model.ShoppingCardTotalAmountModel;
import com.bellelin.coral.model.SignPhoneModel;
import com.bellelin.coral.model.UserVerifyUserPasswordOrder;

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

public final class CoralUserApi extends CoralApi{


    /**
     * Hands the adapter to CoralApi; the methods below build their proxies from sRestAdapter, not
     * from this parameter.
     */
    public CoralUserApi(RestAdapter restAdapter) {
        super(restAdapter);
    }

    //获取用户邀请码
    public void getInvitationCode(String userId, Callback<CoralInvitationCode> callback) {
        // A fresh proxy is created on every call instead of being cached, and each wrapper in this
        // class repeats the same pattern.
        UserService service = sRestAdapter.create(UserService.class);
        // Sends userId as a query parameter to a path outside the /users prefix that most other
        // calls use.
        service.getInvitationCode(userId, callback);
    }
    //用户登陆
    public void login(RequestUserUserLogin requestUserUserLogin, Callback<CoralUser> callback) {
        UserService service = sRestAdapter.create(UserService.class);
        // The whole order object becomes the request body of POST /users/login.
        service.login(requestUserUserLogin,callback);
    }
    //用户登出
    public void userLogOut(Callback<CoralBase> callback) {
        UserService service = sRestAdapter.create(UserService.class);
        // Takes no user id, so nothing in this call itself names the user being logged out.
        service.userLogOut(callback);
    }
    //判断手机号是否存在
    public void isExistPhone(String mobile, Callback<CoralUser> callback) {
        UserService service = sRestAdapter.create(UserService.class);
        // The mobile number travels under the query name username, e.g. GET
        // /users/usernameExists?username=13800000000, and the reply is parsed as CoralUser.
        service.isExistPhone(mobile, callback);
    }
    //用户注册
    public void register( RequestUserUserRegisterOrder ru, Callback<CoralUser> callback) {
        UserService service = sRestAdapter.create(UserService.class);
        service.register(ru,callback);
    }

    //获取省市县
    public void getArea(String code, Callback<CoralChooseRegion> callback) {
        UserService service = sRestAdapter.create(UserService.class);
        // The code is sent as ?code= to /other/getAreaByCode.
        service.getArea(code, callback);
    }

    //获取用户的相关信息
    public void getUserInfor(String userId, Callback<CoralUser> callback){
        UserService service = sRestAdapter.create(UserService.class);
        service.getUserInfor(userId, callback);
    }
    //获取个人中心积分明细
    public void getPointRecord(String userId,String start,String count, Callback<CoralPointRecordList> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // Paging values pass through as strings, e.g. userId "42", start "0", count "20" gives GET
        // /users/42/pointsLog?start=0&count=20.
        service.getPointRecord(userId, start, count,callback);
    }
    //修改用户信息 用户名和性别
    public void updateUser(String userId,String userName, String sex, Callback<CoralUser> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // Goes out as a form-encoded PATCH /users/{id} with fields nickname=userName and
        // gender=sex.
        service.updateUser(userId,userName,sex, callback);
    }
    //修改用户头像
    public void updateAvatar(String userId,TypedFile mFile, String pic,Callback<CoralUpdateAvatar> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // Sends a multipart POST whose file part is named pic and whose string part is named
        // imageAddress.
        service.updateAvatar(userId, mFile, pic, callback);
    }
    //检测老密码
    public void verifyPassword(String userId,String password, Callback<CoralBase> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // The old password is wrapped in a body object, so it travels in the request body of POST
        // /users/{id}/verifyPassword, not in the URL.
        UserVerifyUserPasswordOrder userVerifyUserPasswordOrder = new UserVerifyUserPasswordOrder();
        userVerifyUserPasswordOrder.password = password;
        service.verifyPassword( userId,userVerifyUserPasswordOrder,callback);
    }

    //添加收获地址
    public void addAddress(String userId, String accept, String phone, String addressName,
         String  provinceId, String provinceName, String cityId, String cityName,
         String countyId, String countyName, Callback<CoralAddAddress> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // addAddress and editAddress both send this order type, but only editAddress assigns
        // isDefault. Here the parameter accept is stored as consignee, and both the id and the
        // name of province, city and county are sent.
        RequestUserAddDeliverAddressOrder userAddress = new RequestUserAddDeliverAddressOrder();
        userAddress.consignee = accept;
        userAddress.phone = phone;
        userAddress.address = addressName;
        userAddress.province = provinceName;
        userAddress.cityId = cityId;
        userAddress.city = cityName;
        userAddress.countyId = countyId;
        userAddress.county = countyName;
        userAddress.provinceId = provinceId;
        service.addAddress( userId,userAddress, callback);
    }
    //删除收获地址
    public void deleteAddress(String uid,String aid, Callback<CoralBase> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // The address id is a String here but an int in editAddress; both fill the {aid} segment
        // of /users/{uid}/deliverAddresses/{aid}.
        service.deleteAddress( uid,aid, callback);
    }
    //修改收获地址
    public void editAddress(String userId, int aid, String phone, String addressName, String accept,
         String  provinceId, String provinceName, String cityId, String cityName,
         String countyId, String countyName,String  isDefault, Callback<CoralBase> callback){
        // The parameter order differs from addAddress because phone and addressName come before
        // accept. Since all of them are Strings, swapped arguments still compile.
        UserService service = sRestAdapter.create(UserService.class);
        RequestUserAddDeliverAddressOrder userAddress = new RequestUserAddDeliverAddressOrder();
        userAddress.consignee = accept;
        userAddress.phone = phone;
        userAddress.address = addressName;
        userAddress.province = provinceName;
        userAddress.cityId = cityId;
        userAddress.city = cityName;
        userAddress.countyId = countyId;
        userAddress.county = countyName;
        userAddress.provinceId = provinceId;
        // isDefault is passed through as a String exactly as the caller gives it.
        userAddress.isDefault = isDefault;
        // Sends a PATCH whose int aid becomes a path segment, e.g. user "42" and aid 7 give
        // /users/42/deliverAddresses/7.
        service.editAddress( userId,aid,userAddress,callback);
    }

    //获取物业公司信息
    public void getEstateById(String eId, Callback<CoralEstateMapping> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // The id goes into the path /communities/{id}, while getEstatesCompany sends the same kind
        // of id as the query memberCommunityId; both parse into CoralEstateMapping.
        service.getEstateById( eId,callback);
    }
    //获取物业信息
    public void getEstatesCompany(String eId, Callback<CoralEstateMapping> callback){
        UserService service = sRestAdapter.create(UserService.class);
        service.getEstatesCompany( eId,callback);
    }
    //获取地址列表
    public void searchAddressList(String uid, Callback<CoralAddressList> callback){
        UserService service = sRestAdapter.create(UserService.class);
        service.searchAddressList( uid,callback);
    }
    //获取房屋列表
    public void getHouseNo(String eId,String building,String unit,String floor, Callback<CoralChooseBuilding> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // building, unit and floor are sent as the queries buildingName, unitName and floorName on
        // /communities/{eId}/estates.
        service.getHouseNo( eId, building, unit, floor,callback);
    }

    //获取积分和金融币
    public void getMyPointsByUserId(String userId,Callback<CoralMyPoint> callback){
        UserService service = sRestAdapter.create(UserService.class);
        service.getMyPointsByUserId(userId,callback);
    }
    //获取验证码 注册
    public void getVerifyPhone(String mobile,Callback<SignPhoneModel> callback){
        UserService register = sRestAdapter.create(UserService.class);
        // The fixed segment "register" selects POST /captcha/register, with mobile as a form
        // field. getVerifyPhone1 differs only by using "forgetPassword".
        register.getVerifyPhone("register",mobile,callback);
    }
    //获取验证码 修改密码
    public void getVerifyPhone1(String mobile,Callback<SignPhoneModel> callback){
        UserService updatePwd = sRestAdapter.create(UserService.class);
        updatePwd.getVerifyPhone("forgetPassword",mobile,callback);
    }
    //检测手机号是否已经注册
    public void beginVerify(String type,String mobile,String vbf,Callback<CoralBase> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // Uses GET on the same /captcha/{type} path with mobile and vbf as queries. Unlike the two
        // getVerifyPhone wrappers, the caller chooses the type here.
        service.beginVerify( type, mobile, vbf, callback);
    }
    //验证完以后进行修改密码
    public void updateUserPwd(String id,RequestUserUpdateUserPwd requestUserUpdateUserPwd,Callback<CoralUser> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // The body goes to POST /users/{id}/update, and the reply is parsed as CoralUser rather
        // than CoralBase.
        service.updateUserPwd( id,requestUserUpdateUserPwd, callback);
    }
    //忘记密码进行重置密码
    public void resetUserPwd(RequestUserResetPwdOrder resetUserPwd,Callback<CoralBase> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // POST /users/reset carries no user id in the path, so the order object alone identifies
        // the account.
        service.resetUserPwd(resetUserPwd, callback);
    }
    //查看用户在工作室的积分明细
    public void userPointsLog(String user_id,Callback<CoralUserLoginLog> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // The path here uses singular /user/, and the id is sent as the query userId.
        service.userPointsLog(user_id, callback);
    }
    //获取用户购物卡总额
    public void getShoppingCardsTotalAmount(Callback<CoralShoppingCardsAmount> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // Hits the same GET /shoppingCards/totalAmount as shoppingCardTotalAmount; the two differ
        // only in the model the reply is parsed into.
        service.getShoppingCardsTotalAmount(callback);
    }
    //获取购物卡列表
    public void reqCashCouponList(String start, String count,Callback<CoralCashCouponList> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // Sent as GET /shoppingCards?start=...&count=...
        service.reqCashCouponList( start, count, callback);
    }
    //获取购物卡使用记录
    public void reqCashCouponUseList(String start, String count, String code,Callback<CoralCashCouponUseList> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // The arguments are reordered, because the service takes code first as a path segment. For
        // example, start "0", count "10" and code "A1" give GET
        // /shoppingCards/A1?start=0&count=10.
        service.reqCashCouponUseList(code, start, count,callback);
    }
    //添加购物卡
    public void reqAddShoppingCard(String cardPwd,Callback<CoralBase> callback){
        UserService service = sRestAdapter.create(UserService.class);
        // The same /shoppingCards path as the list call, but sent as a form-encoded POST with the
        // field cardPwd.
        service.reqAddShoppingCard(cardPwd,callback);
    }
    //获取购物卡可用总额
    public void shoppingCardTotalAmount(Callback<ShoppingCardTotalAmountModel> callback){
        UserService service = sRestAdapter.create(UserService.class);
        service.shoppingCardTotalAmount(callback);
    }

    interface UserService{

        /**
         * 获取用户邀请码
         */
        @GET("/V3.0.0/user/getInvitationCode")
        void getInvitationCode(@Query("userId")String userId,Callback<CoralInvitationCode> callback);

        /**
         * 获取省市县市区
         * */
        @GET("/other/getAreaByCode")
        void getArea(@Query("code") String code, Callback<CoralChooseRegion> callback);


        /**登陆 */
        @POST("/users/login")
        void login(@Body RequestUserUserLogin requestUserUserLogin, Callback<CoralUser> commonList);

        /**注册 */
        @POST("/users/register")
        void register(@Body RequestUserUserRegisterOrder requestUserUserRegisterOrder,Callback<CoralUser> callback);

        /**退出登录 接口*/
        @POST("/users/logout")
        void userLogOut(Callback<CoralBase> commonList);

        /**判断手机号是否存在*/
        @GET("/users/usernameExists")
        void isExistPhone(@Query("username") String mobile,Callback<CoralUser> callback);

        /**获取用户的相关信息*/
        @GET("/users/{id}")
        void getUserInfor(@Path("id")String id,Callback<CoralUser> callback);

        /**获取个人中心积分明细*/
        @GET("/users/{id}/pointsLog")
        void getPointRecord(@Path("id")String id,@Query("start")String start,@Query("count")String count ,Callback<CoralPointRecordList> callback);

        /**修改用户信息 用户名和性别*/
        @FormUrlEncoded
        @PATCH("/users/{id}")
        void updateUser(@Path("id")String id,@Field("nickname") String name,@Field("gender") String sex,Callback<CoralUser> callback) ;


        /**修改用户头像*/
        @Multipart
        @POST("/users/{id}/headImg")
        void updateAvatar(@Path("id") String userId, @Part("pic") TypedFile mImgFile,@Part("imageAddress") String pic,Callback<CoralUpdateAvatar> callback);

        /**检测老密码*/
        @POST("/users/{id}/verifyPassword")
        void verifyPassword(@Path("id")String id, @Body UserVerifyUserPasswordOrder userVerifyUserPasswordOrder,Callback<CoralBase> callback);

        /**添加收获地址*/
        @POST("/users/{id}/deliverAddresses")
        void addAddress(@Path("id")String id, @Body RequestUserAddDeliverAddressOrder requestUserAddDeliverAddressOrder,Callback<CoralAddAddress> callback);

        /**删除收获地址*/
        @DELETE("/users/{uid}/deliverAddresses/{aid}")
        void deleteAddress(@Path("uid")String uid,@Path("aid")String aid,Callback<CoralBase> callback);

        /**修改收获地址*/
        @PATCH("/users/{uid}/deliverAddresses/{aid}")
        void editAddress(@Path("uid") String uid,
                         @Path("aid") int aid,
                         @Body RequestUserAddDeliverAddressOrder requestUserAddDeliverAddressOrder,
                         Callback<CoralBase> callback);

        /**获取地址列表*/
        @GET("/users/{id}/deliverAddresses")
        void searchAddressList(@Path("id")String uid,Callback<CoralAddressList> callback);

        /**获取物业公司*/
        @GET("/communities/{memberCommunityId}")
        void getEstateById(@Path("memberCommunityId")String memberCommunityId,Callback<CoralEstateMapping> callback);

        /**获取物业信息*/
        @GET("/property/company")
        void getEstatesCompany(@Query("memberCommunityId")String memberCommunityId,Callback<CoralEstateMapping> callback);


        /**选择房号 获取房屋信息，如楼号等信息*/
        @GET("/communities/{id}/estates")
        void getHouseNo(@Path("id") String memberCommunityId,
                        @Query("buildingName") String buildingName, @Query("unitName") String unitName,
                        @Query("floorName") String floorName, Callback<CoralChooseBuilding> callback);

        //获取积分和金融币
        @GET("/users/{id}/points")
        void getMyPointsByUserId(@Path("id")String uid,Callback<CoralMyPoint> callback);


        /**获取注册验证码*/
        @FormUrlEncoded
        @POST("/captcha/{type}")
        void getVerifyPhone(@Path("type")String type,@Field("mobile")String mobile, Callback<SignPhoneModel> callback);
        /**检测手机号是否已经注册*/
        @GET("/captcha/{type}")
        void beginVerify(@Path("type") String type, @Query("mobile") String mobile,
                         @Query("vbf") String vbf, Callback<CoralBase> commonList);

        /**验证完以后进行修改密码*/
        @POST("/users/{id}/update")
        void updateUserPwd(@Path("id") String id, @Body RequestUserUpdateUserPwd requestUserUpdateUserPwd,Callback<CoralUser> callback);

        /**忘记密码进行重置密码*/
        @POST("/users/reset")
        void resetUserPwd(@Body RequestUserResetPwdOrder resetUserPwd,Callback<CoralBase> callback);

        /**查看用户在工作室的积分明细*/
        @GET("/user/userPointsLog")
        void userPointsLog(@Query("userId") String user_id,Callback<CoralUserLoginLog> callback);

        /**获取用户购物卡总额*/
        @GET("/shoppingCards/totalAmount")
        void getShoppingCardsTotalAmount(Callback<CoralShoppingCardsAmount> callback);

        /**获取购物卡列表*/
        @GET("/shoppingCards")
        void reqCashCouponList(@Query("start") String start,@Query("count")String count,Callback<CoralCashCouponList> callback);

        /**获取购物卡使用记录*/
        @GET("/shoppingCards/{code}")
        void reqCashCouponUseList(@Path("code") String code,@Query("start")String start,@Query("count") String count,Callback<CoralCashCouponUseList> callback);

        /**添加购物卡*/
        //cardPwd
        @FormUrlEncoded
        @POST("/shoppingCards")
        void reqAddShoppingCard(@Field("cardPwd") String cardPwd,Callback<CoralBase> callback);

        /**获取购物卡可用总额*/
        @GET("/shoppingCards/totalAmount")
        void shoppingCardTotalAmount(Callback<ShoppingCardTotalAmountModel> callback);
    }
}
