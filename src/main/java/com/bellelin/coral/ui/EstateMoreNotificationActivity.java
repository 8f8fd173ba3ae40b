/*
 * Shows a screen that holds an EstateMoreNotificationFragment in the estate_list container, with a
 * fixed title and a back button that closes the screen.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.EstateMoreNotificationFragment;

public class EstateMoreNotificationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = EstateMoreNotificationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estate_notification_more);
        ((TextView) findViewById(R.id.title)).setText(R.string.home_title_name_3);
        findViewById(R.id.back_left).setOnClickListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is keyed by the simple name of EstateOnlyNotificationActivity, not of this
        // class, which is the same key that EstateNoLoginActivity later receives as className.
        EstateMoreNotificationFragment fragment = EstateMoreNotificationFragment.get(EstateOnlyNotificationActivity.class.getSimpleName());
        transaction.replace(R.id.estate_list, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A click on the view with id right opens EstateNoLoginActivity, passing that same
            // simple name as the className extra.
            case R.id.right:
                Intent it = new Intent();
                it.setClass(this, EstateNoLoginActivity.class);
                it.putExtra("className", EstateOnlyNotificationActivity.class.getSimpleName());
                startActivity(it);
                break;
            case R.id.back_left:
                finish();
                break;
        }

    }
}
