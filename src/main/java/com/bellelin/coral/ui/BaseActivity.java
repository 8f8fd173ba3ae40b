/*
 * Base for the app's activities. onCreate copies the application, API factory, image loader and
 * screen size into fields that subclasses and fragments read, and small helpers forward city,
 * user, preference and toast calls to the application. It also runs hide-on-scroll: the scroll
 * listeners that enableActionBarAutoHide installs call showActionBar. That method animates every
 * registered header up and every footer down together, then moves the spinners of the registered
 * refresh layouts to match.
 */
package com.bellelin.coral.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Toast;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.R;
import com.bellelin.coral.api.CoralApiFactory;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.network.CoralClient;
import com.bellelin.coral.ui.fragment.BaseGridFragment;
import com.bellelin.coral.ui.fragment.BaseListFragment;
import com.bellelin.coral.ui.widget.MultiSwipeRefreshLayout;
import com.bellelin.coral.util.SecurePreferences;
import com.bellelin.coral.util.ToastHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Holds the app-wide objects as BaseFragment does, and slides the registered header and footer
 * views out while a list scrolls down and back in when it scrolls up.
 */
public class BaseActivity extends FragmentActivity {

    private static final int HEADER_ANIM_DURATION = 250;

    protected CoralApplication mApp;
    protected CoralApiFactory mCoralApiFactory;
    protected Picasso mPicasso;
    protected int screenWidth;
    protected int screenHeight;

