/*
 * Inflates the product detail header and fills it from a CoralProductDetailed passed to
 * setProductInfo. It also drives the buy and add-to-cart buttons on both the hosting activity and
 * the specification dialog. setProduct turns activitiesType into an action type and
 * activitiesState into a status index, then hands off to a status routine (plain, discount/other,
 * group buy or eight-purchase); these show lazily bound view groups and style the buttons through
 * setBottomViewStatus. For group buy and eight-purchase, a MyDownTimer counts down remainTime and
 * writes the digits each second; when it finishes it either asks the activity to reload or moves
 * the status on. The constructor casts the context to ProductDetailActivity, so the view only
 * works inside that activity. A square ViewPager shows indexmobileUrl images through Picasso, and
 * the share and specification clicks make Retrofit calls for an invitation code or a purchase
 * quota before acting.
 */
package com.bellelin.coral.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralActivitiesQuotaResult;
import com.bellelin.coral.model.CoralActivitiesQuotaResultModel;
import com.bellelin.coral.model.CoralInvitationCode;
import com.bellelin.coral.model.CoralProductDetailed;
import com.bellelin.coral.model.CoralProductSpecificationGroup;
import com.bellelin.coral.ui.ProductDetailActivity;
import com.bellelin.coral.ui.ProductEvaluateActivity;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.SecurePreferences;
import com.bellelin.coral.util.ShareUtils;
import com.bellelin.coral.util.StringUtils;
import com.bellelin.coral.util.ToastHelper;
import com.bellelin.coral.util.UIUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProductDetailHeadView extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

  /**
   * Preferences flag that reads true when absent; while true, systemShare removes the user's
   * cached invite code and then sets the flag false, so the purge runs once.
   */
  private static final String FLAG_INVITE_CODE_UPDATED = "invite_code_updated";
  /**
   * Prefix of the per-user preference key holding the cached invitation code, e.g. userId "42"
   * gives the key "code_42".
   */
  private static final String PROFILE_CODE_PREFIX = "code_";
  private ProductDetailActivity mActivity;
  /**
   * Handed to the specification dialog in setProductSpecification, which writes the chosen
   * specification into it.
   */
  public TextView mSpecificationView;
  private View mContentView;
  private TextView mNameView;
  private TextView mPageView;
  private TextView mNumberView;
  private TextView mPriceView;
  private TextView mSalesValueView;
  private TextView mMarketPriceView;
  private TextView mEvaluateView;
  private TextView mIndexOfImage;
  private TextView mImageCount;
  private TextView mCommonProductSaleOutView;
  private TextView mProductCenterSign;
  private ViewPager mViewPager;
  private TextView mActionIco;
  private TextView mCardPriceView;
  private LinearLayout mCardLayout;
  /**
   * Page views cached by pager position; setProduct replaces the map, so a new product never
   * reuses the old product's pages.
   */
  private HashMap<Integer, ImageView> mImageViews;
  private Context mContext;
  private Picasso mPicasso;
  public RelativeLayout mSpecificationLayout;
  private CoralProductDetailed mProductInfo;
  /**
   * 0, 1 or 2 from getActionStatus, or -1 for an unknown state; MyDownTimer.onFinish increments it
   * to move to the next phase.
   */
  private int mActionStatus;
  /**
   * Comes from StringUtils.getActionType and is forced to -1 when productStatus is "down". It
   * selects the status routine and which digits the timer's ticks update.
   */
  private int mActionType;
  private int screenWidth;
  private LinearLayout mServerLayout;
  private RelativeLayout mDiscountView;
  private TextView mDisCountText;
  public LinearLayout mInterestTextViewSign;
  private LinearLayout mReuniteEndDownTimeLayout;
  private TextView mReuniteStartTimeText;
  private TextView mReuniteDay;
  private TextView mReuniteEndHours1;
  private TextView mReuniteEndHours2;
  private TextView mReuniteEndMinute1;
  private TextView mReuniteEndMinute2;
  private TextView mReuniteEndSecond1;
  private TextView mReuniteEndSecond2;
  private TextView mActionStartDownTimeView;
  private RelativeLayout mReuniteStartDownTimeLayout;
  public ProductSpecificationDialog mSpecificationDialog;
  private LinearLayout mEightPurchase;
  private View mEightPurchaseSignView;
  private TextView mHoursView;
  private TextView mMinuteView;
  private TextView mSecondView;
  private TextView mHoursText;
  private TextView mMinuteText;
  private TextView mSecondText;
  private LinearLayout mHoursLayout;
  private LinearLayout mMinuteLayout;
  private LinearLayout mSecondLayout;
  private LinearLayout mEightPurchaseDownLayout;
  /**
   * -1 means showSpecificationDialog has not yet applied the quota; only the logged-out branch
   * there assigns it, from the first group's defaultPlatformNumber.
   */
  public int mQuotaNumber = -1; // -1：初始值
  /**
   * Counts reloads requested by a timer that finished before the action started; onFinish stops
   * asking after three.
   */
  private int loadCount = 0;
  /**
   * Set when ifPlatformActivities is "Y"; makes showSpecificationDialog work out a purchase limit
   * before opening the dialog.
   */
  private boolean mIsQuota = false;

  public ProductDetailHeadView(Context context) {
    this(context, null);
  }

  /**
   * The context must be a ProductDetailActivity, since the cast throws ClassCastException
   * otherwise; initView needs that activity's screen width and Picasso instance.
   */
  public ProductDetailHeadView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mActivity = (ProductDetailActivity) mContext;
    initView();
  }

  /**
   * Binds the fixed views, routes their clicks to this view and creates the specification dialog;
   * the group-buy and eight-purchase views are bound later, only when first shown.
   */
  private void initView() {
    screenWidth = mActivity.getScreenWidth();
    LayoutInflater inflater = (LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with this view as root attaches the layout's children here, and the returned view
    // is this view itself.
    mContentView = inflater.inflate(R.layout.product_detail_head, this);
    mNameView = (TextView) mContentView.findViewById(R.id.product_name);
    mPageView = (TextView) mContentView.findViewById(R.id.product_page_view);
    mNumberView = (TextView) mContentView.findViewById(R.id.product_count);
    mPriceView = (TextView) mContentView.findViewById(R.id.product_price_view);
    mSalesValueView = (TextView) mContentView.findViewById(R.id.product_sales_volume);
    mMarketPriceView = (TextView) mContentView.findViewById(R.id.product_market_price_view);
    mSpecificationView = (TextView) mContentView.findViewById(R.id.product_specification_view);
    mEvaluateView = (TextView) mContentView.findViewById(R.id.product_evaluate_view);
    mViewPager = (ViewPager) mContentView.findViewById(R.id.product_image_view);
    // The pager is a square with the screen width on each side, matching the square resize done in
    // the adapter.
    mViewPager.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenWidth));
    mIndexOfImage = (TextView) mContentView.findViewById(R.id.index_of_image);
    mImageCount = (TextView) mContentView.findViewById(R.id.image_count_view);
    mCommonProductSaleOutView =
        (TextView) mContentView.findViewById(R.id.product_sale_out_sign);
    mProductCenterSign = (TextView) mContentView.findViewById(R.id.product_center_sign);
    mProductCenterSign.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenWidth));
    mServerLayout = (LinearLayout) mContentView.findViewById(R.id.product_servers_layout);
    mDiscountView = (RelativeLayout) mContentView.findViewById(R.id.discount_sign_view);
    mDisCountText = (TextView) mContentView.findViewById(R.id.discount_text);
    View shareLayout = mContentView.findViewById(R.id.share_layout);
    shareLayout.setOnClickListener(this);
    // Looked up on this view rather than on mContentView, which is the same object after the
    // inflate above.
    mInterestTextViewSign = (LinearLayout) findViewById(R.id.interest_title);
    // Tilts the discount badge 20 degrees counterclockwise.
    ViewCompat.setRotation(mDiscountView, -20.0f);
    mCardLayout = (LinearLayout) mContentView.findViewById(R.id.card_layout);
    mCardPriceView = (TextView) mContentView.findViewById(R.id.card_price);
    mActionIco = (TextView) mContentView.findViewById(R.id.action_ico);
    mSpecificationLayout = (RelativeLayout) mContentView.findViewById(R.id.product_specification_layout);
    mSpecificationLayout.setOnClickListener(this);
    View mProductEvaluateLayout = mContentView.findViewById(R.id.product_evaluate_layout);
    mProductEvaluateLayout.setOnClickListener(this);
    mNameView.setOnClickListener(this);
    mPageView.setOnClickListener(this);
    mNumberView.setOnClickListener(this);
    mPriceView.setOnClickListener(this);
    mSalesValueView.setOnClickListener(this);
    mMarketPriceView.setOnClickListener(this);
    mEvaluateView.setOnClickListener(this);
    mPicasso = mActivity.getPicasso();
    // Created here so the status routines in setProduct can already call getBuyBtn and
    // getAddCartBtn on it.
    mSpecificationDialog = new ProductSpecificationDialog(mActivity);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private LinearLayout initServerView(String text, int drawableId) {
    // Builds one service tag: an icon followed by a white label in the server text colour, inside
    // a row filled with that colour so it frames the label. The density is truncated to an int, so
    // 2.75 becomes 2 and gives a 10 px right margin.
    int density = (int) mActivity.getResources().getDisplayMetrics().density;
    LayoutParams layoutLP = new LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutLP.setMargins(0, 0, 5 * density, 0);
    LinearLayout linearLayout = new LinearLayout(mContext);
    linearLayout.setGravity(Gravity.CENTER);
    linearLayout.setLayoutParams(layoutLP);
    linearLayout.setOrientation(HORIZONTAL);
    linearLayout.setBackgroundColor(getResources().getColor(R.color.server_text_color));

    LayoutParams imageLayout = new LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    ImageView image = new ImageView(mContext);
    image.setLayoutParams(imageLayout);
    // setBackground only exists from API 16, so older devices use the deprecated
    // setBackgroundDrawable.
    if (UIUtils.hasJellyBean()) {
      image.setBackground(getResources().getDrawable(drawableId));
    } else {
      image.setBackgroundDrawable(getResources().getDrawable(drawableId));
    }
    linearLayout.addView(image);

    LayoutParams textLP = new LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    TextView textView = new TextView(mContext);
    int padding = DensityUtils.dip2px(mContext, 1.0f);
    textLP.setMargins(padding, padding, padding, padding);
    textView.setText(text);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    padding = DensityUtils.dip2px(mContext, 3.0f);
    textView.setPadding(padding, 0, padding, 0);
    textView.setGravity(Gravity.CENTER);
    textView.setBackgroundColor(getResources().getColor(R.color.white));
    textView.setTextColor(getResources().getColor(R.color.server_text_color));
    textView.setLayoutParams(textLP);
    linearLayout.addView(textView);
    return linearLayout;
  }

  /**
   * Binds the group-buy countdown views; only goodTeamViewIsShow calls it, the first time the
   * group views are shown.
   */
  private void initGoodTeamView() {
    mReuniteStartDownTimeLayout = (RelativeLayout) mContentView.findViewById(R.id.reunite_start_time_layout);
    mReuniteEndDownTimeLayout = (LinearLayout) mContentView.findViewById(R.id.reunite_down_time_layout);
    mReuniteStartTimeText = (TextView) mContentView.findViewById(R.id.reunite_start_time);
    mActionStartDownTimeView = (TextView) mContentView.findViewById(R.id.reunite_start_down_time);
    mReuniteDay = (TextView) mContentView.findViewById(R.id.reunite_day_text);
    mReuniteEndHours1 = (TextView) mContentView.findViewById(R.id.reunite_hours1_text);
    mReuniteEndHours2 = (TextView) mContentView.findViewById(R.id.reunite_hours2_text);
    mReuniteEndMinute1 = (TextView) mContentView.findViewById(R.id.reunite_minute1_text);
    mReuniteEndMinute2 = (TextView) mContentView.findViewById(R.id.reunite_minute2_text);
    mReuniteEndSecond1 = (TextView) mContentView.findViewById(R.id.reunite_second1_text);
    mReuniteEndSecond2 = (TextView) mContentView.findViewById(R.id.reunite_second2_text);
  }

  /**
   * A GONE request before the views are bound returns early, because nothing is on screen yet and
   * binding isn't needed.
   */
  private void goodTeamViewIsShow(int value) {
    if (value == View.GONE && mReuniteStartDownTimeLayout == null) {
      return;
    }
    if (mReuniteStartDownTimeLayout == null) {
      initGoodTeamView();
    }
    mDiscountView.setVisibility(value);
    mReuniteStartDownTimeLayout.setVisibility(value);
    mReuniteEndDownTimeLayout.setVisibility(value);
    mReuniteStartTimeText.setVisibility(value);
    mActionStartDownTimeView.setVisibility(value);
  }

  /**
   * Status 0 shows the start time and the centre sign, disables buying and counts down to the
   * start with days. Status 1 shows the end countdown, the discount and the sold-out state, and
   * enables buying when in stock. Status 2 shows the ended text and disables buying. Any other
   * status hides the group views and leaves the buttons untouched.
   */
  private void goodTeamStatus(int actionStatus, boolean isSaleOut) {
    String testTime;
    // Hides the eight-purchase block in case the previous action type showed it.
    eightPurchaseVisible(View.GONE);
    mProductCenterSign.setVisibility(actionStatus == 0 ? View.VISIBLE : View.GONE);
    // Shows the whole group-buy set for statuses 0..2; each case below then hides the parts its
    // phase does not use.
    goodTeamViewIsShow(actionStatus >= 3 || actionStatus < 0 ? View.GONE : View.VISIBLE);
    switch (actionStatus) {
      case 0: // 未开始
        mReuniteEndDownTimeLayout.setVisibility(View.GONE);
        mCommonProductSaleOutView.setVisibility(View.GONE);
        mReuniteStartTimeText.setVisibility(View.VISIBLE);
        setBottomViewStatus(mActivity.mBuy, mActivity.mAddShoppingCar, 0, false);
        setBottomViewStatus(mSpecificationDialog.getBuyBtn(), mSpecificationDialog.getAddCartBtn(), 0, false);
        // Converts the start time from full date-time form to a month/day/hour label.
        testTime = StringUtils.formatTime(mProductInfo.activitiesStartTime, "yyyy-MM-dd HH:mm:ss", "MM月dd日HH点");
        mReuniteStartTimeText.setText(testTime);
        // remainTime is in seconds; a missing or non-numeric value falls back to 0, which makes
        // the CountDownTimer call onFinish right away.
        int remainTime = 0;
        try {
          remainTime = Integer.valueOf(mProductInfo.remainTime);
        } catch (NullPointerException | NumberFormatException e) {
        }
        // Hides the badge before the start, even though goodTeamViewIsShow just made it visible.
        mDiscountView.setVisibility(View.GONE);
        startDownTime(remainTime, true);
        break;
      case 1: // 已开始
        mReuniteStartTimeText.setVisibility(View.GONE);
        // In stock gives status 1 (active, add-to-cart allowed); sold out gives status 3 with
        // add-to-cart hidden.
        setBottomViewStatus(mActivity.mBuy, mActivity.mAddShoppingCar, !isSaleOut ? 1 : 3, !isSaleOut);
        setBottomViewStatus(mSpecificationDialog.getBuyBtn(), mSpecificationDialog.getAddCartBtn(), !isSaleOut ? 1 : 3, !isSaleOut);
        mCommonProductSaleOutView.setText(R.string.action_sale_out2);
        mCommonProductSaleOutView.setVisibility(isSaleOut ? View.VISIBLE : View.GONE);
        mReuniteStartDownTimeLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mProductInfo.productDiscount)) {
          mDiscountView.setVisibility(View.GONE);
        } else {
          mDiscountView.setVisibility(View.VISIBLE);
          mDisCountText.setText(mProductInfo.productDiscount);
        }
        int remainTime2 = 0;
        try {
          remainTime2 = Integer.valueOf(mProductInfo.remainTime);
        } catch (NullPointerException | NumberFormatException e) {
        }
        startDownTime(remainTime2, true);
        break;
      case 2: // 已结束
        mReuniteStartTimeText.setVisibility(View.GONE);
        mReuniteEndDownTimeLayout.setVisibility(View.GONE);
        mReuniteStartDownTimeLayout.setVisibility(View.GONE);
        mCommonProductSaleOutView.setVisibility(View.VISIBLE);
        mCommonProductSaleOutView.setText(R.string.product_action_end);
        if (TextUtils.isEmpty(mProductInfo.productDiscount)) {
          mDiscountView.setVisibility(View.GONE);
        } else {
          mDiscountView.setVisibility(View.VISIBLE);
          mDisCountText.setText(mProductInfo.productDiscount);
        }
        setBottomViewStatus(mActivity.mBuy, mActivity.mAddShoppingCar, 2, false);
        setBottomViewStatus(mSpecificationDialog.getBuyBtn(), mSpecificationDialog.getAddCartBtn(), 2, false);
        break;
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void setBottomViewStatus(TextView buyBtn, Button addCartBtn, int status, boolean isShowAddEar) {
    buyBtn.setVisibility(View.VISIBLE);
    int currStatus = -1;
    try {
      Object tag = buyBtn.getTag();
      // A missing or non-numeric tag leaves currStatus at -1, so the button gets styled.
      currStatus = tag == null ? -1 : Integer.valueOf(buyBtn.getTag().toString());
    } catch (NumberFormatException e) {
    }
    if (currStatus != 5) { // 不要做重复性设置
      int drawable = R.drawable.button_white_bg;
      int text = R.string.buy_it;
      Resources resources = getResources();
      switch (status) {
        case 0:
          buyBtn.setTextColor(resources.getColor(R.color.product_action_no_start));
          setBottomClock(buyBtn);
          break;
        case 1:
          drawable = R.drawable.button_selector_range_20dp;
          buyBtn.setTextColor(resources.getColor(R.color.white));
          break;
        case 2:
          text = R.string.action_end;
          buyBtn.setTextColor(resources.getColor(R.color.black));
          break;
        case 3:
          text = R.string.action_sale_out;
          buyBtn.setTextColor(resources.getColor(R.color.black));
          break;
        case 4:
          text = R.string.browse_same_type_product;
          drawable = R.drawable.button_selector_range_20dp;
          buyBtn.setTextColor(resources.getColor(R.color.white));
          break;
        case 5:
          text = R.string.involved;
          drawable = R.drawable.button_white_bg;
          buyBtn.setTextColor(resources.getColor(R.color.black));
          break;
        default:
          drawable = R.drawable.button_selector_range_20dp;
          buyBtn.setTextColor(resources.getColor(R.color.white));
          break;
      }
      addCartBtn.setVisibility(status != 5 && isShowAddEar && "Y".equals(mProductInfo.ifAddShoppingCart) ? View.VISIBLE : View.GONE);
      // Status 0 keeps the clock-and-text label set by setBottomClock instead of the default
      // label.
      if (status != 0) buyBtn.setText(text);
      if (UIUtils.hasJellyBean()) {
        buyBtn.setBackground(resources.getDrawable(drawable));
      } else {
        buyBtn.setBackgroundDrawable(resources.getDrawable(drawable));
      }
      buyBtn.setTag(status);
    }
  }

  /**
   * Sets the text to an inline image followed by the start-soon string. The image getter parses
   * the img src as an int, loads it as a drawable resource and sizes it to its intrinsic bounds,
   * so Html can lay it out.
   */
  private void setBottomClock(TextView btn) {
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
      @Override
      public Drawable getDrawable(String source) {
        Drawable drawable = getResources().getDrawable(Integer.parseInt(source));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
      }
    };
    Spanned span = Html.fromHtml("<img src=\"2130837617\"/>" + getResources().getString(R.string.action_start_soon), imgGetter, null);
    btn.setText(span);
  }

  /**
   * Before the start the countdown is one line of days plus h:m:s; after the start, days get their
   * own view and each two-digit unit is split across two digit views.
   */
  private void goodTeamDownTime(int day, String hours, String minute, String second) {
    if (mActionStatus == 0) {
      StringBuffer stringBuffer = new StringBuffer();
      stringBuffer.append("倒计时 \t").append(day).append("天:").append(hours).append(":").append(minute).append(":").append(second);
      mActionStartDownTimeView.setText(stringBuffer.toString());
    } else {
      mReuniteDay.setText(day + "天");
      splitATime(mReuniteEndHours1, mReuniteEndHours2, hours);
      splitATime(mReuniteEndMinute1, mReuniteEndMinute2, minute);
      splitATime(mReuniteEndSecond1, mReuniteEndSecond2, second);
    }
  }

  /**
   * Splits a two-character string across two views, e.g. "07" gives "0" and "7";
   * MyDownTimer.format pads single digits so both characters exist.
   */
  private void splitATime(TextView text1, TextView text2, String time) {
    text1.setText(time.substring(0, 1));
    text2.setText(time.substring(1, 2));
  }

  /**
   * Binds the eight-purchase views; only eightPurchaseVisible calls it, the first time the block
   * is shown.
   */
  private void initEightPurchase() {
    mEightPurchase = (LinearLayout) mContentView.findViewById(R.id.eight_purchase);
    mEightPurchaseDownLayout = (LinearLayout) mContentView.findViewById(R.id.eight_down_layout);
    mEightPurchaseSignView = mContentView.findViewById(R.id.eight_purchase_sign_view);
    mHoursLayout = (LinearLayout) mContentView.findViewById(R.id.hours_layout);
    mMinuteLayout = (LinearLayout) mContentView.findViewById(R.id.minute_layout);
    mSecondLayout = (LinearLayout) mContentView.findViewById(R.id.second_layout);
    mHoursView = (TextView) mContentView.findViewById(R.id.hours_time_text);
    mMinuteView = (TextView) mContentView.findViewById(R.id.minute_time_text);
    mSecondView = (TextView) mContentView.findViewById(R.id.second_time_text);
    mHoursText = (TextView) mContentView.findViewById(R.id.hours_text);
    mMinuteText = (TextView) mContentView.findViewById(R.id.minute_text);
    mSecondText = (TextView) mContentView.findViewById(R.id.second_text);
  }

  /**
   * Same lazy pattern as goodTeamViewIsShow: a GONE request before binding does nothing.
   */
  private void eightPurchaseVisible(int value) {
    if (value == View.GONE && mEightPurchase == null) {
      return;
    }
    if (mEightPurchase == null) {
      initEightPurchase();
    }
    mEightPurchase.setVisibility(value);
    mEightPurchaseSignView.setVisibility(value);
  }

  /**
   * 八折抢购
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void setEightPurchaseStatus(int actionStatus, boolean isSaleOut) {
    // Lays out the eight-purchase phase. The switch only picks resource ids and button states;
    // colours and backgrounds are applied after it. Statuses 0 and 1 count down without days.
    // Status 2 changes the sign and block background, hides the countdown row and keeps the
    // not-started time colour and background.
    goodTeamViewIsShow(View.GONE);
    mProductCenterSign.setVisibility(View.GONE);
    // Hides group-buy views that a previous action type may have shown.
    if (mActivity == null) {
      return;
    }
    int drawable = R.drawable.eight_no_start;
    int bgDrawable = R.drawable.eight_no_start_bg;
    int hoursMinuteSecondBg = R.drawable.eight_not_start_time_bg;
    int textColor = R.color.rprice_tab_chosen_text_color;
    int remainTime = 0;
    try {
      remainTime = Integer.valueOf(mProductInfo.remainTime);
    } catch (NullPointerException | NumberFormatException e) {
    }
    eightPurchaseVisible(actionStatus < 0 || actionStatus > 2 ? View.GONE : View.VISIBLE);
    switch (actionStatus) {
      case 0: // 未开始
        mCommonProductSaleOutView.setVisibility(View.GONE);
        setBottomViewStatus(mActivity.mBuy, mActivity.mAddShoppingCar, 0, false);
        setBottomViewStatus(mSpecificationDialog.getBuyBtn(), mSpecificationDialog.getAddCartBtn(), 0, false);
        break;
      case 1: // 已开始
        mCommonProductSaleOutView.setVisibility(isSaleOut ? View.VISIBLE : View.GONE);
        mCommonProductSaleOutView.setText(R.string.action_sale_out2);
        setBottomViewStatus(mActivity.mBuy, mActivity.mAddShoppingCar, !isSaleOut ? 1 : 3, !isSaleOut);
        setBottomViewStatus(mSpecificationDialog.getBuyBtn(), mSpecificationDialog.getAddCartBtn(), !isSaleOut ? 1 : 3, !isSaleOut);
        drawable = R.drawable.eight_start;
        bgDrawable = R.drawable.eight_start_bg;
        hoursMinuteSecondBg = R.drawable.eight_start_time_bg;
        textColor = R.color.eight_text_color;
        break;
      case 2: // 已结束
        mCommonProductSaleOutView.setVisibility(View.GONE);
        drawable = R.drawable.eight_end;
        bgDrawable = R.drawable.eight_end_bg;
        mEightPurchaseDownLayout.setVisibility(View.GONE);
        setBottomViewStatus(mActivity.mBuy, mActivity.mAddShoppingCar, 2, false);
        setBottomViewStatus(mSpecificationDialog.getBuyBtn(), mSpecificationDialog.getAddCartBtn(), 2, false);
        break;
    }
    mHoursView.setTextColor(getResources().getColor(textColor));
    mMinuteView.setTextColor(getResources().getColor(textColor));
    mSecondView.setTextColor(getResources().getColor(textColor));
    mHoursText.setTextColor(getResources().getColor(textColor));
    mMinuteText.setTextColor(getResources().getColor(textColor));
    mSecondText.setTextColor(getResources().getColor(textColor));

    if (UIUtils.hasJellyBean()) {
      mEightPurchase.setBackground(getResources().getDrawable(bgDrawable));
      mEightPurchaseSignView.setBackground(getResources().getDrawable(drawable));
      mHoursLayout.setBackground(getResources().getDrawable(hoursMinuteSecondBg));
      mMinuteLayout.setBackground(getResources().getDrawable(hoursMinuteSecondBg));
      mSecondLayout.setBackground(getResources().getDrawable(hoursMinuteSecondBg));
    } else {
      mEightPurchase.setBackgroundDrawable(getResources().getDrawable(bgDrawable));
      mEightPurchaseSignView.setBackgroundDrawable(getResources().getDrawable(drawable));
      mHoursLayout.setBackgroundDrawable(getResources().getDrawable(hoursMinuteSecondBg));
      mMinuteLayout.setBackgroundDrawable(getResources().getDrawable(hoursMinuteSecondBg));
      mSecondLayout.setBackgroundDrawable(getResources().getDrawable(hoursMinuteSecondBg));
    }

    // No timer runs once ended. With haveDay false, days fold into hours, e.g. 90000 s shows
    // 25:00:00.
    if (actionStatus == 0 || actionStatus == 1)
      startDownTime(remainTime, false);
  }

  /**
   * Writes the padded hour, minute and second strings for the eight-purchase countdown.
   */
  private void eightPurchaseDownTime(String hours, String minute, String second) {
    mHoursView.setText(hours);
    mMinuteView.setText(minute);
    mSecondView.setText(second);
  }

  /**
   * Entry point for new data: stores the product and rebuilds the whole header from it.
   */
  public void setProductInfo(CoralProductDetailed productInfo) {
    mProductInfo = productInfo;
    setProduct();
  }

  /**
   * Forwards a SKU code to the specification dialog.
   */
  public void setSkuInfo(String sukInfo) {
    mSpecificationDialog.setSpecificationSkuCode(sukInfo);
  }

  /**
   * Maps "not_start", "has_begun" and "has_ended" to 0, 1 and 2; any other value, null included,
   * gives -1 from indexOf.
   */
  private int getActionStatus(String status) {
    ArrayList<String> actionStatusList = new ArrayList<>();
    actionStatusList.add("not_start");
    actionStatusList.add("has_begun");
    actionStatusList.add("has_ended");
    return actionStatusList.indexOf(status);
  }

  /**
   * Plain-product layout: hides every activity view, then picks one of three states. A "down"
   * product gets status 4 with no cart. Out of stock gets status 4 with cart allowed if the
   * product allows it. In stock gets status 1.
   */
  private void setCommonProductStatus() {
    eightPurchaseVisible(View.GONE);
    goodTeamViewIsShow(View.GONE);
    mContentView.findViewById(R.id.action_line).setVisibility(View.GONE);
    if (mDiscountView != null && mDiscountView.getVisibility() == View.VISIBLE) {
      mDiscountView.setVisibility(View.GONE);
    }

    int stock = 0;
    try {
      // Integer.valueOf throws NumberFormatException for null as well as for non-numeric text, so
      // both count as 0 stock, i.e. sold out.
      stock = Integer.valueOf(mProductInfo.stock);
    } catch (NumberFormatException e) {
    }
    if ("down".equals(mProductInfo.productStatus)) {
      mCommonProductSaleOutView.setVisibility(View.VISIBLE);
      mCommonProductSaleOutView.setText(R.string.product_down);
      setBottomViewStatus(mActivity.mBuy, mActivity.mAddShoppingCar, 4, false);
      setBottomViewStatus(mSpecificationDialog.getBuyBtn(), mSpecificationDialog.getAddCartBtn(), 4, false);
    } else {
      if (stock <= 0) {
        mCommonProductSaleOutView.setVisibility(View.VISIBLE);
        mCommonProductSaleOutView.setText(R.string.action_sale_out2);
        setBottomViewStatus(mActivity.mBuy, mActivity.mAddShoppingCar, 4, true);
        setBottomViewStatus(mSpecificationDialog.getBuyBtn(), mSpecificationDialog.getAddCartBtn(), 4, true);
      } else {
        mCommonProductSaleOutView.setVisibility(View.GONE);
        setBottomViewStatus(mActivity.mBuy, mActivity.mAddShoppingCar, 1, true);
        setBottomViewStatus(mSpecificationDialog.getBuyBtn(), mSpecificationDialog.getAddCartBtn(), 1, true);
      }
    }
  }

  // 特例
  private void setOtherActionStatus(int actionStatus, boolean isSaleOut) {
    // Used for discount and bank action types: hides the group-buy and eight-purchase views and
    // styles the buttons from the status without any countdown; statuses outside 0..2 leave the
    // buttons as they were.
    eightPurchaseVisible(View.GONE);
    goodTeamViewIsShow(View.GONE);
    if (mDiscountView != null && mDiscountView.getVisibility() == View.VISIBLE) {
      mDiscountView.setVisibility(View.GONE);
    }
    switch (actionStatus) {
      case 0: // 未开始
        setBottomViewStatus(mActivity.mBuy, mActivity.mAddShoppingCar, 0, false);
        setBottomViewStatus(mSpecificationDialog.getBuyBtn(), mSpecificationDialog.getAddCartBtn(), 0, false);
        break;
      case 1: // 已开始
        setBottomViewStatus(mActivity.mBuy, mActivity.mAddShoppingCar, !isSaleOut ? 1 : 3, !isSaleOut);
        setBottomViewStatus(mSpecificationDialog.getBuyBtn(), mSpecificationDialog.getAddCartBtn(), !isSaleOut ? 1 : 3, !isSaleOut);
        mCommonProductSaleOutView.setText(R.string.action_sale_out2);
        mCommonProductSaleOutView.setVisibility(isSaleOut ? View.VISIBLE : View.GONE);
        break;
      case 2: // 已结束
        mCommonProductSaleOutView.setText(R.string.product_action_end);
        setBottomViewStatus(mActivity.mBuy, mActivity.mAddShoppingCar, 2, false);
        setBottomViewStatus(mSpecificationDialog.getBuyBtn(), mSpecificationDialog.getAddCartBtn(), 2, false);
        break;
    }
  }

  /**
   * Lets the activity attach its own click listener to the detail area of the header.
   */
  public void setImageDetailFragmentListener(OnClickListener listener) {
    mContentView.findViewById(R.id.product_detail_layout).setOnClickListener(listener);
  }

  /**
   * Fills the text fields, resolves the quota flag, status and type, and runs the routine for that
   * type. It then rebuilds the service tags and the image pager, and binds the dialog again.
   * mActionType and mActionStatus must be set before the routines start a timer, because onTick
   * and onFinish read them.
   */
  private void setProduct() {
    if (mActivity == null || mProductInfo == null) return;
    Resources resources = mActivity.getResources();
    mNameView.setText(mProductInfo.productName);
    long lookNumber = 0;
    try {
      // Parsed only to cap the display at "999+"; a parse failure leaves 0, so the raw string is
      // shown.
      lookNumber = Long.valueOf(mProductInfo.lookNumber);
    } catch (Exception e) {
    }

    mSalesValueView.setText(resources.getString(R.string.product_detail_monthly_sales)
            + mProductInfo.monthlySales);
    // Strikes through the market price.
    mMarketPriceView.getPaint().setStrikeThruText(true);
    mMarketPriceView.setText(resources.getString(R.string.product_detail_market_price)
            + StringUtils.formatNumberStr(mProductInfo.marketPrice));
    mNumberView.setText(getResources().getString(R.string.product_detail_remaining_number) + mProductInfo.stock);
    mIsQuota = "Y".equals(mProductInfo.ifPlatformActivities); // 限量
    mActionStatus = getActionStatus(mProductInfo.activitiesState); // 活动阶段
    mActionType = StringUtils.getActionType(mProductInfo.activitiesType);
    // Labels and drawableicoList are parallel arrays; the loop below takes the icon at each
    // label's position, so the two must have the same length.
    String[] serverList = {"39免邮", "发票", "退换货", "送积分"};
    int stock = 0;
    try {
      stock = Integer.valueOf(mProductInfo.stock);
    } catch (NumberFormatException e) {
    }
    // The remaining-stock line appears only below 10, which includes 0 and unparseable stock.
    mNumberView.setVisibility(stock < 10 ? View.VISIBLE : View.GONE);
    int[] drawableicoList = {R.drawable.postage, R.drawable.invoice, R.drawable.refund, R.drawable.points};
    if ("down".equals(mProductInfo.productStatus)) {
      // A removed product is shown as a plain product whatever its activity type.
      mActionType = -1;
    }
    int bgColor = R.color.good_team_bg;
    // The activity card appears only for types 0..4.
    mCardLayout.setVisibility(mActionType >= 0 && mActionType <= 4 ? View.VISIBLE : View.GONE);
    switch (mActionType) {
      case -1: // 普通商品
        setCommonProductStatus();
        break;
      case 0: // 打折
        bgColor = R.color.hui_bg;
        mActionIco.setText("惠");
        setOtherActionStatus(mActionStatus, stock <= 0);
        break;
      case 1: // 拼团
        goodTeamStatus(mActionStatus, stock <= 0);
        mActionIco.setText("团");
        break;
      case 2: // 八折
        setEightPurchaseStatus(mActionStatus, stock <= 0);
        bgColor = R.color.eight_team_bg;
        mActionIco.setText("抢");
        break;
      case 3: // 银行活动
        serverList = new String[]{"全场包邮", "发票", "退换货", "送积分"};
        drawableicoList = new int[]{R.drawable.all_postage, R.drawable.invoice, R.drawable.refund, R.drawable.points};
        bgColor = R.color.bank_bg;
        mActionIco.setText("中信");
        setOtherActionStatus(mActionStatus, stock <= 0);
        break;
      case 4:
        bgColor = R.color.bank_bg;
        mActionIco.setText("中信");
        setOtherActionStatus(mActionStatus, stock <= 0);
        break;
      default:
        setCommonProductStatus();
        break;
    }
    // The card background and the activity name text share bgColor.
    if (mActionType >= 0) {
      mCardPriceView.setText(mProductInfo.activitiesName);
      mCardLayout.setBackgroundColor(getResources().getColor(bgColor));
      LayoutParams testLin = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      testLin.setMargins(0, 0, 0, DensityUtils.dip2px(mContext, 5.0f));
      mCardLayout.setLayoutParams(testLin);
      mCardPriceView.setTextColor(getResources().getColor(bgColor));
    }

    int count = 0;
    // Clears the tags from an earlier setProduct before adding the new ones.
    mServerLayout.removeAllViews();
    for (String str : serverList) {
      mServerLayout.addView(initServerView(str, drawableicoList[count]));
      count++;
    }
    // e.g. "1200" shows "999+", while "35" shows "35".
    mPageView.setText(lookNumber > 999 ? "999+" : mProductInfo.lookNumber);
    boolean haveSpecification = mProductInfo.productSpecificationsList != null
            && mProductInfo.productSpecificationsList.size() > 0;
    mImageViews = new HashMap<>();
    setProductPrice(StringUtils.formatNumberStr(mProductInfo.productPrice));
    mSpecificationLayout.setVisibility(haveSpecification ? View.VISIBLE : View.GONE);
    // The page index starts at "1" when there are images and "0" when there are none.
    mIndexOfImage.setText(mProductInfo.indexmobileUrl.size() > 0 ? "1" : "0");
    mImageCount.setText("/" + mProductInfo.indexmobileUrl.size());
    // Appends the average, or "0" when it is empty, plus "%)" to the resource string.
    mEvaluateView.setText(getResources().getString(R.string.product_good_evaluate)
            + (TextUtils.isEmpty(mProductInfo.productAvg) ? "0" : mProductInfo.productAvg) + "%)");
    // A new adapter per product; mImageViews was replaced above, so pages are rebuilt.
    MyViewPagerAdapter adapter = new MyViewPagerAdapter();
    mViewPager.setAdapter(adapter);
    mViewPager.setOnPageChangeListener(this);
    setProductSpecification();
  }

  /**
   * Cancels any running timer first so only one timer writes to the views; seconds become
   * milliseconds, with one tick per second.
   */
  private void startDownTime(long time, boolean haveDay) {
    if (myDownTimer != null) {
      myDownTimer.cancel();
      myDownTimer = null;
    }
    myDownTimer = new MyDownTimer(time * 1000, 1000, haveDay);
    myDownTimer.start();
  }

  /**
   * Recreates the dialog if it is missing, then gives it the product and the price and
   * specification views it updates. It also gives it the fragment's handler for buy, cart and
   * consult actions, so mActivity.productDetailFragment must already exist.
   */
  private void setProductSpecification() {
    if (mSpecificationDialog == null) {
      mSpecificationDialog = new ProductSpecificationDialog(mActivity);
    }
    mSpecificationDialog.setActivity(mActivity);
    mSpecificationDialog.setParameter(mProductInfo);
    mSpecificationDialog.addSpecificationTextView(mSpecificationView);
    mSpecificationDialog.addDetailedPriceTextView(mPriceView);
    mSpecificationDialog.addDetailedMaketPriceTextView(mMarketPriceView);
    mSpecificationDialog.setBuyNowListener(mActivity.productDetailFragment.mProductHandler);
    mSpecificationDialog.setShoppingCartListener(mActivity.productDetailFragment.mProductHandler);
    mSpecificationDialog.setConsultOnlineListener(mActivity.productDetailFragment.mProductHandler);
  }

  /**
   * The text carries a currency sign; the raw price goes in the tag so getProductPrice returns it
   * without the sign.
   */
  public void setProductPrice(String price) {
    mPriceView.setText("￥" + price);
    mPriceView.setTag(price);
  }

  /**
   * Needs setProductPrice to have run first, which setProduct does.
   */
  public String getProductPrice() {
    return mPriceView.getTag().toString();
  }

  public String getProductCount() {
    return mSpecificationDialog.getProductCount();
  }

  /**
   * Reflects the visibility setProduct chose from the specification list.
   */
  public boolean haveSpecification() {
    return mSpecificationLayout.getVisibility() == View.VISIBLE;
  }

  /**
   * 商品规格弹框
   */
  public void showSpecificationDialog() {
    // Opens the specification dialog, first applying a purchase limit for quota products.
    // Logged-in users get the limit from the server: allowed minus bought, floored at 0, e.g. 5
    // allowed and 3 bought gives 2. At zero or less, both buy buttons lock at status 5. Logged-out
    // users get the first group's defaultPlatformNumber. Once mQuotaNumber is set, which only the
    // logged-out branch does, later calls open the dialog directly when groups exist.
    if (mIsQuota && mQuotaNumber == -1) { // 限量，并且没有处理过
      // A logged-in user whose product has no specification groups falls through to the logged-out
      // branch.
      if (mActivity.getCoralUser().isLogin() && mProductInfo.productSpecificationsGroupList.size() > 0) { // 已登录
        CoralProductSpecificationGroup specificationGroup =
                mProductInfo.productSpecificationsGroupList.get(0);
        mActivity.getCoralApiFactory().getOrderApi()
            .getActionTimes(specificationGroup.skuCode, mProductInfo.activitiesId, new Callback<CoralActivitiesQuotaResultModel>() {
          @Override
          public void success(CoralActivitiesQuotaResultModel coralActivitiesQuotaResultModel, Response response) {
            // The dialog opens only on a successful response with at least one quota entry;
            // otherwise nothing is shown.
            if (coralActivitiesQuotaResultModel.isSuccess()) {
              if (coralActivitiesQuotaResultModel.activitiesQuotaResult != null && coralActivitiesQuotaResultModel.activitiesQuotaResult.size() > 0) {
                CoralActivitiesQuotaResult quotaResult = coralActivitiesQuotaResultModel.activitiesQuotaResult.get(0);
                int AllCount = 0;
                try {
                  AllCount = Integer.valueOf(quotaResult.activitiesPreferentialNumber);
                } catch (NumberFormatException e) {
                }
                int userCount = 0;
                try {
                  userCount = Integer.valueOf(quotaResult.userBuyNumber);
                } catch (NumberFormatException e) {
                }
                int surplusCount = AllCount - userCount;
                mSpecificationDialog.setMaxCount(surplusCount < 0 ? 0 : surplusCount);
                mSpecificationDialog.setIsQuota(true);
                if (surplusCount <= 0) {
                  setBottomViewStatus(mActivity.mBuy, mActivity.mAddShoppingCar, 5, false);
                  setBottomViewStatus(mSpecificationDialog.getBuyBtn(), mSpecificationDialog.getAddCartBtn(), 5, false);
                }
                // The response can arrive after the activity is destroyed, so the dialog is not
                // shown then.
                if (mActivity != null && !mActivity.isDestroyed())
                  mSpecificationDialog.show();
              }
            }
          }

          @Override
          public void failure(RetrofitError error) {
            if (!mActivity.isDestroyed()) {
              ErrorFilter.filter(mActivity, error);
            }
          }
        });
      } else { // 未登录
        try {
          // A parse or index failure keeps -1, and that value is passed on as the max count.
          mQuotaNumber = Integer.valueOf(mProductInfo.productSpecificationsGroupList.get(0).defaultPlatformNumber);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
        }
        mSpecificationDialog.setMaxCount(mQuotaNumber);
        mSpecificationDialog.setIsQuota(mIsQuota);
        if (mActivity != null && !mActivity.isDestroyed()) {
          if (mProductInfo != null && mProductInfo.productSpecificationsGroupList.size() > 0) {
            mSpecificationDialog.show();
          }
        }
      }
    } else {
      if (mActivity != null && !mActivity.isDestroyed()) {
        if (mProductInfo != null && mProductInfo.productSpecificationsGroupList.size() > 0) {
          mSpecificationDialog.show();
        }
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Share, specification and evaluation areas act; the other views registered in initView reach
    // no case and do nothing.
    switch (v.getId()) {
      case R.id.share_layout:
        systemShare();
        break;
      case R.id.product_specification_layout:
        showSpecificationDialog();
        break;
      case R.id.product_evaluate_layout:
        if (mProductInfo != null) {
          String appraiseNumber = mProductInfo.appraiseNumber;
          try {
            // Opens reviews only for a positive count; a non-numeric appraiseNumber skips the
            // check and still opens them.
            if (TextUtils.isEmpty(appraiseNumber) || Integer.valueOf(appraiseNumber) <= 0) {
              break;
            }
          } catch (NumberFormatException e) {
          }
          Intent intent = new Intent(mContext, ProductEvaluateActivity.class);
          intent.putExtra("productId", mProductInfo.productId);
          mContext.startActivity(intent);
        }
        break;
    }
  }

  /**
   * Shares the user's invitation code, cached in secure preferences per user id. With no cached
   * code and a logged-in user, it fetches the code behind the loading dialog, caches it and shares
   * it on success. Otherwise it shares whatever was read, which may be null.
   */
  private void systemShare() {
    final SecurePreferences preferences = mActivity.getSecurePreferences();
    // Reads the user id before any login check, so getCoralUser().user must be non-null here.
    String userId = mActivity.getCoralUser().user.userId;
    if (preferences.getBoolean(FLAG_INVITE_CODE_UPDATED, true)) {
      // commit writes synchronously, so the removal lands before the flag is cleared.
      preferences.edit().remove(PROFILE_CODE_PREFIX + userId).commit();
      preferences.edit().putBoolean(FLAG_INVITE_CODE_UPDATED, false).commit();
    }

    String code = preferences.getString(PROFILE_CODE_PREFIX + userId, null);
    if (TextUtils.isEmpty(code) && mActivity.getCoralUser().isLogin()) {
      if (!mActivity.mLoadDialog.isShowing()) {
        mActivity.mLoadDialog.show();
      }
      mActivity.getCoralApiFactory().getUserApi().getInvitationCode(
          mActivity.getCoralUser().user.userId, new Callback<CoralInvitationCode>() {
            @Override
            public void success(CoralInvitationCode coralBase, Response response) {
              mActivity.mLoadDialog.dismiss();
              if (coralBase.isSuccess()) {
                // apply writes the code in the background; sharing does not wait for it.
                preferences.edit().putString(PROFILE_CODE_PREFIX
                    + mActivity.getCoralUser().user.userId, coralBase.code).apply();
                ShareUtils.share(mContext, coralBase.code);
              } else {
                ToastHelper.get(mActivity).show(coralBase.statusMsg, Toast.LENGTH_SHORT);
              }
            }

            @Override
            public void failure(RetrofitError error) {
              mActivity.mLoadDialog.dismiss();
              if (!mActivity.isDestroyed()) {
                ErrorFilter.filter(mActivity, error);
              }
            }
          });
    } else {
      ShareUtils.share(mContext, code);
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    // Pager positions start at 0, so the first page shows "1".
    mIndexOfImage.setText(Html.fromHtml(Integer.toString(position + 1)));
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /**
   * The current countdown: startDownTime replaces it and stopDownTime cancels it.
   */
  public MyDownTimer myDownTimer;

  /**
   * Splits the remaining time into days, hours, minutes and seconds and sends them to the
   * group-buy or eight-purchase views according to mActionType; ticks for other types change
   * nothing.
   */
  public class MyDownTimer extends CountDownTimer {

    private boolean mHasDay;

    private MyDownTimer(long millisInFuture, long countDownInterval, boolean haveDay) {
      super(millisInFuture, countDownInterval);
      mHasDay = haveDay;
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // e.g. 93784 s with days gives 1 day 02:03:04; without days, the day is zeroed and it shows
      // 26:03:04.
      long time = millisUntilFinished / 1000;
      int day = (int) (time / 60 / 60 / 24);
      if (!mHasDay) {
        day = 0;
      }
      int hours = (int) ((time - (day * 86400)) / 3600);
      int minute = (int) ((time - (day * 86400) - hours * 3600) / 60);
      int second = (int) (time - (day * 86400) - hours * 3600 - minute * 60);
      switch (mActionType) {
        case 1: // 拼团
          goodTeamDownTime(day, format(hours), format(minute), format(second));
          break;
        case 2: // 八折
          eightPurchaseDownTime(format(hours), format(minute), format(second));
          break;
      }
    }

    /**
     * Pads to two digits, e.g. 7 becomes "07"; 10 and above are unchanged.
     */
    private String format(int num) {
      return num < 10 ? "0" + Integer.toString(num) : Integer.toString(num);
    }

    @Override
    public void onFinish() {
      // Before the start, it asks the activity to reload the product, at most three times in all,
      // since loadCount is never reset. After that, or once started, it adds one to mActionStatus
      // and lays out the view again with the sold-out flag false. For example, 0 becomes 1 and
      // starts the end countdown, and 1 becomes 2 and shows the ended state.
      if (mActionStatus == 0 && loadCount < 3) {
        loadCount++;
        mActivity.loadProductDetailed();
      } else {
        mActionStatus += 1;
        switch (mActionType) {
          case 1: // 拼团
            goodTeamStatus(mActionStatus, false);
            break;
          case 2: // 八折
            setEightPurchaseStatus(mActionStatus, false);
            break;
        }
      }
    }
  }

  /**
   * One square page per indexmobileUrl entry. Each ImageView is cached in mImageViews by position,
   * and Picasso requests are tagged with the activity so they can be paused or cancelled by that
   * tag.
   */
  class MyViewPagerAdapter extends PagerAdapter {

    ViewPager.LayoutParams lp = new ViewPager.LayoutParams();

    public MyViewPagerAdapter() {
      super();
      lp.width = screenWidth;
      lp.height = screenWidth;
    }

    @Override
    public int getCount() {
      return mProductInfo.indexmobileUrl.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Reuses the cached view for this position; the FIT_CENTER set at creation is replaced by
      // FIT_XY right after.
      ImageView imageView = mImageViews.get(position);
      if (imageView == null) {
        imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageViews.put(position, imageView);
      }
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      imageView.setLayoutParams(lp);
      // An empty URL leaves the page blank; any other is appended to a fixed host, resized to a
      // screen-width square and center-cropped.
      if (!TextUtils.isEmpty(mProductInfo.indexmobileUrl.get(position))) {
        mPicasso.load("http://image.shop.example" + mProductInfo.indexmobileUrl.get(position))
            .resize(screenWidth, screenWidth).centerCrop().config(Config.PRODUCT_BITMAP_CONFIG)
                .tag(mActivity)
            .into(imageView);
      }
      container.addView(imageView);
      // Returns the view itself as the page key, which isViewFromObject compares by identity.
      return  mImageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Removes the view from the pager but keeps it in the map for reuse.
      container.removeView(mImageViews.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }

  /**
   * Cancels the timer but keeps the field; startDownTime cancels it again before replacing it.
   */
  public void stopDownTime() {
    if (myDownTimer != null) {
      myDownTimer.cancel();
    }
  }
}
