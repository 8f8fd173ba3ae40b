/*
 * A ViewPager that pages forward on its own on a timer and pauses while it is touched. A
 * java.util.Timer fires on a background thread and posts autoScrollRunnable to a Handler created
 * with the view, which moves one page forward on that thread. isCycling records whether a timer is
 * scheduled, so start and stop stay paired. setAdapter wraps the adapter in
 * CyclePagerAdapterWrapper and jumps to a large page index. Through reflection the pager's
 * scroller is replaced by CustomDurationScroller, so page changes animate over autoScrollDuration
 * on a quintic ease-out curve.
 */
package com.bellelin.coral.ui.widget.autoscroll;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.bellelin.coral.R;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollViewPager extends ViewPager implements View.OnTouchListener {
    private static final String TAG = "AutoScrollViewPager";

    private static final int AUTO_SCROLL_DELAY_DURATION = 2500;
    private static final int AUTO_SCROLL_PERIOD_DURATION = 4000;
    private static final int AUTO_SCROLL_DURATION = 1500;

    private Handler autoScrollHandler = new Handler();
    /**
     * Checks the flags again on the handler's thread, so a tick that was posted just before
     * stopAutoScroll moves nothing.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter a = AutoScrollViewPager.this.getAdapter();
            if (a != null
                    && AutoScrollViewPager.this.isAutoScroll()
                    && AutoScrollViewPager.this.isCycling()) {
                AutoScrollViewPager.this.setCurrentItem(AutoScrollViewPager.this.getCurrentItem() + 1, true);
            }
        }
    };
    /**
     * Holds the caller's touch listener; this view always stays the real listener, so it can
     * forward each event and still pause and resume scrolling.
     */
    private View.OnTouchListener onTouchListenerProxy;
    private boolean isAutoScroll;
    /**
     * True only while a timer is scheduled; startAutoScroll checks it so that repeated calls never
     * create a second timer.
     */
    private boolean isCycling;
    private int autoScrollDelay;
    private int autoScrollPeriod;
    private int autoScrollDuration;
    private Timer autoScrollTimer;
    private TimerTask autoScrollTimerTask;
    private CustomDurationScroller customDurationScroller;

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScrollViewPager);

        autoScrollDuration = a.getInt(1, AUTO_SCROLL_DURATION);
        isAutoScroll = a.getBoolean(0, true);
        autoScrollDelay = a.getInt(2, AUTO_SCROLL_DELAY_DURATION);
        autoScrollPeriod = a.getInt(3, AUTO_SCROLL_PERIOD_DURATION);

        // Calls super directly, since the override below would only store this view as the proxy.
        super.setOnTouchListener(this);

        // Runs after autoScrollDuration is read, so the new scroller starts with the configured
        // duration.
        trySetupScroller();

        a.recycle();
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        onTouchListenerProxy = l;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (onTouchListenerProxy != null) {
            onTouchListenerProxy.onTouch(v, event);
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoScroll();
                break;
        }

        // Returns false so ViewPager still gets the event and handles swiping as usual.
        return false;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter a = new CyclePagerAdapterWrapper(adapter);
        if (getAdapter() != null) {
            stopAutoScroll();

            // Resetting to item 0 before the new adapter is set keeps the old position from
            // carrying over.
            setCurrentItem(0);
        }

        int cycleCount = adapter.getCount();

        trySetupFirstLayout();

        super.setAdapter(a);

        if (cycleCount > 1) {
            // Half of Integer.MAX_VALUE, rounded down to a multiple of the real item count. With 4
            // items, 1073741823 / 4 * 4 gives 1073741820. A single item never auto-scrolls.
            int position = 1073741823;

            position = position / cycleCount * cycleCount;
            setCurrentItem(position);

            startAutoScroll();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels the timer so it does not keep posting page changes after the view leaves the
        // window.
        stopAutoScroll();
    }

    /**
     * start auto scroll, first scroll delay time is autoScrollDelay
     */
    public void startAutoScroll() {
        if (!isCycling && isAutoScroll) {
            autoScrollTimer = new Timer();
            autoScrollTimerTask = new TimerTask() {
                @Override
                public void run() {
                    autoScrollHandler.post(autoScrollRunnable);
                }
            };
            // The first tick comes after autoScrollDelay and the rest every autoScrollPeriod. With
            // the defaults that is 2500 ms, then every 4000 ms.
            autoScrollTimer.schedule(autoScrollTimerTask, autoScrollDelay, autoScrollPeriod);

            isCycling = true;
        }
    }

    /**
     * stop auto scroll
     */
    public void stopAutoScroll() {
        // Does nothing while auto scroll is off, so setAutoScroll calls it before clearing the
        // flag.
        if (isAutoScroll) {
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
            if (autoScrollTimer != null) autoScrollTimer.cancel();
            if (autoScrollTimerTask != null) autoScrollTimerTask.cancel();

            isCycling = false;
        }
    }

    /**
     * set auto scroll state
     *
     * @param autoScroll true->auto scroll; false->stop auto scroll
     */
    public void setAutoScroll(boolean autoScroll) {
        if (isAutoScroll != autoScroll) {
            // When turning off, this stop runs while the flag is still true and cancels the timer.
            // When turning on, the stop does nothing and the start below schedules a new timer.
            stopAutoScroll();

            isAutoScroll = autoScroll;

            startAutoScroll();
        }
    }

    /**
     * @return true->auto scroll; false->stop auto scroll
     */
    public boolean isAutoScroll() {
        return isAutoScroll;
    }

    /**
     * @return true->cycling; false->stop cycling
     */
    public boolean isCycling() {
        return isCycling;
    }

    /**
     * set auto scroll time in milliseconds, default is {@link #AUTO_SCROLL_PERIOD_DURATION}
     *
     * @param duration
     */
    public void setAutoScrollPeriod(int duration) {
        if (autoScrollPeriod != duration) {
            autoScrollPeriod = duration;

            // The restart uses the new period, and the next tick again waits the full
            // autoScrollDelay.
            stopAutoScroll();
            startAutoScroll();
        }
    }

    /**
     * @return auto scroll time in milliseconds, default is {@link #AUTO_SCROLL_PERIOD_DURATION}
     */
    public int getAutoScrollPeriod() {
        return autoScrollPeriod;
    }

    /**
     * set auto item to item scroll time in milliseconds, default is {@link #AUTO_SCROLL_DURATION}
     *
     * @param duration
     */
    public void setAutoScrollDuration(int duration) {
        if (autoScrollDuration != duration) {
            autoScrollDuration = duration;

            if (customDurationScroller != null) {
                customDurationScroller.setCustomDuration(autoScrollDuration);
            } else {
                // Tries the reflection again if the scroller could not be installed before.
                trySetupScroller();
            }
        }
    }

    /**
     * @return auto item to item scroll time in milliseconds, default is {@link #AUTO_SCROLL_DURATION}
     */
    public int getAutoScrollDuration() {
        return autoScrollDuration;
    }

    private void trySetupScroller() {
        try {
            // If the private mScroller field is missing or inaccessible, the exception is
            // swallowed, customDurationScroller stays null and ViewPager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            customDurationScroller = new CustomDurationScroller(getContext(), sInterpolator);
            customDurationScroller.setCustomDuration(autoScrollDuration);
            mScroller.set(this, customDurationScroller);

        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

    }

    private void trySetupFirstLayout() {
        try {
            Field mFirstLayout = ViewPager.class.getDeclaredField("mFirstLayout");
            mFirstLayout.setAccessible(true);
            // Sets ViewPager's private mFirstLayout to true before super.setAdapter runs; any
            // reflection failure is ignored.
            mFirstLayout.set(this, true);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

    }

    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            // (t - 1)^5 + 1 maps 0 to 0 and 1 to 1 and rises fast early: t = 0.5 gives 1 - 0.03125
            // = 0.96875.
            return t * t * t * t * t + 1.0f;
        }
    };


    class CustomDurationScroller extends Scroller {

        private int customDuration = AUTO_SCROLL_DURATION;

        public CustomDurationScroller(Context context) {
            super(context);
        }

        public CustomDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public CustomDurationScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        /*
         * 方法说明: 执行滚动
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Both overloads ignore any duration passed in, so every startScroll call from
            // ViewPager runs for customDuration.
            super.startScroll(startX, startY, dx, dy, customDuration);
        }

        /*
         * 方法说明: 执行滚动
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, customDuration);
        }

        /*
         * 方法说明: 设置滚动时长
         */
        public void setCustomDuration(int scrollDuration) {
            customDuration = scrollDuration;
        }
    }
}
