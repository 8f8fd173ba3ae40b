/*
 * Keeps the signed-in user and one default estate in SecurePreferences, one key per field, so a
 * later instance built with a Context can reload them. The Context constructor reads every key
 * back. setUser, setUserEstateCount and setUserDefaultEstate update the object in memory and
 * commit the same keys. clearUser and clearUserDefaultEstate remove those keys. User keys are bare
 * field names while estate keys carry a "my_" prefix, so user.address lives under "address" and
 * the estate address under "my_address". The no-argument constructor leaves mSecurePreferences and
 * user null, so the persisting methods need an instance from the Context constructor.
 */
package com.bellelin.coral.model;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.util.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

public class CoralUser extends CoralBase {
    /**
     * Set only by the Context constructor; every method that writes or removes keys dereferences
     * it.
     */
    private SecurePreferences mSecurePreferences;

    /**
     * Gson fills this from the response's "data" member; the Context constructor instead rebuilds
     * it from stored keys.
     */
    @SerializedName("data")
    public User user;

    /**
     * Null after clearUserDefaultEstate or setUserDefaultEstate(null), so callers of
     * getUserDefaultEstate must handle null.
     */
    private CoralMyEstate myEstate;

    public CoralUser() {
    }

    /**
     * A key that was never written reads back as null, so on a first run user.userId is null and
     * isLogin returns false.
     */
    public CoralUser(Context context) {
        mSecurePreferences = new SecurePreferences(context);
        user = new User();
        user.email = mSecurePreferences.getString("email", null);
        user.gender = mSecurePreferences.getString("gender", null);
        user.headImg = mSecurePreferences.getString("headImg", null);
        user.inviteUserId = mSecurePreferences.getString("inviteUserId", null);
        user.loginErrorNum = mSecurePreferences.getString("loginErrorNum", null);
        user.loginErrorTime = mSecurePreferences.getString("loginErrorTime", null);
        user.mobile = mSecurePreferences.getString("mobile", null);
        user.nickname = mSecurePreferences.getString("nickname", null);
        user.password = mSecurePreferences.getString("password", null);
        user.rawAddTime = mSecurePreferences.getString("rawAddTime", null);
        user.rawUpdateTime = mSecurePreferences.getString("rawUpdateTime", null);
        user.realName = mSecurePreferences.getString("realName", null);
        user.registerIp = mSecurePreferences.getString("registerIp", null);
        user.registerSource = mSecurePreferences.getString("registerSource", null);
        user.registerTime = mSecurePreferences.getString("registerTime", null);
        user.userId = mSecurePreferences.getString("userId", null);
        user.userStatus = mSecurePreferences.getString("userStatus", null);
        user.userType = mSecurePreferences.getString("userType", null);
        user.username = mSecurePreferences.getString("username", null);
        user.address = mSecurePreferences.getString("address", null);
        user.memberCommunityId = mSecurePreferences.getString("memberCommunityId", null);
        user.houseNumber = mSecurePreferences.getString("houseNumber", null);
        // Kept as text; getUserEstateCount parses it, and setUserEstateCount writes it as a
        // decimal string.
        user.count = mSecurePreferences.getString("count", null);
        user.point = mSecurePreferences.getString("point", null);
        user.province = mSecurePreferences.getString("province", null);
        user.userCity = mSecurePreferences.getString("userCity", null);
        user.county = mSecurePreferences.getString("county", null);

        // Always a new object here, even when nothing was saved, so a fresh instance returns an
        // estate with all-null fields rather than null.
        myEstate = new CoralMyEstate();
        myEstate.address = mSecurePreferences.getString("my_address", null);
        myEstate.houseNumber = mSecurePreferences.getString("my_houseNumber", null);
        myEstate.houseOwner = mSecurePreferences.getString("my_houseOwner", null);
        myEstate.isDefault = mSecurePreferences.getString("my_isDefault", null);
        myEstate.memberCommunityEstatesId = mSecurePreferences.getString("my_memberCommunityEstatesId", null);
        myEstate.memberCommunityName = mSecurePreferences.getString("my_memberCommunityName", null);
        myEstate.memberCommunityId = mSecurePreferences.getString("my_memberCommunityId", null);
        myEstate.memberEstatesId = mSecurePreferences.getString("my_memberEstatesId", null);
        myEstate.rawAddTime = mSecurePreferences.getString("my_rawAddTime", null);
        myEstate.rawUpdateTime = mSecurePreferences.getString("my_rawUpdateTime", null);
        myEstate.userId = mSecurePreferences.getString("my_userId", null);
        myEstate.estatesId = mSecurePreferences.getString("my_estatesId", null);
        myEstate.province = mSecurePreferences.getString("my_province", null);
        myEstate.city = mSecurePreferences.getString("my_city", null);
        myEstate.county = mSecurePreferences.getString("my_county", null);
        myEstate.provinceCode = mSecurePreferences.getString("my_provinceCode", null);
        myEstate.cityCode = mSecurePreferences.getString("my_cityCode", null);
        myEstate.countyCode = mSecurePreferences.getString("my_countyCode", null);
        myEstate.notread = mSecurePreferences.getString("my_notread", null);
    }

