/*
 * Shows CashCouponFragment, and the title's right button opens the add-card screen. The title's
 * back button goes through onBackPressed, so both back paths follow the same detail rule.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.CashCouponFragment;

/**
 * Hosts CashCouponFragment. While a card detail is open, back closes the detail instead of the
 * screen; the fragment re-enables the key when its hide animation ends.
 */
public class CashCouponActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cleared when a hide starts; while it is false, back presses during the hide are ignored so
     * hideDetail does not run twice.
     */
    public boolean enableBackKey = true;
    /**
     * These two views are public and set in onCreate; both are null before then.
     */
    public View mAddView;
    public View mEmptyView;
    private CashCouponFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_coupon);
        ((TextView) findViewById(R.id.title)).setText(R.string.cash_coupon_title);
        findViewById(R.id.back_left).setOnClickListener(this);
        mAddView = findViewById(R.id.right);
        mAddView.setOnClickListener(this);
        mEmptyView = findViewById(R.id.cash_coupon_empty_view);

        // A new fragment on every onCreate; replace swaps out any instance the FragmentManager
        // restored.
        mFragment = CashCouponFragment.get();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.cash_coupon_container, mFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (mFragment.detailShowing()) {
            if (enableBackKey) {
                enableBackKey = false;
                mFragment.hideDetail();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                onBackPressed();
                break;
            case R.id.right:
                startActivity(new Intent(this, AddCashCouponActivity.class));
                break;
        }
    }
}
