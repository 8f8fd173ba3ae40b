/*
 * Lets the user type a shopping stored-value card code, formats it as groups of four characters
 * while typing, and submits it to the user API. BankCardTextWatcher rebuilds the text in a buffer
 * across beforeTextChanged, onTextChanged and afterTextChanged. It uses isChanged so that its own
 * setText does not start another reformat. The add button is enabled only at 19 or more
 * characters. Pressing it strips spaces, upper-cases the code and shows a loading dialog; the
 * callback dismisses the dialog and finishes with RESULT_OK on success.
 */
package com.bellelin.coral.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.ui.widget.CoralPopupWindow;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 添加购物储值卡
 */
public class AddCashCouponActivity extends BaseActivity implements View.OnClickListener {


    private EditText mCardNumEditView;
    private ImageView mCardClearView;
    private Button mAddCardBtn;
    private CoralLoadDialog mLoadDialog;
    private static final int SPACE_GROUP = 4;
    private CoralPopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cash_coupon);
        mLoadDialog = new CoralLoadDialog(this);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.add_cash_coupon);
        View okMore = findViewById(R.id.ok_more);

        mCardNumEditView = (EditText) findViewById(R.id.card_num_edit);
        mAddCardBtn = (Button) findViewById(R.id.add_card_btn);
        mCardClearView = (ImageView) findViewById(R.id.card_clear);

        mCardNumEditView.addTextChangedListener(new BankCardTextWatcher());
        mAddCardBtn.setOnClickListener(this);
        mCardClearView.setOnClickListener(this);
        findViewById(R.id.back_left).setOnClickListener(this);
        okMore.setOnClickListener(this);
        okMore.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.ok_more:
                // The popup is created on first use and reused afterwards.
                if (mPopupWindow == null) {
                    mPopupWindow = new CoralPopupWindow(this);
                }
                mPopupWindow.showOnWindow(v);
                break;
            case R.id.card_clear:
                mCardNumEditView.setText("");
                break;
            case R.id.add_card_btn:
                String pwd = mCardNumEditView.getText().toString();
                if (!TextUtils.isEmpty(pwd)) {
                    mLoadDialog.show();
                    // Spaces added by the watcher are removed and letters upper-cased before
                    // sending, e.g. "ab12 cd34" becomes "AB12CD34"; an empty field sends nothing
                    // and shows no dialog.
                    pwd = pwd.replace(" ", "").toUpperCase();
                    mCoralApiFactory.getUserApi().reqAddShoppingCard(pwd, mAddCashCouponBack);
                }
                break;
            default:
                // Only the four views registered in onCreate use this listener, and any other id
                // throws.
                throw new UnsupportedOperationException("Unknown id: " + v.getId());
        }
    }

    class BankCardTextWatcher implements TextWatcher {
        /**
         * State shared by the three callbacks of one edit: beforeTextChanged clears the buffer and
         * counts the old spaces, onTextChanged fills the buffer, and afterTextChanged rewrites the
         * field when isChanged is set.
         */
        int beforeTextLength = 0;
        int onTextLength = 0;
        boolean isChanged = false;

        int location = 0;    //记录光标的位置
        private char[] tempChar;
        private StringBuffer buffer = new StringBuffer();
        int spaceNumberB = 0, spaceNumberC;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextLength = s.length();
            String tempCode = s.toString();
            int tempSpace = 0;
            for (int i = 0; i < onTextLength; i++) {
                if (s.charAt(i) == ' ') {
                    tempSpace++;
                }
            }
            // Limits the text to 16 non-space characters by adding the current spaces to the
            // allowance; e.g. with 3 spaces at most 19 characters are copied into the buffer. The
            // limit reaches the field only when a reformat follows.
            int max = 16 + tempSpace;
            if(onTextLength > max) {
                tempCode = s.subSequence(0, max).toString();
            }

            buffer.append(tempCode);


            // No reformat happens when the length is unchanged, for three characters or fewer, or
            // when isChanged is already set. The last case is the nested call caused by
            // afterTextChanged's own setText, and that call clears the flag instead.
            if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            spaceNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    spaceNumberB++;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            // 19 is 16 characters plus 3 separating spaces; the clear icon follows the same
            // threshold, so it is hidden for shorter input.
            boolean enable = length >= 19;
            mAddCardBtn.setEnabled(enable);
            mAddCardBtn.setBackgroundResource(enable ? R.drawable.button_selector_range_5dp : R
                    .drawable.btn_disable);
            mCardClearView.setVisibility(enable ? View.VISIBLE : View.GONE);

            if (isChanged) {
                // The caret position is taken before the field is rewritten, because setText
                // resets it.
                location = mCardNumEditView.getSelectionEnd();
                int index = 0;
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }

                index = 0;
                spaceNumberC = 0;
                while (index < buffer.length()) {
                    // Walking left to right, a space lands at positions 4, 9, 14 and 19 of the
                    // growing buffer; e.g. "12345678" becomes "1234 5678".
                    if (index == 4 || index == 9 || index == 14 || index == 19) {
                        buffer.insert(index, ' ');
                        spaceNumberC++;
                    }
                    index++;
                }

                // The caret moves right by the number of spaces gained; e.g. typing a fifth
                // character into "1234" gives "1234 5" and moves the caret from 5 to 6. When
                // spaces are lost it is not moved back, only clamped below.
                if (spaceNumberC > spaceNumberB) {
                    location += (spaceNumberC - spaceNumberB);
                }

                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                // This setText re-enters the watcher; onTextChanged finds isChanged still true,
                // resets it and returns, so the nested afterTextChanged does not reformat again.
                mCardNumEditView.setText(str);
                Editable editable = mCardNumEditView.getText();
                Selection.setSelection(editable, location);
                isChanged = false;
            }
        }

    }

    /**
     * Both outcomes dismiss the loading dialog; failure shows nothing else and leaves the screen
     * open for another try.
     */
    private retrofit.Callback<CoralBase> mAddCashCouponBack = new retrofit.Callback<CoralBase>() {
        @Override
        public void success(CoralBase coralBase, Response response) {
            if (mLoadDialog != null && mLoadDialog.isShowing()) {
                mLoadDialog.dismiss();
            }
            if (coralBase.isSuccess()) {
                makeToast("购物卡添加成功");
                setResult(RESULT_OK);
                finish();
            } else {
                makeToast(coralBase.statusMsg);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (mLoadDialog != null && mLoadDialog.isShowing()) {
                mLoadDialog.dismiss();
            }
        }

    };
}
