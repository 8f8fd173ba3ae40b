/*
 * Lets Picasso load server images given as bare paths. Any URI whose text does not start with
 * "http", in any case, gets the image host prepended; http and https URLs pass through unchanged.
 */
package com.bellelin.coral.network;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttpDownloader;

import java.io.IOException;

/** 自定义图片下载 */
public class CoralOkHttpDownloader extends OkHttpDownloader {

    private static final String URL_PREFIX_LOWER_HTTP = "http";

    public CoralOkHttpDownloader(Context context) {
        super(context);
    }

    @Override
    public Downloader.Response load(Uri uri, boolean localCacheOnly) throws IOException {
        String endpoint = uri.toString();
        if (!endpoint.toLowerCase().startsWith(URL_PREFIX_LOWER_HTTP)) {
            // 为服务端图片添加域名前缀
            endpoint = "http://img.server.example" + endpoint;
        }
        return super.load(Uri.parse(endpoint), localCacheOnly);
    }

}
