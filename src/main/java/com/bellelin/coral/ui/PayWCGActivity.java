/*
 * Lets the user enter a payment account number and pick a payment company for a water, electricity
 * or gas fee, then queries that account's bill. onCreate reads the fee type from the launching
 * intent, titles the action bar, shows a loading dialog and asks the payment API for companies in
 * the current city. A successful reply fills two parallel lists of names and codes that back the
 * spinner, and only then wires the next button. Spinner selections set choosed, which onClick
 * requires before querying. A bill with data opens PayBillActivity for a result, which is passed
 * back through setResult before this screen finishes.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralPaymentBill;
import com.bellelin.coral.model.CoralPaymentCompany;
import com.bellelin.coral.model.CoralPaymentCompanyList;
import com.bellelin.coral.ui.fragment.ActionBarFragment;
import com.bellelin.coral.ui.widget.ContentLoadProgressDialog;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.FeeUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 用于缴费输入缴费号码和选择缴费单位
 *
 */
public class PayWCGActivity extends BaseActivity implements Callback<CoralPaymentCompanyList>, OnClickListener,
        OnItemSelectedListener {
    /**
     * Extra name that PayWCGListActivity uses to pass its payment type when it opens this screen.
     */
    public static final String KEY_TYPE = "type";
    /**
     * Action bar titles indexed by fee type: onCreate picks index 1, 2 or 3 for water, electricity
     * or gas.
     */
    private static final int[] types = { R.string.mobile_payment, R.string.water_payment, R.string.charge_payment,
            R.string.gas_payment };
    /**
     * Read from the "key_fee" extra; its name() is sent to both API calls as the fee type.
     */
    private FeeUtil.FeeType mFeeType;
    public static final String WRONG_TIME = "100029";
    private View hasData;
    private View noData;
    private EditText payNum;
    /**
     * Shown only while the company list loads; the bill query uses progressDialog instead.
     */
    private ContentLoadProgressDialog mContentLoadProgressDialog;
    private Spinner mSpinner;

    /**
     * Company names, index-aligned with stringCodeData, so one spinner position picks the same
     * company in both lists.
     */
    private List<String> stringData;
    private List<String> stringCodeData;
    /**
     * Spinner position of the chosen company, or -1 until onItemSelected has fired; onClick
     * refuses to query while it is negative.
     */
    private int choosed = -1;
    ContentLoadProgressDialog progressDialog;

    private static final String TAG = "PayWCGActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_wcg);
        mSpinner = (Spinner) findViewById(R.id.pay_choose_unit);
        // The title switch below dereferences this value, so the launching intent must carry
        // "key_fee".
        mFeeType = (FeeUtil.FeeType) getIntent().getSerializableExtra("key_fee");
        ActionBarFragment mActionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(
                R.id.title_layout_fragment);
        mActionBarFragment.setOnBackPressed(this);
        switch (mFeeType) {
            case WATER_FEE:
                mActionBarFragment.setActionTitle(types[1]);
                break;
            case ELECTRICITY_FEE:
                mActionBarFragment.setActionTitle(types[2]);
                break;
            case GAS_FEE:
                mActionBarFragment.setActionTitle(types[3]);
                break;
        }

        mContentLoadProgressDialog = new ContentLoadProgressDialog(this);
        mContentLoadProgressDialog.setMyMessage(R.string.description_loading);
        mContentLoadProgressDialog.show();
        // This activity is the callback, so the reply arrives in success or failure below.
        mCoralApiFactory.getPaymentApi().getPaymentCompany(mFeeType.name(), getCurrentCity(), this);

        hasData = findViewById(R.id.pay_has_data);
        noData = findViewById(R.id.pay_no_data);
        payNum = (EditText) findViewById(R.id.pay_pay_number);

        // Created once and reused for every bill query started from onClick.
        progressDialog = new ContentLoadProgressDialog(this);

    }

    @Override
    public void success(CoralPaymentCompanyList coralBase, Response response) {
        // Each outcome below shows exactly one of the hasData and noData views.
        mContentLoadProgressDialog.dismiss();
        if (coralBase == null) {
            noData.setVisibility(View.VISIBLE);
            hasData.setVisibility(View.GONE);
        } else {

            // Both lists are rebuilt on every successful reply, so a repeated load never doubles
            // the entries.
            stringData = new ArrayList<>();
            stringCodeData = new ArrayList<>();

            if (coralBase.data != null && coralBase.isSuccess()) {// 成功
                // A successful reply with no companies shows the empty view, just as a null or
                // failed reply does.
                if (coralBase.getData().size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                    hasData.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.GONE);
                    hasData.setVisibility(View.VISIBLE);
                    for (CoralPaymentCompany item : coralBase.data) {
                        stringData.add(item.companyName);
                        stringCodeData.add(item.companyCode);
                    }
                    // The adapter shares stringData, so the spinner positions match the indexes of
                    // stringCodeData.
                    mSpinner.setAdapter(new MySpinnerAdapter(stringData));
                    mSpinner.setOnItemSelectedListener(this);

                    // The next button is wired only once companies exist, so onClick can never
                    // index the lists before they are filled.
                    findViewById(R.id.pay_next).setOnClickListener(this);
                }

            } else {
                noData.setVisibility(View.VISIBLE);
                hasData.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void failure(RetrofitError error) {
        // Once the activity is destroyed the error is dropped and the dialog is left alone.
        if (isDestroyed()) {

        } else {
            ErrorFilter.filter(mApp, error);
            mContentLoadProgressDialog.dismiss();
        }

    }

    @Override
    public void onClick(View v) {
        // Checks run in order: back navigation, then a non-empty account number, then a chosen
        // company, and only after those the button id.
        if (v.getId() == R.id.back) {
            back();
        } else {
            if (payNum.getText() == null || TextUtils.isEmpty(payNum.getText().toString())) {
                makeToast("请输入缴费号码");

            } else {
                if (choosed < 0) {
                    makeToast("请选择缴费单位");
                } else {
                    switch (v.getId()) {
                        case R.id.pay_next:
                            progressDialog.setMyMessage(getResources().getString(R.string.pay_bill_query));
                            progressDialog.show();
                            // Arguments are account number, fee type name, company code, company
                            // name and the user's mobile; with choosed = 1 the second code and
                            // name are sent.
                            mCoralApiFactory.getPaymentApi().getUserPaymentInfor(payNum.getText().toString(),
                                    mFeeType.name(), stringCodeData.get(choosed), stringData.get(choosed),
                                    getCoralUser().user.mobile, new Callback<CoralPaymentBill>() {
                                        @Override
                                        public void success(CoralPaymentBill coralBase, Response response) {
                                            progressDialog.dismiss();
                                            if (coralBase == null) {
                                                makeToast(R.string.pay_query_failed);
                                            } else {
                                                // Status 100024 has three messages with their own
                                                // outcome, each returning at once: no arrears opens
                                                // the result screen with type 2, while ABNORMAL and
                                                // USER_NOT_EXISTS show a toast.
                                                if ("100024".equals(coralBase.statusCode)) {
                                                    switch (coralBase.statusMsg) {

                                                        case "NOT_EXISTS_ARREARAGE":
                                                            Intent intent = new Intent(PayWCGActivity.this,
                                                                    PayShowResultActivity.class);
                                                            intent.putExtra("type", 2);
                                                            startActivity(intent);
                                                            return;
                                                        case "ABNORMAL":
                                                            makeToast(R.string.system_error);
                                                            return;
                                                        case "USER_NOT_EXISTS":
                                                            makeToast(R.string.no_user);
                                                            return;
                                                        default:
                                                            break;
                                                    }
                                                }

                                                // Code reaches here only when 100024 carries a
                                                // message the switch didn't handle, which shows
                                                // pay_abnormal. Other failures show the server's
                                                // message, and a success with data opens the bill. A
                                                // success without data only dismisses the dialog.
                                                if ("100024".equals(coralBase.statusCode)
                                                        && "ABNORMAL".equals(coralBase.statusMsg)) {
                                                    makeToast(R.string.pay_abnormal);
                                                } else if ("100024".equals(coralBase.statusCode)) {
                                                    makeToast(R.string.pay_abnormal);
                                                } else if (!coralBase.isSuccess()) {
                                                    makeToast(coralBase.statusMsg);
                                                } else if (coralBase.data != null) {
                                                    Intent intent = new Intent();
                                                    intent.setClass(PayWCGActivity.this, PayBillActivity.class);
                                                    intent.putExtra("userName", coralBase.data.userName);
                                                    intent.putExtra("userNumber", payNum.getText().toString());
                                                    intent.putExtra("balance", coralBase.data.balance);
                                                    intent.putExtra("key_fee", mFeeType);
                                                    // Code and name are taken from the spinner's current
                                                    // position, which is the same index that
                                                    // onItemSelected stored in choosed.
                                                    intent.putExtra("paymentUnitCode",
                                                            stringCodeData.get(mSpinner.getSelectedItemPosition()));
                                                    // Forwards pay_type from the intent that started
                                                    // this screen.
                                                    intent.putExtra("pay_type",
                                                            getIntent().getStringExtra("pay_type"));

                                                    intent.putExtra("paymentUnit", stringData.get(mSpinner.getSelectedItemPosition()));

                                                    // The request code 770 is matched in
                                                    // onActivityResult.
                                                    startActivityForResult(intent, 770);
                                                }
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            if (isDestroyed()) {

                                            } else {
                                                ErrorFilter.filter(mApp, error);
                                                progressDialog.dismiss();
                                                // 请求不到错误处理
                                            }

                                        }
                                    });
                            break;
                    }
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 770:
                // Passes the bill screen's result code on to whoever started this screen. Every
                // code, 513 or any other, then finishes it.
                setResult(resultCode);
                switch (resultCode) {
                    case 513:
                        finish();
                        break;
                    default:
                        finish();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes both stringData and stringCodeData.
        choosed = position;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Backs the company spinner with the names list. BaseAdapter renders the drop-down rows
     * through getView as well.
     */
    private class MySpinnerAdapter extends BaseAdapter {
        private List<String> data;

        public MySpinnerAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the spinner shows no rows instead of throwing.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder is created once per inflated row and cached in its tag, so a recycled
            // row skips findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.pay_unit_chooser, null);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tv.setText(data.get(position));

            return convertView;
        }
    }

    static class ViewHolder {
        TextView tv;

        ViewHolder(View v) {
            tv = (TextView) v.findViewById(R.id.pay_item);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing PayHomeActivity and closes the activities
        // above it. This screen also finishes itself.
        startActivity(new Intent(PayWCGActivity.this, PayHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