    /**
     * Every field is a String, counters such as count and point included, so callers parse numbers
     * themselves.
     */
    public static class User {

        public String address;
        public String count;
        public String county;
        public String email;
        public String gender;
        public String headImg;
        public String houseNumber;
        public String inviteUserId;
        public String loginErrorNum;
        public String loginErrorTime;
        public String memberCommunityId;
        public String mobile;
        public String nickname;
        public String password;
        public String point;
        public String province;
        public String rawAddTime;
        public String rawUpdateTime;
        public String realName;
        public String register;
        public String registerIp;
        public String registerSource;
        public String registerTime;
        public String shoppingCartProductNum;
        public String userCity;
        public String userId;
        public String userLogin;
        public String userStatus;
        public String userType;
        public String username;

        /**
         * Matches the lower-case JSON key "addresslist".
         */
        @SerializedName("addresslist")
        public List<CoralMyEstate> addressList;

    }

    /**
     * Replaces the in-memory user and commits 27 of its fields in one edit; user must be non-null.
     * register, shoppingCartProductNum, userLogin and addressList are not written, so an instance
     * later built from a Context has them null.
     */
    public void setUser(User user) {
        this.user = user;

        mSecurePreferences.edit()
                .putString("email", user.email)
                .putString("gender", user.gender)
                .putString("headImg", user.headImg)
                .putString("inviteUserId", user.inviteUserId)
                .putString("loginErrorNum", user.loginErrorNum)
                .putString("loginErrorTime", user.loginErrorTime)
                .putString("mobile", user.mobile)
                .putString("nickname", user.nickname)
                .putString("password", user.password)
                .putString("rawAddTime", user.rawAddTime)
                .putString("rawUpdateTime", user.rawUpdateTime)
                .putString("realName", user.realName)
                .putString("registerIp", user.registerIp)
                .putString("registerSource", user.registerSource)
                .putString("registerTime", user.registerTime)
                .putString("userId", user.userId)
                .putString("userStatus", user.userStatus)
                .putString("userType", user.userType)
                .putString("username", user.username)
                .putString("address", user.address)
                .putString("memberCommunityId", user.memberCommunityId)
                .putString("houseNumber", user.houseNumber)
                .putString("count", user.count)
                .putString("point", user.point)
                .putString("province", user.province)
                .putString("userCity", user.userCity)
                .putString("county", user.county)
                .commit();
    }

