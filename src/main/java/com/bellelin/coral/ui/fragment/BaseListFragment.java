/*
 * Abstract list screen with two separate data paths. Subclasses fetch server pages in
 * loadInBackground and hand them on in deliverResult, while a Loader reads the stored rows back as
 * a Cursor for the CursorAdapter. A ContentObserver on the current cursor restarts the loader
 * whenever that data changes, so delivered pages reach the list. Refresh and load-more share flags
 * that decide which replies are still current, when the next page may be requested, and whether
 * the empty or network-error view covers the list.
 */
package com.bellelin.coral.ui.fragment;

import android.database.ContentObserver;
import android.database.Cursor;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralPagedData;
import com.bellelin.coral.ui.widget.MultiSwipeRefreshLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * ListView twin of BaseGridFragment: pages server results into the cache through
 * loadInBackground/deliverResult and shows the cached rows through the loader. The root view is
 * a RelativeLayout that subclasses may add to.
 */
public abstract class BaseListFragment<T extends CoralPagedData> extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {
    private static final String STATE_POSITION = "position";
    private static final String STATE_TOP = "top";

    private final Handler mHandler = new Handler();
    private final ChangeObserver mChangeObserver = new ChangeObserver(mHandler);

    protected MultiSwipeRefreshLayout mSwipeRefreshLayout;
    protected ListView mListView;
    private ProgressBar mLoadingProgressBar;
    protected RelativeLayout mEmptyLayout;
    private TextView mEmptyMessageView;
    protected RelativeLayout mNetworkErrorLayout;
    /**
     * Used by both initLoader and restartLoader; the last id passed to initLoader wins.
     */
    private int mLoaderId = 0;
    private AbsListView.OnScrollListener mOnScrollListener;
    private CursorAdapter mCursorAdapter;
    private int mListViewStatePosition;
    private int mListViewStateTop;

    /**
     * Page size; a reply holding exactly this many rows means another page may follow.
     */
    private int mItemCount = 10;
    /**
     * Index of the last page delivered; mLoadingItem is the page currently requested.
     */
    private int mCurrentLoadedItem;
    private int mLoadingItem;
    /**
     * True from startRefresh until the refresh reply arrives; it blocks load-more and makes
     * load-more replies stale.
     */
    private boolean mIsRefreshLoading = false;
    /**
     * Set when the last refresh failed or returned no data; it blocks load-more and turns the
     * error view's click into a refresh.
     */
    private boolean mHasRefreshError = false;
    private boolean mIsLoading = false;
    private boolean mHasData = false;
    private boolean mHasMoreResult = false;
    private boolean isFirstInit = true;

