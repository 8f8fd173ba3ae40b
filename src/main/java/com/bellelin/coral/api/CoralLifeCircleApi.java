/*
 * Manages a user's estate addresses and current city through REST resources under /users/{id}.
 * Wrappers that change data first fill a request object, then create a LifeCircleService proxy
 * from the inherited adapter and pass along the user id, the object and the callback. Objects
 * marked @Body are serialized by the adapter's converter, and replies arrive only through the
 * callback. The class keeps no state between calls.
 */
package com.bellelin.coral.api;

import com.bellelin.coral.model.CoralAddEstate;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralMyEstateList;
import com.bellelin.coral.model.RequestUserAddEstateAddressOrder;
import com.bellelin.coral.model.UserUpdateCurrentCity;
import com.bellelin.coral.model.UserUpdateEstateAddressOrder;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Not final, unlike the other API wrappers; it holds no fields of its own.
 */
public class CoralLifeCircleApi extends CoralApi {

    public CoralLifeCircleApi(RestAdapter restAdapter) {
        super(restAdapter);
    }

    /**
     * 添加地址
     *
     * @param houseNumber
     * @param callback
     */
    public void addEstate(String houseOwner, String houseNumber, String memberCommunityId, String memberCommunityEstatesId, String userId, String address, Callback<CoralAddEstate> callback) {
        LifeCircleService service = sRestAdapter.create(LifeCircleService.class);
        // The user id is not put in this body; it goes into the URL path instead.
        RequestUserAddEstateAddressOrder estate = new RequestUserAddEstateAddressOrder();
        estate.houseOwner = houseOwner;
        estate.houseNumber = houseNumber;
        estate.memberCommunityId = memberCommunityId;
        estate.address = address;
        estate.memberCommunityEstatesId = memberCommunityEstatesId;
        estate.houseOwner = houseOwner;
        // userId fills {id}, so "42" gives POST /users/42/estateAddresses with the estate as the
        // body.
        service.addEstate(userId, estate, callback);
    }

    /**
     * Lists the user's estate addresses; the notice variant below returns the same
     * CoralMyEstateList type from another path.
     */
    public void getEstateList(String userId, Callback<CoralMyEstateList> callback) {
        LifeCircleService service = sRestAdapter.create(LifeCircleService.class);
        service.getEstateList(userId, callback);
    }


    /**
     * Same path pattern and result type as the address list, but the GET targets estateNotices.
     */
    public void getEstateListByUserIdfornotice(String userId, Callback<CoralMyEstateList> callback) {
        LifeCircleService service = sRestAdapter.create(LifeCircleService.class);
        service.getEstateListByUserIdfornotice(userId, callback);
    }

    /**
     * 修改编辑地址
     *
     * @param userId
     * @param isDefault
     * @param callback
     */
    public void editEstate(String userId, String memberEstatesId, String isDefault, Callback<CoralBase> callback) {
        LifeCircleService service = sRestAdapter.create(LifeCircleService.class);
        // Only isDefault is set on the update object, so this call can change just the default
        // flag.
        UserUpdateEstateAddressOrder updateEstate = new UserUpdateEstateAddressOrder();
        updateEstate.isDefault = isDefault;
        // memberEstatesId fills the {aid} path segment and userId fills {uid}, and the request is
        // a PATCH.
        service.editEstate(userId, memberEstatesId, updateEstate, callback);
    }

    /**
     * 删除编辑地址
     *
     * @param userId
     * @param addressId
     * @param callback
     */
    public void deleteEstate(String userId, int addressId, Callback<CoralBase> callback) {
        LifeCircleService service = sRestAdapter.create(LifeCircleService.class);
        // The int id is turned into text in the path, so user "u1" and address 7 give DELETE
        // /users/u1/estateAddresses/7.
        service.deleteEstate(userId, addressId, callback);
    }

    /**
     * 选择区域
     *
     * @param userId
     * @param city
     * @param callback
     */
    public void currentCity(String userId, String city, Callback<CoralBase> callback) {
        UserUpdateCurrentCity userUpdateCurrentCity = new UserUpdateCurrentCity();
        // The city argument is stored as currentCityId, so callers pass an id rather than a name.
        userUpdateCurrentCity.currentCityId = city;

        LifeCircleService service = sRestAdapter.create(LifeCircleService.class);
        service.currentCity(userId, userUpdateCurrentCity, callback);
    }

    /**
     * Every path is keyed by the user id; address edits and deletes also take the address id as a
     * second segment.
     */
    interface LifeCircleService {
        /**
         * Adding and listing share one path; the HTTP method decides which one the server runs.
         */
        @POST("/users/{id}/estateAddresses")
        public void addEstate(@Path("id") String id, @Body RequestUserAddEstateAddressOrder estate, Callback<CoralAddEstate> cb);

        // 地址列表
        @GET("/users/{id}/estateAddresses")
        public void getEstateList(@Path("id") String id, Callback<CoralMyEstateList> cb);

        @GET("/users/{id}/estateNotices")
        public void getEstateListByUserIdfornotice(@Path("id") String id, Callback<CoralMyEstateList> cb);

        /**
         * A PATCH with a body sends a partial update to one address.
         */
        @PATCH("/users/{uid}/estateAddresses/{aid}")
        public void editEstate(@Path("uid") String uid, @Path("aid") String aid, @Body UserUpdateEstateAddressOrder estate, Callback<CoralBase> cb);

        /**
         * No body is sent; both ids come from the path.
         */
        @DELETE("/users/{uid}/estateAddresses/{aid}")
        public void deleteEstate(@Path("uid") String uid, @Path("aid") int addressId, Callback<CoralBase> cb);

        /**
         * The city choice is sent as a JSON-style body object rather than as a path or query
         * value.
         */
        @PATCH("/users/{id}/currentCity")
        public void currentCity(@Path("id") String id, @Body UserUpdateCurrentCity userUpdateCurrentCity, Callback<CoralBase> cb);
    }
}
