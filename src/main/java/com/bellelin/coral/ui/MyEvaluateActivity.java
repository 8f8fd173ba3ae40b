/*
 * Shows the evaluation list for the order id given in the intent, inside MyEvaluateFragment. It
 * sets up the title bar: the right button opens a popup menu and the back button finishes.
 */
package com.bellelin.coral.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.MyEvaluateFragment;
import com.bellelin.coral.ui.widget.CoralPopupWindow;

public class MyEvaluateActivity extends BaseActivity implements View.OnClickListener {
    public static final String KEY_ORDER_ID = "order_id";
    private CoralPopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_evaluate);
        String mOrderId = getIntent().getStringExtra(KEY_ORDER_ID);
        // Replace rather than add, so a recreated activity does not stack a second fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.my_evaluate_layout, MyEvaluateFragment.get(mOrderId)).commit();
        actionBarInit();
    }
    private void actionBarInit(){
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.ok_more).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.profile_fn_eva);
        findViewById(R.id.back_left).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners and title are bound again each time the screen returns to the foreground.
        actionBarInit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                if (mPopupWindow == null) {
                    // Created on the first tap and reused after that.
                    mPopupWindow = new CoralPopupWindow(this);
                }
                mPopupWindow.showOnWindow(v);
                break;
            case R.id.back_left:
                this.finish();
                break;
        }
    }
}
