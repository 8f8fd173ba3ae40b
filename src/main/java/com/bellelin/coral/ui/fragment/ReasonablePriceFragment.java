/*
 * Shows one of two discount product lists, chosen by the page type passed to get(): type 1 has one
 * countdown row in a header, and type 0 has a countdown on each card. A network load ends in
 * deliverResult, which replaces this type's rows in the ReasonablePrice content provider table. A
 * CursorLoader on the same table feeds CardAdapter, which binds each row into a CardViewHolder.
 * One CountDownTimer, rebuilt on every first-page load, ticks once a second and pushes elapsed
 * milliseconds to the bound holders through the Subscriber list, so all countdowns are measured
 * from that load. Taps open product detail, open checkout or call the add-to-cart API, and
 * allowOperateUI blocks them while the cart animation runs.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralAddCart;
import com.bellelin.coral.model.CoralProductReceiveItemModel;
import com.bellelin.coral.model.CoralProductReceiveModel;
import com.bellelin.coral.model.CoralReasonPrice;
import com.bellelin.coral.model.CoralReasonablePriceList;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.ProductConfirmActivity;
import com.bellelin.coral.ui.ProductDetailActivity;
import com.bellelin.coral.ui.ReasonablePriceActivity;
import com.bellelin.coral.util.AddToBasketUtils;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.StringUtils;
import com.bellelin.coral.util.TimeUtils;
import com.squareup.phrase.Phrase;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * List fragment typed on CoralReasonablePriceList; it registers itself as the list's item-click
 * listener, so row taps arrive in onItemClick.
 */
