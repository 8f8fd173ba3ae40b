/*
 * Shows a payment-success screen with the order number from the intent. The title-bar back arrow
 * and the system back button both finish the page with result code 1024.
 */
package com.bellelin.coral.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;

/**
 * 商品支付结果
 */
public class ProductPayResultActivity extends BaseActivity {

    public static final String INTENT_ATTACHED_STRING_ISFROMORDER = "isFromOrder";

    private boolean isFromOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_pay_result_success);
        ((TextView)findViewById(R.id.title)).setText(R.string.product_pay_result);
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2Home();
            }
        });

        isFromOrder = getIntent().getBooleanExtra(INTENT_ATTACHED_STRING_ISFROMORDER, false);
        TextView tipsView = (TextView) findViewById(R.id.tips_pay_success);
        TextView orderNumView = (TextView) findViewById(R.id.order_id_pay_success);
        ImageView payIconView = (ImageView)findViewById(R.id.icon_pay_result_img);
        payIconView.setImageResource(R.drawable.icon_pay_result_success);
        tipsView.setText("支付成功");
        // Reads the extra named orderId; when it is absent, the string concatenation shows the
        // word null.
        orderNumView.setText("订单编号:" + getIntent().getStringExtra("orderId"));
    }


    @Override
    public void onBackPressed() {
        jump2Home();
    }

    private void jump2Home(){
        // A caller that started this page for a result receives 1024 whichever way the page is
        // left.
        setResult(1024);
        finish();
    }
}
