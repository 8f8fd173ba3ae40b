/*
 * Shows the child categories of one parent category, chosen through setArgument, as a list backed
 * by a local content provider. A CursorLoader reads the rows stored under the parent code, while a
 * network fetch (loadInBackground, then deliverResult) rewrites those rows in one batch. When the
 * server returns no children, the list is skipped and ProductClassifyActivity opens for the parent
 * directly. An extra leading row built from ALL_TYPE_NAME opens the whole parent category, and
 * tapping any other row marks it and passes its code and name to the host activity. setArgument
 * must run before the loader or the fetch starts, because both read the parent code.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class ProductChildClassifyFragment extends BaseListFragment<CoralProductClassListAPI>
        implements AdapterView.OnItemClickListener, View.OnTouchListener {

    /**
     * Rightward finger travel in pixels beyond which a release counts as a swipe rather than a
     * tap.
     */
    private static final int FLING_DISTANCE_X = 60;
    private static final String ALL_TYPE_NAME = "全部分类";

    /**
     * The host, cast in onAttach; attaching to any other activity type throws ClassCastException
     * there.
     */
    private ProductClassifyListActivity mActivity;
    private String mTypeFatherCode;
    private String mTypeFatherName;
    /**
     * Host view made visible once rows exist, and hidden again when a refresh fails while the list
     * is empty.
     */
    private View mCheckedView;
    /**
     * Selection markers of the row last tapped, hidden when another row is picked; both are
     * cleared on refresh.
     */
    private ImageView mPrevCheckedView;
    public ImageView mPrevCheckedView1;
    private int mPressDownX;
    /**
     * Cursor position of the selected row, compared in bindView; -1 means no row is selected.
     */
    private int mCheckedPosition = -1;

    /**
     * Stores the parent category used for the query, the network request and the extra
     * ALL_TYPE_NAME row; call it before the fragment's view is created.
     */
    public void setArgument(String typeCode, String typeName, View checkedView) {
        mTypeFatherCode = typeCode;
        mTypeFatherName = typeName;
        mCheckedView = checkedView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ProductClassifyListActivity) activity;
    }

    /**
     * The event goes to the activity first in every case. A press records its X; on release, a
     * move of more than FLING_DISTANCE_X to the right returns true, consuming the release so the
     * list does not take it as an item click. For example, down at 100 and up at 170 is consumed,
     * while up at 150 is not.
     */
    public boolean onTouch(View v, MotionEvent event) {
        getActivity().onTouchEvent(event);//给父Activity处理
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressDownX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                if (x - mPressDownX > FLING_DISTANCE_X) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundColor(0xFFEFEFF4);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener(this);
        mListView.setDividerHeight(0);
        mSwipeRefreshLayout.setColorSchemeColors(R.color.transparent0, R.color.transparent0
                , R.color.transparent0, R.color.transparent0);
        mSwipeRefreshLayout.setCanChildScrollUp(new MultiSwipeRefreshLayout.CanChildScrollUpCallback() {
            @Override
            public boolean canSwipeRefreshChildScrollUp() {
                return true;
            }
        });
        // The adapter is set before initLoader so the first loaded cursor has an adapter to feed.
        setCursorAdapter(new ProductClassListAdapter(mActivity));
        initLoader();//加载数据库数据
    }

    @Override
    public void refresh() {
        // After reloading, the held marker views may be rebound to other rows, so dropping them
        // keeps the next click from hiding markers on the wrong rows.
        mPrevCheckedView = null;
        mPrevCheckedView1 = null;
        super.refresh();
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        // Returns null when not attached; otherwise selects rows whose parent is mTypeFatherCode,
        // ordered by product_type_sort ascending.
        return mActivity == null ? null : new CursorLoader(mActivity,
                CoralContract.ProductClass.buildParentTypeIdUri(mTypeFatherCode), CoralDatabaseQuery.ProductClassQuery.PROJECTION,
                null, null, "product_type_sort");
    }

    @Override
    public void restartLoader() {
        super.restartLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // The child panel and checked view are only shown here, never hidden, so an empty cursor
        // leaves them as they were.
        if (data != null && data.getCount() > 0) {
            mActivity.mChildLayout.setVisibility(View.VISIBLE);
            mCheckedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void deliverResult(boolean refresh, CoralProductClassListAPI result, Response response) {
        // With no children, the panel is hidden and the product list for the parent opens at once;
        // nothing is written to the database in that case.
        if (mActivity != null && result.isSuccess()) {
            if (result.getData().size() < 1) {
                mActivity.hideChildLayout();
                Intent intent = new Intent(mActivity, ProductClassifyActivity.class);
                intent.putExtra("productType", mTypeFatherCode);//直接跳转列表，参数就是父类型Code
                intent.putExtra("title", mTypeFatherName);
                startActivity(intent);
            } else {
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                // Old rows for this parent are deleted only on a refresh, and the delete is queued
                // ahead of the inserts in the same batch.
                if (refresh) {//先删除数据库旧数据
                    ContentProviderOperation.Builder cpBuilder = ContentProviderOperation.newDelete(CoralContract.ProductClass.buildParentTypeIdUri(mTypeFatherCode));
                    operations.add(cpBuilder.build());
                }
                // Synthetic first row: its code is the parent code plus "-10", its name is
                // ALL_TYPE_NAME, a slash and the parent name, and its sort of -10 puts it ahead of
                // every child with a greater sort value. For example, parent "A1" named "Rings"
                // gives code "A1-10" and a name ending in "/Rings".
                ContentProviderOperation.Builder cpBuilder = ContentProviderOperation.newInsert(CoralContract.ProductClass.CONTENT_URI);
                cpBuilder.withValue("product_type_code", mTypeFatherCode + "-10");
                cpBuilder.withValue("product_Type_Parents_Code", mTypeFatherCode);
                cpBuilder.withValue("product_type_name", "全部分类/" + mTypeFatherName);
                cpBuilder.withValue("product_type_sort", -10);
                operations.add(cpBuilder.build());
                for (CoralProductClassListItem child : result.getData()) {
                    cpBuilder = ContentProviderOperation.newInsert(CoralContract.ProductClass.CONTENT_URI);
                    cpBuilder.withValue("product_class_app_url", child.productClassAppUrl);
                    cpBuilder.withValue("product_class_touch_url", child.productClassTouchUrl);
                    cpBuilder.withValue("product_type_code", child.productTypeCode);
                    cpBuilder.withValue("product_Type_Parents_Code", child.productTypeParentsCode);
                    cpBuilder.withValue("raw_add_time", child.rawAddTime);
                    cpBuilder.withValue("raw_update_time", child.rawUpdateTime);
                    cpBuilder.withValue("product_type_name", child.productTypeName);
                    cpBuilder.withValue("product_type_sort", child.productTypeSort);
                    operations.add(cpBuilder.build());
                }
                // A failed batch is only logged, so the list keeps whatever rows were already
                // stored.
                try {
                    mActivity.getContentResolver().applyBatch("com.bellelin.coral", operations);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRefreshFailed() {
        // The panel is torn down only when nothing is shown; with rows on screen, a failed refresh
        // is silent.
        if (mListView.getCount() <= 0) {
            makeToast("网络连接异常");
            mActivity.mChildLayout.setVisibility(View.GONE);
            mCheckedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadInBackground(int loadingItem, int pagedCount, Callback<CoralProductClassListAPI> callback) {
        // Paging arguments are ignored, and the whole child list for the parent is fetched in one
        // call.
        mCoralApiFactory.getProductApi().getProductClassList(mTypeFatherCode, callback);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) getCursorAdapter().getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            // Column 2 is read as the code and column 4 as the name, so these indexes must follow
            // the column order in ProductClassQuery.PROJECTION.
            String typeName = cursor.getString(4);
            String typeCode = cursor.getString(2);
            // A name holding both ALL_TYPE_NAME and a slash marks the synthetic row written in
            // deliverResult.
            if (typeName.contains(ALL_TYPE_NAME) && typeName.contains("/")) {//如果是“全部分类”做特殊处理
                Intent intent = new Intent(mActivity, ProductClassifyActivity.class);
                String[] typeArray = new String[2];
                // The parent code is the text before the first hyphen, so "A1-10" splits into "A1"
                // and "10". A code without a hyphen is used whole.
                if (typeCode.contains("-"))
                    typeArray = typeCode.split("-");
                else
                    typeArray[0] = typeCode;
                intent.putExtra("productType", typeArray[0]);//typeArray[0]是父类型Code
                // The title is everything after the first slash, which is the parent name stored
                // in the synthetic row.
                intent.putExtra("title", typeName.substring(typeName.indexOf("/") + 1));
                startActivity(intent);
            } else {
                // The old markers are hidden only when both references are set; after refresh,
                // both are null.
                if (mPrevCheckedView != null && mPrevCheckedView1 != null) {
                    mPrevCheckedView.setVisibility(View.INVISIBLE);
                    mPrevCheckedView1.setVisibility(View.INVISIBLE);
                }
                ViewHolder vh = (ViewHolder) view.getTag();
                mPrevCheckedView = vh.childCheckedView;
                mPrevCheckedView1 = vh.childCheckedView1;
                // The markers and position are stored before the host call so bindView keeps this
                // row marked when the list rebinds.
                mCheckedPosition = position;
                View[] checkedViews = new View[]{mPrevCheckedView,mPrevCheckedView1};
                mActivity.refreshLastChildMenu(typeCode, typeName, checkedViews);
            }
        }
    }

    /**
     * Binds each cursor row to an inflated item view; the adapter starts with no cursor.
     */
    public class ProductClassListAdapter extends CursorAdapter {

        public ProductClassListAdapter(Context context) {
            super(context, null);
        }

        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_product_child_class_list,null);
        }

        /**
         * The holder is built once per inflated view and reused when the view is recycled.
         */
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder vh = (ViewHolder) view.getTag();
            if (vh == null) {
                int screenWidth = mApp.getScreenWidth();
                vh = new ViewHolder(view, screenWidth);
                view.setTag(vh);
            }
            // Markers are reset unless this view still shows the selected row, so a recycled
            // view never keeps another row's marker state.
            if (vh.childCheckedView != mPrevCheckedView || cursor.getPosition() != mCheckedPosition) {
                vh.childCheckedView.setVisibility(View.INVISIBLE);
                vh.childCheckedView1.setVisibility(View.INVISIBLE);
            }
            // The synthetic row shows only ALL_TYPE_NAME, dropping the slash and the parent name
            // kept in the database.
            String typeName = cursor.getString(4);
            if (typeName.contains(ALL_TYPE_NAME) && typeName.contains("/")) {
                typeName = ALL_TYPE_NAME;
            }
            vh.typeNameView.setText(typeName);
        }
    }

    /**
     * Caches the three views of a row and sizes the name text to a height scaled from the screen
     * width.
     */
    class ViewHolder {
        TextView typeNameView;
        ImageView childCheckedView;
        ImageView childCheckedView1;
        int width, height;

        ViewHolder(View view, int screenWidth) {
            // Scales 90 pixels on a 720-pixel-wide screen to the current width using integer math:
            // a 1080-wide screen gives 135, so the row is 135 high, and height equals width.
            width = screenWidth * 90 / 720;
            height = width * 90 / 90;
            childCheckedView = (ImageView) view.findViewById(R.id.child_checked_view);
            childCheckedView1 = (ImageView) view.findViewById(R.id.child_checked_view_1);
            typeNameView = (TextView) view.findViewById(R.id.product_class_item_name);
            typeNameView.getLayoutParams().height = height;
            RelativeLayout.LayoutParams etParams = (RelativeLayout.LayoutParams) childCheckedView1.getLayoutParams();
            // The second marker is indented by the host's lastChildFragmentMargin; the existing
            // layout params are changed in place, not reassigned.
            etParams.setMargins(mActivity.lastChildFragmentMargin, 0, 0, 0);
        }
    }
}
