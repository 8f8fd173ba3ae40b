/*
 * Shows the property fees owed on one of the user's estates and lets the user choose which fee
 * periods to pay. On a fresh start it either opens AddEstateActivity (when KEY_IS_EMPTY is set) or
 * calls checkStatus, which fetches the user's estates and passes each one flagged "Y" as default
 * to showEstateFee. showEstateFee fetches that estate's fees, groups and sorts them by date, and
 * feeds them to the detail view through an anonymous adapter. The detail view's amount listener
 * keeps the pay button, the total label and the bill model's fee ids in step with the user's
 * checks, and goPay turns the checked groups into bill rows for PayEstateFeeBillActivity.
 * mCurrentEstate links these steps: it is saved across recreation, and it decides whether a retry
 * or a bill result reloads fees or reloads the estate list.
 */
package com.bellelin.coral.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralMyEstate;
import com.bellelin.coral.model.CoralMyEstateList;
import com.bellelin.coral.model.CoralPaymentEstateFee;
import com.bellelin.coral.ui.fragment.ActionBarFragment;
import com.bellelin.coral.ui.widget.ContentLoadProgressDialog;
import com.bellelin.coral.ui.widget.EstateFeeDetailView;
import com.bellelin.coral.util.DateUtils;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PayEstateFeeActivity extends BaseActivity implements View.OnClickListener{
    private ActionBarFragment mActionBarFragment;

    /**
     * Request codes that onActivityResult uses to tell the bill screen, estate list screen and
     * add-estate screen apart.
     */
    public final static int REQUEST_ESTATE_FEE = 0x300;
    public final static int REQUEST_ESTATE_LIST = 0x301;
    public final static int REQUEST_ADD_ESTATE = 0x302;
    private ContentLoadProgressDialog progressDialog;
    private Button mGoPayBtn;
    private View mGoBuyView;
    private LinearLayout mProgressBar;
    private View mContentView;
    private TextView mTipsView;
    private View mTipsBorderView;
    private EstateFeeDetailView mEstateFeeDetailView;
    /**
     * Collects owner, house number, selected fee ids, estate id and bill rows, and is sent as the
     * "data" extra to the bill screen in goPay.
     */
    private PayEstateFeeBillActivity.BillModel mBillModel;
    private RelativeLayout mNoBillLayout;
    private TextView mNameView;
    private TextView mDoorView;
    private TextView telView;
    private View mFooter;
    private View mNetErrorLayout;
    private TextView totalAmountView;
    private List<CoralMyEstate> mEstateList;
    private TextView mPayEstateTipsView;
    /**
     * Set only by showEstateFee, and only for an estate with a non-empty memberCommunityEstatesId,
     * so an estate that cannot be paid never becomes current.
     */
    private CoralMyEstate mCurrentEstate;

    /**
     * Intent extra keys; KEY_BACK carries one of the CODE_ values and is read by back() to pick
     * the screen opened after finishing.
     */
    public static final String KEY_IS_EMPTY = "is_empty";
    public static final String KEY_CURRENT_ESTATE = "current_estate";
    public static final String KEY_BACK = "back_to";
    public static final String CODE_FROM_PAY_HONE = "from_home";
    public static final String CODE_FROM_ORDER = "from_order";

    /**
     * Status code that showEstateFee compares against a failed fee response to show the cannot-pay
     * view without a toast.
     */
    private final static String STATUS_NO_PAY_FUNCTION = "100030";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_estate_fee);
        mBillModel = new PayEstateFeeBillActivity.BillModel();
        mActionBarFragment = (ActionBarFragment)getSupportFragmentManager().findFragmentById(R.id.title_layout_fragment);
        mActionBarFragment.setRightText(R.string.estate_other);
        mActionBarFragment.setOnBackPressed(this);

        mActionBarFragment.setRightTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PayEstateFeeActivity.this, PayEstateFeeListActivity.class), REQUEST_ESTATE_LIST);
            }
        });

        mGoPayBtn = (Button)findViewById(R.id.estate_fee_bill_go_pay);
        // Stays disabled until a positive total is reported by the amount listener or set after a
        // fee response.
        mGoPayBtn.setEnabled(false);
        mGoPayBtn.setOnClickListener(this);
        mGoBuyView = findViewById(R.id.estate_go_buy_bar);

        progressDialog = new ContentLoadProgressDialog(PayEstateFeeActivity.this);
        mProgressBar = (LinearLayout)findViewById(R.id.pay_estate_progressBar);
        // The progress bar and the content area start hidden, and the first request decides which
        // of them becomes visible.
        mProgressBar.setVisibility(View.GONE);
        mContentView = findViewById(R.id.pay_estate_fee_content);
        mContentView.setVisibility(View.GONE);
        mEstateFeeDetailView = (EstateFeeDetailView)findViewById(R.id.pay_estate_fee_detail);
        mNoBillLayout = (RelativeLayout)findViewById(R.id.pay_estate_layout_no_bill);
        mNameView = (TextView)findViewById(R.id.pay_estate_fee_name_view);
        mDoorView = (TextView)findViewById(R.id.pay_estate_fee_door_no_view);
        totalAmountView = (TextView)findViewById(R.id.pay_estate_total_amount);
        // Starts empty so the field is never null before the estate list response arrives.
        mEstateList = new ArrayList<>();
        // The message is set once here, since checkStatus is the only method that shows this
        // dialog.
        progressDialog.setMyMessage(R.string.pay_estate_fee_read_estate);
        mPayEstateTipsView = (TextView)findViewById(R.id.pay_estate_tips);
        mNetErrorLayout = findViewById(R.id.network_error);
        mNetErrorLayout.setOnClickListener(this);

        mTipsView = (TextView)findViewById(R.id.pay_estate_no_bill_tv);
        mTipsBorderView = findViewById(R.id.pay_estate_tips_border);
        // The footer holds the contact phone; it is added to the detail view's footer, and its
        // number is dialled when tapped through onClick.
        mFooter = getLayoutInflater().inflate(R.layout.pay_estate_fee_layout_information, null);
        telView = (TextView)mFooter.findViewById(R.id.pay_estate_fee_formation_tel);
        telView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        telView.setTextColor(getResources().getColor(R.color.coral_blue));
        telView.setOnClickListener(this);
        mEstateFeeDetailView.addFootView(mFooter);
        // On recreation, the saved estate is reloaded directly instead of querying the estate list
        // again. Without a saved estate, an estate list request that was still pending is sent again.
        if(savedInstanceState != null){
            mCurrentEstate = (CoralMyEstate) savedInstanceState.getSerializable(KEY_CURRENT_ESTATE);
            if(mCurrentEstate != null){
                showEstateFee(mCurrentEstate);
            }else if(savedInstanceState.getBoolean("estate_list_pending")){
                checkStatus();
            }
        }else {
            // A caller that already knows the user has no estates sets KEY_IS_EMPTY, so the list
            // request is skipped and the add-estate screen opens directly.
            if(getIntent().getBooleanExtra(KEY_IS_EMPTY, false)){
                startActivityForResult(new Intent(PayEstateFeeActivity.this, AddEstateActivity.class), REQUEST_ADD_ESTATE);
            }else{
                checkStatus();
            }
        }

        // Fires when the user's selection changes. For example, if two groups are checked with fee
        // ids [a, b] and [c], the bill model gets [a, b, c] and the pay button is enabled only
        // when the total is above 0.
        mEstateFeeDetailView.setOnAmountChangedListener(new EstateFeeDetailView.OnAmountChangedListener() {
            @Override
            public void onChange(int total, List<EstateFeeDetailView.EstateFeeDetailStatus> statuses) {
                mGoPayBtn.setEnabled(total > 0);
                // The integer total is turned into a string, formatted by StringUtils and shown
                // with a yuan sign prefix.
                totalAmountView.setText("￥"+ StringUtils.formatNumberStr(String.valueOf(total)));
                List<String> checkedId = new ArrayList<>();
                for (EstateFeeDetailView.EstateFeeDetailStatus status : statuses) {
                    if(status.isChecked()){
                        checkedId.addAll(status.getItemFees());
                    }
                }
                // This replaces the full id list that showEstateFee set when the adapter was
                // installed, so the bill only carries fees from checked groups.
                mBillModel.setItemsFeeId(checkedId);
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current estate so onCreate can reload its fees directly after recreation.
        outState.putSerializable(KEY_CURRENT_ESTATE, mCurrentEstate);
        // The dialog is shown only while checkStatus waits for a reply, so this flag records
        // whether an estate list request was still running.
        outState.putBoolean("estate_list_pending", progressDialog.isShowing());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity it belongs to.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 0x200 and 0x201 are compared as raw values for the bill screen and the
        // estate list screen; -1 equals Activity.RESULT_OK.
        switch (requestCode){
            case REQUEST_ESTATE_FEE:
                switch (resultCode){
                    case 0x200:
                        // After the bill screen returns 0x200, fees are fetched again for the same
                        // estate, or the estate list is reloaded when no estate became current.
                        if(mCurrentEstate != null){
                            showEstateFee(mCurrentEstate);
                        }else{
                            checkStatus();
                        }

                        break;
                    case 0x201:
                        finish();
                        break;
                }
                break;
            case REQUEST_ESTATE_LIST:
                if(resultCode == -1 && data != null){
                    // A missing "estate" extra gives null, and showEstateFee ignores null, so the
                    // screen then stays as it was.
                    CoralMyEstate estate = (CoralMyEstate)data.getSerializableExtra("estate");
                    showEstateFee(estate);
                }else if(resultCode == 0x201){
                    makeToast("获取小区失败");
                }
                break;
            case REQUEST_ADD_ESTATE:
                switch (resultCode){
                    case Activity.RESULT_OK:
                        // An OK result without data is treated like a cancel, because with no
                        // estate to show the screen would be left empty.
                        if(data == null){
                            finish();
                            return;
                        }
                        CoralMyEstate estate = (CoralMyEstate)data.getSerializableExtra("estate");
                        showEstateFee(estate);
                        break;
                    case Activity.RESULT_CANCELED:
                        // Cancelling the add-estate step closes this screen, since there is no
                        // estate whose fees could be shown.
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * Fetches the user's estates and picks the default one. It hides the network-error layout
     * first so a retry starts from a clean state, and on failure it shows that layout again so a
     * tap can retry through onClick.
     */
    private void checkStatus(){
        progressDialog.show();
        mNetErrorLayout.setVisibility(View.GONE);
        mCoralApiFactory.getLifeCircleApi().getEstateList(getCoralUser().user.userId, new Callback<CoralMyEstateList>() {
            @Override
            public void success(CoralMyEstateList coralMyEstateList, Response response) {
                // The reply can arrive after the activity is destroyed; returning early keeps the
                // callback away from dead views and the dismissed dialog.
                if(isDestroyed())return;
                progressDialog.dismiss();
                if(coralMyEstateList != null){
                    if(coralMyEstateList.isSuccess()){
                        if(coralMyEstateList.getData() != null){
                            mContentView.setVisibility(View.VISIBLE);
                            mEstateList = coralMyEstateList.getData();
                            // An empty list sends the user to add an estate, and that result
                            // returns through REQUEST_ADD_ESTATE.
                            if(mEstateList.isEmpty()){
                                startActivityForResult(new Intent(PayEstateFeeActivity.this, AddEstateActivity.class), REQUEST_ADD_ESTATE);
                            }else{
                                for (CoralMyEstate estate : mEstateList) {
                                    // Comparing with the constant first tolerates a null
                                    // isDefault. When no estate is flagged "Y", nothing is loaded
                                    // and only the empty content area shows.
                                    if("Y".equals(estate.isDefault)){
                                        showEstateFee(estate);
                                    }
                                }
                            }
                        }
                    }else{
                        // A reply that is not successful only shows its message and leaves the
                        // content area hidden.
                        makeToast(coralMyEstateList.statusMsg);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(isDestroyed())return;
                progressDialog.dismiss();
                // Makes the retry area visible; tapping it calls checkStatus again, because no
                // estate is current yet.
                mNetErrorLayout.setVisibility(View.VISIBLE);
                makeToast(R.string.description_network_error);
            }
        });
    }

    /**
     * 获取物管费数据，显示页面
     * @param estate
     */
    private void showEstateFee(final CoralMyEstate estate){
        // A null estate is ignored entirely, so callers can pass an unchecked intent extra.
        if(estate != null){
            mActionBarFragment.setActionTitle(estate.memberCommunityName);
            mNetErrorLayout.setVisibility(View.GONE);
            // For an estate without an id, only the title changes, and mCurrentEstate keeps its
            // previous value because this return comes before the assignment.
            if(TextUtils.isEmpty(estate.memberCommunityEstatesId)){
                showCannotPayView();
                return;
            }
            mCurrentEstate = estate;
            // While the fee request runs, the inline progress bar replaces the content and no-bill
            // areas.
            mProgressBar.setVisibility(View.VISIBLE);
            mNoBillLayout.setVisibility(View.GONE);
            mContentView.setVisibility(View.GONE);
            mCoralApiFactory.getPaymentApi().getEstateFee(estate.memberCommunityEstatesId, new Callback<CoralPaymentEstateFee>() {
                @Override
                public void success(CoralPaymentEstateFee coralPaymentEstateFee, Response response) {
                    mProgressBar.setVisibility(View.GONE);
                    if(coralPaymentEstateFee == null || isDestroyed())return;
                    if(coralPaymentEstateFee.isSuccess()){
                        // DateUtils.groupDate builds one group per date, each holding its fee
                        // details, and the shared comparator fixes the order in which groups
                        // appear in the detail view.
                        final List<DateUtils.EstateFeeModel> listData = DateUtils.groupDate(coralPaymentEstateFee);
                        Collections.sort(listData, dateComparator);
                        mContentView.setVisibility(View.VISIBLE);

                        // Owner and door number rows are hidden when empty, but their text is
                        // still set so stale values are replaced.
                        mNameView.setVisibility(TextUtils.isEmpty(coralPaymentEstateFee.data.ownerName) ? View.GONE : View.VISIBLE);
                        mNameView.setText(coralPaymentEstateFee.data.ownerName);

                        mDoorView.setVisibility(TextUtils.isEmpty(coralPaymentEstateFee.data.residentName) ? View.GONE : View.VISIBLE);
                        mDoorView.setText(coralPaymentEstateFee.data.residentName);

                        mBillModel.setHouseOwner(coralPaymentEstateFee.data.ownerName);
                        mBillModel.setHouseNumber(coralPaymentEstateFee.data.residentName);

                        mFooter.setVisibility(TextUtils.isEmpty(coralPaymentEstateFee.data.phone) ? View.GONE : View.VISIBLE);
                        telView.setText(coralPaymentEstateFee.data.phone);
                        // Only a present but empty arrears list counts as "no bill"; a null list
                        // takes the else branch and shows whatever groupDate produced.
                        if(coralPaymentEstateFee.data.arrearageList != null && coralPaymentEstateFee.data.arrearageList.isEmpty()){
                            mPayEstateTipsView.setVisibility(View.VISIBLE);
                            mTipsBorderView.setVisibility(View.VISIBLE);
                            mNoBillLayout.setVisibility(View.VISIBLE);
                            mGoBuyView.setVisibility(View.GONE);
                            mEstateFeeDetailView.setVisibility(View.GONE);
                            mTipsView.setText(R.string.pay_estate_fee_no_bill_tips);
                            mTipsView.setSelected(true);

                            // Removing the adapter clears the groups of any estate shown before,
                            // so the total computed below comes from the new state.
                            mEstateFeeDetailView.setAdapter(null);
                        }else{
                            mPayEstateTipsView.setVisibility(View.VISIBLE);
                            mTipsBorderView.setVisibility(View.VISIBLE);
                            mNoBillLayout.setVisibility(View.GONE);
                            mGoBuyView.setVisibility(View.VISIBLE);
                            mEstateFeeDetailView.setVisibility(View.VISIBLE);
                            // Every fee id of every group is put into the bill model before the
                            // user changes anything; the amount listener later narrows it to
                            // checked groups.
                            List<String> checkedId = new ArrayList<>();
                            for (DateUtils.EstateFeeModel estateFeeModel : listData) {
                                for (DateUtils.EstateFeeModel.EstateDetail estateDetail : estateFeeModel.list) {
                                    checkedId.add(estateDetail.resourceOutFeeId);
                                }
                            }
                            mBillModel.setItemsFeeId(checkedId);
                            // Positions in every adapter method index the sorted listData, so
                            // date, fee ids, row view and price for one position all describe the
                            // same date group.
                            mEstateFeeDetailView.setAdapter(new EstateFeeDetailView.EstateFeeAdapter() {
                                @Override
                                public String getDate(int position) {
                                    return listData.get(position).date;
                                }

                                @Override
                                public int getCount() {
                                    return listData.size();
                                }

                                @Override
                                public List<String> getFeeId(int position) {
                                    List<String> feeIds = new ArrayList<String>();
                                    for (DateUtils.EstateFeeModel.EstateDetail estateDetail : listData.get(position).list) {
                                        feeIds.add(estateDetail.resourceOutFeeId);
                                    }
                                    return feeIds;
                                }

                                @Override
                                public View getView(int position) {
                                    // Each group view is a vertical layout with a grey divider at
                                    // index 0, inset 15dp left and right and 7dp top and bottom,
                                    // followed by one key/price row per fee detail.
                                    LinearLayout layout = new LinearLayout(PayEstateFeeActivity.this);
                                    layout.setOrientation(LinearLayout.VERTICAL);
                                    View view = new View(PayEstateFeeActivity.this);
                                    view.setBackgroundColor(Color.parseColor("#cccccc"));
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    int margin = DensityUtils.dip2px(PayEstateFeeActivity.this, 15);
                                    int margin2 = DensityUtils.dip2px(PayEstateFeeActivity.this, 7);
                                    params.setMargins(margin, margin2, margin, margin2);
                                    view.setLayoutParams(params);
                                    layout.addView(view, 0);
                                    for (DateUtils.EstateFeeModel.EstateDetail estateDetail : listData.get(position).list) {
                                        View view1 = getLayoutInflater().inflate(R.layout.item_estate_fee_detail, null);
                                        TextView textKey = (TextView)view1.findViewById(R.id.pay_estate_key);
                                        TextView textValue = (TextView)view1.findViewById(R.id.pay_estate_value);
                                        textKey.setText(estateDetail.resourceOutFeeName);
                                        // payFee is already a string and is formatted directly;
                                        // for example, a detail named with resourceOutFeeName
                                        // shows its payFee with a yuan sign prefix.
                                        textValue.setText("￥"+ StringUtils.formatNumberStr(estateDetail.payFee));
                                        layout.addView(view1);
                                    }
                                    return layout;
                                }

                                @Override
                                public String getPrice(int position) {
                                    // The group total is returned as a string, and goPay parses it
                                    // back with StringUtils.stringParseInt to skip groups worth 0.
                                    return String.valueOf(listData.get(position).getTotalAmount());
                                }
                            });
                        }
                    }else{
                        // Both branches show the cannot-pay view; only codes other than
                        // STATUS_NO_PAY_FUNCTION also show the server message.
                        if(STATUS_NO_PAY_FUNCTION.equals(coralPaymentEstateFee.statusCode)){
                            showCannotPayView();
                        }else{
                            showCannotPayView();
                            makeToast(coralPaymentEstateFee.statusMsg);
                        }
                    }
                    // Runs after every successful reply, whatever its branch, so the pay button
                    // and total label follow the detail view's current total even when its adapter
                    // was just cleared.
                    mGoPayBtn.setEnabled(mEstateFeeDetailView.getTotalPrice() > 0);
                    totalAmountView.setText("￥"+ StringUtils.formatNumberStr(String.valueOf(mEstateFeeDetailView.getTotalPrice())));
                }

                @Override
                public void failure(RetrofitError error) {
                    if(isDestroyed())return;
                    mProgressBar.setVisibility(View.GONE);
                    // The retry area is shown; because mCurrentEstate is already set, tapping it
                    // repeats this fee request.
                    mNetErrorLayout.setVisibility(View.VISIBLE);
                    ErrorFilter.filter(mApp, error);
                }
            });
        }
    }

    /**
     * One comparator instance is shared by all instances of this activity and is used only to sort
     * date groups.
     */
    private static final DateUtils.DateComparator dateComparator = new DateUtils.DateComparator();

    /**
     * 显示不可缴费
     */
    private void showCannotPayView(){
        mContentView.setVisibility(View.VISIBLE);
        mNoBillLayout.setVisibility(View.VISIBLE);
        mEstateFeeDetailView.setVisibility(View.GONE);
        mTipsView.setText(R.string.pay_estate_fee_cannot_bill_tips);
        // The not-selected state sets these tips apart from the no-bill tips, which showEstateFee
        // marks as selected.
        mTipsView.setSelected(false);
        mEstateFeeDetailView.setAdapter(null);
        mGoBuyView.setVisibility(View.GONE);
        // Owner, door and phone are cleared so nothing from a previously shown estate stays on
        // screen.
        mNameView.setText("");
        mNameView.setVisibility(View.GONE);
        mDoorView.setText("");
        mDoorView.setVisibility(View.GONE);
        telView.setText("");
        mFooter.setVisibility(View.GONE);
        mPayEstateTipsView.setVisibility(View.GONE);
        mTipsBorderView.setVisibility(View.GONE);
    }

    /**
     * Builds one bill row for each checked group whose price parses to a non-zero value. For
     * example, with checked groups priced "120" and "0", only the first becomes a row holding its
     * date, the fixed fee label and "120".
     */
    public void goPay(){
        List<Map<String, String>> data = new ArrayList<>();
        int size = mEstateFeeDetailView.getAdapter().getCount();
        for(int i = 0; i < size; i++){
            if(mEstateFeeDetailView.getStatus(i).isChecked() && StringUtils.stringParseInt(mEstateFeeDetailView.getAdapter().getPrice(i)) != 0){
                Map<String, String> map = new HashMap<>();
                map.put(PayEstateFeeBillActivity.from[0], mEstateFeeDetailView.getAdapter().getDate(i));
                map.put(PayEstateFeeBillActivity.from[1], "物管费");
                map.put(PayEstateFeeBillActivity.from[2], mEstateFeeDetailView.getAdapter().getPrice(i));
                data.add(map);
            }
        }
        // mCurrentEstate is read here, and the estate id ties the bill to the fees that were
        // fetched for it.
        mBillModel.setMemberCommunityEstatesId(mCurrentEstate.memberCommunityEstatesId);
        mBillModel.setBill(data);
        Intent intent = new Intent(PayEstateFeeActivity.this, PayEstateFeeBillActivity.class);
        intent.putExtra("data", mBillModel);
        // The result comes back under REQUEST_ESTATE_FEE, where 0x200 reloads fees and 0x201
        // closes this screen.
        startActivityForResult(intent, REQUEST_ESTATE_FEE);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Finishes first, then opens the screen named by KEY_BACK: OrderActivity for CODE_FROM_ORDER,
     * PayHomeActivity for CODE_FROM_PAY_HONE or any other value. CLEAR_TOP reuses an existing
     * instance in the task. Without the extra it only finishes.
     */
    private void back(){
        finish();
        if(getIntent().getStringExtra(KEY_BACK) != null){
            switch (getIntent().getStringExtra(KEY_BACK)){
                case CODE_FROM_PAY_HONE:
                    startActivity(new Intent(PayEstateFeeActivity.this, PayHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    break;
                case CODE_FROM_ORDER:
                    startActivity(new Intent(PayEstateFeeActivity.this, OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    break;
                default:
                    startActivity(new Intent(PayEstateFeeActivity.this, PayHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.network_error:
                // Retries whichever request failed: the fee request when an estate is current,
                // otherwise the estate list request.
                if(mCurrentEstate != null){
                    showEstateFee(mCurrentEstate);
                }else{
                    checkStatus();
                }
                break;
            case R.id.back:
                back();
                break;
            case R.id.estate_fee_bill_go_pay:
                // Checked again here so a click that arrives while the total is 0 does not start a
                // bill.
                if(mEstateFeeDetailView.getTotalPrice() != 0){
                    goPay();
                }
                break;
            case R.id.pay_estate_fee_formation_tel:
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed; the number is whatever the footer shows, trimmed.
                String phone = telView.getText().toString().trim();
                Uri customerNumberUri = Uri.parse("tel:" + phone);
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL,customerNumberUri);
                startActivity(phoneIntent);
                break;
        }
    }
}
