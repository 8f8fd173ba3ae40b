/*
 * Shows the points record screen: a titled page with a back arrow that finish()es the activity,
 * and a body filled by an IntegralRecordFragment.
 */
package com.bellelin.coral.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.IntegralRecordFragment;
import com.bellelin.coral.util.LogUtils;

public class IntegralRecordActivity extends BaseActivity {
    private static final String TAG = LogUtils.makeLogTag("IntegralRecordActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_record);
        TextView mTextView = (TextView) findViewById(R.id.title);
        mTextView.setText(R.string.integral_integral_record);

        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The fragment is added on every onCreate, so a recreated activity replaces any restored
        // fragment in the container with a new one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.integral_record_linear_layout_container, IntegralRecordFragment.get())
                .commit();
    }
}
