/*
 * Lists the consultation questions and replies for one product, either from all users or only from
 * the signed-in user, depending on setSearchType. loadInBackground requests a page of
 * consultations and, separately, the product's details, which setProduct writes into views of the
 * host activity. deliverResult stores the page in the content provider, and the CursorLoader from
 * createLoader reads the rows back newest first for ListAdapter. The product id, activities id and
 * SKU code come from static getters on GoodsOnlineConsultActivity. No fetch starts in
 * onViewCreated; the refresh in onResume makes the first request.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralGoodsOnlineConsult;
import com.bellelin.coral.model.CoralGoodsOnlineConsultList;
import com.bellelin.coral.model.CoralProductDetaileds;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.GoodsOnlineConsultActivity;
import com.bellelin.coral.ui.widget.roundimageview.RoundedTransformationBuilder;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.StringUtils;
import com.bellelin.coral.util.TimeUtils;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GoodsOnlineConsultFragment extends BaseListFragment<CoralGoodsOnlineConsultList>
        implements AdapterView.OnItemClickListener {

    private final String TAG = "GoodsOnlineConsultFragment";

    /**
     * "" means consultations from all users; otherwise it is the signed-in user's id. It picks
     * both the request filter and the provider URIs to query and clear.
     */
    private String mUserId = null;
    /**
     * Defaults to 0, which means all users. Because mUserId is derived in onViewCreated,
     * setSearchType must be called before the view is created to take effect.
     */
    private int mSearchType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getCoralUser() is consulted only when the search type is non-zero, so the all-users view
        // does not read the user.
        mUserId = mSearchType == 0 ? "" : getCoralUser().user.userId;
        // The fragment registers itself as the item listener, but onItemClick does nothing, so row
        // taps have no action.
        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);

        setEmptyMessage(R.string.goods_online_consult_empty);
        setCursorAdapter(new ListAdapter(getActivity()));
        initLoader();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public Loader<Cursor> createLoader(int loaderId, Bundle bundle) {
        Activity activity = getActivity();
        if (activity != null) {
            // The URI follows mSearchType just as mUserId does, so the loader reads the same
            // subset that deliverResult clears on refresh.
            Uri uri = mSearchType == 0 ?
                    CoralContract.GoodsOnlineConsult.queryGoodsOnlineConsult() :
                    CoralContract.GoodsOnlineConsult.queryGoodsOnlineConsultMy(mUserId);

            // Sorts on the stored row_add_time text; with the "yyyy-MM-dd HH:mm:ss" form that
            // bindView parses, the text order matches time order, newest first.
            return new CursorLoader(
                    activity,
                    uri,
                    CoralDatabaseQuery.GoodsOnlineConsultQuery.PROJECTION,
                    null,
                    null,
                    "row_add_time DESC"
            );
        }

        return null;
    }

    @Override
    public void loadInBackground(int page, int perPage, final Callback<CoralGoodsOnlineConsultList> callback) {
        // Page index to row offset: page 1 with perPage 10 sends start "10" and length "10".
        mCoralApiFactory.getProductApi().getGoodsOnlineConsultList(
                GoodsOnlineConsultActivity.getProductId(),
                mUserId,
                String.valueOf(page * perPage), // page ==> start
                String.valueOf(perPage), // perPage ==> length
                "",
                callback
        );

        //获取商品详情
        mCoralApiFactory.getProductApi().getProductDetailedInfo(
                GoodsOnlineConsultActivity.getProductId(),
                GoodsOnlineConsultActivity.getActivitiesId(),
                GoodsOnlineConsultActivity.getSkuCode(),
                new Callback<CoralProductDetaileds>() {
                    @Override
                    public void success(CoralProductDetaileds coralProductDetaileds, Response response) {
                        // A response marked unsuccessful shows its status message as a toast
                        // instead of filling the product header.
                        if (coralProductDetaileds.isSuccess()) {
                            if (coralProductDetaileds.data != null) {
                                String productName = coralProductDetaileds.data.productName;
                                String productPrice = coralProductDetaileds.data.productPrice;
                                String indexmobileUrl_tumb = coralProductDetaileds.data.indexmobileUrl_tumb;

                                // The price goes first, matching the parameter order of
                                // setProduct.
                                setProduct(StringUtils.formatNumberStr(productPrice), productName, indexmobileUrl_tumb);
                            }
                        } else {
                            makeToast(coralProductDetaileds.statusMsg);
                        }
                    }

                    // A failed product request is ignored, so the header keeps whatever it showed
                    // before.
                    @Override
                    public void failure(RetrofitError retrofitError) {

                    }
                }
        );
    }

    @Override
    public void deliverResult(boolean isRefresh, CoralGoodsOnlineConsultList result, Response response) {
        Activity activity = getActivity();

        if (activity != null) {
            ArrayList<ContentProviderOperation> listOperations = new ArrayList<>();
            ContentProviderOperation.Builder storeOperation;
            if (isRefresh) {
                // The delete target depends on mUserId: "" clears the all-users rows and any other
                // value clears that user's rows, so a refresh replaces only the subset being
                // shown.
                if ("".equals(mUserId)) {
                    storeOperation = ContentProviderOperation.newDelete(
                            CoralContract.GoodsOnlineConsult.queryGoodsOnlineConsult());
                } else {
                    storeOperation = ContentProviderOperation.newDelete(
                            CoralContract.GoodsOnlineConsult.queryGoodsOnlineConsultMy(mUserId));
                }

                listOperations.add(storeOperation.build());
            }

            for (CoralGoodsOnlineConsult goodsOnlineConsult: result.cop) {
                storeOperation = ContentProviderOperation.newInsert(CoralContract.GoodsOnlineConsult.CONTENT_URI);

                storeOperation.withValue("comment", goodsOnlineConsult.comment);
                storeOperation.withValue("row_add_time", goodsOnlineConsult.rowAddTime);
                // product_id comes from the host activity rather than the response item, tying the
                // stored rows to the product the URIs select.
                storeOperation.withValue("product_id", GoodsOnlineConsultActivity.getProductId());
                storeOperation.withValue("user_id", goodsOnlineConsult.userId);
                storeOperation.withValue("user_name", goodsOnlineConsult.username);
                storeOperation.withValue("order_message_board_id", goodsOnlineConsult.orderMessageBoardId);
                storeOperation.withValue("reply_comment", goodsOnlineConsult.replyComment);
                storeOperation.withValue("reply_time", goodsOnlineConsult.replyTime);
                storeOperation.withValue("reply_user_name", goodsOnlineConsult.replyUserName);
                storeOperation.withValue("headImg", goodsOnlineConsult.headImg);
                listOperations.add(storeOperation.build());
            }

            try {
                // Batch failures are only printed; the list keeps whatever rows the provider
                // already had.
                activity.getContentResolver().applyBatch("com.bellelin.coral", listOperations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private class ListAdapter extends CursorAdapter {

        public ListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_goods_online_consult, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            GoodsOnlineConsultViewHolder viewHolder = (GoodsOnlineConsultViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new GoodsOnlineConsultViewHolder(view);
                view.setTag(viewHolder);
            }

            // The columns are read by position in GoodsOnlineConsultQuery.PROJECTION: 1 comment, 2
            // add time, 3 user name, 4 reply comment, 5 reply user name, 6 head image.
            String comment = cursor.getString(1);
            String userName = cursor.getString(3);
            String rowAddTime = cursor.getString(2);
            String replyUserName = cursor.getString(5);
            String replyComment = cursor.getString(4);
            String headImg = cursor.getString(6);

            String time;
            // The label uses the day difference from now. For a value ending " 14:05:33", 0 days
            // gives "今天 14:05" and 1 day gives "昨天 14:05". The substring runs from the space, kept
            // as a separator, to the last colon. Older rows show the full text up to the minutes.
            switch (TimeUtils.getDaysDifference(rowAddTime, new Date())) {
                case 0:
                    time = "今天" + rowAddTime.substring(rowAddTime.indexOf(" "), rowAddTime.lastIndexOf(":"));
                    break;
                case 1:
                    time = "昨天" + rowAddTime.substring(rowAddTime.indexOf(" "), rowAddTime.lastIndexOf(":"));
                    break;
                default:
                    time = rowAddTime.substring(0, rowAddTime.lastIndexOf(":"));
                    break;
            }

            viewHolder.nameView.setText(userName);
            viewHolder.questionTextView.setText(comment);
            viewHolder.timeView.setText(time);
            // Whether the answer is shown is decided by the reply user name, not the reply text.
            if (TextUtils.isEmpty(replyUserName)) {
                viewHolder.answerTextView.setVisibility(View.GONE);
            } else {
                viewHolder.answerTextView.setText(replyComment);
                viewHolder.answerTextView.setVisibility(View.VISIBLE);
            }

            // Draws the head image as an oval with a 2dp white border; the transformation is
            // rebuilt on every bind.
            Transformation transformation = new RoundedTransformationBuilder()
                    .borderColor(Color.WHITE)
                    .borderWidthDp(2)
                    .cornerRadiusDp(30)
                    .oval(true)
                    .build();
            // The stored path is appended to a fixed image host prefix. The request is tagged with
            // the activity so Picasso can pause or cancel this screen's loads together, and a
            // missing or failed image falls back to the default head.
            mPicasso
                    .load("http://image.shop.example"+headImg)
                    .resizeDimen(R.dimen.head_image_size, R.dimen.head_image_size)
                    .centerCrop()
                    .transform(transformation)
                    .placeholder(R.drawable.user_head_image)
                    .error(R.drawable.user_head_image)
                    .tag(getActivity())
                    .into(viewHolder.headPortraitView);
        }
    }

    class GoodsOnlineConsultViewHolder {

        ImageView headPortraitView;
        TextView nameView;
        TextView timeView;
        TextView questionTextView;
        TextView answerTextView;

        public GoodsOnlineConsultViewHolder(View item) {
            headPortraitView = (ImageView) item.findViewById(R.id.item_goods_online_consult_headportrait);
            nameView = (TextView) item.findViewById(R.id.item_goods_online_consult_name);
            // formatSize turns the double into a float through its string form, so 12.67 stays
            // 12.67; setTextSize(float) treats the value as scaled pixels.
            nameView.setTextSize(formatSize(12.67));
            timeView = (TextView) item.findViewById(R.id.item_goods_online_consult_time);
            timeView.setTextSize(formatSize(11.3));
            questionTextView = (TextView) item.findViewById(R.id.item_goods_online_consult_qtext);
            questionTextView.setTextSize(14);
            answerTextView = (TextView) item.findViewById(R.id.item_goods_online_consult_atext);
            answerTextView.setTextSize(14);
        }
    }

    public void reFreshView() {
        // Public entry point for the host to reload the list from the network.
        super.refresh();
    }

    /**
     * These views belong to the host activity's layout, not the fragment's. This runs from an
     * async callback, so it does nothing once the fragment is detached.
     */
    private void setProduct(String productPrice, String productName, String productImgUrl) {
        if (getActivity() == null) {
            return;
        }
        // These lookups return null if the host layout lacks the ids, and the setters after them
        // then throw.
        TextView productNameView = (TextView) getActivity().findViewById(R.id.goods_online_consult_product_name);
        productNameView.setTextSize(17.0F);
        ImageView productImgView = (ImageView) getActivity().findViewById(R.id.goods_online_consult_product_img);
        TextView moneyView = (TextView) getActivity().findViewById(R.id.goods_online_consult_product_money);
        moneyView.setTextSize(15.0F);
        moneyView.setText("￥ " + productPrice);
        productNameView.setText(productName);
        String imgUrl = "http://image.shop.example" + productImgUrl;
        // The product image is fitted inside a 94 by 64 dp box converted to pixels; centerInside
        // keeps its aspect ratio.
        int imageWidth = DensityUtils.dip2px(getActivity(), 94);
        int imageHeight = DensityUtils.dip2px(getActivity(), 64);
        mPicasso.load(imgUrl)
                .resize(imageWidth, imageHeight)
                .centerInside()
                .tag(getActivity())
                .into(productImgView);
    }

    /**
     * 0 shows all users' consultations and any other value shows only the signed-in user's, since
     * onViewCreated derives mUserId from this field.
     */
    public void setSearchType(int mSearchType) {
        this.mSearchType = mSearchType;
    }

    /**
     * Converts through String.valueOf so the float gets the decimal value as written, such as
     * 11.3, rather than a widened binary approximation.
     */
    private float formatSize(double s){
        return Float.valueOf(String.valueOf(s));
    }
}