    /**
     * Removes exactly the 27 keys setUser writes, but leaves the "my_" estate keys in place;
     * clearUserDefaultEstate handles those. context is used only to reach the content resolver.
     */
    public void clearUser(Context context){
        mSecurePreferences.edit()
                .remove("email")
                .remove("gender")
                .remove("headImg")
                .remove("inviteUserId")
                .remove("loginErrorNum")
                .remove("loginErrorTime")
                .remove("mobile")
                .remove("nickname")
                .remove("password")
                .remove("rawAddTime")
                .remove("rawUpdateTime")
                .remove("realName")
                .remove("registerIp")
                .remove("registerSource")
                .remove("registerTime")
                .remove("userId")
                .remove("userStatus")
                .remove("userType")
                .remove("username")
                .remove("address")
                .remove("memberCommunityId")
                .remove("houseNumber")
                .remove("count")
                .remove("point")
                .remove("province")
                .remove("userCity")
                .remove("county")
                .commit();

        // isLogin reads the in-memory user, not preferences, so without this line this instance
        // would still report a login. The other fields keep their old values in memory.
        user.userId = null;

        // Both deletes go to authority "com.bellelin.coral" in one batch and have no selection, so
        // every row of each table is removed.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder deleteVote = ContentProviderOperation.newDelete(CoralContract.Vote.CONTENT_URI);
        ContentProviderOperation.Builder deleteQuestion = ContentProviderOperation.newDelete(CoralContract.QuestionTable.CONTENT_URI);

        operations.add(deleteVote.build());
        operations.add(deleteQuestion.build());

        // Both exceptions are printed and swallowed, so the preference keys stay removed even if
        // the table delete fails.
        try {
            context.getContentResolver().applyBatch("com.bellelin.coral", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so any non-empty userId counts as logged
     * in.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(user.userId);
    }

    /**
     * For example, 3 is stored as "3", both in user.count and under key "count".
     */
    public void setUserEstateCount(int count) {
        user.count = String.valueOf(count);
        mSecurePreferences.edit().putString("count", user.count).commit();
    }

    /**
     * Integer.parseInt throws for null, empty, non-numeric or out-of-range text, and the catch
     * turns all of these into 0. For example, "3" gives 3 and null gives 0.
     */
    public int getUserEstateCount() {
        int count = 0;
        try {
            count = Integer.parseInt(user.count);
        } catch (Exception ignore) {
        }
        return count;
    }

    /**
     * Returns the held object itself.
     */
    public CoralMyEstate getUserDefaultEstate() {
        return myEstate;
    }

    /**
     * A non-null estate becomes the held object and its 19 fields are committed under "my_" keys.
     * Null falls through to clearUserDefaultEstate.
     */
    public void setUserDefaultEstate(CoralMyEstate estate) {
        if (estate != null) {
            myEstate = estate;

            mSecurePreferences.edit()
                    .putString("my_address", estate.address)
                    .putString("my_houseNumber", estate.houseNumber)
                    .putString("my_houseOwner", estate.houseOwner)
                    .putString("my_isDefault", estate.isDefault)
                    .putString("my_memberCommunityEstatesId", estate.memberCommunityEstatesId)
                    .putString("my_memberCommunityName", estate.memberCommunityName)
                    .putString("my_memberCommunityId", estate.memberCommunityId)
                    .putString("my_memberEstatesId", estate.memberEstatesId)
                    .putString("my_rawAddTime", estate.rawAddTime)
                    .putString("my_rawUpdateTime", estate.rawUpdateTime)
                    .putString("my_userId", estate.userId)
                    .putString("my_estatesId", estate.estatesId)
                    .putString("my_province", estate.province)
                    .putString("my_city", estate.city)
                    .putString("my_county", estate.county)
                    .putString("my_provinceCode", estate.provinceCode)
                    .putString("my_cityCode", estate.cityCode)
                    .putString("my_countyCode", estate.countyCode)
                    .putString("my_notread", estate.notread)
                    .commit();
        } else {
            clearUserDefaultEstate();
        }
    }

    /**
     * Drops the held estate and its 19 keys. A later instance built from a Context then gets a
     * blank, non-null estate.
     */
    public void clearUserDefaultEstate() {
        myEstate = null;

        mSecurePreferences.edit()
                .remove("my_address")
                .remove("my_houseNumber")
                .remove("my_houseOwner")
                .remove("my_isDefault")
                .remove("my_memberCommunityEstatesId")
                .remove("my_memberCommunityName")
                .remove("my_memberCommunityId")
                .remove("my_memberEstatesId")
                .remove("my_rawAddTime")
                .remove("my_rawUpdateTime")
                .remove("my_userId")
                .remove("my_estatesId")
                .remove("my_province")
                .remove("my_city")
                .remove("my_county")
                .remove("my_provinceCode")
                .remove("my_cityCode")
                .remove("my_countyCode")
                .remove("my_notread")
                .commit();
    }

}
