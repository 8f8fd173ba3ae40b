/*
 * Hosts CashCouponUseListFragment in a container and keeps the empty-state view in a public field
 * set in onCreate.
 */
package com.bellelin.coral.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.CashCouponUseListFragment;

/**
 * Usage record of one shopping card; the card number comes in the extra "card_id".
 */
public class CashCouponUseListActivity extends BaseActivity {

    public View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_coupon_use_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.cash_coupon_use_list_title);
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEmptyView = findViewById(R.id.cash_coupon_use_list_empty_view);

        // replace drops any fragment restored into the container and adds a new one built from the
        // current intent; a missing card_id extra reaches the factory as null.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.cash_coupon_use_list_container,
                        CashCouponUseListFragment.get(getIntent().getStringExtra("card_id")))
                .commit();
    }
}
