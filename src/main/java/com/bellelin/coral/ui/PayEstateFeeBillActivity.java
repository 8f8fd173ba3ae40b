/*
 * Shows a confirmation screen for the estate fee items passed in through the intent, lets the user
 * choose a deduction in a DeductionDialog, and places the payment order. onCreate reads the
 * BillModel, fills the list and header, builds the dialog through getData, and registers this
 * activity with PayUtil as its order-add callback. When PayUtil asks for an order, onAddOrder
 * sends the request with the dialog's deduction amounts. It then either shows success for a full
 * deduction or hands the new order id back to PayUtil. PayUtil's order id is saved and restored
 * across activity recreation.
 */
package com.bellelin.coral.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralPaymentAddOrder;
import com.bellelin.coral.model.RequestPaymentOrderPropertyChargesAddOrder;
import com.bellelin.coral.ui.fragment.ActionBarFragment;
import com.bellelin.coral.ui.widget.DeductionDialog;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.OnOrderAddedEvent;
import com.bellelin.coral.util.PayUtil;
import com.bellelin.coral.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PayEstateFeeBillActivity extends BaseActivity implements View.OnClickListener, PayUtil.OrderAddEvent {

    public static final String KEY_DATA = "data";
    private static final String FULL_DEDUCTION = "Y";
    public static final String MSG_STATUS_ORDER_CHANGED = "ARREARS_MISMATCH";
    /**
     * Keys shared by the list columns and by BillModel.getTotalAmount, which sums the "amount"
     * entry; their order must match the view ids in to.
     */
    public static String[] from = {"date", "title", "amount"};
    private int[] to = {R.id.pay_estate_date, R.id.pay_estate_title, R.id.pay_estate_amount};

    private BillModel mBillModel;
    private DeductionDialog mDeductionDialog;
    private DeductionDialog.Builder mDialogBuilder;
    private TextView mDeductionTipsView;
    private TextView mDeductionAmountView;
    private TextView mTotalAmountView;
    private PayUtil mPayUtil;
    private String mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estate_fee_bill);
        // The extra must be a BillModel with its bill list set, because getTotalAmount throws when
        // that list is null.
        mBillModel = (BillModel) getIntent().getSerializableExtra(KEY_DATA);
        ListView mListView = (ListView) findViewById(R.id.pay_estate_fee_confirm_go_pay_list);
        // The header and footer are added before setAdapter, which older Android versions require.
        mListView.addHeaderView(getLayoutInflater().inflate(R.layout.pay_estate_fee_bill_header, null, false));
        mListView.addFooterView(getLayoutInflater().inflate(R.layout.pay_estate_fee_bill_footer, null, false));

        mDeductionTipsView = (TextView) findViewById(R.id.pay_estate_bill_deduction_tip);
        mDeductionAmountView = (TextView) findViewById(R.id.pay_estate_bill_deduction_amount);
        mTotalAmountView = (TextView) findViewById(R.id.pay_estate_bill_total_amount);
        // Starts with the undiscounted total; onChoose later replaces it with the total minus the
        // chosen deduction.
        mTotalAmountView.setText("￥" + StringUtils.formatNumberStr(String.valueOf(mBillModel.getTotalAmount())));

        List<Map<String, String>> bill = new ArrayList<>();
        for (Map<String, String> s : mBillModel.mBill) {
            Map<String, String> tem = new HashMap<>();
            // A row with an empty date shows the temp_fee string instead; the title is copied as
            // is and the amount gets the currency prefix.
            tem.put(from[0], TextUtils.isEmpty(s.get(from[0])) ? getResources().getString(R.string.temp_fee) : s.get(from[0]));
            tem.put(from[1], s.get(from[1]));
            tem.put(from[2], "￥" + StringUtils.formatNumberStr(s.get(from[2])));
            bill.add(tem);
        }


        SimpleAdapter adapter = new SimpleAdapter(
                this,
                bill,
                R.layout.pay_estate_fee_bill_item,
                from,
                to
        );
        mListView.setAdapter(adapter);
        ((ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.title_layout_fragment)).setActionTitle(R.string.estate_bill_confilm);
        findViewById(R.id.pay_bill_next).setOnClickListener(this);
        findViewById(R.id.pay_estate_bill_deduction_layout).setOnClickListener(this);

        TextView nameView = (TextView) findViewById(R.id.pay_estate_bill_header_owner);
        nameView.setVisibility(TextUtils.isEmpty(mBillModel.getHouseOwner()) ? View.GONE : View.VISIBLE);
        nameView.setText(mBillModel.getHouseOwner());

        TextView doorView = (TextView) findViewById(R.id.pay_estate_bill_header_no);
        doorView.setVisibility(TextUtils.isEmpty(mBillModel.getHouseNumber()) ? View.GONE : View.VISIBLE);
        doorView.setText(mBillModel.getHouseNumber());
        // The builder must exist before getData, which sets the price on it and builds the dialog
        // from it.
        mDialogBuilder = new DeductionDialog.Builder().setActivity(this);
        getData();
        mPayUtil = PayUtil.getInstance(this, PayUtil.PayStuffType.PAYMENT, this);
        // Restores the order id saved in onSaveInstanceState, so a pay result arriving after
        // recreation still refers to the same order.
        if (savedInstanceState != null) {
            mPayUtil.setOrderId(savedInstanceState.getString("order_id_save"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("order_id_save", mPayUtil.getOrderId());
        super.onSaveInstanceState(outState);
    }

    /**
     * Gives the dialog the full bill total as the price to deduct from, then builds a fresh dialog
     * with its refresh callback.
     */
    public void getData() {
        mDialogBuilder.setProductPrice(mBillModel.getTotalAmount());
        setCallback();
    }

    private void setCallback() {
        // Each call builds a new dialog and replaces the previous one, so later reads of
        // mDeductionDialog see only the newest instance.
        mDeductionDialog = mDialogBuilder.build();
        mDeductionDialog.setRefreshInfoCallback(new DeductionDialog.RefreshInfo() {
            @Override
            public void onChoose(DeductionDialog dialog, DeductionDialog.DeductionType deductionType) {
                // The branch follows the dialog's current type; the deductionType argument is not
                // read.
                switch (dialog.getDeductionType()) {
                    case INTEGRAL:
                        mDeductionTipsView.setText(R.string.pay_bill_deduction_tips);
                        mDeductionAmountView.setText("￥ " + StringUtils.formatNumberStr(String.valueOf(dialog.getExchangeAmount())));
                        break;
                    case CARD:
                        mDeductionTipsView.setText(R.string.pay_bill_deduction_amount);
                        mDeductionAmountView.setText("￥ " + StringUtils.formatNumberStr(String.valueOf(dialog.getCardAmount())));
                        break;
                    case NONE:
                        mDeductionTipsView.setText("");
                        mDeductionAmountView.setText("");
                        break;
                }
                // For bill amounts of 1000 and 500 with a deduction of 300, this shows the
                // formatted value of 1200.
                mTotalAmountView.setText("￥" + StringUtils.formatNumberStr(String.valueOf(mBillModel.getTotalAmount() - mDeductionDialog.getDeductionAmount())));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // -1 is Activity.RESULT_OK.
            case -1:
                switch (requestCode) {
                    case 4112:
                        // refresh the shopping cards, then handle the pay result as well
                        mDeductionDialog.getShoppingCard();
                    // Case 4112 has no break, so its result also reaches dealWithUnionPayResult
                    // here.
                    case 10:
                        mPayUtil.dealWithUnionPayResult(data);
                        break;
                }
                break;
            // Result 513 from the started screen is passed on unchanged to this activity's caller,
            // and this screen closes.
            case 513:
                setResult(513);
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_estate_bill_deduction_layout:
                showDialog();
                break;
            // Payment is handed to PayUtil; onAddOrder supplies this screen's order request within
            // that flow.
            case R.id.pay_bill_next:
                mPayUtil.executePay();
                break;
        }
    }

    private void showDialog() {
        // Only shows the dialog once setCallback has built it.
        if (mDeductionDialog != null) {
            mDeductionDialog.show();
        }
    }

    @Override
    public void onAddOrder(PayUtil.PaymentType paymentType, final OnOrderAddedEvent onOrderAddedEvent) {
        RequestPaymentOrderPropertyChargesAddOrder data = new RequestPaymentOrderPropertyChargesAddOrder();
        data.memberCommunityEstatesId = mBillModel.getMemberCommunityEstatesId();
        data.channelId = paymentType.getName();
        data.itemsFeeId = mBillModel.getItemsFeeIds();
        data.orderamount = String.valueOf(mBillModel.getTotalAmount());
        data.exchangeAmount = String.valueOf(mDeductionDialog.getExchangeAmount());
        data.cardAmount = String.valueOf(mDeductionDialog.getCardAmount());
        data.payAmount = String.valueOf(mDeductionDialog.getPayAmount());
        data.orderCityName = getCurrentCity();
        getCoralApiFactory().getPaymentApi().getPropertyCharges(data, new retrofit.Callback<CoralPaymentAddOrder>() {
            @Override
            public void success(CoralPaymentAddOrder coralPaymentAddOrder, Response response) {
                // A null body is ignored without any message to the user.
                if (coralPaymentAddOrder != null) {
                    switch (coralPaymentAddOrder.statusCode) {
                        case "000000":
                            // If success carries no data, nothing happens and the dialog is not
                            // reset.
                            if (coralPaymentAddOrder.data != null) {
                                switch (coralPaymentAddOrder.data.isFullDeduction) {
                                    // A full deduction leaves nothing to pay, so success is shown
                                    // directly and goExecutePay is never called.
                                    case FULL_DEDUCTION:
                                        mPayUtil.showSuccessResult("back_to", "from_home");
                                        break;
                                    default:
                                        mOrderId = coralPaymentAddOrder.data.orderId;
                                        onOrderAddedEvent.goExecutePay(mOrderId);
                                        break;
                                }
                                // Clears the dialog's choice after either outcome so the next
                                // order starts with no deduction.
                                mDeductionDialog.reset();
                            }
                            break;
                        // Status 100024 with ARREARS_MISMATCH means the bill no longer matches the
                        // server; any other message is shown as a toast.
                        case "100024":
                            switch (coralPaymentAddOrder.statusMsg) {
                                case MSG_STATUS_ORDER_CHANGED:
                                    onOrderChanged();
                                    break;
                                default:
                                    makeToast(coralPaymentAddOrder.statusMsg);
                                    break;
                            }
                            break;
                        default:
                            makeToast(coralPaymentAddOrder.statusMsg);
                            break;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Errors are not reported once the activity is destroyed.
                if (!isDestroyed()) {
                    ErrorFilter.filter(mApp, error);
                }
            }
        });
    }

    /**
     * The dialog has only a positive button; it returns result 512 so the caller can reload the
     * bill, then closes.
     */
    private void onOrderChanged() {
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
        builderDialog.setMessage(R.string.order_changed);
        builderDialog.setPositiveButton(getString(R.string.determine), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(512);
                finish();
            }
        });
        builderDialog.create().show();
    }

    /**
     * Travels to this activity through the intent under KEY_DATA, so every field must stay
     * Serializable; each map in mBill uses the keys in from.
     */
    public static class BillModel implements Serializable {

        public List<String> itemsFeeId;
        private List<Map<String, String>> mBill;
        private String mHouseOwner;
        private String mMemberCommunityEstatesId;

        public List<String> getItemsFeeIds() {
            return itemsFeeId;
        }

        public void setItemsFeeId(List<String> itemsFeeId) {
            this.itemsFeeId = itemsFeeId;
        }

        private String mHouseNumber;

        public String getHouseOwner() {
            return mHouseOwner;
        }

        public void setHouseOwner(String mHouseOwner) {
            this.mHouseOwner = mHouseOwner;
        }

        public String getHouseNumber() {
            return mHouseNumber;
        }

        public void setHouseNumber(String mHouseNumber) {
            this.mHouseNumber = mHouseNumber;
        }

        public List<Map<String, String>> getBill() {
            return mBill;
        }

        public void setBill(List<Map<String, String>> mBill) {
            this.mBill = mBill;
        }

        /**
         * Sums the "amount" strings as longs: amounts "1000" and "250" give 1250. It throws
         * IllegalArgumentException if setBill was never called or was given null.
         */
        public long getTotalAmount() {
            long totalAmount = 0;
            if (mBill != null) {
                for (Map<String, String> data : mBill) {
                    totalAmount += StringUtils.stringParseLong(data.get(from[2]));
                }
            } else {
                throw new IllegalArgumentException("getTotalAmount() must call after setBill() or Bill can not be null");
            }
            return totalAmount;
        }

        public String getMemberCommunityEstatesId() {
            return mMemberCommunityEstatesId;
        }

        public void setMemberCommunityEstatesId(String memberCommunityEstatesId) {
            mMemberCommunityEstatesId = memberCommunityEstatesId;
        }
    }
}
