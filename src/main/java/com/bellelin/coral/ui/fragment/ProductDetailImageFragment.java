/*
 * Shows a product's detail images as a vertical list, one full-width image per row. The host hands
 * over the image paths with setImageData, and ref then builds the adapter, so onViewCreated must
 * run before ref because ref uses the list view. The paths are also saved with the instance state
 * and restored in onViewCreated, which replaces whatever setImageData stored.
 */
package com.bellelin.coral.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.ui.ProductDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailImageFragment extends BaseFragment {

    private static final String SAVE_KEY_IMAGE_LIST = "image_list";

    private ListView mListView;
    /**
     * May be null until setImageData is called or state is restored.
     */
    private ArrayList<String> mImageList;//父Activity传来
    private int screenWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_product_image_detail, container, false);
    }
    
    public void setImageData(ArrayList<String> imageList){
        this.mImageList = imageList;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.show_product_list_view);
        screenWidth = mApp.getScreenWidth();
        if (savedInstanceState != null) {
            mImageList = savedInstanceState.getStringArrayList(SAVE_KEY_IMAGE_LIST);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null list is saved as null and restores as null, which the adapter treats as empty.
        outState.putStringArrayList(SAVE_KEY_IMAGE_LIST, mImageList);
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing when detached; otherwise it lets the host hide its action bar while this list
     * scrolls, then replaces the adapter with a fresh one over the current paths.
     */
    public void ref() {
        if (getActivity() != null) {
            ((ProductDetailActivity) getActivity()).enableActionBarAutoHide(mListView, null);
            mListView.setAdapter(new MyAdapter(mImageList));
            ((MyAdapter) mListView.getAdapter()).notifyDataSetChanged();//适配器中的list变了，再次更新通知
        }
    }

    static class ViewHolder {
        ImageView detailView;
    }

    class MyAdapter extends BaseAdapter {
        /**
         * The adapter copies the paths into its own list, so later changes to mImageList are not
         * seen until ref builds a new adapter.
         */
        final List<String> images = new ArrayList<>();

        MyAdapter(List<String> pics) {
            if (pics != null)
                images.addAll(pics);
        }

        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            return images.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row is a bare ImageView, which is also its holder's only view and is reused when
         * recycled.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                ImageView detailView = new ImageView(getActivity());
                detailView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                vh.detailView = detailView;
                convertView = detailView;
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Paths are relative and joined to a fixed host. Picasso resizes each image to the
            // screen width with height 0, which keeps the aspect ratio; the activity tag groups
            // these requests so they can be paused or cancelled together.
            String url = "http://image.shop.example" + images.get(position);
            mPicasso.load(url).resize(screenWidth, 0).centerCrop()
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.place_holder)
                    .config(Config.PRODUCT_BITMAP_CONFIG)
                    .tag(getActivity()).into(vh.detailView);
            return convertView;
        }
    }
}
