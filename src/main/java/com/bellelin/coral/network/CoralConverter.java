/*
 * Parses response bodies with Gson as the stock converter does, then checks any CoralBase result
 * for an invalid cookie. In that case it clears the stored user and opens the login screen on the
 * main thread. The parsed object is still returned to the caller either way.
 */
package com.bellelin.coral.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.ui.LoginActivity;
import com.bellelin.coral.util.AccountUtils;

import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

/**
 * 远程接口请求返回数据转换Model类
 *
 */
public class CoralConverter extends GsonConverter {

    private final Context sContext;

    private Handler handler;

    public CoralConverter(Gson gson, String charset, Context context) {
        super(gson, charset);
        this.handler = new Handler(Looper.getMainLooper());
        sContext = context;
    }

    public CoralConverter(Gson gson, Context context) {
        this(gson, "UTF-8", context);
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        Object object = super.fromBody(body, type);
        if (object instanceof CoralBase) {
            CoralBase base = (CoralBase) object;
            if (base.isInvalidCookie()) {
                AccountUtils.clearUser(sContext);
                // fromBody runs on whatever thread Retrofit converts on, so the activity start is
                // posted to a handler bound to the main looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent it = new Intent(sContext, LoginActivity.class);
                        // NEW_TASK is needed because the context here is the application passed in
                        // by CoralClient, not an activity. CLEAR_TOP removes screens above an
                        // existing login screen.
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.putExtra("force_redirect", true);
                        sContext.startActivity(it);
                    }
                });
            }
        }
        return object;
    }

}