    private final Callback<T> mRefreshCallback = new RefreshCallback();
    /**
     * The newest load-more callback; a reply to any older one is dropped.
     */
    private Callback<T> mPendingLoadMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the scroll position saved in onSaveInstanceState; onLoadFinished applies it
            // once the rows are there.
            mListViewStatePosition = savedInstanceState.getInt(STATE_POSITION, AbsListView.INVALID_POSITION);
            mListViewStateTop = savedInstanceState.getInt(STATE_TOP, 0);
        } else {
            // INVALID_POSITION means there is no position to restore.
            mListViewStatePosition = AbsListView.INVALID_POSITION;
            mListViewStateTop = 0;
        }
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        mEmptyLayout = (RelativeLayout) view.findViewById(R.id.empty);
        mEmptyMessageView = (TextView) view.findViewById(R.id.empty_message);
        mNetworkErrorLayout = (RelativeLayout) view.findViewById(R.id.network_error);
        // Clicking the error view retries whichever load failed; see ReloadListener.
        mNetworkErrorLayout.setOnClickListener(new ReloadListener());
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3,
                R.color.swipe_refresh_color_4);
        mListView = (ListView) view.findViewById(R.id.list);
        // Outside listeners are chained through setOnScrollListener instead of replacing this one.
        mListView.setOnScrollListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved only while attached with a list view; otherwise nothing is written and the restore
        // falls back to INVALID_POSITION.
        if (isAdded() && mListView != null) {
            final View firstChild = mListView.getChildAt(0);
            outState.putInt(STATE_POSITION, mListView.getFirstVisiblePosition());
            // The first child's top is its offset inside the list, negative when the row is partly
            // scrolled off; e.g. -40 restores that row 40 pixels up.
            outState.putInt(STATE_TOP, firstChild == null ? 0 : firstChild.getTop());
        }
        super.onSaveInstanceState(outState);
    }

    protected void initLoader() {
        initLoader(0);
    }

    protected void initLoader(int loaderId) {
        mLoaderId = loaderId;
        // initLoader reuses an existing loader with the same id, so a recreated view gets the
        // cached cursor without a new query.
        getLoaderManager().initLoader(mLoaderId, getArguments(), this);
    }

    protected void restartLoader() {
        if (isAdded()) {
            // Ignored while detached, where getLoaderManager would throw.
            getLoaderManager().restartLoader(mLoaderId, getArguments(), this);
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pause image loading while flinging
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            // Pauses every Picasso request tagged with the host activity, across all lists on that
            // screen.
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
        // Load the next page once the last row is on screen.
        if (!mIsLoading && !mIsRefreshLoading && !mHasRefreshError
                && mHasMoreResult && 0 != visibleItemCount
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Requires no load or refresh in flight, no refresh error and a full last page.
            // Example: after pages 0 and 1, mCurrentLoadedItem is 1, so page 2 is requested.
            mLoadingItem = mCurrentLoadedItem + 1;
            loadMoreResult();
        }
        if (null != mOnScrollListener) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Subclasses build the loader from the same args that initLoader and restartLoader pass.
        return createLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results that arrive before setCursorAdapter or after detaching are dropped.
        if (mCursorAdapter == null || !isAdded()) {
            return;
        }

        mHasData = null != data && data.getCount() > 0;
        // An empty cursor leaves the indicator views alone; the server callbacks decide what to
        // show then.
        if (mHasData) {
            mLoadingProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            mNetworkErrorLayout.setVisibility(View.GONE);
        }

        // Move the observer to the incoming cursor.
        Cursor oldCursor = mCursorAdapter.getCursor();
        if (null != oldCursor) {
            oldCursor.unregisterContentObserver(mChangeObserver);
        }
        if (null != data) {
            data.registerContentObserver(mChangeObserver);
        }
        // swapCursor hands back the old cursor without closing it; the loader owns it.
        mCursorAdapter.swapCursor(data);

        // The saved scroll position is applied once.
        if (AbsListView.INVALID_POSITION != mListViewStatePosition) {
            mListView.setSelectionFromTop(mListViewStatePosition, mListViewStateTop);
            mListViewStatePosition = AbsListView.INVALID_POSITION;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mCursorAdapter != null) {
            Cursor cursor = mCursorAdapter.getCursor();
            if (null != cursor) {
                cursor.unregisterContentObserver(mChangeObserver);
            }
            // The loader is about to drop this cursor, so the adapter must stop using it.
            mCursorAdapter.swapCursor(null);
        }
    }

    @Override
    public void onDestroyView() {
        if (mCursorAdapter != null) {
            // Detaches the adapter from the cursor together with the view, and leaves the cursor
            // itself to the loader.
            Cursor cursor = mCursorAdapter.swapCursor(null);
            if (cursor != null) {
                cursor.unregisterContentObserver(mChangeObserver);
            }
        }
        super.onDestroyView();
    }

    /** Reloads page 0; the first call waits 240 ms. */
    public void refresh() {
        if (isFirstInit) {
            isFirstInit = false;
            // The delayed run goes through the fragment's Handler, so it fires even if the
            // fragment detaches in the meantime; startRefresh then skips the view calls but still
            // loads.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            }, 240);
        } else {
            startRefresh();
        }
    }

    private void startRefresh() {
        mIsRefreshLoading = true;
        // A load-more reply still in flight now counts as stale.
        mIsLoading = false;
        if (isAdded()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        // Page 0 at the current page size; the reply goes to the single shared refresh callback.
        loadInBackground(0, mItemCount, mRefreshCallback);
    }

    @Override
    public void onRefresh() {
        // Swipes during a running refresh do nothing, since the spinner is already showing.
        if (!mIsRefreshLoading) {
            if (isAdded()) {
                mNetworkErrorLayout.setVisibility(View.GONE);
            }
            refresh();
        }
    }

    private void loadMoreResult() {
        // A new callback per request lets its reply check whether it is still the newest.
        mIsLoading = true;
        mPendingLoadMore = new LoadMoreResultCallback();
        loadInBackground(mLoadingItem, mItemCount, mPendingLoadMore);
    }

    /**
     * Hook called after a refresh fails while attached; it does nothing by default.
     */
    public void onRefreshFailed() {
    }

    /** page is 0-based; page 0 is a refresh. */
    public abstract void loadInBackground(int page, int pageSize, Callback<T> callback);

    public abstract Loader<Cursor> createLoader(int id, Bundle args);

    public abstract void deliverResult(boolean isRefresh, T result, Response response);

    public CursorAdapter getCursorAdapter() {
        return mCursorAdapter;
    }

    /** Must run after onViewCreated, because mListView is set there. */
    public void setCursorAdapter(CursorAdapter cursorAdapter) {
        this.mCursorAdapter = cursorAdapter;
        mListView.setAdapter(mCursorAdapter);
    }

    public void setPagedCount(int pagedCount) {
        // Takes effect on the next request and also changes the full-page test for mHasMoreResult.
        this.mItemCount = pagedCount;
    }

    public void setEmptyMessage(int resId) {
        mEmptyMessageView.setText(resId);
    }

    public void setEmptyMessage(String message) {
        mEmptyMessageView.setText(message);
    }

    private boolean isListEmpty() {
        // ListView counts header and footer views as rows, so they are subtracted: one header and
        // no data gives 1 - 1 - 0 = 0, which is empty.
        return !mHasData && mListView.getCount() - mListView.getHeaderViewsCount()
                - mListView.getFooterViewsCount() <= 0;
    }

    private class ChangeObserver extends ContentObserver {

        ChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Also accepts self notifications, so no change to the cursor's data is skipped.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Reloading the cursor makes onLoadFinished swap in the new rows and move this
            // observer onto them.
            restartLoader();
        }
    }

    private class ReloadListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A failed refresh is retried as a refresh, unless one is already running.
            if (mHasRefreshError) {
                mNetworkErrorLayout.setVisibility(View.GONE);
                if (!mIsRefreshLoading && !mSwipeRefreshLayout.isRefreshing()) {
                    refresh();
                }
            } else {
                // Retry the last load-more.
                loadMoreResult();
            }
        }
    }

    private class RefreshCallback implements Callback<T> {

        @Override
        public void success(T t, Response response) {
            if (isAdded()) {
                // Views are updated only while attached; the flags below change either way.
                mSwipeRefreshLayout.setRefreshing(false);
                mLoadingProgressBar.setVisibility(View.GONE);
            }

            mIsRefreshLoading = false;
            if (t.isSuccess() && t.getData() != null) {
                mHasRefreshError = false;
                final int size = t.getData().size();
                // Example: with page size 10, 10 rows means more may follow and 7 rows ends
                // paging.
                mHasMoreResult = (size == mItemCount);
                // An empty first page hides the error view and shows the empty view before the
                // subclass sees the result.
                if (size == 0 && isAdded()) {
                    mNetworkErrorLayout.setVisibility(View.GONE);
                    mHasData = false;
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
                // Paging restarts from page 0, so the next load-more asks for page 1.
                mCurrentLoadedItem = mLoadingItem = 0;
                deliverResult(true, t, response);
            } else {
                // An unsuccessful or data-less reply counts as a refresh error, which stops
                // load-more until a refresh succeeds.
                mHasRefreshError = true;
                if (isAdded() && isListEmpty()) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            if (isAdded()) {
                mSwipeRefreshLayout.setRefreshing(false);
                mLoadingProgressBar.setVisibility(View.GONE);
                boolean isEmpty = isListEmpty();
                // The error layout replaces the list only when nothing is shown.
                mNetworkErrorLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                if (isEmpty) {
                    mEmptyLayout.setVisibility(View.GONE);
                }
                onRefreshFailed();
            }
            // Cleared outside the attached check as well, so a later refresh can still start.
            mIsRefreshLoading = false;
            mHasRefreshError = true;
        }
    }

    private class LoadMoreResultCallback implements Callback<T> {

        @Override
        public void success(T t, Response response) {
            // A refresh started since this request: the page is stale.
            if (!mIsRefreshLoading && mIsLoading && mPendingLoadMore == this) {
                mIsLoading = false;
                if (t.isSuccess() && t.getData() != null) {
                    mHasMoreResult = (t.getData().size() == mItemCount);
                    // mCurrentLoadedItem advances only on success, so a page that fails is
                    // requested again on the next scroll.
                    mCurrentLoadedItem = mLoadingItem;
                    deliverResult(false, t, response);
                } else if (isAdded() && isListEmpty()) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            if (!mIsRefreshLoading && mIsLoading && mPendingLoadMore == this) {
                // Clearing the flag lets the next scroll to the bottom retry the same page.
                mIsLoading = false;
                if (isAdded()) {
                    // The error view appears only over an empty list, and a click on it then
                    // retries this load-more.
                    mNetworkErrorLayout.setVisibility(isListEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }
}
