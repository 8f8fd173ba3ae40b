/*
 * Shows the top-level product categories (parent code "01") as a list with image, name and
 * description, and lets the user pick one to open its child menu in the host activity. Responses
 * from the server are written through the content resolver and read back by a CursorLoader sorted
 * by product_type_sort. mCacheFlag and mPrevCheckedView track which row shows the check mark, so
 * onItemClick and bindView keep it on the selected row as views are recycled. Touches in the area
 * covered by the visible child menu are consumed by onTouch rather than passed to the list.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductClassListAPI;
import com.bellelin.coral.model.CoralProductClassListItem;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.ProductClassifyListActivity;
import com.bellelin.coral.ui.widget.MultiSwipeRefreshLayout;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;

public class ProductParentClassifyFragment extends BaseListFragment<CoralProductClassListAPI>
        implements AdapterView.OnItemClickListener, View.OnTouchListener {
    private ProductClassifyListActivity mActivity;
    public ImageView mPrevCheckedView;
    /**
     * Holds the position of the selected row. onItemClick clears it before adding one position, so
     * it has at most one entry after a click.
     */
    public ArrayList<Integer> mCacheFlag = new ArrayList<>();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        getActivity().onTouchEvent(event);
        return event.getX() > mActivity.childMenuMargin && mActivity.mChildLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ProductClassifyListActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener(this);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundColor(Color.WHITE);
        return rootView;
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        return mActivity != null ? new CursorLoader(mActivity,
                CoralContract.ProductClass.buildParentTypeIdUri("01"),
                CoralDatabaseQuery.ProductClassQuery.PROJECTION, null, null,
                "product_type_sort") : null;
    }

    @Override
    public void deliverResult(boolean isRefresh, CoralProductClassListAPI baseModel, Response response) {
        // Unlike the child fragment, this does not check isSuccess before reading the data.
        if (mActivity != null) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            if (isRefresh) {
                // On refresh, the existing "01" rows are deleted in the same batch before the
                // inserts, so a refresh with an empty list leaves no top-level rows.
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(CoralContract.ProductClass.buildParentTypeIdUri("01"));
                operations.add(builder.build());
            }
            for (CoralProductClassListItem item : baseModel.getData()) {

                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CoralContract.ProductClass.CONTENT_URI);

                builder.withValue("old_Product_Type_Code", item.oldProductTypeCode);
                builder.withValue("product_type_code", item.productTypeCode);
                builder.withValue("product_type_description", item.productTypeDescription);
                builder.withValue("product_type_name", item.productTypeName);
                builder.withValue("product_Type_Parents_Code", item.productTypeParentsCode);
                builder.withValue("product_type_sort", item.productTypeSort);
                builder.withValue("raw_add_time", item.rawAddTime);
                builder.withValue("raw_update_time", item.rawUpdateTime);
                builder.withValue("product_class_app_url", item.productClassAppUrl);
                builder.withValue("product_class_touch_url", item.productClassTouchUrl);
                operations.add(builder.build());
            }
            try {
                mActivity.getContentResolver().applyBatch("com.bellelin.coral", operations);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefreshFailed() {
        if (mNetworkErrorLayout != null) {
            mNetworkErrorLayout.setVisibility(View.GONE);
        }
        if (mEmptyLayout != null) {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadInBackground(int loading, int pageSize, Callback<CoralProductClassListAPI> callback) {
        // The paging arguments are unused: the whole top-level list is requested in one call.
        mCoralApiFactory.getProductApi().getProductClassList("01", callback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = getCursorAdapter().getCursor();
        // Cleared even when the cursor cannot move to the position, which leaves no row marked.
        mCacheFlag.clear();
        if (cursor != null && cursor.moveToPosition(position)) {
            String typeCode = cursor.getString(2);
            String typeName = cursor.getString(4);
            //表示先前点击了一个子菜单，则先隐藏,再显示
            if (mPrevCheckedView != null) {
                mPrevCheckedView.setVisibility(View.GONE);
            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // The clicked row's check view is remembered so that the next click can hide it.
            mPrevCheckedView = viewHolder.checkedImgView;
            mCacheFlag.add(position);
            //刷新剩下的子菜单列表
            mActivity.refreshChildMenu(typeCode, typeName, mPrevCheckedView);
        }
    }

    public class ProductClassListAdapter extends CursorAdapter {

        public ProductClassListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_product_class_list, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(view, mApp.getScreenWidth());
                view.setTag(viewHolder);
            }
            // Rows are recycled, so the check mark is set again from the stored position on every
            // bind. mPrevCheckedView is pointed at whichever view currently shows the selected
            // row, so that a later click hides the correct view.
            if (mCacheFlag.contains(cursor.getPosition())) {
                mPrevCheckedView = viewHolder.checkedImgView;
                mPrevCheckedView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkedImgView.setVisibility(View.GONE);
            }
            String typeDesc = cursor.getString(3);
            String productPic = cursor.getString(9);
            // Column 9 is appended to a fixed host prefix and loaded square-cropped at the
            // holder's size. The activity is used as the tag, so Picasso can group these requests
            // by it.
            mPicasso.load("http://image.catalog.example" + productPic)
                    .resize(viewHolder.width, viewHolder.height)
                    .centerCrop()
                    .config(Config.PRODUCT_BITMAP_CONFIG)
                    .tag(getActivity())
                    .into(viewHolder.typeImageView);

            viewHolder.typeNameView.setText(cursor.getString(4));
            viewHolder.typeDescView.setText(typeDesc);
        }
    }

    static class ViewHolder {
        int width;
        int height;
        ImageView typeImageView;
        ImageView checkedImgView;
        TextView typeNameView;
        TextView typeDescView;

        ViewHolder(View view, int screenWidth) {
            // The image size scales from a 90px box on a 720px-wide screen. For example,
            // screenWidth 1080 gives 1080*90/720 = 135, and the height equals the width, so the
            // image is square. Multiplying before the integer division keeps the fraction.
            width = screenWidth * 90 / 720;
            height = width * 90 / 90;
            typeImageView = (ImageView) view.findViewById(R.id.product_class_item_img);
            checkedImgView = (ImageView) view.findViewById(R.id.checked_view);
            typeNameView = (TextView) view.findViewById(R.id.product_class_item_name);
            typeDescView = (TextView) view.findViewById(R.id.product_class_item_desc);
            typeImageView.getLayoutParams().width = width;
            typeImageView.getLayoutParams().height = height;
        }
    }
}
