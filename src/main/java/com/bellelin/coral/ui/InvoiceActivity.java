/*
 * Lets the user pick an invoice type from a server-loaded list and enter an invoice title, then
 * returns both to the caller as an activity result. The type and title passed in by the caller
 * preselect a list row and fill the title field. A second request fills the title from the user's
 * first saved invoice head when none was passed. The list rows hold the selection state in each
 * item's isCheck flag, and confirming reads those flags. Leaving with an edited title asks whether
 * to save first.
 */
package com.bellelin.coral.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralInvoice;
import com.bellelin.coral.model.CoralInvoiceList;
import com.bellelin.coral.model.CoralUserInvoiceListInfo;
import com.bellelin.coral.model.InvoiceHeadInfo;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InvoiceActivity extends BaseActivity {

    /**
     * Extra key used both to receive the starting title and to return the confirmed one;
     * KEY_INVOICE_TYPE is shared the same way.
     */
    public static final String KEY_INVOICE_TITLE = "invoice_title";
    public static final String
            KEY_INVOICE_TYPE = "invoice_type",
            KEY_INVOICE_TYPE_NAME = "invoice_type_NAME";
    /**
     * Title as received from the caller, compared against the field to detect unsaved edits, then
     * overwritten with the confirmed title.
     */
    private String mInvoiceTitle = "";
    private ListView mListView;
    private EditText mInvoiceTitleView;
    private String mInvoiceType, mInvoiceTypeName;
    /**
     * Server-supplied invoice types; stays null until the type request succeeds, and verifyInfo
     * does nothing until then.
     */
    private ArrayList<CoralInvoice> mInvoiceLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the title field visible above the keyboard without resizing the list.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_invoice);

        Intent intent = getIntent();
        mInvoiceType = intent.getStringExtra(KEY_INVOICE_TYPE);
        mInvoiceTitle = intent.getStringExtra(KEY_INVOICE_TITLE);

        initView();
        loadingInvoiceType();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.invoice_type_list);

        mInvoiceTitleView = (EditText) findViewById(R.id.invoice_type_text);
        mInvoiceTitleView.setText(mInvoiceTitle);
        // Returning true consumes a hardware Enter key press; any other action returns false and
        // falls through to the default editor handling.
        mInvoiceTitleView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions deliver no key event
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        mListView.setDividerHeight(0);

        //取消
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        //确认
        findViewById(R.id.confirm_invoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyInfo();
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        showDialog();
    }

    /**
     * Leaves at once when the field still equals the received title; otherwise asks whether to
     * save, where yes runs the same validation as the confirm button and no discards the edit.
     */
    private void showDialog(){
        String invoiceTitle = mInvoiceTitleView.getText().toString();

        if(invoiceTitle.equals(mInvoiceTitle)){
            finish();
        }else{

            new AlertDialog.Builder(InvoiceActivity.this)
                    .setMessage(R.string.invoice_dialog_message_no_save)
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialogInterface,
                                int i) {
                            dialogInterface.dismiss();
                            verifyInfo();
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialogInterface,
                                int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    }).create().show();
        }

    }

    /**
     * Takes the type from the last item whose isCheck is 1; if none is checked, the type and name
     * fields keep their previous values. The type is validated first, then the title, and only
     * when both are non-empty is RESULT_OK with type, type name and title returned.
     */
    private void verifyInfo() {
        if (mInvoiceLists != null) {
            for (CoralInvoice info : mInvoiceLists) {
                if (info.isCheck == 1) {
                    mInvoiceType = info.invoiceType;
                    mInvoiceTypeName = info.invoiceName;
                }
            }

            mInvoiceTitle = mInvoiceTitleView.getText().toString();

            if (TextUtils.isEmpty(mInvoiceType)) {
                makeToast(R.string.invoice_dialog_message_no_type);

            } else if (TextUtils.isEmpty(mInvoiceTitle)) {
                makeToast(R.string.invoice_dialog_message_no_title);

            } else {
                Intent intent = new Intent();

                intent.putExtra(KEY_INVOICE_TYPE, mInvoiceType);
                intent.putExtra(KEY_INVOICE_TYPE_NAME, mInvoiceTypeName);
                intent.putExtra(KEY_INVOICE_TITLE, mInvoiceTitle);

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Starts two independent requests whose callbacks may arrive in either order. Only the type
     * list is needed for confirming.
     */
    private void loadingInvoiceType() {
        mCoralApiFactory.getOrderApi().getInvoiceTypeList(getCoralUser().user.userId, new Callback<CoralInvoiceList>() {
            @Override
            public void success(CoralInvoiceList invoiceBase, Response response) {
                if (invoiceBase.isSuccess()) {
                    mInvoiceLists = invoiceBase.data;

                    // Marks the row matching the type passed in, so it shows as selected and is
                    // picked up by verifyInfo without a tap.
                    if (!TextUtils.isEmpty(mInvoiceType)) {
                        for (CoralInvoice info : mInvoiceLists) {
                            if (info.invoiceType.equals(mInvoiceType))
                                info.isCheck = 1;
                        }
                    }
                    // The adapter is created only after the data arrives, because getCount reads
                    // mInvoiceLists directly.
                    mListView.setAdapter(new MyAdapter());

                } else {
                    makeToast(invoiceBase.statusMsg);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Only network failures are reported; other error kinds leave the list empty
                // without a message.
                if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                    makeToast(R.string.description_network_error);
                }
            }
        });

        // Runs only when no title was passed in. The prefilled head then differs from
        // mInvoiceTitle, so backing out shows the save prompt.
        if (TextUtils.isEmpty(mInvoiceTitle)) {
            mCoralApiFactory.getOrderApi().getUserInvoiceHeadList(new Callback<CoralUserInvoiceListInfo>() {
                @Override
                public void success(CoralUserInvoiceListInfo userInvoiceListInfoCoralBase, Response response) {
                    if (userInvoiceListInfoCoralBase.isSuccess() &&
                            userInvoiceListInfoCoralBase.list != null &&
                            userInvoiceListInfoCoralBase.list.size() > 0) {

                        InvoiceHeadInfo headInfo = userInvoiceListInfoCoralBase.list.get(0);
                        mInvoiceTitleView.setText(headInfo.invoiceHead);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        }
    }

    /**
     * Renders one row per invoice type and acts as the click listener for every row's radio
     * button.
     */
    class MyAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return mInvoiceLists.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position rather than the invoice; nothing here reads getItem.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CoralInvoice data = mInvoiceLists.get(i);
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(InvoiceActivity.this).inflate(R.layout.list_item_invoice_type, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.invoiceTypeText.setText(data.invoiceName);
            holder.radioButton.setChecked(data.isCheck == 1);

            // The position is stored on the button so the shared listener knows which row was
            // tapped, even when the row view is recycled.
            holder.radioButton.setTag(i);
            holder.radioButton.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.type_radio_btn:
                    radioCheckChange((Integer) v.getTag());
                    break;
            }
        }

        /**
         * Enforces a single selection by rewriting every flag; for example, tapping position 2 of
         * four items gives flags 0, 0, 1, 0. The list is then redrawn so each radio button
         * reflects its flag.
         */
        private void radioCheckChange(int position) {
            int i = 0;
            for (CoralInvoice info : mInvoiceLists) {
                info.isCheck = (i == position) ? 1 : 0;
                i++;
            }
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        TextView invoiceTypeText;
        RadioButton radioButton;

        public ViewHolder(View view) {
            radioButton = (RadioButton) view.findViewById(R.id.type_radio_btn);
            invoiceTypeText = (TextView) view.findViewById(R.id.invoice_type_text);
        }
    }
}
