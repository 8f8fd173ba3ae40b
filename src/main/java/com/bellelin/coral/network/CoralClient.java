/*
 * Builds the networking stack the app shares, once per process: an OkHttp client with timeouts and
 * a disk cache, a Retrofit adapter, the API factory built on that adapter, and a Picasso instance
 * for images. One CoralHolder is the shared state. CoralRequestInterceptor copies its cookie and
 * device data into each request, CoralOkClient stores new Set-Cookie values from responses, and
 * CoralConverter reacts when a parsed body reports an invalid cookie.
 */
package com.bellelin.coral.network;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.bellelin.coral.Config;
import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.api.CoralApiFactory;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.ConversionException;

import timber.log.Timber;

/**
 * 获取SDK客户端管理类
 *
 */
public class CoralClient {

    private static final String TAG = "CoralClient";

    /** 磁盘缓存 */
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

    private final CoralApplication mApp;

    /**
     * Created lazily in get. Every later call returns this same instance, whatever application is
     * passed.
     */
    private static CoralClient mCoralClient;

    private final CoralHolder sCoralHolder;

    private final RestAdapter sRestAdapter;

    private final CoralApiFactory sCoralApiFactory;

    private final Picasso sPicasso;

    /** 获取客户端单例，首次调用时创建 */
    public static CoralClient get(CoralApplication baseApplication) {
        if (mCoralClient == null) {
            mCoralClient = new CoralClient(baseApplication);
        }
        return mCoralClient;
    }

    private CoralClient(CoralApplication baseApplication) {
        mApp = baseApplication;
        OkHttpClient client = createOkHttpClient(mApp);
        // The holder is created before the adapter because both the client wrapper and the request
        // interceptor keep a reference to it.
        sCoralHolder = new CoralHolder(mApp); // 设置Cookie、设备信息

        sRestAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.API_ENDPOINT)
                .setClient(new CoralOkClient(sCoralHolder, client))
                .setConverter(new CoralConverter(new Gson(), mApp))
                .setRequestInterceptor(new CoralRequestInterceptor(sCoralHolder))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new RestAdapter.Log() {
                    // This empty log method and LogLevel.NONE together discard all Retrofit
                    // logging.
                    @Override
                    public void log(String message) {
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError cause) {
                        // Only failures caused by a body conversion error are logged, with their
                        // URL. Every error is returned unchanged, so callers still receive the
                        // original RetrofitError.
                        if (cause.getCause() instanceof ConversionException) {
                            Timber.e(cause, "Failed to load data: %s", cause.getUrl());
                        }
                        return cause;
                    }
                })
                .build();

        sCoralApiFactory = new CoralApiFactory(sRestAdapter);

        // The image downloader receives only the application context, not the OkHttp client built
        // above. Failed image loads are logged with their URI.
        sPicasso = new Picasso.Builder(mApp)
                .downloader(new CoralOkHttpDownloader(mApp))
                .indicatorsEnabled(false).loggingEnabled(false)
                .listener(new Picasso.Listener() {

                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                        Timber.e(exception, "Failed to load image: %s", uri);
                    }

                }).build();
    }

    public Context getContext() {
        return mApp;
    }

    /** 获取客户端Holder */
    public CoralHolder getCoralHolder() {
        return sCoralHolder;
    }

    public RestAdapter getRestAdapter() {
        return sRestAdapter;
    }

    public CoralApiFactory getCoralApiFactory() {
        return sCoralApiFactory;
    }

    public Picasso getPicasso() {
        return sPicasso;
    }

    /** 构建一个OkHttpClient实例 */
    static OkHttpClient createOkHttpClient(Context context) {
        final OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
        client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        try {
            final File baseDir = new File(context.getCacheDir(), "http");
            // The cache holds 50 * 1024 * 1024 = 52,428,800 bytes in an http folder under the
            // cache directory. If creating it throws, the error is logged and the client is
            // returned without a disk cache.
            final Cache cache = new Cache(baseDir, DISK_CACHE_SIZE);
            client.setCache(cache);
        } catch (IOException e) {
            Timber.e(e, "Unable to install disk cache.");
        }
        return client;
    }

}
