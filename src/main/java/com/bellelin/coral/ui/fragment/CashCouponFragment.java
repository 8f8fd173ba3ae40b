/*
 * Shows the signed-in user's cash coupon cards as a list fed by a content provider, and opens an
 * animated detail overlay for the card that is tapped. Each page is requested from the user API in
 * loadInBackground. deliverResult writes the page into the provider, and the CursorLoader from
 * createLoader reads the user's rows back into ListAdapter. Tapping a row drops the other visible
 * rows, raises the tapped one and fades the balance header. The detail view, already attached to
 * the activity's decor view, then becomes visible; hideDetail slides it away again. onAttach must
 * run before the view is built because parentActivity is used throughout, and initAnimOpenView
 * must run before any click.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralCashCouponItem;
import com.bellelin.coral.model.CoralCashCouponList;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.AdvDisplayActivity;
import com.bellelin.coral.ui.CashCouponActivity;
import com.bellelin.coral.ui.CashCouponUseListActivity;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.DisplayUtils;
import com.bellelin.coral.util.StringUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;

public class CashCouponFragment extends BaseListFragment<CoralCashCouponList>
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Set in onAttach by a cast, so hosting this fragment in any other activity throws
     * ClassCastException there; its empty view, add button and back-key flag are changed directly
     * from here.
     */
    private CashCouponActivity parentActivity;
    private String mCurrentUserId;
    /**
     * The card currently opened in the detail view; openDetailView and the use-list click read it,
     * and it stays set after the detail is hidden.
     */
    private CoralCashCouponItem mMoveUpItemObj;
    
    private RelativeLayout mBalanceLayout;
    /**
     * Used as the list's top padding and the refresh spinner offset, because the balance header is
     * laid over the list rather than added as a list header.
     */
    private int mHeaderViewHeight;

    private TextView mTotalBalanceView;

    /**
     * Row backgrounds: the first four entries cycle by row position and the last is used for cards
     * whose balance parses to zero.
     */
    private static final int[] CASH_COUPON_BG = {
            R.drawable.cash_coupon_red, R.drawable.cash_coupon_yellow,
            R.drawable.cash_coupon_sky_blue, R.drawable.cash_coupon_green,
            R.drawable.cash_coupon_gray
    };

    // use detail view fields
    private View mAnimOpenView, mMoveUpView;
    /**
     * Blocks a second tap while the rise animation runs; set back to true when that animation
     * ends.
     */
    private boolean mItemClickEnable = true;
    private int mDetailImgWidth;
    private int mDetailImgHeight;

    private LinearLayout mDetailCashCouponBgView;
    private ImageView mDetailCardImgView;
    private TextView mDetailCardNameView;
    private TextView mDetailCardBalanceView;
    private TextView mDetailCardSpecificationView;

    /**
     * Duration in milliseconds shared by the rise, drop and header fade animations.
     */
    private static final int ARGS_ANIM_TIME = 400;

    public static CashCouponFragment get() {
        return new CashCouponFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivity = (CashCouponActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is cast to RelativeLayout so the header can sit on top of the list inside
        // the same container.
        RelativeLayout view = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        initHeaderView();
        view.setBackgroundColor(Color.WHITE);
        view.addView(mBalanceLayout);
        mHeaderViewHeight = getResources().getDimensionPixelOffset(R.dimen.cash_coupon_header_height);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int progressBarStartMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
        int progressBarEndMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
        // Read before initLoader, because createLoader builds its URI from this id.
        mCurrentUserId = getCoralUser().user.userId;

        mListView.setOnItemClickListener(this);
        mListView.setDividerHeight(0);
        // Top padding equal to the header height keeps the first card from being hidden under the
        // overlaid header.
        mListView.setPadding(0, mHeaderViewHeight, 0, 0);
        // Both spinner offsets are pushed down by the header height so the refresh indicator
        // appears below the header.
        mSwipeRefreshLayout.setProgressViewOffset(false, mHeaderViewHeight + progressBarStartMargin,
                mHeaderViewHeight + progressBarEndMargin);
        
        setCursorAdapter(new ListAdapter(parentActivity));
        initLoader();

        initAnimOpenView();
    }

    private void initAnimOpenView(){
        // Width is the screen width scaled by 1025/1080 and height keeps a 1025:618 ratio; on a
        // 1080-pixel-wide screen this gives 1025 by 618.
        mDetailImgWidth = (getScreenWidth() * 1025) / 1080;
        mDetailImgHeight = (mDetailImgWidth * 618) / 1025;
        // The detail view is added to the decor view at full screen size so it covers the whole
        // window, and stays GONE until a card finishes rising.
        ViewGroup decorView = (ViewGroup) parentActivity.getWindow().getDecorView();
        mAnimOpenView = LayoutInflater.from(parentActivity).inflate(R.layout.activity_cash_coupon_detail, decorView, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getScreenWidth(), getScreenHeight());
        decorView.addView(mAnimOpenView, lp);
        mAnimOpenView.setVisibility(View.GONE);
        mAnimOpenView.setClickable(true);
        mAnimOpenView.findViewById(R.id.cash_coupon_usage).setOnClickListener(this);
        mAnimOpenView.findViewById(R.id.cash_coupon_use_list).setOnClickListener(this);

        mDetailCardNameView = (TextView) mAnimOpenView.findViewById(R.id.card_name);
        mDetailCardBalanceView = (TextView) mAnimOpenView.findViewById(R.id.card_balance);
        mDetailCardImgView = (ImageView) mAnimOpenView.findViewById(R.id.card_img);
        mDetailCardImgView.getLayoutParams().height = mDetailImgHeight;
        mDetailCardSpecificationView = (TextView) mAnimOpenView.findViewById(R.id.card_specification);
        mDetailCashCouponBgView = (LinearLayout) mAnimOpenView.findViewById(R.id.cash_coupon_bg);
    }

    private void initHeaderView() {
        mBalanceLayout = (RelativeLayout) LayoutInflater.from(parentActivity).inflate(R.layout.fragment_cash_coupon_header, mListView, false);
        mBalanceLayout.setClickable(true);
        TextView balanceTips = (TextView) mBalanceLayout.findViewById(R.id.balance_tips);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_cash_coupon_balance);
        // setCompoundDrawables draws with the bounds it is given, so they are set explicitly here
        // to 40 by 40 pixels.
        drawable.setBounds(0, 0, 40, 40);
        balanceTips.setCompoundDrawables(drawable, null, null, null);
        mTotalBalanceView = (TextView) mBalanceLayout.findViewById(R.id.card_total_balance);
    }

    public boolean detailShowing(){
        return (mAnimOpenView != null) && mAnimOpenView.getVisibility() == View.VISIBLE;
    }

    public void hideDetail(){
        if(mAnimOpenView != null){
            startHideAnim();
        }
    }

    /**
     * Slides the overlay down by the screen height minus status bar, 48dp toolbar, 10dp margin and
     * 4dp bottom, so it ends just below that strip; a status bar height of zero or less falls back
     * to 32dp.
     */
    private void startHideAnim(){

        int statusBarHeight = DisplayUtils.getStatusBarHeight(mApp);
        int toolBarHeight = DensityUtils.dip2px(mApp, 48.0f);
        int marginHeight = DensityUtils.dip2px(mApp, 10.0f);
        if(statusBarHeight <= 0) statusBarHeight = DensityUtils.dip2px(mApp, 32.0f);
        int bottomHeight = DensityUtils.dip2px(mApp, 4.0f);

        TranslateAnimation ta = new TranslateAnimation(0,0,0,
                getScreenHeight() - (statusBarHeight + toolBarHeight + marginHeight + bottomHeight));
        ta.setDuration(300);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden only once the slide ends; back-key handling and the add button are
                // restored here, undoing what onItemClick turned off.
                mAnimOpenView.setVisibility(View.GONE);
                parentActivity.enableBackKey = true;
                parentActivity.mAddView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mAnimOpenView.startAnimation(ta);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Every resume triggers a refresh, so returning from the detail or use-list screens
        // reloads the first page.
        refresh();
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        // Returns null when the fragment is not attached to an activity.
        return parentActivity != null ? new CursorLoader(parentActivity,
                CoralContract.CashCouponData.buildUserIdUri(mCurrentUserId),
                CoralDatabaseQuery.CashCouponQuery.PROJECTION, null, null, null) : null;
    }

    @Override
    public void loadInBackground(int currentPage, int pageSize, Callback<CoralCashCouponList> callback) {
        // The offset is page times size, both sent as strings; page 2 with size 20 sends offset
        // "40" and count "20".
        mCoralApiFactory.getUserApi().reqCashCouponList(String.valueOf(currentPage * pageSize), String.valueOf(pageSize), callback);
    }

    @Override
    public void deliverResult(boolean refresh, CoralCashCouponList data, Response response) {
        if (parentActivity != null) {
            // The total balance shown in the header is replaced on every delivery, including later
            // pages.
            mTotalBalanceView.setText("￥" + StringUtils.formatNumberStr(data.data.totalAmount));
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();

            // On a refresh, the user's existing rows are deleted in the same batch before the new
            // page is inserted, so the list mirrors the first page; later pages only append.
            if(refresh){
                parentActivity.mEmptyView.setVisibility(data.getData().size() == 0 ? View.VISIBLE : View.GONE);
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(CoralContract.CashCouponData.buildUserIdUri(mCurrentUserId));
                batch.add(builder.build());
            }
            for(CoralCashCouponItem item : data.data.cards){

                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CoralContract.CashCouponData.CONTENT_URI);
                builder.withValue("cash_card_name", item.cardName);
                builder.withValue("cash_card_number", item.cardNumber);
                builder.withValue("cash_remainder", item.remainder);
                // The user id stored comes from the response, while the delete and the loader URI
                // use mCurrentUserId; rows appear in the list only when the two match.
                builder.withValue("user_id", data.data.userId);
                builder.withValue("binding_time", item.bindingTime);
                builder.withValue("validity_time", item.validityTime);
                builder.withValue("cash_url", item.url);
                batch.add(builder.build());
            }
            try {
                // A failed batch is only printed; the UI is not told and nothing is retried.
                parentActivity.getContentResolver().applyBatch("com.bellelin.coral", batch);
            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    static class ViewHolder {
        public TextView mCardBalance, mCardName;
        public LinearLayout mCashCoupon;
        public ViewHolder(View view) {
            mCardBalance = (TextView) view.findViewById(R.id.card_balance);
            mCardName = (TextView) view.findViewById(R.id.card_name);
            mCashCoupon = (LinearLayout) view.findViewById(R.id.cash_coupon);
        }
    }

    private class ListAdapter extends CursorAdapter {
        public ListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return parentActivity.getLayoutInflater().inflate(R.layout.fragment_cash_coupon_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder is cached in the view's tag so recycled rows skip the findViewById
            // lookups.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            int position = cursor.getPosition();

            // Column indices follow the order of CashCouponQuery.PROJECTION: 1 is the card name
            // and 3 the remainder.
            String cardName = cursor.getString(1);
            String cardBalance = cursor.getString(3);
            holder.mCardName.setText(cardName);
            holder.mCardBalance.setText("￥" + StringUtils.formatNumberStr(cardBalance));
            // A zero balance takes the last background; otherwise the cursor position cycles
            // through the first four, so position 5 uses entry 1.
            if(StringUtils.stringParseLong(cardBalance) == 0){
                holder.mCashCoupon.setBackgroundResource(CASH_COUPON_BG[4]);
            }else{
                holder.mCashCoupon.setBackgroundResource(CASH_COUPON_BG[position % 4]);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the ListView position to an adapter position by removing header rows; negative
        // values mean a header was tapped and are ignored.
        int pos = position - mListView.getHeaderViewsCount();
        if(pos > -1 && mItemClickEnable){
            // The adapter returns its cursor moved to that row, so the reads below use the tapped
            // card's columns: 5 binding time, 1 name, 2 number, 3 remainder, 6 validity and 7
            // image path.
            Cursor cursor = (Cursor) getCursorAdapter().getItem(pos);
            CoralCashCouponItem cashCouponItem = new CoralCashCouponItem();
            cashCouponItem.bindingTime = cursor.getString(5);
            cashCouponItem.cardName = cursor.getString(1);
            cashCouponItem.cardNumber = cursor.getString(2);
            cashCouponItem.remainder = cursor.getString(3);
            cashCouponItem.validityTime = cursor.getString(6);
            cashCouponItem.url = cursor.getString(7);

            mItemClickEnable = false;
            parentActivity.mAddView.setVisibility(View.GONE);
            // Only the currently visible children are animated; each is matched to the tapped row
            // by its ListView position.
            int count = mListView.getChildCount();
            for(int i = 0; i < count; i++){
                View child = mListView.getChildAt(i);
                int cPosition = mListView.getPositionForView(child);
                if(cPosition != position){
                    startDropAnim(child);
                }else{
                    if(StringUtils.stringParseLong(cashCouponItem.remainder) == 0){
                        mDetailCashCouponBgView.setBackgroundResource(CASH_COUPON_BG[4]);
                    }else{
                        mDetailCashCouponBgView.setBackgroundResource(CASH_COUPON_BG[position % 4]);
                    }
                    // Set before startRiseAnim because openDetailView, called from it, fills the
                    // detail from this object.
                    mMoveUpItemObj = cashCouponItem;
                    startRiseAnim(child);
                }
            }
        }
    }

    private void startRiseAnim(View view){
        // Stored first because openDetailView measures this view's position.
        mMoveUpView = view;
        openDetailView();
        startHeaderAnim();
        // move the clicked card up to the top of the list
        TranslateAnimation ta = new TranslateAnimation(0,0,0,
                -view.getTop());
        ta.setDuration(ARGS_ANIM_TIME);
        ta.setStartOffset(100);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay is shown only after the card reaches the top, and taps are accepted
                // again.
                mAnimOpenView.setVisibility(View.VISIBLE);
                mItemClickEnable = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(ta);
    }

    private void startHeaderAnim(){
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.2f);
        aa.setDuration(ARGS_ANIM_TIME);
        aa.setStartOffset(100);
        mBalanceLayout.startAnimation(aa);
    }

    private void startDropAnim(View view){
        // Moves each row down by the screen height minus its bottom minus 100 pixels, taking it
        // near the bottom of the screen.
        TranslateAnimation ta = new TranslateAnimation(0,0,0,
                getScreenHeight() - view.getBottom() - 100);
        ta.setDuration(ARGS_ANIM_TIME);
        ta.setStartOffset(100);
        view.startAnimation(ta);
    }

    private void openDetailView() {
        int[] parentLocations = new int[2];
        // The card's window y minus its top inside the list gives the list's top in the window;
        // with y 400 and top 250 the overlay's top margin becomes 150, which lines it up with
        // where the risen card stops.
        mMoveUpView.getLocationInWindow(parentLocations);
        int realTop = parentLocations[1];
        int topMargin = realTop - mMoveUpView.getTop();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mAnimOpenView.getLayoutParams();
        lp.topMargin = topMargin;
        mAnimOpenView.setLayoutParams(lp);
        // Kept GONE here; the end of the rise animation makes it visible.
        mAnimOpenView.setVisibility(View.GONE);

        if(mMoveUpItemObj != null){
            mDetailCardNameView.setText(mMoveUpItemObj.cardName);
            mDetailCardBalanceView.setText("￥" + StringUtils.formatNumberStr(mMoveUpItemObj.remainder));
            // The stored path is appended to a fixed image host and the image is resized to the
            // detail dimensions from initAnimOpenView.
            mPicasso.load("http://image.cardshop.example"+mMoveUpItemObj.url)
                    .resize(mDetailImgWidth, mDetailImgHeight)
                    .centerCrop()
                    .into(mDetailCardImgView);
            // Joins card number, binding time and validity time on three labelled lines.
            String specification = "卡号：" + mMoveUpItemObj.cardNumber + "\n绑定时间：" +  mMoveUpItemObj.bindingTime + "\n" + "有效期：" +  mMoveUpItemObj.validityTime;
            mDetailCardSpecificationView.setText(specification);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cash_coupon_usage:
                Intent usageIntent = new Intent(parentActivity, AdvDisplayActivity.class);
                usageIntent.putExtra("keyUrl", "http://m.cardshop.example/activity/shoppingCard/");
                usageIntent.putExtra("content_name", "购物卡使用说明");
                startActivity(usageIntent);
                break;
            case R.id.cash_coupon_use_list:
                if(mMoveUpItemObj != null){
                    Intent intent = new Intent(parentActivity, CashCouponUseListActivity.class);
                    intent.putExtra("card_id", mMoveUpItemObj.cardNumber);
                    startActivity(intent);
                }
                break;
            default:
                // Only the two overlay buttons register this listener, so any other id throws.
                throw new UnsupportedOperationException("Unknown id: " + view.getId());
        }
    }
}
