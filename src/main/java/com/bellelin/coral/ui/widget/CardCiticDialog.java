/*
 * Shows a centered dialog with a message text and one pay-now button. Callers set the text with
 * setMsg and react to the button with setPayNowListener. Both work only on views that the
 * constructor has already inflated.
 */
package com.bellelin.coral.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bellelin.coral.R;

public class CardCiticDialog extends Dialog {

    private TextView mDispalyMsg;
    private Button mPayNow;

    public CardCiticDialog(Context context) {
        this(context, R.style.LogDialog);
    }

    public CardCiticDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_card_citic);
        // The gravity is changed on the window's own attributes and written back, which centers
        // the dialog.
        WindowManager.LayoutParams para = getWindow().getAttributes();
        para.gravity = Gravity.CENTER;
        getWindow().setAttributes(para);

        mDispalyMsg = (TextView) findViewById(R.id.display_message);
        mPayNow = (Button) findViewById(R.id.pay_now);
    }

    public void setPayNowListener(View.OnClickListener clickListener) {
        if (mPayNow != null) {
            mPayNow.setOnClickListener(clickListener);
        }
    }

    public void setMsg(String msg) {
        mDispalyMsg.setText(msg);
    }
}
