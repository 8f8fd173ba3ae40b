// Stand-in for Baidu's LocationClient on a device: start()/requestLocation() report one fix to the
// listeners on the main looper, the place from system property coral.location
// ("latitude,longitude,city name,city code", default "29.56,106.55,重庆市,500000"). stop() cancels it.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private boolean mStarted;
    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation(System.getProperty("coral.location", "29.56,106.55,重庆市,500000"));
            for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                if (mStarted) {
                    listener.onReceiveLocation(location);
                }
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    /**
     * The option is ignored here, while Baidu's client applies it (coordinate type, GPS use, scan
     * span).
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        mStarted = true;
        report();
    }

    public void requestLocation() {
        if (mStarted) {
            report();
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
    }

    private void report() {
        mHandler.removeCallbacks(mReport);
        mHandler.post(mReport);
    }
}
