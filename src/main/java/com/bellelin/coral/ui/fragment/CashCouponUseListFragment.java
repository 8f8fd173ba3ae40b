/*
 * Shows the usage history of one cash coupon card, with a header holding the card's image, name
 * and balance. The card number arrives through get(cardNumber) as a fragment argument and is then
 * used for the request, the loader URI and the delete on refresh. onViewCreated sizes and adds the
 * header, sets the adapter, starts the loader and requests the first page. deliverResult writes
 * each page into the provider and, on a refresh, fills the header. The CursorLoader rows are shown
 * by ListAdapter with formatted time, order number and a signed, coloured amount.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralCashCouponUseList;
import com.bellelin.coral.model.CoralCashCouponUseListItem;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.CashCouponUseListActivity;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.StringUtils;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;

public class CashCouponUseListFragment extends BaseListFragment<CoralCashCouponUseList> {

    private TextView mBalanceView;
    private TextView mCardNameView;
    private ImageView mCardImageView;

    private int mDetailImgWidth;
    private int mDetailImgHeight;

    private static final String KEY_CARD_NUMBER = "card_number";

    private String mCardNumber;

    /**
     * Builds the fragment with the card number in its arguments, so the value is restored with the
     * fragment.
     */
    public static CashCouponUseListFragment get(String cardNumber) {
        CashCouponUseListFragment ccuInstance = new CashCouponUseListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CARD_NUMBER, cardNumber);
        ccuInstance.setArguments(args);
        return ccuInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the base view is built so the number is ready for createLoader and
        // loadInBackground.
        mCardNumber = getArguments().getString(KEY_CARD_NUMBER);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyMessage(R.string.no_cash_coupon_use_list);
        // Image width is the screen width scaled by 505/1080 and height keeps a 505:320 ratio; a
        // 1080-pixel-wide screen gives 505 by 320.
        mDetailImgWidth = (getScreenWidth() * 505) / 1080;
        mDetailImgHeight = (mDetailImgWidth * 320) / 505;
        // The header is built after the image size is computed, because headerView applies it, and
        // is added before the adapter is set, which older ListView versions require.
        mListView.addHeaderView(headerView());
        setCursorAdapter(new ListAdapter(getActivity()));
        initLoader();
        // The first page is requested once here, not on every resume.
        refresh();
    }

    private View headerView(){
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_cash_coupon_use_list_head, mListView, false);
        mBalanceView = (TextView) headerView.findViewById(R.id.balance);
        mCardNameView = (TextView) headerView.findViewById(R.id.card_name);
        mCardImageView = (ImageView) headerView.findViewById(R.id.card_image);
        mCardImageView.getLayoutParams().width = mDetailImgWidth;
        mCardImageView.getLayoutParams().height = mDetailImgHeight;
        return headerView;
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        Activity activity = getActivity();
        return activity != null ? new CursorLoader(activity,
                CoralContract.CashCouponUseList.buildCardUri(mCardNumber),
                CoralDatabaseQuery.CashCouponUseListQuery.PROJECTION, null, null, null) : null;
    }

    @Override
    public void loadInBackground(int currentPage, int pageSize, Callback<CoralCashCouponUseList> callback) {
        // The offset is page times size, both sent as strings along with the card number; page 1
        // with size 20 sends offset "20".
        mCoralApiFactory.getUserApi().reqCashCouponUseList(String.valueOf(currentPage * pageSize), String.valueOf(pageSize), mCardNumber, callback);
    }

    @Override
    public void deliverResult(boolean refresh, CoralCashCouponUseList data, Response response) {
        Activity activity = getActivity();
        if (activity != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();

            // Only a refresh clears this card's stored rows, updates the empty view and fills the
            // header from the response; later pages just append.
            if(refresh){
                LogUtils.LOGE("TAG", data.getData().size() + "   <<<  ");
                ((CashCouponUseListActivity)activity).mEmptyView.setVisibility(data.getData().size() == 0 ? View.VISIBLE : View.GONE);
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(CoralContract.CashCouponUseList.buildCardUri(mCardNumber));
                batch.add(builder.build());
                mBalanceView.setText("￥" + StringUtils.formatNumberStr(data.data.remainder));
                mCardNameView.setText(data.data.cardName);
                mPicasso.load("http://image.cardshop.example"+data.data.url)
                        .resize(mDetailImgWidth, mDetailImgHeight)
                        .centerCrop()
                        .into(mCardImageView);
            }
            for(CoralCashCouponUseListItem item : data.data.apiShoppingCardUseInfoList){

                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CoralContract.CashCouponUseList.CONTENT_URI);
                builder.withValue("card_use_log_id", item.cardUseLogId);
                // The card id stored comes from the response, while the delete and the loader URI
                // use mCardNumber; rows are listed only when the two match.
                builder.withValue("card_id", data.data.cardNumber);
                builder.withValue("out_biz_no", item.outBizNo);
                builder.withValue("use_money", item.useMoney);
                builder.withValue("use_time", item.useTime);
                builder.withValue("use_type", item.useType);
                batch.add(builder.build());
            }
            try {
                // A failed batch is only printed; the screen keeps whatever rows were stored
                // before.
                getActivity().getContentResolver().applyBatch("com.bellelin.coral", batch);
            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    static class ViewHolder {
        public TextView date, useType, orderId, usePrice;
        public ViewHolder(View view) {
            date = (TextView) view.findViewById(R.id.date);
            useType = (TextView) view.findViewById(R.id.use_type);
            orderId = (TextView) view.findViewById(R.id.order_id);
            usePrice = (TextView) view.findViewById(R.id.use_price);
        }
    }

    private class ListAdapter extends CursorAdapter {
        /**
         * Kept so the Phrase lookups in bindView can read string resources.
         */
        private Context mContext;
        public ListAdapter(Context context) {
            super(context, null);
            mContext = context;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.fragment_cash_coupon_use_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            // Column indices follow the order of CashCouponUseListQuery.PROJECTION: 4 time, 5
            // type, 2 order number, 3 amount.
            String useTime = cursor.getString(4);
            String useType = cursor.getString(5);
            String outBizNo = cursor.getString(2);
            String usePrice = cursor.getString(3);

            // Fills the time key of the trade-time string resource; the order-number line is built
            // the same way.
            String stringTime = Phrase.from(mContext, R.string.cash_trade_time)
                    .put("time", useTime)
                    .format().toString();

            String stringOrder = Phrase.from(mContext, R.string.cash_order_id)
                    .put("order_id", outBizNo)
                    .format().toString();

            holder.date.setText(stringTime);
            holder.orderId.setText(stringOrder);

            // A type of "drawback" is shown as a refund with a plus sign in one colour; any other
            // value, null included, is shown as spending with a minus sign in another.
            if("drawback".equals(useType)){
                holder.useType.setText(R.string.reBack);
                holder.useType.setTextColor(0xff439a00);
                holder.usePrice.setTextColor(0xff439a00);
                holder.usePrice.setText("+￥" + StringUtils.formatNumberStr(usePrice));
            }else{
                holder.useType.setText(R.string.consume);
                holder.useType.setTextColor(0xfff5a343);
                holder.usePrice.setTextColor(0xfff5a343);
                holder.usePrice.setText("-￥" + StringUtils.formatNumberStr(usePrice));
            }
        }
    }
}