    private boolean mIsDestroyed;
    /**
     * Starts true because registered views are on screen before any scrolling; showActionBar acts
     * only when the requested state differs.
     */
    private boolean mActionBarShown = true;
    /**
     * Zero until a subclass sets it, so spinners sit at their plain margins until then.
     */
    private int mProgressBarTopWhenActionBarShown;
    private final ArrayList<View> mHideableHeaderViews = new ArrayList<View>();
    private final ArrayList<View> mHideableFooterViews = new ArrayList<View>();
    private final ArrayList<MultiSwipeRefreshLayout> mSwipeRefreshLayouts = new ArrayList<MultiSwipeRefreshLayout>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so restored fragments and subclasses find them ready.
        mApp = CoralApplication.get(this);
        CoralClient client = mApp.getCoralClient();
        mCoralApiFactory = client.getCoralApiFactory();
        mPicasso = client.getPicasso();
        screenWidth = mApp.getScreenWidth();
        screenHeight = mApp.getScreenHeight();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Read by the pre-API-17 branch of isDestroyed.
        mIsDestroyed = true;
        super.onDestroy();
    }

    /** Activity.isDestroyed exists only from API 17; minSdk is 14. */
    @Override
    public boolean isDestroyed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? super.isDestroyed() : mIsDestroyed;
    }

    public CoralApiFactory getCoralApiFactory() {
        return mCoralApiFactory;
    }

    public Picasso getPicasso() {
        return mPicasso;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public String getCurrentCity() {
        return mApp.getCurrentCity();
    }

    public void setCurrentCity(String city) {
        mApp.setCurrentCity(city);
    }

    public CoralUser getCoralUser() {
        return mApp.getCoralUser();
    }

    public SecurePreferences getSecurePreferences() {
        return mApp.getSecurePreferences();
    }

    public void makeToast(CharSequence text) {
        // Passes the application context, not this activity, to the shared ToastHelper.
        ToastHelper.get(mApp).show(text, Toast.LENGTH_SHORT);
    }

    public void makeToast(int resId) {
        ToastHelper.get(mApp).show(resId, Toast.LENGTH_SHORT);
    }

    public void registerHideableHeaderView(View view) {
        // Null and duplicates are ignored, so registering a view twice does not animate it twice.
        if (view != null && !mHideableHeaderViews.contains(view)) {
            mHideableHeaderViews.add(view);
        }
    }

    public void deregisterHideableHeaderView(View view) {
        // Removing a view that was never registered is harmless; a removed view keeps its current
        // translation.
        mHideableHeaderViews.remove(view);
    }

    public void registerHideableFooterView(View view) {
        if (view != null && !mHideableFooterViews.contains(view)) {
            mHideableFooterViews.add(view);
        }
    }

    public void deregisterHideableFooterView(View view) {
        mHideableFooterViews.remove(view);
    }

    public void setupSwipeRefresh(MultiSwipeRefreshLayout layout) {
        // A newly added layout gets the current offset at once, so one added while the headers are
        // hidden starts at the top.
        if (layout != null && !mSwipeRefreshLayouts.contains(layout)) {
            mSwipeRefreshLayouts.add(layout);
            updateSwipeRefreshProgressBarTop();
        }
    }

    /** px: where the refresh spinner starts while the header views are shown. */
    public void setProgressBarTopWhenActionBarShown(int px) {
        mProgressBarTopWhenActionBarShown = px;
        updateSwipeRefreshProgressBarTop();
    }

    private void updateSwipeRefreshProgressBarTop() {
        // Example: with px 120 and the headers shown, every spinner travels from 120 + start to
        // 120 + end; once the headers are hidden it uses start and end alone.
        int start = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
        int end = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
        int top = mActionBarShown ? mProgressBarTopWhenActionBarShown : 0;
        for (MultiSwipeRefreshLayout layout : mSwipeRefreshLayouts) {
            // false keeps the spinner from scaling as it appears.
            layout.setProgressViewOffset(false, top + start, top + end);
        }
    }

    /** listener (may be null) still receives every scroll event of listView. */
    public void enableActionBarAutoHide(AbsListView listView, AbsListView.OnScrollListener listener) {
        // Replaces any listener already set on listView; the wrapper calls listener after its own
        // check.
        listView.setOnScrollListener(new AutoHideScrollListener(listener));
    }

    public void enableActionBarAutoHide(BaseListFragment fragment) {
        // The fragment calls this listener after its own paging logic; any listener set on the
        // fragment before is replaced.
        fragment.setOnScrollListener(new AutoHideScrollListener(null));
    }

    public void enableActionBarAutoHide(BaseGridFragment fragment) {
        fragment.setOnScrollListener(new AutoHideScrollListener(null));
    }

    private void showActionBar(boolean shown) {
        // Repeated scroll events asking for the current state start no new animation.
        if (shown == mActionBarShown) {
            return;
        }
        mActionBarShown = shown;
        for (View view : mHideableHeaderViews) {
            // Moving up by the view's bottom edge takes even a header placed below the top fully
            // off screen, e.g. bottom 150 gives translationY -150.
            view.animate().translationY(shown ? 0 : -view.getBottom())
                    .setDuration(HEADER_ANIM_DURATION).setInterpolator(new DecelerateInterpolator());
        }
        for (View view : mHideableFooterViews) {
            // Footers move down by their own height; 0 brings them back.
            view.animate().translationY(shown ? 0 : view.getHeight())
                    .setDuration(HEADER_ANIM_DURATION).setInterpolator(new DecelerateInterpolator());
        }
        // Spinner offsets follow the new header state once the animations have started.
        updateSwipeRefreshProgressBarTop();
    }

    private class AutoHideScrollListener implements AbsListView.OnScrollListener {

        private final AbsListView.OnScrollListener mListener;
        /**
         * Starts at 0, so the first move away from the top hides the bars.
         */
        private int mLastFirstVisibleItem;

        AutoHideScrollListener(AbsListView.OnScrollListener listener) {
            mListener = listener;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mListener != null) {
                mListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Reaching the top always shows the bars. Otherwise only a change of first visible row
            // decides: 3 to 5 hides and 5 to 4 shows, while scrolling within one row changes
            // nothing.
            if (firstVisibleItem == 0 || firstVisibleItem < mLastFirstVisibleItem) {
                showActionBar(true);
            } else if (firstVisibleItem > mLastFirstVisibleItem) {
                showActionBar(false);
            }
            // Stored even when nothing changed, so the next event compares with the latest row.
            mLastFirstVisibleItem = firstVisibleItem;
            if (mListener != null) {
                mListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }
}
