/*
 * Shows the reviews of one product. The product id from the intent goes to a pager fragment placed
 * in the container, and a title bar offers back and a popup menu.
 */
package com.bellelin.coral.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.ProductEvaluatePagerFragment;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.util.LogUtils;

public class ProductEvaluateActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = LogUtils.makeLogTag("ProductEvaluateActivity");

    public final static String KEY_PRODUCT_ID = "productId";

    private CoralPopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_evaluate);
        init();

        // replace is used rather than add, so on recreation a fragment restored into the container
        // is swapped for a new one built from the same intent id; a missing id is passed on as
        // null.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.product_evaluate_container_layout,
                        ProductEvaluatePagerFragment.get(getIntent().getStringExtra(KEY_PRODUCT_ID)))
                .commit();
    }

    private void init() {
        findViewById(R.id.back_left).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.ok_more).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.product_evaluate_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right:
                // The popup is built on the first tap and reused afterwards.
                if (mPopupWindow == null){
                    mPopupWindow = new CoralPopupWindow(this);
                }
                mPopupWindow.showOnWindow(v);
                break;
            case R.id.back_left:
                finish();
                break;
        }
    }
}
