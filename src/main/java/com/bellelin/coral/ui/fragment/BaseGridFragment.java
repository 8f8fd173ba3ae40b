/*
 * Shows a cursor-backed GridView whose rows come from a Loader, while network pages are fetched
 * through Retrofit callbacks and handed to the subclass. Subclasses supply the loader, the request
 * and the handling of each page. A content observer on the current cursor restarts the loader when
 * the data changes. Pull-to-refresh always fetches the first page, and scrolling to the end asks
 * for the next page. Flags shared between the scroll handler and the callbacks keep a load-more
 * from running during a refresh and make stale responses be ignored. The adapter must be set after
 * the view exists and before the loader delivers.
 */
package com.bellelin.coral.ui.fragment;

import android.annotation.TargetApi;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralPagedData;
import com.bellelin.coral.ui.widget.MultiSwipeRefreshLayout;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.UIUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseGridFragment<T extends CoralPagedData> extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {
    private static final String TAG = LogUtils.makeLogTag("BaseGridFragment");
    private static final String STATE_POSITION = "position";
    private static final String STATE_TOP = "top";

    private final Handler mHandler = new Handler();
    /**
     * Change notifications are posted through mHandler, so the loader restarts on the thread that
     * built the fragment.
     */
    private ChangeObserver mChangeObserver = new ChangeObserver(mHandler);

    protected MultiSwipeRefreshLayout mSwipeRefreshLayout;
    protected GridView mGridView;
    private ProgressBar mLoadingProgressBar;
    protected RelativeLayout mEmptyLayout;
    private TextView mEmptyMessageView;
    protected RelativeLayout mNetworkErrorLayout;
    private TextView mNetworkErrorMessageView;
    protected int mLoaderId = 0;
    private AbsListView.OnScrollListener mOnScrollListener;
    private CursorAdapter mCursorAdapter;
    private int mGridViewStatePosition;
    private int mGridViewStateTop;

    /**
     * Also used as the "full page" test: a page of exactly this many items means more may follow.
     */
    private int mItemCount = 10;      // Default page size
    /**
     * Page counter: reset to 0 by a successful refresh and advanced to mLoadingItem only when a
     * load-more succeeds, so a failed page is asked for again.
     */
    private int mCurrentLoadedItem;
    private int mLoadingItem;
    /**
     * While true, scroll-triggered load-more is blocked and load-more responses are ignored.
     */
    private boolean mIsRefreshLoading = false;  // Whether a refresh is in progress
    /**
     * Stays true after a failed refresh, which blocks load-more until a refresh succeeds.
     */
    private boolean mHasRefreshError = false;  // Whether the last refresh failed
    private boolean mIsLoading = false;
    private boolean mHasData = false;
    private boolean mHasError = false;
    private boolean mHasMoreResult = false;

    private Callback<T> mRefreshCallback = new RefreshCallback();
    private Callback<T> mLoadMoreResultCallback = new LoadMoreResultCallback();
    /**
     * Only the callback stored here may apply its result; responses to earlier load-more requests
     * fall into the else branches.
     */
    private Callback<T> mPendingLoadMore;
    private ReloadListener mReloadListener = new ReloadListener();

    private boolean isFirstInit = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Missing keys restore as -1, which equals AbsListView.INVALID_POSITION, so nothing is
            // restored.
            mGridViewStatePosition = savedInstanceState.getInt(STATE_POSITION, -1);
            mGridViewStateTop = savedInstanceState.getInt(STATE_TOP, 0);
        } else {
            mGridViewStatePosition = AbsListView.INVALID_POSITION;
            mGridViewStateTop = 0;
        }
        return inflater.inflate(R.layout.fragment_base_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        mEmptyLayout = (RelativeLayout) view.findViewById(R.id.empty);
        mEmptyMessageView = (TextView) view.findViewById(R.id.empty_message);
        mNetworkErrorLayout = (RelativeLayout) view.findViewById(R.id.network_error);
        mNetworkErrorLayout.setOnClickListener(mReloadListener);
        mNetworkErrorMessageView = (TextView) view.findViewById(R.id.network_error_message);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3,
                R.color.swipe_refresh_color_4);
        mGridView = (GridView) view.findViewById(R.id.grid);
        mGridView.setOnScrollListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Guarded because the grid only exists once the view is created; before that nothing is
        // saved.
        if (isAdded()) {
            final View firstChild = mGridView.getChildAt(0);

            // The first child's top offset lets the partly scrolled row be restored at the same
            // pixel position, not only the same index.
            int topContentPadding = 0;
            if (firstChild != null) {
                topContentPadding = firstChild.getTop();
            }

            outState.putInt(STATE_POSITION, mGridView.getFirstVisiblePosition());
            outState.putInt(STATE_TOP, topContentPadding);
        }
        super.onSaveInstanceState(outState);
    }

    protected void initLoader() {
        initLoader(0);
    }

    protected void initLoader(int loaderId) {
        if (mChangeObserver == null) {
            mChangeObserver = new ChangeObserver(mHandler);
        }
        mLoaderId = loaderId;

        getLoaderManager().initLoader(mLoaderId, getArguments(), this);
    }

    protected void restartLoader() {
        restartLoader(mLoaderId);
    }

    protected void restartLoader(int id) {
        if (isAdded() && mChangeObserver != null) {
            getLoaderManager().restartLoader(id, getArguments(), this);
        }
    }

    public void handleContentChanged() {
        restartLoader();
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    /**
     * The first branch is only reached in SCROLL_STATE_FLING, the one AbsListView state that is
     * neither idle nor touch scroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pause image loading while flinging
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            mPicasso.pauseTag(getActivity());
        } else {
            mPicasso.resumeTag(getActivity());
        }

        if (null != mOnScrollListener) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Load more when reaching the bottom of the list
        if (!mIsLoading && !mIsRefreshLoading && !mHasRefreshError
                && mHasMoreResult && 0 != visibleItemCount) {
            // Fires once the last visible item reaches the end, e.g. first 12 + 8 visible >= total
            // 20; mIsLoading then stops repeat calls from later scroll events.
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                // After a refresh mCurrentLoadedItem is 0, so the first load-more asks for 1, then
                // 2 once that succeeds.
                mLoadingItem = mCurrentLoadedItem + 1;
                onLoadMoreResult();
            }
        }

        if (null != mOnScrollListener) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results delivered before setCursorAdapter, or after the fragment is detached, are
        // dropped.
        if (mCursorAdapter == null || !isAdded()) {
            return;
        }

        mHasData = null != data && data.getCount() > 0;
        // An empty cursor leaves the progress, empty and error overlays as they were so the
        // network callbacks decide what to show.
        if (mHasData) {
            mLoadingProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            mNetworkErrorLayout.setVisibility(View.GONE);
        }

        // The observer moves from the old cursor to the new one before the swap, so only the
        // displayed cursor triggers reloads.
        Cursor oldCursor = mCursorAdapter.getCursor();
        if (null != oldCursor) {
            oldCursor.unregisterContentObserver(mChangeObserver);
        }
        if (null != data) {
            data.registerContentObserver(mChangeObserver);
        }

        mCursorAdapter.swapCursor(data);

        if (AbsListView.INVALID_POSITION != mGridViewStatePosition) {
            // AbsListView.setSelectionFromTop exists from Lollipop; older versions restore only
            // the position, not the offset.
            if (UIUtils.hasLollipop()) {
                mGridView.setSelectionFromTop(mGridViewStatePosition, mGridViewStateTop);
            } else {
                mGridView.setSelection(mGridViewStatePosition);
            }
            // Cleared so the saved position is applied only on the first load and later reloads do
            // not jump the grid.
            mGridViewStatePosition = AbsListView.INVALID_POSITION;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mCursorAdapter != null) {
            Cursor cursor = mCursorAdapter.getCursor();
            if (null != cursor) {
                cursor.unregisterContentObserver(mChangeObserver);
            }
            mCursorAdapter.swapCursor(null);
        }
    }

    @Override
    public void onDestroyView() {
        if (mCursorAdapter != null) {
            // swapCursor returns the previous cursor, which is detached from the observer here.
            Cursor cursor = mCursorAdapter.swapCursor(null);
            if (cursor != null && mChangeObserver != null) {
                cursor.unregisterContentObserver(mChangeObserver);
            }
        }
        super.onDestroyView();
    }

    protected void onLoadInBackground(final int loadedItem, final int itemCount,
                                      Callback<T> callback) {
        loadInBackground(loadedItem, itemCount, callback);
    }

    /**
     * The first call is delayed by 240 ms through mHandler; later calls run at once. Both fetch
     * from page 0 with the current page size.
     */
    public void refresh() {
        if (isFirstInit) {
            isFirstInit = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseGridFragment.this.refresh(0, mItemCount, mRefreshCallback);
                }
            }, 240);
        } else {
            refresh(0, mItemCount, mRefreshCallback);
        }
    }

    private void refresh(final int loadedItem, final int itemCount, Callback<T> callback) {
        mIsRefreshLoading = true;
        // Clearing mIsLoading makes any in-flight load-more response fail its guard, so it cannot
        // mix an old page into refreshed data.
        mIsLoading = false;

        if (isAdded()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        onLoadInBackground(loadedItem, itemCount, callback);
    }

    @Override
    public void onRefresh() {
        // Swipes during a running refresh are ignored so only one refresh request is in flight.
        if (!mIsRefreshLoading) {
            if (isAdded()) {
                mNetworkErrorLayout.setVisibility(View.GONE);
            }

            refresh();
        }
    }

    public void onLoadMoreResult() {
        loadMoreResult();
    }

    public void loadMoreResult() {
        // A new callback per request makes older requests' callbacks no longer match
        // mPendingLoadMore.
        mPendingLoadMore = new LoadMoreResultCallback();
        loadMoreResult(mLoadingItem, mItemCount, mPendingLoadMore);
    }

    public void loadMoreResult(final int loadedItem, final int count, Callback<T> callback) {
        mIsLoading = true;
        onLoadInBackground(loadedItem, count, callback);
    }

    public void onRefreshFailed() {
    }

    /**
     * Implementations must end by calling success or failure on the callback; otherwise mIsLoading
     * or mIsRefreshLoading stays set and further loads are blocked.
     */
    public abstract void loadInBackground(final int loadedItem, final int count,
                                          Callback<T> callback);

    public CursorAdapter getCursorAdapter() {
        return mCursorAdapter;
    }

    public void setCursorAdapter(CursorAdapter cursorAdapter) {
        this.mCursorAdapter = cursorAdapter;
        // mGridView is assigned in onViewCreated, so this must be called after it.
        mGridView.setAdapter(mCursorAdapter);
    }

    public int getPagedCount() {
        return mItemCount;
    }

    public void setPagedCount(int pagedCount) {
        this.mItemCount = pagedCount;
    }

    public void setEmptyMessage(int resId) {
        mEmptyMessageView.setText(resId);
    }

    public void setEmptyMessage(String message) {
        mEmptyMessageView.setText(message);
    }

    public boolean hasMoreResult() {
        return mHasMoreResult;
    }

    protected void setHasMoreResult(boolean hasMoreResult) {
        this.mHasMoreResult = hasMoreResult;
    }

    public void setRefreshCallback(Callback<T> callback) {
        this.mRefreshCallback = callback;
    }

    public Callback getRefreshCallback() {
        return mRefreshCallback;
    }

    public void setLoadMoreResultCallback(Callback<T> callback) {
        this.mLoadMoreResultCallback = callback;
    }

    public Callback getLoadMoreResultCallback() {
        return mLoadMoreResultCallback;
    }

    public boolean isEmpty() {
        // Empty only when the last result had no data and the grid shows no rows.
        return !mHasData && mGridView.getCount() <= 0;
    }

    public abstract Loader<Cursor> createLoader(int id, Bundle args);

    /**
     * isRefresh is true for the first page after a refresh and false for each further page.
     */
    public abstract void deliverResult(boolean isRefresh, T result, Response response);


    private class ChangeObserver extends ContentObserver {

        public ChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true lets notifications caused by this observer's own changes also restart
            // the loader.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handleContentChanged();
        }
    }

    private class ReloadListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // After a failed refresh the error view retries the refresh; otherwise it retries the
            // load-more for the same mLoadingItem.
            if (mHasRefreshError) {
                if (isAdded()) {
                    mNetworkErrorLayout.setVisibility(View.GONE);
                    if (isEmpty()) {
                    }
                }

                // Checks both the flag and the widget so a click cannot start a second refresh
                // while one is shown.
                if (!mIsRefreshLoading && !mSwipeRefreshLayout.isRefreshing()) {
                    refresh();
                }
            } else {
                loadMoreResult();
            }
        }
    }

    private class RefreshCallback implements Callback<T> {

        @Override
        public void success(T t, Response response) {
            if (isAdded()) {
                mSwipeRefreshLayout.setRefreshing(false);
                mLoadingProgressBar.setVisibility(View.GONE);
            }

            mIsRefreshLoading = false;
            if (t.isSuccess() && t.getData() != null) {
                mHasRefreshError = false;
                final int size = t.getData().size();
                // E.g. with a page size of 10, a full page of 10 allows more; 7 items means the
                // list is finished.
                mHasMoreResult = (size == mItemCount);
                // The empty layout appears only if the grid also has no rows, so existing cached
                // content is kept.
                if (size == 0 && isAdded()) {
                    mNetworkErrorLayout.setVisibility(View.GONE);
                    mLoadingProgressBar.setVisibility(View.GONE);

                    mHasData = false;
                    if (isEmpty()) {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Both counters go back to 0 so the next load-more asks for page 1.
                mCurrentLoadedItem = mLoadingItem = 0;
                deliverResult(true, t, response);
            } else {
                mHasRefreshError = true;
                if (isAdded() && isEmpty()) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            if (isAdded()) {
                mSwipeRefreshLayout.setRefreshing(false);
                mLoadingProgressBar.setVisibility(View.GONE);

                boolean isEmpty = isEmpty();
                // The error view replaces the content only when nothing is shown; with rows
                // present the failure leaves the grid as is.
                mNetworkErrorLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                if (isEmpty) {
                    mEmptyLayout.setVisibility(View.GONE);
                }
                // Hook for subclasses, called only while the fragment is attached.
                onRefreshFailed();
            }

            mIsRefreshLoading = false;
            mHasRefreshError = true;
        }
    }

    private class LoadMoreResultCallback implements Callback<T> {

        @Override
        public void success(T t, Response response) {
            // Applies the page only if no refresh started since the request and this callback is
            // the latest one.
            if (!mIsRefreshLoading && mIsLoading && mPendingLoadMore == this) {
                mIsLoading = false;
                if (t.isSuccess() && t.getData() != null) {
                    mHasError = false;
                    final int size = t.getData().size();
                    mHasMoreResult = (size == mItemCount);
                    mCurrentLoadedItem = mLoadingItem;
                    deliverResult(false, t, response);
                } else {
                    mHasError = true;
                    if (isAdded() && isEmpty()) {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A stale response only records whether it failed; it neither clears mIsLoading
                // nor delivers data.
                mHasError = !t.isSuccess() || t.getData() == null;
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            if (!mIsRefreshLoading && mIsLoading && mPendingLoadMore == this) {
                mIsLoading = false;

                if (isAdded()) {
                    boolean isEmpty = isEmpty();
                    // As with refresh failures, the error view is shown only when the grid has no
                    // rows.
                    mNetworkErrorLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                }
            } else {
                mHasError = true;
            }
        }
    }
}
