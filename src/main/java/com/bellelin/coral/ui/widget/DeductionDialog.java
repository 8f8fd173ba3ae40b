/*
 * Shows a dialog that lets the user apply either points or a shopping-card balance, never both at
 * once, against a product price, and reports the resulting split. Once the views exist, show()
 * starts two asynchronous requests that refresh the points remainder and the card balance. Their
 * success handlers fill in the rows and make them clickable; their failure handlers clear the
 * selection and swap the spinner for a text view. Tapping a row toggles mDeductionType, updates
 * the selection marks, recomputes exchangeAmount, cardAmount and payAmount, notifies the
 * RefreshInfo listener and closes the dialog.
 */
package com.bellelin.coral.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralMyPoint;
import com.bellelin.coral.model.ShoppingCardTotalAmountModel;
import com.bellelin.coral.ui.AddCashCouponActivity;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.util.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeductionDialog extends Dialog implements
        View.OnClickListener {
    private BaseActivity mActivity;
    /**
     * Amounts are kept as strings and parsed on each use, so a new value from the server only has
     * to be stored here before initCard runs.
     */
    private String mCardBalance;// 卡余额
    private TextView mCardView;
    private TextView mDeductionCardView;

    private TextView mIntegralView;
    private TextView mDeductionIntegralView;

    private View integralLayout;// 积分
    private View integralProgressLayout;// 积分进度
    private View integralProgress;
    private View integralProgressTv;

    private String mIntegralRemain;// 积分余额

    private View cardLayout;// 购物卡
    private View cardProgressLayout;// 购物卡进度
    private View cardProgress;// 购物卡进度
    private View cardProgressTv;// 购物卡进度

    private String mProductPrice;// 产品金额
    /**
     * Request code passed with AddCashCouponActivity, so the result reaches mActivity's
     * onActivityResult under this code rather than reaching this dialog.
     */
    public static final int CODE_ADD_CASH_COUPON = 0x1010;
    private View cardImg;
    private View integralImg;
    /**
     * The three amounts below are set only by reCalculateAmount (payAmount also in the
     * constructor), in the same unit as the price string.
     */
    private long exchangeAmount;// 兑换金额
    private long cardAmount;// 购物卡抵扣金额
    /**
     * Starts as the full price; afterwards it is the price minus the one active deduction, e.g.
     * price 100 with card 30 gives 70.
     */
    private long payAmount;// 实际付款金额
    /**
     * A single value, so choosing one deduction source always drops the other.
     */
    public enum DeductionType {
        INTEGRAL, CARD, NONE
    }
    private DeductionType mDeductionType;
    public DeductionDialog(Context context, String balance,
            String remain, String price) {
        super(context, R.style.DeductionDialog);
        // The context must be a BaseActivity, because the API factory, the current user and
        // startActivityForResult are all reached through it.
        mActivity = (BaseActivity) context;
        mCardBalance = balance;
        mIntegralRemain = remain;
        mProductPrice = price;
        payAmount = s2l(mProductPrice);
        mDeductionType = DeductionType.NONE;
    }

    /**
     * The view fields are null until onCreate runs, so reset, getIntegral and getShoppingCard do
     * nothing while this is false.
     */
    private boolean isCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_deduction_layout);
        mCardView = (TextView) findViewById(R.id.deduction_dialog_card_amount);
        mDeductionCardView = (TextView) findViewById(R.id.deduction_dialog_deduction_card);
        mIntegralView = (TextView) findViewById(R.id.deduction_dialog_integral_usable_amount);
        mDeductionIntegralView = (TextView) findViewById(R.id.deduction_dialog_integral_deduction_amount);
        integralLayout = findViewById(R.id.deduction_dialog_integral_layout);
        integralProgressLayout = findViewById(R.id.deduction_dialog_integral_progress_layout);
        integralProgress = findViewById(R.id.deduction_dialog_integral_progress);
        integralProgressTv = findViewById(R.id.deduction_dialog_integral_progress_tv);

        cardLayout = findViewById(R.id.deduction_dialog_card_layout);
        cardProgressLayout = findViewById(R.id.deduction_dialog_card_progress_layout);
        cardProgress = findViewById(R.id.deduction_dialog_card_progress);
        cardProgressTv= findViewById(R.id.deduction_dialog_card_progress_tv);
        integralImg = findViewById(R.id.deduction_dialog_integral_selected_img);
        cardImg = findViewById(R.id.deduction_dialog_card_selected_img);
        findViewById(R.id.deduction_dialog_add_card_layout).setOnClickListener(this);
        findViewById(R.id.deduction_dialog_close_img).setOnClickListener(this);
        isCreated = true;
    }

    @Override
    public Bundle onSaveInstanceState() {
        // After the state is saved the views are treated as not created, so later network
        // callbacks and resets stop touching them.
        isCreated = false;
        return super.onSaveInstanceState();
    }

    private void initIntegral() {
        integralProgressLayout.setVisibility(View.GONE);
        mIntegralView.setText(mIntegralRemain);
        // Shows the smaller of the points remainder and the price, e.g. 500 points on a 120 price
        // shows ￥120.
        mDeductionIntegralView.setText("￥"
                + StringUtils
                        .formatNumberStr(StringUtils.stringParseInt(mIntegralRemain) > StringUtils
                                .stringParseInt(mProductPrice) ? mProductPrice
                                : mIntegralRemain));
        // The row gets a listener only when points are positive; getIntegral removed any earlier
        // one, so a zero remainder leaves the row inert.
        if (StringUtils.stringParseInt(mIntegralRemain) > 0) {
            integralLayout.setOnClickListener(this);
        }
        // Recomputes because a new remainder changes the capped amount if INTEGRAL is already
        // selected.
        reCalculateAmount();
    }
    
    /**
     * Clears both marks and the selection, then recalculates, which also notifies the listener
     * with NONE.
     */
    public void reset(){
        if (isCreated) {
            operateCardLayout(false);
            operateIntegralLayout(false);
            mDeductionType = DeductionType.NONE;
            reCalculateAmount();
        }
    }
    
    private void initCard() {
        cardProgressLayout.setVisibility(View.GONE);
        // Same scheme as initIntegral, with the deduction capped at the price, e.g. balance 80 on
        // a 120 price shows ￥80.
        mCardView.setText("￥" + StringUtils.formatNumberStr(mCardBalance));
        mDeductionCardView.setText("￥"
                + StringUtils
                        .formatNumberStr(StringUtils.stringParseInt(mCardBalance) > StringUtils
                                .stringParseInt(mProductPrice) ? mProductPrice
                                : mCardBalance));
        if(StringUtils.stringParseInt(mCardBalance)>0){
            cardLayout.setOnClickListener(this);
        }
        reCalculateAmount();
    }
    
    @Override
    public void show() {
        // super.show() runs first so that onCreate has built the views and set isCreated before
        // the requests check it.
        super.show();
        getIntegral();
        getShoppingCard();
    }
    public void getShoppingCard() {
        if (isCreated) {
            // While loading, the spinner shows and the listener is removed, so the row cannot be
            // chosen with an old balance.
            cardProgressLayout.setVisibility(View.VISIBLE);
            cardProgressTv.setVisibility(View.GONE);
            cardProgress.setVisibility(View.VISIBLE);
            cardLayout.setClickable(false);
            cardLayout.setOnClickListener(null);
            mActivity
            .getCoralApiFactory()
            .getUserApi()
            .shoppingCardTotalAmount(
                    new Callback<ShoppingCardTotalAmountModel>() {
                        @Override
                        public void success(
                                ShoppingCardTotalAmountModel accountModel,
                                Response arg1) {
                            // Responses that arrive after the dialog is dismissed are dropped, and
                            // the previous balance is kept.
                            if (null != accountModel && accountModel.isSuccess()
                                    && isShowing()) {
                                mCardBalance = accountModel.data;
                                initCard();
                            }
                        }
                        @Override
                        public void failure(
                                RetrofitError arg0) {
                            // Skips touching views when the host activity is already destroyed.
                            if(!mActivity.isDestroyed()){
                                // reset clears any selection, so a failed card request also drops
                                // a points choice.
                                reset();
                                cardProgressTv.setVisibility(View.VISIBLE);
                                cardProgress.setVisibility(View.GONE);
                                cardLayout.setClickable(false);
                            }
                        }
                    });
        }
    }
    
    public void getIntegral(){
        if (isCreated) {
            integralProgressLayout.setVisibility(View.VISIBLE);
            integralProgressTv.setVisibility(View.GONE);
            integralProgress.setVisibility(View.VISIBLE);
            integralLayout.setClickable(false);
            integralLayout.setOnClickListener(null);
            mActivity.getCoralApiFactory().getUserApi()
            .getMyPointsByUserId(mActivity.getCoralUser().user.userId, new Callback<CoralMyPoint>(){
                @Override
                public void success(CoralMyPoint model,
                        Response arg1) {
                    if(null!=model&&model.isSuccess()
                            &&isShowing()&& null !=model.data){
                        mIntegralRemain = model.data.enablePoints;
                        initIntegral();
                    }
                }
                @Override
                public void failure(RetrofitError arg0) {
                    if(!mActivity.isDestroyed()){
                        reset();
                        integralProgressTv.setVisibility(View.VISIBLE);
                        integralProgress.setVisibility(View.GONE);
                        integralLayout.setClickable(false);
                    }
                }
            });
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.deduction_dialog_close_img:
            dismiss();
            break;
        case R.id.deduction_dialog_integral_layout:
            // Tapping the points row turns INTEGRAL off, and from CARD or NONE switches to
            // INTEGRAL.
            switch(mDeductionType){
            case INTEGRAL:
                mDeductionType = DeductionType.NONE;
                break;
            case CARD:
            case NONE:
                mDeductionType = DeductionType.INTEGRAL;
                break;
            }
           
            operateUI();
            break;
        case R.id.deduction_dialog_card_layout:

            // Mirror of the points row: CARD toggles off, and any other state becomes CARD.
            switch(mDeductionType){
            case INTEGRAL:
            case NONE:
                mDeductionType = DeductionType.CARD;
                break;
            case CARD:
                mDeductionType = DeductionType.NONE;
                break;
            }
            operateUI();
            break;
        case R.id.deduction_dialog_add_card_layout:
            mActivity.startActivityForResult(new Intent(mActivity,
                    AddCashCouponActivity.class), CODE_ADD_CASH_COUPON);
            break;
        }
    }
    /**
     * Example: price 100, card balance 150 and CARD selected gives cardAmount 100, exchangeAmount
     * 0 and payAmount 0.
     */
    private void reCalculateAmount(){
        switch(mDeductionType){
        case INTEGRAL:
            exchangeAmount = getDeductionAmount();
            cardAmount = 0;
            break;
        case CARD:
            cardAmount = getDeductionAmount();
            exchangeAmount = 0;
            break;
        case NONE:
            exchangeAmount = 0;
            cardAmount = 0;
            break;
        }
        payAmount = s2l(mProductPrice) - exchangeAmount - cardAmount;
        // Runs on every recalculation, including the ones made when the data loads, so the
        // listener can also fire without a user tap.
        callBack();
    }
    private void callBack(){
        if(null!=mRefreshInfo){
            mRefreshInfo.onChoose(this, mDeductionType);
        }
    }
    public DeductionType getDeductionType(){
        return mDeductionType;
    }
    /**
     * Every selection change both updates the marks and closes the dialog, so the user picks one
     * option per opening.
     */
    private void operateUI() {
        switch (mDeductionType) {
        case CARD:
            operateIntegralLayout(false);
            operateCardLayout(true);
        break;
        case INTEGRAL:
            operateIntegralLayout(true);
            operateCardLayout(false);
            break;
        case NONE:
            operateIntegralLayout(false);
            operateCardLayout(false);
            break;
        }

        reCalculateAmount();
        dismiss();
    }

    private void operateIntegralLayout(boolean selected) {
        integralLayout.setSelected(selected);
        integralImg.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    private void operateCardLayout(boolean selected) {
        cardLayout.setSelected(selected);
        cardImg.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns null before onCreate, an empty string for NONE, and otherwise a label ("shopping
     * card deduction:" or "points deduction:") followed by the shown capped amount.
     */
    public String getInfo() {
        String info = null;
        if (null == mDeductionCardView || null == mDeductionIntegralView) {
            return info;
        }
        switch(mDeductionType){
        case CARD:
            info = "购物卡抵扣金额：" + mDeductionCardView.getText();
            break;
        case INTEGRAL:
            info = "积分抵扣金额：" + mDeductionIntegralView.getText();
            break;
        case NONE:
            info = "";
            break;
        }
        return info;
    }

    public boolean isSelectedIntegral() {
        return mDeductionType == DeductionType.INTEGRAL;
    }

    public boolean isSelectedCard() {
        return mDeductionType == DeductionType.CARD;
    }

    /**
     * Collects the constructor arguments; the long setters only convert their value to a string
     * and delegate.
     */
    public static class Builder {
        private BaseActivity mActivity;
        private String mCardBalance;
        private String mIntegralRemain;
        private String mProductPrice;

        public Builder setActivity(BaseActivity activity) {
            mActivity = activity;
            return this;
        }

        public Builder setCardBalance(long balance) {
            setCardBalance(String.valueOf(balance));
            return this;
        }

        public Builder setCardBalance(String balance) {
            mCardBalance = balance;
            return this;
        }

        public Builder setIntegralRemain(long remain) {
            setIntegralRemain(String.valueOf(remain));
            return this;
        }

        public Builder setIntegralRemain(String remain) {
            mIntegralRemain = remain;
            return this;
        }

        public Builder setProductPrice(long price) {
            setProductPrice(String.valueOf(price));
            return this;
        }

        public Builder setProductPrice(String price) {
            mProductPrice = price;
            return this;
        }

        public DeductionDialog build() {
            DeductionDialog dlg = new DeductionDialog(mActivity, mCardBalance,
                    mIntegralRemain, mProductPrice);
            return dlg;
        }
    }

    public void onActivityResult() {
    }

    public long getExchangeAmount() {
        return exchangeAmount;
    }

    public long getPayAmount() {
        return payAmount;
    }

    public long getCardAmount() {
        return cardAmount;
    }

    public interface RefreshInfo {
        public void onChoose(DeductionDialog dialog, DeductionType type);
    }

    private RefreshInfo mRefreshInfo;

    public void setRefreshInfoCallback(RefreshInfo callback) {
        mRefreshInfo = callback;
    }
    /**
     * Returns the selected source capped at the price, e.g. 80 points on a 120 price gives 80, and
     * 0 for NONE.
     */
    public long getDeductionAmount(){
        long result = 0;
        switch(mDeductionType){
        case CARD:
            result = s2l(mCardBalance) > s2l(mProductPrice) ? s2l(mProductPrice) : s2l(mCardBalance);
            break;
        case INTEGRAL:
            result = s2l(mIntegralRemain) > s2l(mProductPrice) ? s2l(mProductPrice) : s2l(mIntegralRemain);
            break;
        case NONE:
            break;
        }
        return result;
    }

    private long s2l(String s) {
       return StringUtils.stringParseLong(s);
    }
}
