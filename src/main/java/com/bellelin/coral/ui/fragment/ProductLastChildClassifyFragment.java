/*
 * Shows the third-level product categories under one parent category code, and when the server
 * reports none it opens the product list for that parent instead. Server data is written through
 * the content resolver in a single batch. The CursorLoader then reads the rows back sorted by
 * product_type_sort and feeds them to ProductClassListAdapter. An extra "all categories" row is
 * written with each response, and item clicks turn it back into the parent code and name. A touch
 * listener measures rightward swipes so that a swipe is not also treated as a click on a row.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductClassListAPI;
import com.bellelin.coral.model.CoralProductClassListItem;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.ProductClassifyActivity;
import com.bellelin.coral.ui.ProductClassifyListActivity;
import com.bellelin.coral.ui.widget.MultiSwipeRefreshLayout;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;

public class ProductLastChildClassifyFragment extends BaseListFragment<CoralProductClassListAPI> implements AdapterView
        .OnItemClickListener, View.OnTouchListener {
    /**
     * Pixel distance the finger must move rightward between press and release before the gesture
     * counts as a swipe rather than a tap.
     */
    private static final int FLING_DISTANCE_X = 60;
    private ProductClassifyListActivity mActivity;
    private String mTypeFatherCode;
    private String mTypeFatherName;
    /**
     * Only indexes 0 and 1 are used, so the array passed to setArgument needs at least two views.
     */
    private View[] mCheckedViews;
    private int mPressDownX;
    /**
     * Set on each ACTION_UP in onTouch and read by onItemClick. It stays false after a swipe until
     * the next release.
     */
    private boolean isRespItemEvent = true;
    /**
     * Marker text. Together with "/" it identifies the synthetic "all categories" row in both
     * onItemClick and bindView.
     */
    private final String ALL_TYPE_NAME = "全部分类";
    public boolean isVisible;

    /**
     * Must be called before onViewCreated. initLoader there makes createLoader build its URI from
     * mTypeFatherCode, and the network request uses the same code.
     */
    public void setArgument(String parents, String parentName, View[] checkedViews) {
        mTypeFatherCode = parents;
        mTypeFatherName = parentName;
        mCheckedViews = checkedViews;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ProductClassifyListActivity) activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        getActivity().onTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPressDownX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
                //如果滑动距离大于某个值,则最后筛选子菜单不应该响应点击事件
                isRespItemEvent = ((event.getX() - mPressDownX) > FLING_DISTANCE_X ? false : true);
                break;
        }
        // Returning false leaves the event to the ListView, so scrolling and item clicks still
        // work.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundColor(Color.WHITE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener(this);
        mListView.setDividerHeight(0);
        mSwipeRefreshLayout.setColorSchemeColors(R.color.transparent0, R.color.transparent0, R.color.transparent0, R.color.transparent0);
        mSwipeRefreshLayout.setCanChildScrollUp(new MultiSwipeRefreshLayout.CanChildScrollUpCallback() {

            @Override
            public boolean canSwipeRefreshChildScrollUp() {
                return true;
            }
        });
        setPagedCount(2000);
        setCursorAdapter(new ProductClassListAdapter(mActivity));
        initLoader();
    }

    @Override
    public void restartLoader() {
        super.restartLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // The layout and both check views are shown only while isVisible is set and the cursor has
        // at least one row. An empty cursor leaves them as they were.
        if (isVisible) {
            if (data != null && data.getCount() > 0) {
                mActivity.mLastChildLayout.setVisibility(View.VISIBLE);
                mCheckedViews[0].setVisibility(View.VISIBLE);
                mCheckedViews[1].setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        // Returns null until onAttach has stored the activity. Rows are filtered by the parent
        // code and ordered by product_type_sort, so the -20 "all" row comes ahead of rows with
        // larger sort values.
        return mActivity != null ? new CursorLoader(mActivity,
                CoralContract.ProductClass.buildParentTypeIdUri(mTypeFatherCode),
                CoralDatabaseQuery.ProductClassQuery.PROJECTION, null, null, "product_type_sort") : null;
    }

    @Override
    public void deliverResult(boolean isRefresh, CoralProductClassListAPI baseModel, Response response) {
        if (mActivity != null && baseModel.isSuccess()) {
            // An empty successful response means the parent has no children. The side menu is
            // hidden and the product list opens directly with the parent's code and name.
            if (baseModel.getData().size() < 1) {
                mActivity.hideLastChildLayout();
                Intent intent = new Intent(getActivity(), ProductClassifyActivity.class);
                intent.putExtra("productType", mTypeFatherCode);
                intent.putExtra("title", mTypeFatherName);
                startActivity(intent);
            } else {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                // The delete comes first in the batch, so a refresh removes the old children of
                // this parent before the new rows, including the "all" row, are inserted.
                if (isRefresh) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(CoralContract.ProductClass.buildParentTypeIdUri(mTypeFatherCode));
                    operations.add(builder.build());
                }
                //添加一个子菜单(全部分类)
                ContentProviderOperation.Builder addAllBuilder = ContentProviderOperation.newInsert(CoralContract.ProductClass.CONTENT_URI);
                // For example, parent "0102" named "Rings" gives code "0102-20" and name
                // "全部分类/Rings". onItemClick undoes this by splitting at "-" and "/".
                addAllBuilder.withValue("product_type_code", mTypeFatherCode + "-20");
                addAllBuilder.withValue("product_Type_Parents_Code", mTypeFatherCode);
                addAllBuilder.withValue("product_type_name", ALL_TYPE_NAME + "/" + mTypeFatherName);
                addAllBuilder.withValue("product_type_sort", -20);
                operations.add(addAllBuilder.build());
                for (CoralProductClassListItem item : baseModel.getData()) {

                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CoralContract.ProductClass.CONTENT_URI);
                    builder.withValue("product_class_app_url", item.productClassAppUrl);
                    builder.withValue("product_class_touch_url", item.productClassTouchUrl);
                    builder.withValue("product_type_code", item.productTypeCode);
                    builder.withValue("product_Type_Parents_Code", item.productTypeParentsCode);
                    builder.withValue("raw_add_time", item.rawAddTime);
                    builder.withValue("raw_update_time", item.rawUpdateTime);
                    builder.withValue("product_type_name", item.productTypeName);
                    builder.withValue("product_type_sort", item.productTypeSort);
                    operations.add(builder.build());
                }
                try {
                    // If the batch throws, the trace is printed and nothing else happens, so the
                    // list keeps showing its previous rows.
                    mActivity.getContentResolver().applyBatch("com.bellelin.coral", operations);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRefreshFailed() {
        // The error toast is shown and the menu and check views are hidden only when no cached
        // rows are listed. INVISIBLE keeps the check views' space in the layout.
        if (mListView.getCount() <= 0) {
            makeToast("网络连接异常");
            mActivity.mLastChildLayout.setVisibility(View.GONE);
            mCheckedViews[0].setVisibility(View.INVISIBLE);
            mCheckedViews[1].setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void loadInBackground(int loading, int pageSize, Callback<CoralProductClassListAPI> callback) {
        // The loading and pageSize arguments are ignored: the whole child list for mTypeFatherCode
        // is requested at once.
        mCoralApiFactory.getProductApi().getProductClassList(mTypeFatherCode, callback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are dropped when the gesture that ended just before was a rightward swipe.
        if (isRespItemEvent) {
            Cursor cursor = getCursorAdapter().getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {
                String typeName = cursor.getString(4);
                String code = cursor.getString(2);
                // The "all" row maps back to its parent: "全部分类/Rings" becomes "Rings" (text after
                // the first "/") and "0102-20" becomes "0102". This only holds if the parent code
                // itself contains no "-".
                if (typeName.contains(ALL_TYPE_NAME) && typeName.contains("/")) {
                    typeName = typeName.substring(typeName.indexOf("/") + 1);
                    code = code.split("-")[0];
                }
                Intent intent = new Intent(mActivity, ProductClassifyActivity.class);
                intent.putExtra("productType", code);
                intent.putExtra("title", typeName);
                startActivity(intent);
            }
        }
    }

    public class ProductClassListAdapter extends CursorAdapter {

        public ProductClassListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_product_last_child_class_list, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }
            String typeName = cursor.getString(4);
            if (typeName.contains(ALL_TYPE_NAME) && typeName.contains("/")) {
                typeName = ALL_TYPE_NAME;
            }
            viewHolder.typeNameView.setText(typeName);
        }

        class ViewHolder {
            TextView typeNameView;

            ViewHolder(View view) {
                typeNameView = (TextView) view.findViewById(R.id.product_class_item_name);
            }
        }
    }
}
