/*
 * Shows one estate notice in detail by placing an EstateNotificationDetailedFragment whose
 * arguments carry the notice id and community id taken from the launching Intent; the back button
 * closes the screen.
 */
package com.bellelin.coral.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.EstateNotificationDetailedFragment;
import com.bellelin.coral.util.LogUtils;

public class EstateNotificationDetailedActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag("EstateNotificationDetailedActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estate_notification_detailed);

        // Either extra may be absent, and then it arrives as null; the null is put into the
        // fragment's arguments as is.
        String memberPropertyNoticeId = getIntent().getStringExtra("memberPropertyNoticeId");
        String memberCommunityId = getIntent().getStringExtra("memberCommunityId");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new EstateNotificationDetailedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("memberPropertyNoticeId", memberPropertyNoticeId);
        bundle.putString("memberCommunityId", memberCommunityId);
        // Arguments are attached before the transaction commits so the fragment can read them when
        // it is created, and the system keeps them if it recreates the fragment.
        fragment.setArguments(bundle);
        transaction.replace(R.id.notification_detailed, fragment).commit();

        ((TextView) findViewById(R.id.title)).setText(R.string.estate_notification_title);
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EstateNotificationDetailedActivity.this.finish();
            }
        });
    }
}
