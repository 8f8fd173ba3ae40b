/*
 * Shows a ranked list of recommended products fetched through the product API, with
 * pull-to-refresh, an empty view and a network-error view. onCreateView restores the two request
 * parameters, wires up the views and calls onRefresh. onRefresh sends the request with this
 * fragment as the Retrofit callback, and success or failure then decides which of the list, empty
 * and error views is visible. Each row built by TopTenAdapter opens product details when tapped
 * and offers an add-to-basket dialog. The isAdding flag is set when a purchase is confirmed and
 * cleared when MyHandler receives message 1, and while it is set no new dialog opens.
 */
package com.bellelin.coral.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductsRecommendation;
import com.bellelin.coral.model.CoralProductsRecommendationList;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.ProductDetailActivity;
import com.bellelin.coral.ui.TopTenActivity;
import com.bellelin.coral.ui.widget.MultiSwipeRefreshLayout;
import com.bellelin.coral.util.AddToBasketDialog;
import com.bellelin.coral.util.AddToBasketUtils;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.StringUtils;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment is its own listener for refresh, row clicks, the retry logo and the network
 * response, so all of these state changes act on the fields below.
 */
public class TopTenFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, Callback<CoralProductsRecommendationList>,View.OnClickListener{
    private ListView mListView;
    private MultiSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * recommendType and mType are the first and third arguments of getRecommendationList; being
     * public, they can be set from outside before onCreateView runs the first request.
     */
    public String recommendType;
    public String mType;

    /**
     * Bundle keys written in onSaveInstanceState and read back at the top of onCreateView.
     */
    private static final String SAVE_PRODUCT_TYPE = "saveProductType";
    private static final String SAVE_RECOMMEND_TYPE = "saveRecommendType";

    /**
     * A product whose productStatus equals this string is drawn with the down flag and a selected
     * cart icon.
     */
    private static final String PRODUCT_STATUS_DOWN = "down";

    private View mEmptyView;
    private View mNetworkErrorView;

    /**
     * True from the moment a purchase is confirmed in the dialog until MyHandler receives message
     * 1; while it is true, tapping a cart icon does nothing.
     */
    private boolean isAdding = false;
    /**
     * Passed to AddToBasketUtils.startJoinCartAnim so the animation can report back to this
     * fragment.
     */
    private MyHandler myHandler = new MyHandler(this);

