/*
 * Shows a grid of recommended products fetched from the network: either the "interested" list
 * through initData, or the "hot" list for a keyword through getData. Each successful response
 * replaces the grid's adapter with an InterestedAdapter over that response's list. An empty hot
 * list is also reported to the caller's Handler as message 2. Failures are ignored, so the grid
 * keeps its previous contents. The picture size is computed once in onCreateView and shared by
 * every item.
 */
package com.bellelin.coral.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductsRecommendation;
import com.bellelin.coral.model.CoralProductsRecommendationList;
import com.bellelin.coral.ui.ProductDetailActivity;
import com.bellelin.coral.ui.widget.ExpandableGridView;
import com.bellelin.coral.util.StringUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProductInterestedFragment extends BaseFragment {

    private static final String TYPE_HOT = "hot";
    private static final String TYPE_INTERESTED = "interested";
    private ExpandableGridView mListView;
    /**
     * Side of the square picture: 510/1080 of the screen width. For example, a 1080px screen gives
     * 510px and a 720px screen gives 340px.
     */
    private int targetWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int screenWidth = getScreenWidth();
        targetWidth = screenWidth * 510 / 1080;
        return inflater.inflate(R.layout.fragment_product_search_no_result, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mListView = (ExpandableGridView) view.findViewById(R.id.product_search_no_result_interested_list);
        // Set while the grid is still empty; its data only arrives later through getOnline.
        mListView.setExpanded(true);
        super.onViewCreated(view, savedInstanceState);
    }

    public void initData() {
        getOnline(TYPE_INTERESTED, null, null);
    }

    public void getData(String keyword, Handler handler) {
        getOnline(TYPE_HOT, keyword, handler);
    }

    /**
     * The callback checks isAdded so that a response arriving after the fragment is detached
     * doesn't touch its views. A null response, an unsuccessful result or a null data list leaves
     * the previous adapter in place.
     */
    private void getOnline(String type, String keyword, final Handler handler) {
        mCoralApiFactory.getProductApi().getRecommendationList(type, getCurrentCity(), keyword, new Callback<CoralProductsRecommendationList>() {
            @Override
            public void success(CoralProductsRecommendationList coralProductSearch, Response response) {
                if(coralProductSearch != null && isAdded()){
                    if(coralProductSearch.isSuccess()){
                        if(coralProductSearch.getData() != null){
                            mListView.setAdapter(new InterestedAdapter(coralProductSearch));
                            // Only the hot-list path through getData passes a Handler, so only
                            // that caller is told about empty results.
                            if(coralProductSearch.getData().size() == 0 && handler != null){
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mListView is assigned in onViewCreated, so this expects the view to have been created.
        mListView.setAdapter(null);
    }

    /**
     * Keeps the whole response object and reads its data list on every call, so the count and the
     * rows always come from the same list.
     */
    public class InterestedAdapter extends BaseAdapter {

        private CoralProductsRecommendationList coralProductSearch;

        public InterestedAdapter(CoralProductsRecommendationList coralProductSearch) {
            this.coralProductSearch = coralProductSearch;
        }

        @Override
        public int getCount() {
            return coralProductSearch.getData().size();
        }

        @Override
        public Object getItem(int position) {
            return coralProductSearch.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            final List<CoralProductsRecommendation> data = coralProductSearch.getData();
            // A new item view gets its holder and sold-out image once. Recycled views reuse both
            // from the tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_interested, null);
                vh.imgView = (ImageView) convertView.findViewById(R.id.weekly_new_stuff_img);
                vh.imgView.setLayoutParams(new RelativeLayout.LayoutParams(targetWidth, targetWidth));
                vh.nameView = (TextView) convertView.findViewById(R.id.weekly_new_stuff_pro_name);
                vh.priceView = (TextView) convertView.findViewById(R.id.weekly_new_stuff_pro_price);
                vh.marketView = (TextView) convertView.findViewById(R.id.weekly_new_stuff_pro_market_price);
                vh.add2Cart = (ImageView) convertView.findViewById(R.id.weekly_new_stuff_add_2_cart);
                vh.soldOutView = (ImageView) convertView.findViewById(R.id.weekly_new_stuff_sold_out);
                vh.downFlagView = convertView.findViewById(R.id.weekly_new_down_stuff_img);
                mPicasso.load(R.drawable.icon_top_sold_out)
                        .tag(getActivity())
                        .into(vh.soldOutView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The cart button and the market price are always hidden, although the market price
            // text is still filled in below.
            vh.add2Cart.setVisibility(View.GONE);
            vh.marketView.setVisibility(View.GONE);
            vh.downFlagView.setVisibility("down".equals(data.get(position).productStatus) ? View.VISIBLE : View.GONE);
            vh.nameView.setText(data.get(position).productName);
            // The sold-out badge shows when stock is empty or parses to 0. For example, "0" or ""
            // shows it and "3" hides it.
            vh.soldOutView.setVisibility(StringUtils.stringParseInt(data.get(position).stock) == 0
                    || TextUtils.isEmpty(data.get(position).stock) ? View.VISIBLE : View.GONE);
            vh.priceView.setText("￥ " + StringUtils.formatNumberStr(data.get(position).productPrice));
            vh.marketView.setText(getResources().getString(R.string.product_detail_market_price) + StringUtils.formatNumberStr(data.get(position).marketPrice));
            vh.marketView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            //设置商品图片
            mPicasso.load("http://image.shop.example" + data.get(position).indexmobileUrl_tumb)
                    .resize(targetWidth, targetWidth)
                    .centerCrop()
                    .config(Config.PRODUCT_BITMAP_CONFIG)
                    .tag(getActivity())
                    .into(vh.imgView);
            // Each bind creates a listener that captures this position. The detail screen receives
            // the product id and activity id, but not the product type or the list flag that the
            // category grid sends.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    intent.putExtra("key_product_id", data.get(position).productId);
                    intent.putExtra("key_action_id", data.get(position).activitiesId);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView imgView;
            TextView nameView;
            TextView priceView;
            TextView marketView;
            ImageView add2Cart;
            ImageView soldOutView;
            View downFlagView;
        }
    }
}
