/*
 * Declares an Android service with no bound interface: onBind returns null, and the class
 * otherwise holds only a log tag.
 */
package com.bellelin.coral.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bellelin.coral.util.LogUtils;

public class CoralService extends Service {
    private static final String TAG = LogUtils.makeLogTag("CoralService");

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }
}