    public final static String RECOMMEND_TYPE = "hot";
    public final static String KEY_ALL = "interested";
    public final static String RECOMMEND_TYPE_ALL = "interested";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // Restored values replace any that were set before, so a recreated fragment repeats the
        // same request.
        if (null != savedInstanceState) {
            mType = savedInstanceState.getString(SAVE_PRODUCT_TYPE);
            recommendType = savedInstanceState.getString(SAVE_RECOMMEND_TYPE);
        }
        View view = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_top_ten, container, false);
        mListView = (ListView) view.findViewById(R.id.top_ten_list_view);
        mListView.setOnItemClickListener(this);
        mSwipeRefreshLayout = ((MultiSwipeRefreshLayout) view.findViewById(R.id.fragment_top_ten_swipe));
        mSwipeRefreshLayout.setColorSchemeColors(R.color.swipe_refresh_color_1, R.color
                .swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mEmptyView = view.findViewById(R.id.empty);
        mNetworkErrorView = view.findViewById(R.id.network_error);

        if (null != getActivity()) {
            DisplayMetrics metric = getResources().getDisplayMetrics();
            // The same 97dp pixel value pads the list top and is handed to
            // setProgressBarTopWhenActionBarShown, so both use one offset.
            int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 97.0f,
                    metric);
            int bottomPadding = DensityUtils.dip2px(getActivity(), 50);

            mListView.setPadding(0, topPadding, 0, bottomPadding);
            // The cast requires the host activity to be a BaseActivity; any other host throws
            // ClassCastException here.
            BaseActivity activity = ((BaseActivity) getActivity());
            activity.setupSwipeRefresh(mSwipeRefreshLayout);
            activity.setProgressBarTopWhenActionBarShown(topPadding);
            activity.enableActionBarAutoHide(mListView,null);
        }
        view.findViewById(R.id.network_error_logo).setOnClickListener(this);
        mSwipeRefreshLayout.setProgressViewOffset(false, DensityUtils.dip2px(getActivity(), 0), DensityUtils
                .dip2px(getActivity(), 100));
        // The first load starts as soon as the view exists; it comes after the list, swipe and
        // state views are assigned because onRefresh and the callbacks use them.
        onRefresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears any messages still queued on myHandler once the view is torn down.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_PRODUCT_TYPE, mType);
        outState.putString(SAVE_RECOMMEND_TYPE, recommendType);
    }

    private void getData() {
        // The call is asynchronous; Retrofit later calls success or failure on this fragment, and
        // getCurrentCity supplies the second argument.
        mCoralApiFactory.getProductApi().getRecommendationList(recommendType, getCurrentCity(), mType, this);
    }

    @Override
    public void onRefresh() {
        // A refresh requested while the fragment is detached is ignored, so no request starts and
        // the spinner is left as it is.
        if (!isAdded()) {
            return;
        }
        mSwipeRefreshLayout.setRefreshing(true);
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        // The row object comes from the adapter's list, so the clicked position maps directly onto
        // the response data; its id and type code go to the detail screen as extras.
        CoralProductsRecommendation item = (CoralProductsRecommendation) parent.getAdapter()
                .getItem(position);
        intent.putExtra("key_product_id", item.productId);
        intent.putExtra("key_product_type", item.productTypeCode);
        startActivity(intent);
    }

    @Override
    public void success(final CoralProductsRecommendationList coralProductsRecommendationList, Response response) {
        // A response that arrives after the fragment is detached is dropped without touching any
        // view.
        if (!isAdded()) {
            return;
        }
        mSwipeRefreshLayout.setRefreshing(false);

        mNetworkErrorView.setVisibility(View.GONE);
        // A null body, or one whose isSuccess is false, only stops the spinner and hides the error
        // view; the list keeps its previous content.
        if (null != coralProductsRecommendationList && coralProductsRecommendationList.isSuccess()) {
            // An empty data list clears the adapter and shows the empty view; otherwise a new
            // adapter is built over the whole response.
            if (coralProductsRecommendationList.getData().size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mListView.setAdapter(null);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mListView.setAdapter(new TopTenAdapter(coralProductsRecommendationList));
            }
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // On failure the error view replaces both the list and the empty view; tapping its logo
        // calls onRefresh again.
        mSwipeRefreshLayout.setRefreshing(false);
        mNetworkErrorView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the network error logo is handled; other ids fall through.
        switch (v.getId()){
            case R.id.network_error_logo:
                onRefresh();
                break;
        }
    }

    /**
     * Reads straight from the response object it wraps, so getCount, getItem and getView all index
     * the same data list; item ids are simply the positions.
     */
    public class TopTenAdapter extends BaseAdapter {
        private CoralProductsRecommendationList coralProductsRecommendationList;

        public TopTenAdapter(CoralProductsRecommendationList coralProductsRecommendationList) {
            this.coralProductsRecommendationList = coralProductsRecommendationList;
        }

        @Override
        public int getCount() {
            return coralProductsRecommendationList.getData().size();
        }

        @Override
        public Object getItem(int position) {
            return coralProductsRecommendationList.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // With no activity there is nothing to inflate or load into, so no row view is
            // returned.
            if (getActivity() == null) {
                return null;
            }
            final ViewHolder holder;
            // Rows are recycled: a new row is inflated and its subviews are cached in a ViewHolder
            // stored as the tag, while a reused row gets its holder back from that tag. Every
            // field below is set again for each position, since a recycled row still shows the
            // previous item.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_top_ten, null);
                holder.imgView = (ImageView) convertView.findViewById(R.id.item_top_ten_img);
                holder.top1View = (ImageView) convertView.findViewById(R.id.top_ten_t1);
                holder.addCartView = (ImageView) convertView.findViewById(R.id.top_ten_add_to_cart);
                holder.top23View = (TextView) convertView.findViewById(R.id.top_ten_t2_3);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_top_ten_name);
                holder.priceView = (TextView) convertView.findViewById(R.id.item_top_ten_price);
                holder.countView = (TextView)convertView.findViewById(R.id.item_top_ten_count_off_tv);
                holder.marketView = (TextView) convertView.findViewById(R.id.item_total_market_price);
                holder.soldOutView = (ImageView)convertView.findViewById(R.id.item_top_sold_out_img);
                mPicasso.load(R.drawable.icon_top_sold_out).tag(getActivity()).into(holder.soldOutView);
                holder.downViewFlag = convertView.findViewById(R.id.down_flag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CoralProductsRecommendation cpr = (CoralProductsRecommendation) coralProductsRecommendationList
                    .getData().get(position);
            // Any status other than the down string, including null, counts as up.
            boolean isUp = !PRODUCT_STATUS_DOWN.equals(cpr.productStatus);
            // Rank badges: position 0 shows the first-place image, and positions 1 and 2 show the
            // text view with "2" or "3". Other rows hide both, so the "3" text set for them is
            // never seen.
            holder.top1View.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.top23View.setText(position == 1 ? "2" : "3");
            holder.top23View.setVisibility((position == 1 || position == 2) ? View.VISIBLE : View.GONE);
            // Only items with a non-empty activity id show a discount figure; for other items the
            // view is hidden and emptied so a recycled row does not keep an old value.
            if(!TextUtils.isEmpty(cpr.activitiesId)){
                holder.countView.setVisibility(View.VISIBLE);
                // The figure is in tenths with integer division: a market price of 200 and an
                // activity price of 150 give 150*10/200 = 7, because 7.5 is truncated.
                int marketPrice = StringUtils.stringParseInt(cpr.marketPrice);
                // a zero market price has no discount ratio
                int count = marketPrice == 0 ? 0 : StringUtils.stringParseInt(cpr.activitiesPrice)*10/marketPrice;
                holder.countView.setText(count + getResources().getString(R.string.count));
            }else{
                holder.countView.setVisibility(View.GONE);
                holder.countView.setText("");
            }
            // Down items show the down flag and a selected cart icon; up items clear both.
            holder.downViewFlag.setVisibility(isUp ? View.GONE : View.VISIBLE);
            holder.addCartView.setSelected(!isUp);
            holder.nameView.setText(cpr.productName);
            holder.priceView.setText(getResources().getString(R.string.integral_yuan) + StringUtils.formatNumberStr
                    (cpr.productPrice));
            holder.marketView.getPaint().setStrikeThruText(true);
            holder.marketView.setText(getResources().getString(R.string.product_detail_market_price) + StringUtils
                    .formatNumberStr(cpr.marketPrice));
            // The image URL is a fixed host prefix followed by the item's thumbnail path; Picasso
            // resizes the image to the row dimensions, crops it and tags the request with the
            // activity.
            mPicasso.load("http://image.shop.example" + ((CoralProductsRecommendation) coralProductsRecommendationList
                    .getData().get(position)).indexmobileUrl_tumb)
                    .resizeDimen(R.dimen.list_item_top_ten_image_width, R.dimen.list_item_top_ten_image_height)
                    .error(R.drawable.img_error).placeholder(R.drawable.img_place_holder).centerCrop()
                    .config(Config.PRODUCT_BITMAP_CONFIG).tag(getActivity()).into(holder.imgView);
            // A new listener is attached on each bind so that it captures this position's cpr and
            // holder; the dialog is built with the product's id, image, name, price and activity
            // id.
            holder.addCartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isAdding) {
                        new AddToBasketDialog.Builder().setActivity((BaseActivity) getActivity()).setProductId(cpr
                                .productId).setImageMobileUrl(cpr.indexmobileUrl_tumb).setAdd2CartEvent(new
                                        AddToBasketDialog.OnClickBuy() {
                                    @Override
                                    public void onClick(AddToBasketDialog dialog, String count) {
                                        // Set before the animation starts, so further cart taps
                                        // are ignored until the handler clears it. The cart view's
                                        // window location is the animation target, and the cast
                                        // requires the host to be a TopTenActivity.
                                        isAdding = true;
                                        int[] outLocation = new int[2];
                                        ((TopTenActivity) getActivity()).getCartView().getLocationInWindow
                                                (outLocation);
                                        AddToBasketUtils.startJoinCartAnim(getActivity(), holder.imgView,
                                                outLocation, myHandler, count);
                                    }
                                }).setProductName(cpr.productName).setProductPrice(cpr.productPrice)
                                .setActivityId(cpr.activitiesId).build();
                    }
                }
            });
            // The sold-out image shows when the stock string parses to 0.
            holder.soldOutView.setVisibility(StringUtils.stringParseInt(cpr.stock) == 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }

        /**
         * Cached subviews of one row, stored as the row's tag.
         */
        class ViewHolder {
            ImageView imgView;
            ImageView addCartView;
            ImageView top1View;
            ImageView soldOutView;
            TextView countView;
            View downViewFlag;
            TextView top23View;
            TextView nameView;
            TextView priceView;
            TextView marketView;
        }
    }

    /** Clears the adding flag once the add-to-cart animation reports completion (what == 1). */
    static class MyHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages are still queued.
         */
        final WeakReference<TopTenFragment> weakReference;

        MyHandler(TopTenFragment fragment) {
            weakReference = new WeakReference<TopTenFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TopTenFragment fragment = weakReference.get();
            // Once the fragment has been collected the message is dropped.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    fragment.isAdding = false;
                    break;
            }
        }
    }

}