public class ReasonablePriceFragment extends BaseListFragment<CoralReasonablePriceList>
        implements AdapterView.OnItemClickListener {
    /**
     * Argument key under which get() stores the page type; onViewCreated reads it back into
     * currentType.
     */
    private static final String KEY_TYPE = "key_type";
    /**
     * Request parameter value that headerControl copies into currentParams for type 1;
     * loadInBackground passes currentParams only to the type 1 list call.
     */
    private static final String PARAMS_LATE8 = "wbd";
    /**
     * Value headerControl picks by default, for type 0; the type 0 request in loadInBackground
     * does not take currentParams.
     */
    private static final String PARAMS_HAOTUAN = "ht";
    private static final String ACTIVITY_STATE_NOT_START = "not_start";
    /**
     * State value a row must carry for the cart icon, the cart tap and the type 1 purchase button
     * to be active; in onTick it also stops the type 1 polling refresh.
     */
    private static final String ACTIVITY_STATE_HAS_BEGAIN = "has_begun";
    private static final String ACTIVITY_STATE_HAS_ENDED = "has_ended";
    /**
     * HTML_PRE and HTML_SUF wrap the remaining count in setQuantityTextColor, so the number gets
     * its own color between two grey words.
     */
    public static final String HTML_PRE = "<font color=\"#b6b6b6\">剩</font><font color=\"#f2183d\">";
    public static final String HTML_SUF = "</font><font color=\"#b6b6b6\">件</font>";

    private LinearLayout headerLayout;
    private TextView rPriceProductHeaderCountDownHours;
    private TextView rPriceProductHeaderCountDownMinutes;
    private TextView rPriceProductHeaderCountDownSeconds;
    private ProgressDialog progressDialog;
    private TextView rPriceProductHeaderCountDownStartTimeText;
    /**
     * Screen width in pixels, set by sizeCalculation; the image, button and header sizes are all
     * scaled from it.
     */
    private int screenWith;
    private View headerView;
    /**
     * Current cursor position, 0 or 1
     */
    private int currentType;
    /**
     * Current request params:'wbd' or 'ht'
     */
    private String currentParams;
    /**
     * Milliseconds since the current timer started, despite the name; rewritten on each tick
     * before the subscribers are called.
     */
    private long millisLeft;

    /**
     * Receiver of the shared one-second tick; CardViewHolder implements it so every bound card can
     * redraw its countdown.
     */
    public interface Subscriber {
        void onTick(long millisLeft);
    }

    /**
     * Called from bindView on every bind; the list is emptied only on a first-page load in
     * deliverResult and in onDestroyView.
     */
    private void subscribe(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    /**
     * Holders that get each tick; it is cleared before every new timer, so holders from an earlier
     * load stop receiving ticks.
     */
    private final ArrayList<Subscriber> subscribers = new ArrayList<>();
    private CountDownTimer countDownTimer;

    /**
     * Cancels any earlier timer first, so only one ticker feeds the subscribers. With a total of
     * Long.MAX_VALUE the timer never runs out in practice, which turns CountDownTimer into a plain
     * one-second ticker.
     */
    private void createCountdownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(Long.MAX_VALUE, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time is the total minus what is left: after about three ticks
                // millisUntilFinished is near Long.MAX_VALUE - 3000, so millisLeft is about 3000.
                millisLeft = Long.MAX_VALUE - millisUntilFinished;
                for (Subscriber sub : subscribers) {
                    sub.onTick(millisLeft);
                }
            }

            @Override
            public void onFinish() {
            }
        };

        countDownTimer.start();
    }

    /**
     * Obtain a new instance of {@link ReasonablePriceFragment}.
     */
    public static ReasonablePriceFragment get(int pageType) {
        ReasonablePriceFragment f = new ReasonablePriceFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, pageType);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast relies on the base class's root view being a RelativeLayout; the header is
        // added to it and then the swipe area is moved below the header.
        RelativeLayout layout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        // Must run before addHeaderParams, which reads screenWith to size the header row.
        sizeCalculation();
        layout = addHeaderParams(layout, getActivity());
        layout = setSwipeRefreshParams(layout);
        return layout;
    }

    /**
     * Derives image and button sizes in pixels with integer division. On a 1080 px screen with a
     * 48 px margin, targetWidth is 984 and targetHeight is 984*506/1010 = 492; the button is
     * 1080*271/1080 = 271 wide and 271*116/271 = 116 high.
     */
    private void sizeCalculation() {
        screenWith = getScreenWidth();
        targetWidth = screenWith - getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin) * 2;
        targetHeight = targetWidth * 506 / 1010;

        purchaseBtnWidth = screenWith * 271 / 1080;
        purchaseBtnHeight = purchaseBtnWidth * 116 / 271;

    }

    private RelativeLayout addHeaderParams(RelativeLayout layout, Context context) {
        headerView = LayoutInflater.from(context).inflate(R.layout.rprice_headerview, layout, false);
        rPriceProductHeaderCountDownHours = (TextView) headerView.findViewById(R.id.rprice_item_countdown_hours);
        rPriceProductHeaderCountDownMinutes = (TextView) headerView.findViewById(R.id.rprice_item_countdown_minutes);
        rPriceProductHeaderCountDownSeconds = (TextView) headerView.findViewById(R.id.rprice_item_countdown_seconds);
        rPriceProductHeaderCountDownStartTimeText = (TextView) headerView.findViewById(R.id.activity_start_time);
        headerLayout = (LinearLayout) headerView.findViewById(R.id.rprice_count_layout);
        // Header row height is 180/1080 of the screen width: 180 px on a 1080 px screen, 120 px on
        // a 720 px one.
        headerLayout.getLayoutParams().height = screenWith * 180 / 1080;
        layout.addView(headerView);
        return layout;
    }

    private RelativeLayout setSwipeRefreshParams(RelativeLayout layout) {
        // Anchors swipe_refresh below the header's count row, so the list starts beneath the
        // countdown instead of under it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, R.id.rprice_count_layout);
        layout.findViewById(R.id.swipe_refresh).setLayoutParams(lp);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // currentType must be set here before headerControl, setEmptyMessage, the adapter layouts
        // and the loader URI read it.
        currentType = getArguments().getInt(KEY_TYPE);
        //  show the header only on the late8 page
        headerControl(headerView);
        mListView.setOnItemClickListener(this);
        //  list attribute params
        mListView.setDivider(null);
        // The cast requires the host to be ReasonablePriceActivity; the cart animation later reads
        // its cartView.
        parentActivity = (ReasonablePriceActivity) getActivity();
        int dividerHeight = DensityUtils.dip2px(getActivity(), 10);
        mListView.setDividerHeight(dividerHeight);
        // The top padding equals the divider height so the first card gets the same gap as the
        // ones between cards; the 48 dp bottom padding leaves room below the last card.
        mListView.setPadding(0, dividerHeight, 0, DensityUtils.dip2px(getActivity(), 48));

        setEmptyMessage(currentType == 1 ? "暂时还没有晚8点商品哦" : "暂时还没有好团商品哦");
        // deleteTable clears the whole table, both types, before the loader starts, so rows from
        // an earlier instance do not show while refresh is running.
        deleteTable();
        setCursorAdapter(new CardAdapter(getActivity()));
        initLoader();
        // Starts the first network load, which ends in loadInBackground's callback and then
        // deliverResult.
        refresh();
    }

    @Override
    public void onDestroy() {
        // Drops pending messages, such as the one that re-enables taps after the cart animation,
        // so none are handled after the fragment is destroyed.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Hides the header and picks the type 0 parameter by default; only type 1 makes it visible and
     * switches currentParams to PARAMS_LATE8.
     */
    private void headerControl(View headerView) {
        headerView.setVisibility(View.GONE);
        currentParams = PARAMS_HAOTUAN;
        if (currentType == 1) {
            headerView.setVisibility(View.VISIBLE);
            currentParams = PARAMS_LATE8;
        }
    }


    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        final Activity context = getActivity();
        // Returns null when the fragment is detached; the URI is built from currentType, so each
        // page only reads its own rows.
        return context != null ? new CursorLoader(context,
                CoralContract.ReasonablePrice.buildReasonablePriceUri(currentType),
                CoralDatabaseQuery.ReasonablePriceQuery.PROJECTION,
                null, null, null) : null;
    }

    @Override
    public void loadInBackground(int loadingItem, int pagedCount, Callback<CoralReasonablePriceList> callback) {
        // Both calls pass the current city and hand the result to the given callback; only the
        // type 1 call takes currentParams.
        if (currentType == 1) {
            //  掌上海量 late8 lists api
            mCoralApiFactory.getProductApi().getLate8List(currentParams, getCurrentCity(), callback);
        } else {
            //  掌上海量 haotuan lists api
            mCoralApiFactory.getProductApi().getHaotuanList(getCurrentCity(), callback);
        }
    }

    @Override
    public void onRefreshFailed() {
        // Hides the countdown row after a failed refresh, so no countdown shows without data
        // behind it.
        super.onRefreshFailed();
        headerLayout.setVisibility(View.GONE);
    }

    @Override
    public void deliverResult(boolean isFirstTimeLoad, CoralReasonablePriceList data, Response response) {
        final Activity context = getActivity();
        if (context != null) {
            final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            if (isFirstTimeLoad) {
                // Clears subscribers and restarts the timer before the rows are written, so
                // elapsed time starts again at zero, in step with the zero point_time stored in
                // each new row.
                subscribers.clear();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                createCountdownTimer();
                //  the countdown restarts with each refresh, so stored point times begin at zero
                final long currentPointTime = 0L;
                // The delete goes first in the batch because the operations run in list order, so
                // this type's old rows are gone before the inserts.
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newDelete(CoralContract.ReasonablePrice
                                .buildReasonablePriceUri(currentType));

                operations.add(builder.build());
                // Type 1 uses only the first list element and turns its commodity list into rows;
                // an empty list hides the header and sends only the delete, which leaves the page
                // empty.
                if (currentType == 1) {
                    List<CoralReasonPrice> list = data.getData();
                    if (list.size() > 0) {
                        headerLayout.setVisibility(View.VISIBLE);
                        CoralReasonPrice model = list.get(0);
                        operations.addAll(exeOperation(data, model, currentPointTime));
                    } else {
                        headerLayout.setVisibility(View.GONE);
                    }
                } else {
                    List<CoralReasonPrice> list = data.getData();
                    // Type 0 turns each list element into exactly one row.
                    for (CoralReasonPrice model : list) {
                        operations.addAll(exeHaotuanOperation(data, model, currentPointTime));
                    }
                }

                try {
                    // Applies delete and inserts in one batch on the provider authority; a failure
                    // is only printed. The loader's cursor then shows whatever the table holds.
                    context.getContentResolver().applyBatch("com.bellelin.coral", operations);
                } catch (RemoteException | OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps one type 0 element to a single insert; columns the element has no value for are written
     * as empty strings.
     */
    private List<ContentProviderOperation> exeHaotuanOperation(CoralReasonablePriceList data, CoralReasonPrice model, long currentPointTime) {
        List<ContentProviderOperation> operations = new ArrayList<>();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CoralContract.ReasonablePrice
                .CONTENT_URI);
        builder.withValue("activities_allnumber", model.activitiesAllNumber);
        builder.withValue("activities_buynumber", model.activitiesBuyNumber);
        builder.withValue("activities_city_Id", "");
        builder.withValue("activities_city_name", "");
        builder.withValue("activities_endtime", "");
        builder.withValue("activities_id", model.activitiesId);
        builder.withValue("activities_marketprice", model.activitiesMarketPrice);
        builder.withValue("activities_name", "");
        builder.withValue("activities_preferentialnumber", model.activitiesPreferentialNumber);
        builder.withValue("activities_productname", model.activitiesProductName);
        builder.withValue("activities_productprice", model.activitiesProductPrice);
        builder.withValue("activities_propaganda", "");
        builder.withValue("activities_starttime", model.productStartTime);
        builder.withValue("activities_state", model.activitiesProductState);
        builder.withValue("activities_type", "");
        // Mixes in SystemClock.elapsedRealtime(), so the id value changes from one load to the
        // next.
        builder.withValue("id", model.id + model.activitiesId + model.productId + SystemClock
                .elapsedRealtime());
        builder.withValue("group_name", model.groupName);
        builder.withValue("skuCode", model.skuCode);
        builder.withValue("skucode_price", model.skuCodePrice);
        builder.withValue("product_Id", model.productId);
        builder.withValue("if_add_shoppingcart", model.ifAddShoppingCart);
        // Appending "000" to the server value turns seconds into milliseconds as text: "90"
        // becomes "90000". A null or empty value becomes "000", read back as 0, which makes that
        // countdown already over.
        builder.withValue("remain_time", (model.remainTime != null && !model.remainTime.equals("")) ? model.remainTime + "000" : "000");
        builder.withValue("to_begain_time", (model.toBeginTime != null && !model.toBeginTime.equals("")) ? model.toBeginTime + "000" : "000");
        builder.withValue("point_time", currentPointTime);
        builder.withValue("current_type", currentType);

        builder.withValue("indexmobileUrl_tumb", model.indexmobileUrl_tumb);
        builder.withValue("indextouchUrl_tumb", model.indextouchUrl_tumb);
        builder.withValue("activities_monthly_sales", model.monthlySales);
        // The merchant id comes from the list-level data, so it is the same in every row of the
        // load.
        builder.withValue("merchant_id", data.data.merchantId);
        operations.add(builder.build());
        return operations;
    }

    /**
     * Builds one insert per commodity of the type 1 element. Times, state, city and the cart flag
     * come from productActivities and are shared by every row, while names, prices, counts and sku
     * come from each commodity. An empty commodity list gives no inserts.
     */
    private List<ContentProviderOperation> exeOperation(CoralReasonablePriceList data, CoralReasonPrice model, long currentPointTime) {
        List<ContentProviderOperation> operations = new ArrayList<>();
        CoralReasonPrice.ProductActivities processActivities = model.productActivities;
        List<CoralReasonPrice.ProductActivitiesCommodity> commodities = model.productActivitiesCommodityList;
        for (CoralReasonPrice.ProductActivitiesCommodity mo : commodities) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CoralContract.ReasonablePrice
                    .CONTENT_URI);
            builder.withValue("activities_allnumber", mo.activitiesAllNumber);
            builder.withValue("activities_buynumber", mo.activitiesBuyNumber);
            builder.withValue("activities_city_Id", processActivities.activitiesCityId);
            builder.withValue("activities_city_name", processActivities.activitiesCityName);
            builder.withValue("activities_endtime", processActivities.activitiesEndTime);
            builder.withValue("activities_id", processActivities.activitiesId);
            builder.withValue("activities_marketprice", mo.activitiesMarketPrice);
            builder.withValue("activities_name", processActivities.activitiesName);
            builder.withValue("activities_preferentialnumber", mo.activitiesPreferentialNumber);
            builder.withValue("activities_productname", mo.activitiesProductName);
            builder.withValue("activities_productprice", mo.activitiesProductPrice);
            builder.withValue("activities_propaganda", processActivities.activitiesPropaganda);
            builder.withValue("activities_starttime", processActivities.activitiesStartTime);
            builder.withValue("activities_state", processActivities.activitiesState);
            builder.withValue("activities_type", processActivities.activitiesType);
            builder.withValue("id", mo.id + processActivities.activitiesId + mo.productId + SystemClock
                    .elapsedRealtime());
            builder.withValue("group_name", mo.groupName);
            builder.withValue("skuCode", mo.skuCode);
            builder.withValue("skucode_price", mo.skuCodePrice);
            builder.withValue("product_Id", mo.productId);
            builder.withValue("if_add_shoppingcart", processActivities.ifAddShoppingCart);
            // Same seconds-to-milliseconds text conversion as the type 0 rows, taken from the
            // activity, so every commodity row counts down to the same moments.
            builder.withValue("remain_time", (processActivities.remainTime != null && !processActivities.remainTime.equals("")) ? processActivities.remainTime + "000" : "000");
            builder.withValue("to_begain_time", (processActivities.toBeginTime != null && !processActivities.toBeginTime.equals("")) ? processActivities.toBeginTime + "000" : "000");
            builder.withValue("point_time", currentPointTime);
            builder.withValue("current_type", currentType);

            builder.withValue("indexmobileUrl_tumb", mo.indexmobileUrl_tumb);
            builder.withValue("indextouchUrl_tumb", mo.indextouchUrl_tumb);
            // Monthly sales come from the outer element, not from the commodity, so all rows of
            // this activity show the same value.
            builder.withValue("activities_monthly_sales", model.monthlySales);
            builder.withValue("merchant_id", data.data.merchantId);
            operations.add(builder.build());
        }
        return operations;
    }

    /**
     * Deletes every row under CONTENT_URI whatever its type; called when the view is created and
     * when it is destroyed.
     */
    private void deleteTable() {
        Activity context = getActivity();
        if (context != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newDelete(CoralContract.ReasonablePrice
                            .CONTENT_URI);
            batch.add(builder.build());
            try {
                context.getContentResolver().applyBatch("com.bellelin.coral", batch);
            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears stored rows and stops ticks when the view goes away, since the subscribed holders
        // refer to views being destroyed.
        deleteTable();
        subscribers.clear();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while the add-to-cart animation runs.
        if (allowOperateUI) {
            // List positions include header views, so they are subtracted to get the adapter
            // position; a tap on a header gives a negative value and is ignored.
            position = position - mListView.getHeaderViewsCount();
            if (position > -1) {
                Cursor cursor = (Cursor) getCursorAdapter().getItem(position);
                if (cursor != null) {
                    // Same column indexes that bindView reads for product id, activity id and sku.
                    String product_id = cursor.getString(17);
                    String action_id = cursor.getString(4);
                    String sku_code = cursor.getString(18);
                    Intent it = new Intent();
                    it.setClass(getActivity(), ProductDetailActivity.class);
                    it.putExtra("key_product_id", product_id);
                    it.putExtra("key_action_id", action_id);
                    it.putExtra("sku_code", sku_code);
                    startActivity(it);
                }
            }
        }
    }

    /**
     * Holder for one card view, also a Subscriber that redraws the countdown from its stored times
     * on each tick. Type 0 holders look up the per-card countdown views; type 1 holders leave them
     * null and draw into the fragment's header views instead.
     */
    class CardViewHolder implements Subscriber {

        ImageView rpriceProductImgView;
        ImageView rpriceProductSoldoutImgView;
        ImageView rpriceProductCartView;
        TextView rpriceProductTitleView;
        TextView rpriceProductQuantityView;
        TextView rpriceProductPriceView;
        TextView rpriceProductDeletepriceView;
        TextView rpriceProductBuynumberView;
        TextView rpriceProductState;
        TextView rpriceProductPurchaseBtn;
        View dividerView;
        TextView rPriceProductCountDownDays;
        TextView rPriceProductCountDownHoursLeft;
        TextView rPriceProductCountDownHoursRight;
        TextView rPriceProductCountDownMinutesLeft;
        TextView rPriceProductCountDownMinutesRight;
        TextView rPriceProductCountDownSecondsLeft;
        TextView rPriceProductCountDownSecondsRight;

        TextView rpriceItemHaotuanCountdownStatus;

        TextView rpriceItemHaotuanCountdownBegainInfoText;
        TextView rpriceItemHaotuanCountdownBegainInfoTextRob;
        TextView rpriceItemHaotuanCountdownBegainFinalTime;

        LinearLayout rpriceItemHaotuanCountdownLayout;
        LinearLayout rpriceItemhaotuanCountdownBbegainInfoLayout;
        ImageView rpriceProductImgCover;

        /**
         * Millisecond values set through setTime; remainTime and toBegainTime are compared with
         * elapsed time since the load, not with a duration after the start.
         */
        long remainTime = 0l;
        long toBegainTime = 0l;
        long pointTime = 0l;
        String state;
        String startTime;
        /**
         * Tick counter used only on type 1 to space out the polling refresh.
         */
        int timer = 0;

        public CardViewHolder(View convertView) {
            rpriceProductImgView = (ImageView) convertView.findViewById(R.id.rprice_product_img);
            // Fixes the image at targetWidth by targetHeight from sizeCalculation, the same size
            // the image load is resized to in bindView.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(targetWidth, targetHeight);
            rpriceProductImgView.setLayoutParams(layoutParams);
            rpriceProductSoldoutImgView = (ImageView) convertView.findViewById(R.id.rprice_product_img_soldout);
            rpriceProductCartView = (ImageView) convertView.findViewById(R.id.rprice_product_cart);
            rpriceProductTitleView = (TextView) convertView.findViewById(R.id.rprice_product_title);
            rpriceProductQuantityView = (TextView) convertView.findViewById(R.id.rprice_product_quantity);
            rpriceProductPriceView = (TextView) convertView.findViewById(R.id.rprice_product_price);
            rpriceProductDeletepriceView = (TextView) convertView.findViewById(R.id.rprice_product_delete_price);
            rpriceProductBuynumberView = (TextView) convertView.findViewById(R.id.rprice_product_buynumber);
            rpriceProductState = (TextView) convertView.findViewById(R.id.rprice_product_state);
            rpriceProductPurchaseBtn = (TextView) convertView.findViewById(R.id.rprice_product_purchase_btn);
            dividerView = convertView.findViewById(R.id.rprice_product_info_below_divider);

            // These countdown views exist only in the type 0 layout; the type 0 branch of onTick
            // is their only user.
            if (currentType == 0) {
                rpriceItemHaotuanCountdownStatus = (TextView) convertView.findViewById(R.id.rprice_item_haotuan_countdown_status);// 倒计时区域

                rPriceProductCountDownDays = (TextView) convertView.findViewById(R.id.rprice_item_haotuan_countdown_days);

                rPriceProductCountDownHoursLeft = (TextView) convertView.findViewById(R.id.rprice_item_haotuan_countdown_hours_left);
                rPriceProductCountDownHoursRight = (TextView) convertView.findViewById(R.id.rprice_item_haotuan_countdown_hours_right);

                rPriceProductCountDownMinutesLeft = (TextView) convertView.findViewById(R.id.rprice_item_haotuan_countdown_minutes_left);
                rPriceProductCountDownMinutesRight = (TextView) convertView.findViewById(R.id.rprice_item_haotuan_countdown_minutes_right);

                rPriceProductCountDownSecondsLeft = (TextView) convertView.findViewById(R.id.rprice_item_haotuan_countdown_seconds_left);
                rPriceProductCountDownSecondsRight = (TextView) convertView.findViewById(R.id.rprice_item_haotuan_countdown_seconds_right);


                rpriceItemHaotuanCountdownBegainInfoText = (TextView) convertView.findViewById(R.id.rprice_item_haotuan_countdown_begain_info_text);
                rpriceItemHaotuanCountdownBegainInfoTextRob = (TextView) convertView.findViewById(R.id.rprice_item_haotuan_countdown_begain_info_text_rob);
                rpriceItemHaotuanCountdownBegainFinalTime = (TextView) convertView.findViewById(R.id.rprice_item_haotuan_countdown_begain_final_time);

                rpriceItemHaotuanCountdownLayout = (LinearLayout) convertView.findViewById(R.id.rprice_item_haotuan_countdown_layout);
                rpriceItemhaotuanCountdownBbegainInfoLayout = (LinearLayout) convertView.findViewById(R.id.rprice_item_haotuan_countdown_begain_info_layout);

                rpriceProductImgCover = (ImageView) convertView.findViewById(R.id.rprice_product_img_cover);

            }
        }


        /**
         * The type picks the target views: 1 is the type 0 running countdown split into digits, 2
         * is the type 0 one-line countdown before the start, 3 is the header's ending countdown
         * and 4 is the header's starting countdown. Any other type draws nothing.
         */
        private void setTimeDisplay(long remaintime, int type) {
            switch (type) {
                case 1:
                    int[] daytoSecond = TimeUtils.getDaytoSecond(remaintime);//[day][hour][minute][second]
                    rPriceProductCountDownDays.setText(new StringBuffer(String.valueOf(daytoSecond[0])).append("天"));
                    TimeUtils.timeDisplay(rPriceProductCountDownHoursLeft, daytoSecond[1], true);
                    TimeUtils.timeDisplay(rPriceProductCountDownHoursRight, daytoSecond[1], false);
                    TimeUtils.timeDisplay(rPriceProductCountDownMinutesLeft, daytoSecond[2], true);
                    TimeUtils.timeDisplay(rPriceProductCountDownMinutesRight, daytoSecond[2], false);
                    TimeUtils.timeDisplay(rPriceProductCountDownSecondsLeft, daytoSecond[3], true);
                    TimeUtils.timeDisplay(rPriceProductCountDownSecondsRight, daytoSecond[3], false);
                    break;

                case 2:
                    int[] daytoSecond_begin = TimeUtils.getDaytoSecond(remaintime);//[day][hour][minute][second]

                    // Hours, minutes and seconds under 10 get a leading zero: [1,5,3,9] gives "倒计时
                    // 1天05:03:09", while values of 10 or more are appended as they are.
                    rpriceItemHaotuanCountdownBegainFinalTime.setText(
                            new StringBuilder("倒计时 ").append(daytoSecond_begin[0]).append("天")
                                    .append(daytoSecond_begin[1] >= 10 ? daytoSecond_begin[1] : "0" + daytoSecond_begin[1])
                                    .append(":").append(daytoSecond_begin[2] >= 10 ? daytoSecond_begin[2] : "0" + daytoSecond_begin[2])
                                    .append(":").append(daytoSecond_begin[3] >= 10 ? daytoSecond_begin[3] : "0" + daytoSecond_begin[3])
                    );
                    break;

                case 3:
                    //end
                    int[] hourtoSecond = TimeUtils.getHourtoSecond(remaintime);
                    // Cases 3 and 4 share the header digits and differ only in the label text and
                    // its color: price color while counting to the end, black while counting to
                    // the start.
                    rPriceProductHeaderCountDownStartTimeText.setText(R.string.reasonable_activities_time_description_end);
                    rPriceProductHeaderCountDownStartTimeText.setTextColor(getResources().getColor(R.color
                            .rprice_item_price_text_color));
                    TimeUtils.timeDisplay(rPriceProductHeaderCountDownHours, hourtoSecond[0]);
                    TimeUtils.timeDisplay(rPriceProductHeaderCountDownMinutes, hourtoSecond[1]);
                    TimeUtils.timeDisplay(rPriceProductHeaderCountDownSeconds, hourtoSecond[2]);
                    break;

                case 4:
                    //open
                    int[] hourtoSecond_open = TimeUtils.getHourtoSecond(remaintime);
                    rPriceProductHeaderCountDownStartTimeText.setText(R.string.reasonable_activities_time_description_start);
                    rPriceProductHeaderCountDownStartTimeText.setTextColor(getResources().getColor(R.color.black));
                    TimeUtils.timeDisplay(rPriceProductHeaderCountDownHours, hourtoSecond_open[0]);
                    TimeUtils.timeDisplay(rPriceProductHeaderCountDownMinutes, hourtoSecond_open[1]);
                    TimeUtils.timeDisplay(rPriceProductHeaderCountDownSeconds, hourtoSecond_open[2]);
                    break;
            }
        }

        /**
         * Stores the values for the next tick to read; these fields change only here, so when the
         * call in bindView throws, the holder keeps its previous bind's values.
         */
        private void setTime(long remainTime, long toBegainTime, long pointTime, String state, String startTime) {
            this.remainTime = remainTime;
            this.toBegainTime = toBegainTime;
            this.pointTime = pointTime;
            this.state = state;
            this.startTime = startTime;
        }

        @Override
        public void onTick(long millisLeft) {
            // Elapsed time relative to the row's point_time. With toBegainTime 5000 and remainTime
            // 60000: at 3000 the card shows the before-start view with 2000 left; at 30000 it runs
            // with 30000 left; from 60000 on it shows zero.
            long currentPointTime = millisLeft - pointTime;
            if (currentType == 0) {
                if (currentPointTime < toBegainTime) {
                    //  future
                    rpriceItemHaotuanCountdownLayout.setVisibility(View.GONE);
                    rpriceItemhaotuanCountdownBbegainInfoLayout.setVisibility(View.VISIBLE);
                    rpriceProductImgCover.setVisibility(View.VISIBLE);
                    rpriceItemHaotuanCountdownBegainInfoText.setText(startTime);
                    rpriceItemHaotuanCountdownBegainInfoTextRob.setText("开抢");
                    setTimeDisplay(toBegainTime - currentPointTime, 2);
                    // The buy count is hidden before the start and shown again by both later
                    // branches.
                    rpriceProductBuynumberView.setVisibility(View.GONE);
                } else if (currentPointTime >= toBegainTime && currentPointTime < remainTime) {
                    //  now
                    rpriceItemHaotuanCountdownLayout.setVisibility(View.VISIBLE);
                    rpriceItemhaotuanCountdownBbegainInfoLayout.setVisibility(View.GONE);
                    rpriceProductImgCover.setVisibility(View.GONE);
                    // The running and ended branches differ only in the status text and in drawing
                    // the remaining time or a fixed zero.
                    rpriceItemHaotuanCountdownStatus.setText("活动结束");
                    setTimeDisplay(remainTime - currentPointTime, 1);
                    rpriceProductBuynumberView.setVisibility(View.VISIBLE);

                } else if (currentPointTime >= remainTime) {
                    rpriceItemHaotuanCountdownLayout.setVisibility(View.VISIBLE);
                    rpriceItemhaotuanCountdownBbegainInfoLayout.setVisibility(View.GONE);
                    rpriceProductImgCover.setVisibility(View.GONE);
                    rpriceItemHaotuanCountdownStatus.setText("活动已结束");
                    setTimeDisplay(0, 1);
                    rpriceProductBuynumberView.setVisibility(View.VISIBLE);
                }
            } else {
                // On type 1 the timer field counts ticks, and it is held at zero while the
                // activity has not started.
                timer++;
                if (currentPointTime < toBegainTime) {
                    timer = 0;
                    setTimeDisplay(toBegainTime - currentPointTime, 4);
                } else if (currentPointTime >= toBegainTime && currentPointTime < remainTime) {
                    setTimeDisplay(remainTime - currentPointTime, 3);
                    // Once the start time has passed but the row's stored state is not has_begun,
                    // refresh runs on tick 1 and on every tenth tick after, since timer resets at
                    // 10. That is about every ten seconds until a reload brings the new state;
                    // each reload restarts the shared timer in deliverResult.
                    if (!ACTIVITY_STATE_HAS_BEGAIN.equals(state)) {
                        if (timer == 1) {
                            refresh();
                        }
                        if (timer == 10) {
                            timer = 0;
                            refresh();
                        }
                    } else {
                        // A row already in has_begun keeps timer at zero, so no polling happens.
                        timer = 0;
                    }
                } else if (currentPointTime >= remainTime) {
                    // After the end time the header shows zero, and the same polling runs until
                    // the state is has_begun.
                    setTimeDisplay(0, 3);
                    if (!ACTIVITY_STATE_HAS_BEGAIN.equals(state)) {
                        if (timer == 1) {
                            refresh();
                        }
                        if (timer == 10) {
                            timer = 0;
                            refresh();
                        }
                    } else {
                        timer = 0;
                    }
                }
            }
        }
    }

    /**
     * Cursor adapter created with no cursor; every row it binds comes from the table that
     * deliverResult fills.
     */
    private class CardAdapter extends CursorAdapter {


        public CardAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            final LayoutInflater inflater = LayoutInflater.from(context);
            // The layout follows currentType, matching the type-dependent view lookups in
            // CardViewHolder.
            return inflater.inflate(currentType == 1 ? R
                    .layout.fragment_reasonable_price_item : R.layout.fragment_reasonable_price_haotuan_item, parent, false);

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder is built once per view and kept in its tag, so the view lookups run only
            // when a new view is first bound.
            CardViewHolder holder = (CardViewHolder) view.getTag();
            if (holder == null) {
                holder = new CardViewHolder(view);
                view.setTag(holder);
            }

            String product_id = cursor.getString(17);
            String activity_id = cursor.getString(4);
            String product_name = cursor.getString(14);
            String sku_code = cursor.getString(18);

            // The cart flag counts as set only for the exact string "Y"; null or any other value
            // means no cart.
            boolean ifAddCart = "Y".equals(cursor.getString(21));
            String state = cursor.getString(7);
            String indexmobileUrl_tumb = cursor.getString(26);
            String price = cursor.getString(15);
            String skuCode_price = cursor.getString(18);
            String groupName = cursor.getString(19);
            String startTime = getFormatTime(cursor.getString(6));

            // The image is resized and center-cropped to the card size and tagged with the
            // activity, so Picasso can manage these requests as a group.
            mPicasso.load("http://images.example" + indexmobileUrl_tumb)
                    .resize(targetWidth, targetHeight)
                    .centerCrop()
                    //  防OOM
                    .config(Config.PRODUCT_BITMAP_CONFIG)
                    .tag(getActivity())
                    .into(holder.rpriceProductImgView);

            // Counts default to 0; when the total does not parse it stays 0, so quantity ends at 0
            // and the sold-out mark shows.
            int activityAllNumber = 0;
            int activityBuyNumber = 0;
            int quantity = 0;
            try {
                activityAllNumber = Integer.parseInt(cursor.getString(10));
            } catch (NumberFormatException e) {
            }
            try {
                activityBuyNumber = Integer.parseInt(cursor.getString(11));
                // Quantity is computed only when the bought count parses: a total of 20 with 17
                // bought gives 3.
                quantity = activityAllNumber - activityBuyNumber;
            } catch (Exception e) {
            }

            // A negative result, more bought than the total, is clamped to 0.
            if (quantity <= 0) {
                quantity = 0;
            }

            holder.rpriceProductSoldoutImgView.setVisibility(quantity == 0 ? View.VISIBLE : View.GONE);
            setQuantityTextColor(holder.rpriceProductQuantityView, quantity);
            // The remaining-count label shows only at 10 or fewer, and the sold-out overlay only
            // at exactly 0.
            holder.rpriceProductQuantityView.setVisibility(quantity > 10 ? View.GONE : View.VISIBLE);
            //  用于时间的快速刷新
            subscribe(holder);
            try {
                holder.setTime(cursor.getLong(22),
                        cursor.getLong(23),
                        cursor.getLong(24),
                        cursor.getString(7),
                        startTime
                );
            } catch (Exception e) {

            }

            //  添加到购物车
            holder.rpriceProductCartView.setBackgroundResource(ifAddCart && quantity > 0 && ACTIVITY_STATE_HAS_BEGAIN
                    .equals(state) ? R.drawable
                    .icon_product_join_cart_normal : R.drawable.icon_product_join_cart_pressed);
            // A new listener each bind captures this row's values, so a recycled view never acts
            // on an earlier row.
            holder.rpriceProductCartView.setOnClickListener(new CartClickListener(quantity, ifAddCart, state,
                    product_id, activity_id, product_name, sku_code, holder.rpriceProductImgView));

            //  价格与标题
            holder.rpriceProductPriceView.setText(Phrase.from(getActivity(), R.string.product_amount_flag)
                    .put("replace", StringUtils.formatNumberStr(cursor.getString(15)))
                    .format());
            holder.rpriceProductTitleView.setText(cursor.getString(14));


            // The market price is shown in its own color with a line through it, next to the
            // actual price set above.
            setDeleteLineText(holder.rpriceProductDeletepriceView, Phrase.from(getActivity(), R.string
                    .reasonable_price_market_price)
                    .put("replace", StringUtils.formatNumberStr(cursor.getString(12)))
                    .format());

            if (currentType == 0) {
                //  好团
                String countTotal = cursor.getString(10);
                String saleTotal = cursor.getString(11);
                // Column 28 fills the people count in the buy-number text.
                String buyNumber = cursor.getString(28);
                try {
                    int countTotal_ = Integer.parseInt(countTotal);
                    int saleTotal_ = Integer.parseInt(saleTotal);
                    // The buy number is shown only while stock remains; when parsing fails the
                    // visibility is left as it was, and onTick sets it again on the next tick
                    // anyway.
                    holder.rpriceProductBuynumberView.setVisibility(countTotal_ - saleTotal_ > 0 ? View.VISIBLE : View.GONE);

                } catch (Exception e) {

                }
                holder.rpriceProductBuynumberView.setText(Phrase.from(getActivity(), R.string.haotuan_page_people_number)
                        .put("people", buyNumber)
                        .format());
            } else {
                //  掌上海量
                if (quantity > 0 && ACTIVITY_STATE_HAS_BEGAIN.equals(state)) {
                    holder.rpriceProductState.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder
                            .rpriceProductPurchaseBtn.getLayoutParams();
                    lp.width = purchaseBtnWidth;
                    lp.height = purchaseBtnHeight;
                    holder.rpriceProductPurchaseBtn.setLayoutParams(lp);
                    holder.rpriceProductPurchaseBtn.setBackgroundResource(R.drawable
                            .rprice_product_purchase_yellow_bg);
                    //  set data model
                    CoralProductReceiveModel model = new CoralProductReceiveModel();
                    model.isFromDetailed = false;
                    ArrayList<CoralProductReceiveItemModel> list = new ArrayList<>();
                    CoralProductReceiveItemModel mo = new CoralProductReceiveItemModel();
                    mo.productImgUrl = indexmobileUrl_tumb;
                    mo.productName = product_name;
                    mo.productCount = "1";
                    mo.productId = product_id;
                    mo.productPrice = price;
                    mo.productStatus = "up";
                    mo.remainingNumber = String.valueOf(quantity);
                    mo.productSkuCode = skuCode_price;
                    mo.productSkuName = groupName;
                    mo.activitiesId = activity_id;
                    mo.merchantId = cursor.getString(29);
                    list.add(mo);
                    model.productItems = list;
                    holder.rpriceProductPurchaseBtn.setTag(model);
                    holder.rpriceProductPurchaseBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checkout opens only while taps are allowed, and it takes the model
                            // from the clicked view's tag.
                            if (allowOperateUI) {
                                Intent intentBuy = new Intent(getActivity(), ProductConfirmActivity.class);
                                intentBuy.putExtra("key:product_info", (CoralProductReceiveModel)
                                        v.getTag());
                                startActivity(intentBuy);
                            }
                        }
                    });
                } else {
                    holder.rpriceProductState.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder
                            .rpriceProductPurchaseBtn.getLayoutParams();
                    lp.width = purchaseBtnWidth;
                    lp.height = purchaseBtnHeight;
                    holder.rpriceProductPurchaseBtn.setLayoutParams(lp);
                    holder.rpriceProductPurchaseBtn.setBackgroundResource(R.drawable.rprice_product_purchase_gray_bg);
                    holder.rpriceProductPurchaseBtn.setClickable(true);
                }
            }


        }
    }

    /**
     * Cart tap handler holding the row values captured at bind time; a tap does nothing unless the
     * flag, stock and has_begun state all held when the row was bound.
     */
    private class CartClickListener implements View.OnClickListener {
        private int quantity;
        private boolean ifAddCart;
        private String state;
        private String product_id;
        private String action_id;
        private String product_name;
        private String sku_code;
        private ImageView mImageView;


        private CartClickListener(int quantity, boolean ifAddCart, String state, String product_id, String action_id,
                                  String product_name, String sku_code, ImageView
                                          mImageView) {
            this.quantity = quantity;
            this.ifAddCart = ifAddCart;
            this.state = state;
            this.product_id = product_id;
            this.action_id = action_id;
            this.product_name = product_name;
            this.sku_code = sku_code;
            this.mImageView = mImageView;
        }

        @Override
        public void onClick(View v) {
            if (ifAddCart && quantity > 0 && ACTIVITY_STATE_HAS_BEGAIN.equals(state)) {
                //  加入购物车
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                mCoralApiFactory.getShoppingCartApi().addShoppingCartIncrement(
                        product_id,
                        product_name,
                        "1", getCurrentCity(), sku_code, action_id, "", new Callback<CoralAddCart>() {
                            @Override
                            public void success(CoralAddCart coralAddCat, Response response) {
                                progressDialog.dismiss();
                                if (coralAddCat.isSuccess()) {
                                    if (allowOperateUI) {
                                        //  添加到购物车动画
                                        allowOperateUI = false;
                                        int[] end_location = new int[2];
                                        // The animation ends at the window position of the
                                        // activity's cart view; the new cart count and the handler
                                        // are passed along.
                                        parentActivity.cartView.getLocationInWindow(end_location);
                                        AddToBasketUtils.startJoinCartAnim(parentActivity, mImageView, end_location,
                                                myHandler, coralAddCat.data.shoppingCartNum);
                                    }
                                    //  toast
                                    makeToast(R.string.reasonable_add_to_cart_toast);
                                } else {
                                    // A refused request shows the server's message, while a
                                    // network failure shows the fixed failure string.
                                    makeToast(coralAddCat.statusMsg);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                makeToast(R.string.reasonable_add_to_cart_toast_fail);
                                progressDialog.dismiss();
                            }
                        });

            }
        }
    }


    /**
     * Tap gate read by onItemClick, the purchase button and the cart success path; written by the
     * cart success path and MyHandler.
     */
    public boolean allowOperateUI = true;

    private MyHandler myHandler = new MyHandler(this);
    /**
     * Set in onViewCreated; the cart animation uses it for its context and end position.
     */
    private ReasonablePriceActivity parentActivity;

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the fragment
     * reachable; a message that arrives after the fragment is collected is dropped.
     */
    static class MyHandler extends Handler {
        final WeakReference<ReasonablePriceFragment> weakReference;

        MyHandler(ReasonablePriceFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ReasonablePriceFragment fragment = weakReference.get();
            if (fragment != null) {
                // Only what 1 is handled here; other message codes are ignored.
                switch (msg.what) {
                    //  the add-to-cart animation has finished
                    case 1:
                        fragment.allowOperateUI = true;
                        break;
                }
            }
        }
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" start time into month, day and hour with unit characters.
     * If parsing fails it logs and returns the input unchanged, so the card shows the raw server
     * text.
     */
    private String getFormatTime(String startTime) {
        final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日HH时");
        SimpleDateFormat sdfStandard = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startTime_to = sdfStandard.parse(startTime);
            startTime = sdf.format(startTime_to);
        } catch (ParseException e) {
            Timber.e("time", startTime);
        }
        return startTime;
    }

    /**
     * Pixel sizes set by sizeCalculation in onCreateView; holders and bindView read them, so they
     * are ready before any card is bound.
     */
    int targetWidth;
    int targetHeight;
    int purchaseBtnWidth;
    int purchaseBtnHeight;

    /**
     * Does nothing when the view is null; otherwise it renders the count between HTML_PRE and
     * HTML_SUF as HTML.
     */
    private void setQuantityTextColor(TextView rpriceProductQuantityView, int quantity) {
        if (rpriceProductQuantityView != null) {
            rpriceProductQuantityView.setText(Html.fromHtml(HTML_PRE + quantity + HTML_SUF));
        }
    }

    /**
     * Both spans cover the whole text, and the exclusive flags keep text inserted at either end
     * from taking on the color or the strike line.
     */
    private void setDeleteLineText(TextView rpriceProductDeletepriceView, CharSequence string) {
        SpannableString sp = new SpannableString(string);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color
                .rprice_item_delete_color));
        sp.setSpan(foregroundColorSpan, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        sp.setSpan(strikethroughSpan, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rpriceProductDeletepriceView.setText(sp);
    }
}
