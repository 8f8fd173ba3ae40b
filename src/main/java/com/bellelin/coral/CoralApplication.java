/*
 * Application subclass that lazily creates and caches the preferences store and the current user,
 * both under the instance lock, and keeps the current city in that store. Screen size is read from
 * the display metrics on every call, so it follows rotation.
 */
package com.bellelin.coral;

import android.app.Application;
import android.content.Context;

import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.network.CoralClient;
import com.bellelin.coral.util.SecurePreferences;

public class CoralApplication extends Application {

    private static final String KEY_CURRENT_CITY = "current_city";
    private static final String DEFAULT_CITY = "500000";

    private SecurePreferences mSecurePreferences;
    private CoralUser mCoralUser;

    public static CoralApplication get(Context context) {
        // Throws ClassCastException if the manifest's application class is not CoralApplication.
        return (CoralApplication) context.getApplicationContext();
    }

    public CoralClient getCoralClient() {
        return CoralClient.get(this);
    }

    public synchronized SecurePreferences getSecurePreferences() {
        if (mSecurePreferences == null) {
            mSecurePreferences = new SecurePreferences(this);
        }
        return mSecurePreferences;
    }

    /** Never null: a logged-out user has an empty user.userId. */
    public synchronized CoralUser getCoralUser() {
        if (mCoralUser == null) {
            mCoralUser = new CoralUser(this);
        }
        return mCoralUser;
    }

    public synchronized void setCoralUser(CoralUser coralUser) {
        // Passing null makes the next getCoralUser build a fresh CoralUser.
        mCoralUser = coralUser;
    }

    public String getCurrentCity() {
        // Falls back to DEFAULT_CITY when no city has been stored.
        return getSecurePreferences().getString(KEY_CURRENT_CITY, DEFAULT_CITY);
    }

    /** Listeners get SecurePreferences.encrypt("current_city") as the changed key. */
    public void setCurrentCity(String cityCode) {
        getSecurePreferences().edit().putString(KEY_CURRENT_CITY, cityCode).apply();
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }
}
