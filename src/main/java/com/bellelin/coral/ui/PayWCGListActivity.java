/*
 * Lists the user's saved payment accounts for one fee type, taken from a CoralWCGHandler passed in
 * the launching intent, showing company and account holder. Each row's check button queries that
 * account's bill and, on success, opens PayBillActivity for a result. A long press asks for
 * confirmation, then deletes the record on the server and drops the row once the server confirms.
 * The action bar's add button opens PayWCGActivity for a result, reusing this screen's own intent.
 * A result of 512 or 513 from either child finishes this screen. onNewIntent reloads everything
 * from the new intent.
 */
package com.bellelin.coral.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralPaymentBill;
import com.bellelin.coral.model.CoralWCGHandler;
import com.bellelin.coral.model.CoralWCGHandler.WCGUser.ResultList;
import com.bellelin.coral.ui.fragment.ActionBarFragment;
import com.bellelin.coral.ui.fragment.ActionBarFragment.OnBackPressed;
import com.bellelin.coral.ui.widget.ContentLoadProgressDialog;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.FeeUtil.FeeType;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 罗列出该用户历史缴费的地址和缴费单位
 *
 */
public class PayWCGListActivity extends BaseActivity implements OnClickListener {
    /**
     * Shared extra name with PayWCGActivity.KEY_TYPE; read into paymentType and written back when
     * adding an account.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_DATA = "data";
    private ListView mListView;
    private MyAdapter mMyAdapter;
    /**
     * Read from KEY_TYPE with -1 as the default, and passed on unchanged to PayWCGActivity by the
     * add button.
     */
    private int paymentType;
    private ActionBarFragment fragment;

