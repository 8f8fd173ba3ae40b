package com.bellelin.coral.util;

import android.content.Context;
import android.widget.Toast;

/** One reused Toast on the application context, so a new message replaces the shown one. */
public class ToastHelper {

    private static ToastHelper sInstance;

    private final Context mContext;
    private Toast mToast;

    private ToastHelper(Context appContext) {
        mContext = appContext;
    }

    public static synchronized ToastHelper get(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new ToastHelper(app);
        }
        return sInstance;
    }

    public void show(CharSequence text, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, duration);
        } else {
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public void show(int resId, int duration) {
        show(mContext.getText(resId), duration);
    }

    public void showShort(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }
}
