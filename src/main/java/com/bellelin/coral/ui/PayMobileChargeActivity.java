/*
 * Lets the user type or pick a phone number and choose a top-up of 30, 50 or 100, then passes both
 * to PayBillConfirmActivity. Every text change reruns testMobile to label the carrier and set
 * mPayUnit, and goPay checks the number again through prePay before building the intent. Picking a
 * contact goes through startActivityForResult. onActivityResult reads that contact's numbers,
 * cleans one with clearNumber and writes it into the input, which triggers the carrier check
 * again. charge holds the chosen amount in whole units and is sent multiplied by 100.
 */
package com.bellelin.coral.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.ActionBarFragment;
import com.bellelin.coral.util.FeeUtil;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 缴话费
 */

public class PayMobileChargeActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Return codes of testMobile; PHONE_TYPE_NONE means no carrier pattern matched.
     */
    private static final int PHONE_TYPE_NONE = 4;
    private static final int PHONE_TYPE_DX = 1;
    private static final int PHONE_TYPE_LT = 2;
    private static final int PHONE_TYPE_YD = 3;
    /**
     * Values sent as paymentUnitCode, one per matched carrier type.
     */
    private static final String CHINA_TELECOM = "TELECOM";
    private static final String CHINA_UNICOM = "UNICOM";
    private static final String CHINA_MOBILE = "MOBILE";
    /**
     * prePay requires exactly this many characters as well as a pattern match.
     */
    private static final int PHONE_NUMBER_LENGH = 11;
    private static final int PHONE_CHARGE_30 = 30;
    private static final int PHONE_CHARGE_50 = 50;
    private static final int PHONE_CHARGE_100 = 100;

    private Button bt30, bt50, bt100;
    private TextView phoneResult;
    private EditText phoneEdit;
    private TextView showCharge;
    /**
     * Starts at 30 to match bt30 being selected in onCreate; each charge button selects itself,
     * deselects the other two and updates this value together.
     */
    private int charge = 30;
    private String mPayUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_mobile_charge);
        ((ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.title_layout_fragment)).setActionTitle(R.string.mobile_payment);
        bt30 = (Button) findViewById(R.id.pay_charge_30);
        bt50 = (Button) findViewById(R.id.pay_charge_50);
        bt100 = (Button) findViewById(R.id.pay_charge_100);
        Button goPay = (Button) findViewById(R.id.pay_charge_right_now);
        phoneResult = (TextView) findViewById(R.id.pay_phone_number_type);
        phoneEdit = (EditText) findViewById(R.id.pay_phone_input);
        showCharge = (TextView) findViewById(R.id.pay_charge_selected);

        // Whole units plus a fixed ".00元" suffix, e.g. 30 shows as "30.00元".
        showCharge.setText(charge + ".00元");

        bt30.setSelected(true);
        bt30.setOnClickListener(this);
        bt50.setOnClickListener(this);
        bt100.setOnClickListener(this);
        goPay.setOnClickListener(this);
        findViewById(R.id.pay_choose_contact_phone_number).setOnClickListener(this);

        phoneEdit.addTextChangedListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_choose_contact_phone_number:
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_PICK);
                intent1.setData(ContactsContract.Contacts.CONTENT_URI);
                // onActivityResult does not check request code 1; any OK result with data is
                // handled as a contact pick.
                startActivityForResult(intent1, 1);
                break;
            case R.id.pay_charge_30:
                bt50.setSelected(false);
                bt100.setSelected(false);
                bt30.setSelected(true);
                charge = 30;
                showCharge.setText(charge + ".00元");
                break;
            case R.id.pay_charge_50:
                bt30.setSelected(false);
                bt100.setSelected(false);
                bt50.setSelected(true);
                charge = 50;
                showCharge.setText(charge + ".00元");
                break;
            case R.id.pay_charge_100:
                bt100.setSelected(true);
                bt30.setSelected(false);
                bt50.setSelected(false);
                charge = 100;
                showCharge.setText(charge + ".00元");
                break;
            case R.id.pay_charge_right_now:
                goPay();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty input shows a red prompt and returns before classification, leaving mPayUnit as it
        // was.
        if (phoneEdit.getText() == null || TextUtils.isEmpty(phoneEdit.getText().toString())) {
            phoneResult.setText("请输入手机号!");
            phoneResult.setTextColor(getResources().getColor(R.color.red));
            return;
        }
        // testMobile may run once per branch; each run tries the patterns in the same order, so
        // the branches agree.
        if (testMobile(phoneEdit.getText().toString()) == PHONE_TYPE_DX) {
            phoneResult.setText("中国电信");
            phoneResult.setTextColor(0xff0066ee);
            mPayUnit = CHINA_TELECOM;
        } else if (testMobile(phoneEdit.getText().toString()) == PHONE_TYPE_LT) {
            phoneResult.setText("中国联通");
            phoneResult.setTextColor(0xff0066ee);
            mPayUnit = CHINA_UNICOM;
        } else if (testMobile(phoneEdit.getText().toString()) == PHONE_TYPE_YD) {
            phoneResult.setText("中国移动");
            phoneResult.setTextColor(0xff0066ee);
            mPayUnit = CHINA_MOBILE;
        } else {
            // An unmatched number gets the red tip without changing mPayUnit; goPay relies on
            // prePay to reject such numbers before paying.
            phoneResult.setText(R.string.pay_check_phone_number_tips);
            phoneResult.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * 判断电信 联通和移动的手机号码
     */
    private int testMobile(String mobile) {
        // Patterns are tried in order and the first full match wins; each demands a leading 1 and
        // 11 digits in all, e.g. "13312345678" matches here and returns PHONE_TYPE_DX, while
        // "13012345678" falls through to the next pattern.
        Pattern p = Pattern.compile("^1(33|53|77|8[09])\\d{8}$");
        Matcher m = p.matcher(mobile);
        if (m.matches()) {
            return PHONE_TYPE_DX;
        }
        p = Pattern.compile("^1(3[0-2]|45|5[56]|8[56])\\d{8}$");
        m = p.matcher(mobile);
        if (m.matches()) {
            return PHONE_TYPE_LT;
        }
        // A 134 prefix needs a fourth digit from 0 to 8, e.g. "13481234567" matches here but
        // "13491234567" matches nothing and yields PHONE_TYPE_NONE.
        p = Pattern.compile("^1(34[0-8]|(3[5-9]|47|5([0-2]|7)|57[124]|5[89]|8[23478])\\d)\\d{7}$");
        m = p.matcher(mobile);
        if (m.matches()) {
            return PHONE_TYPE_YD;
        }
        return PHONE_TYPE_NONE;
    }

    /**
     * prePay returns true when the number cannot be used, so true stops here with a toast.
     */
    private void goPay() {
        if (prePay()) {
            makeToast("请输入正确的手机号！");
            return;
        }
        Intent intent = new Intent(this, PayBillConfirmActivity.class);
        intent.putExtra("key_fee", FeeUtil.FeeType.MOBILE_FEE);
        intent.putExtra("pay_type", "话");
        // userName carries the carrier label currently shown in phoneResult.
        intent.putExtra("userName",phoneResult.getText().toString());
        intent.putExtra("userNumber",phoneEdit.getText().toString());
        // The amount goes as a string in hundredths, e.g. charge 50 becomes "5000".
        intent.putExtra("balance", ""+charge*100);
        intent.putExtra("paymentUnitCode", mPayUnit);
        intent.putExtra("isKeyUiType", true);

        startActivity(intent);
    }

    private boolean prePay() {
        if (phoneEdit == null
                || phoneEdit.getText() == null
                || TextUtils.isEmpty(phoneEdit.getText().toString())) {
            return true;
        }
        // Returns true, meaning blocked, unless the text is exactly PHONE_NUMBER_LENGH characters
        // long and testMobile finds a carrier.
        return !(phoneEdit.getText().toString().length() == PHONE_NUMBER_LENGH && testMobile(phoneEdit.getText().toString()) != PHONE_TYPE_NONE);
    }

    //The result handling for selecting a contact
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            ContentResolver reContentResolverol = getContentResolver();
            Uri contactData = data.getData();
            Cursor cursor = null;

            try {
                // A result with no rows shows a toast and returns with the input untouched. If
                // managedQuery itself throws, cursor stays null and the check below returns.
                cursor = managedQuery(contactData, null, null, null, null);

                cursor.moveToFirst();

                if (cursor.getCount() == 0) {
                    makeToast("未获取到联系人");
                    return;
                }
            } catch (Exception e) {
                makeToast("未获取到联系人");
            }

            if (cursor == null) {
                return;
            }
            // The picked contact's _id keys the phone-number query that follows.
            String contactId = cursor.getString(cursor.getColumnIndex("_id"));


            // Collects every phone row of that contact in the order the query returns them.
            Cursor phone = reContentResolverol.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);

            Vector<String> contactPhone = new Vector<>();


            while (phone.moveToNext()) {
                String usernumber = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                contactPhone.add(usernumber);
            }

            // No numbers gives a toast, one number goes straight into the input, and several open
            // a single-choice dialog whose tap writes the chosen one. In each case setText fires
            // afterTextChanged, so the carrier label updates.
            if (contactPhone.size() == 0) {
                makeToast("联系人无号码！");
            } else if (contactPhone.size() == 1) {
                phoneEdit.setText(clearNumber(contactPhone.get(0)));
            } else {
                final String[] ns = new String[contactPhone.size()];
                for (int i = 0; i < ns.length; i++) {
                    ns[i] = contactPhone.get(i);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("选择手机号").setSingleChoiceItems(ns, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                phoneEdit.setText(clearNumber(ns[which]));
                                dialog.dismiss();
                            }
                        }
                );
                builder.create().show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 去除字符串中非数字
     */
    private String clearNumber(String number) {
        // Strips a leading +86 and then every non-digit, e.g. "+86 133-1234-5678" becomes
        // "13312345678".
        if (number.startsWith("+86")) {
            number = number.substring("+86".length());
        }
        StringBuilder sbd = new StringBuilder();
        for (int j = 0; j < number.length(); j++) {
            if ('0' <= number.charAt(j) && number.charAt(j) <= '9') {
                sbd.append(number.charAt(j));
            }
        }
        return sbd.toString();
    }
}