    private FeeType mFeeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_wcglist);
        mListView = (ListView) findViewById(R.id.pay_wcg_list);
        mListView.setFocusable(true);
        fragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.title_layout_fragment);
        fragment.setOnAddClickLister(this);
        fragment.setOnBackPressed(new OnBackPressed() {
            @Override
            public void onPressed() {
                back();
            }
        });
        // getData needs fragment already assigned, because it sets the title on it.
        getData(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent rebuilds the adapter and title, so the list shows the new intent's
        // accounts.
        getData(intent);
    }

    private void getData(Intent intent) {
        if (intent != null) {
            CoralWCGHandler mCoralWCGHandler = (CoralWCGHandler) intent.getSerializableExtra(KEY_DATA);// 回来的数据
            mFeeType = (FeeType) intent.getSerializableExtra("key_fee");
            // Fee types without a case here leave the current title as it is. Only a constant
            // missing from every case falls to pay_home.
            switch (mFeeType) {
                case WATER_FEE:
                    fragment.setActionTitle(R.string.water_payment);
                    break;
                case ELECTRICITY_FEE:
                    fragment.setActionTitle(R.string.charge_payment);
                    break;
                case GAS_FEE:
                    fragment.setActionTitle(R.string.gas_payment);
                    break;
                case MOBILE_FEE:
                    break;
                case ESTATE_FEE:
                    break;
                case PARKING_FEE:
                    break;
                case CABLE_TELEVISION_FEE:
                    break;
                case BROADBAND_FEE:
                    break;
                default:
                    fragment.setActionTitle(R.string.pay_home);
                    break;
            }

            // A fresh adapter is made on every call; the delete callback reaches it through
            // mMyAdapter.
            mMyAdapter = new MyAdapter();
            // A missing handler gives a null list, which getCount reports as zero rows.
            mMyAdapter.setData(mCoralWCGHandler == null ? null : mCoralWCGHandler.data.resultList);

            mListView.setAdapter(mMyAdapter);
            // paymentType is read only here, from the intent as first received. Later changes to
            // the "type" extra do not alter it.
            paymentType = intent.getIntExtra(KEY_TYPE, -1);
        }

    }

    private class MyAdapter extends BaseAdapter {
        List<ResultList> mWCGUsers;

        void setData(List<ResultList> mWCGUsers) {
            this.mWCGUsers = mWCGUsers;

        }

        @Override
        public int getCount() {
            return mWCGUsers == null ? 0 : mWCGUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return mWCGUsers == null ? null : mWCGUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_wcg_usage, null);
            }
            if (convertView == null) {
                return null;
            }
            // The holder is cached in the row's tag, so a recycled row reuses its looked-up views.
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }

            vh.companyView.setText("缴费单位：" + mWCGUsers.get(position).cardCompany);
            // An empty owner leaves only the label, so no "null" text appears.
            vh.userNameView.setText("户名："
                    + (TextUtils.isEmpty(mWCGUsers.get(position).cardOwner) ? "" : mWCGUsers.get(position).cardOwner));

            // Listeners are set again on every bind, so a recycled row's handlers use the position
            // it now shows.
            vh.checkButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final ContentLoadProgressDialog progressDialog = new ContentLoadProgressDialog(
                            PayWCGListActivity.this, getResources().getString(R.string.pay_bill_query));
                    progressDialog.show();
                    // Arguments follow PayWCGActivity's query: account number, fee type, company
                    // code, company name and the user's mobile, all taken from this row's record.
                    mCoralApiFactory.getPaymentApi().getUserPaymentInfor(mWCGUsers.get(position).cardNum,
                            mWCGUsers.get(position).cardType, mWCGUsers.get(position).cardUnit,
                            mWCGUsers.get(position).cardCompany, getCoralUser().user.mobile,
                            new Callback<CoralPaymentBill>() {
                                @Override
                                public void success(CoralPaymentBill coralBase, Response response) {
                                    progressDialog.dismiss();
                                    if (coralBase == null) {
                                        makeToast(R.string.pay_query_failed);
                                    } else {
                                        // Status 100024 with a known message is handled here and
                                        // returns. Any other 100024 message falls through to the
                                        // isSuccess check below.
                                        if ("100024".equals(coralBase.statusCode)) {
                                            switch (coralBase.statusMsg) {

                                                case "NOT_EXISTS_ARREARAGE":
                                                    Intent intent = new Intent(PayWCGListActivity.this,
                                                            PayShowResultActivity.class);
                                                    intent.putExtra("type", 2);
                                                    // The fee type travels along so the result screen
                                                    // knows which fee this was.
                                                    intent.putExtra("key_fee", mFeeType);// 传wcg的状态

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

                                        if (!coralBase.isSuccess()) {
                                            makeToast(coralBase.statusMsg);
                                        } else {
                                            // 跳到页面
                                            Intent intent = getIntent();
                                            intent.setClass(PayWCGListActivity.this, PayBillActivity.class);
                                            intent.putExtra("key_fee", mFeeType);// 传wcg的状态
                                            intent.putExtra("userName", coralBase.data.userName);
                                            intent.putExtra("userNumber", mWCGUsers.get(position).cardNum);
                                            intent.putExtra("balance", coralBase.data.balance);
                                            intent.putExtra("type", mWCGUsers.get(position).cardType);
                                            intent.putExtra("paymentUnitCode", mWCGUsers.get(position).cardUnit);
                                            intent.putExtra("paymentUnit", mWCGUsers.get(position).cardCompany);

                                            intent.putExtra("pay_type", getIntent().getStringExtra("pay_type"));

                                            // Matched in onActivityResult, where 512 or 513
                                            // finishes this list.
                                            startActivityForResult(intent, REQUEST_QUERY_WCG);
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
                }
            });

            convertView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The delete request is sent only after the user confirms with the positive
                    // button.
                    AlertDialog.Builder ab = new AlertDialog.Builder(PayWCGListActivity.this);
                    ab.setTitle(R.string.delete);
                    ab.setMessage(R.string.ask_delete);
                    ab.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Fixed on confirmation, so the callback removes this record by
                            // reference even if the list shifts before the reply.
                            final ResultList item = mWCGUsers.get(position);
                            mCoralApiFactory.getPaymentApi().delUserHistoryInfor(item._id,
                                    new Callback<CoralBase>() {

                                        @Override
                                        public void success(CoralBase coralBase, Response response) {
                                            // The row disappears only when the server confirms the
                                            // delete. A failed reply or a network failure leaves
                                            // the list unchanged.
                                            if (coralBase != null && coralBase.isSuccess()) {
                                                mWCGUsers.remove(item);
                                                mMyAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {

                                        }
                                    });

                        }
                    });
                    ab.setNegativeButton(R.string.no, null);
                    ab.create().show();
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
            return convertView;

        }

        class ViewHolder {
            TextView companyView;
            TextView userNameView;
            Button checkButton;

            ViewHolder(View view) {
                companyView = (TextView) view.findViewById(R.id.pay_item_companyName);
                userNameView = (TextView) view.findViewById(R.id.pay_item_userName);
                checkButton = (Button) view.findViewById(R.id.pay_item_check);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Reusing this screen's intent passes key_fee, which PayWCGActivity reads at startup.
        Intent intent = getIntent();
        intent.setClass(PayWCGListActivity.this, PayWCGActivity.class);
        // 增加
        intent.putExtra(PayWCGActivity.KEY_TYPE, paymentType);
        intent.putExtra("pay_type", getIntent().getStringExtra("pay_type"));
        startActivityForResult(intent, REQUEST_ADD_WCG);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ADD_WCG:
                // Both request codes share the same result handling.
                dealWithResult(resultCode);
                break;
            case REQUEST_QUERY_WCG:
                dealWithResult(resultCode);
                break;
            default:
                break;
        }

    }

    /**
     * Results 512 and 513 close this list. Any other code, including a cancelled child, keeps it
     * open. PayWCGActivity passes its own child's result on through setResult, so codes from
     * PayBillActivity reach here.
     */
    private void dealWithResult(int resultCode) {
        switch (resultCode) {
            case 512:// 缴费
                finish();
                break;
            case 513:
                finish();
                break;
            default:
                break;
        }
    }

    public static final int REQUEST_ADD_WCG = 1;
    public static final int REQUEST_QUERY_WCG = 2;

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing PayHomeActivity and closes the activities
        // above it.
        startActivity(new Intent(PayWCGListActivity.this, PayHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
