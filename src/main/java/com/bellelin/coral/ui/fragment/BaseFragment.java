/*
 * Base for the app's fragments. On attach it copies the application, its client, the API factory,
 * the Picasso instance and the screen size into protected fields. It also offers shortcuts to
 * app-wide state (current city, signed-in user, secure preferences) and to toasts. All of these
 * read the fields set in onAttach, so none should be used before it runs.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.api.CoralApiFactory;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.network.CoralClient;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.SecurePreferences;
import com.bellelin.coral.util.ToastHelper;
import com.squareup.picasso.Picasso;

public class BaseFragment extends Fragment{

    private static final String TAG= LogUtils.makeLogTag("BaseFragment");
    protected CoralApplication mApp;
    protected  Picasso mPicasso;
    protected int screenWidth;
    protected int screenHeight;
    protected CoralApiFactory mCoralApiFactory;
    protected CoralClient mCoralClient;

    /**
     * The client comes from the application, and the API factory and Picasso come from the client,
     * so these assignments must stay in this order.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mApp=CoralApplication.get(activity);
        mCoralClient=mApp.getCoralClient();
        mCoralApiFactory=mCoralClient.getCoralApiFactory();
        mPicasso=mCoralClient.getPicasso();
        // The screen size is read once per attach, and getScreenWidth and getScreenHeight return
        // these stored values.
        screenWidth=mApp.getScreenWidth();
        screenHeight=mApp.getScreenHeight();
    }

    public CoralApplication getApp(){
       return mApp;
    }

    public CoralClient getCoralClient(){
        return mCoralClient;
    }
    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
    public String getCurrentCity(){
        return mApp.getCurrentCity();
    }
    public void setCurrentCity(String city){
        mApp.setCurrentCity(city);
    }

    /**
     * The user and city live on the application, so every fragment reads and writes the same
     * values.
     */
    public CoralUser getCoralUser(){
        return  mApp.getCoralUser();
    }

    public void setCoralUser(CoralUser coralUser){
        mApp.setCoralUser(coralUser);
    }

    public SecurePreferences getSecurePreferences(){
        return mApp.getSecurePreferences();
    }


    /**
     * Toasts go through ToastHelper with the application object, and Toast.LENGTH_SHORT is used
     * when no duration is given.
     */
    public void makeToast(CharSequence text) {
        makeToast(text, Toast.LENGTH_SHORT);
    }

    public void makeToast(CharSequence text, int duration) {
        ToastHelper.get(mApp).show(text, duration);
    }
    public void makeToast(int resId) {
        makeToast(resId, Toast.LENGTH_SHORT);
    }
    public void makeToast(int resId, int duration) {
        ToastHelper.get(mApp).show(resId, duration);
    }

}
