/*
 * Opens one government message. onCreate copies the message id and the member community id and
 * name from the intent into the arguments of a new GovernmentAffairsDetailFragment and shows it.
 * Each onResume clears the government notification state. No receiver is registered, so pushes do
 * not refresh this screen.
 */
package com.bellelin.coral.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.GovernmentAffairsDetailFragment;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.SecurePreferences;

public class GovernmentAffairsDetailsActivity extends NotificationBaseActivity {

    private static final String TAG = LogUtils.makeLogTag("GovernmentAffairsDetailsActivity");

    /**
     * Intent extra keys; onCreate reuses the same strings as the argument keys for the fragment.
     */
    public static final String MESSAGE_ID = "messageId";
    public static final String MEMBER_COMMUNITY_ID = "memberCommunityId";
    public static final String MEMBER_COMMUNITY_NAME = "memberCommunityName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_government_affairs_detail);
        String messageId = getIntent().getStringExtra(MESSAGE_ID);
        String memberCommuityId = getIntent().getStringExtra(MEMBER_COMMUNITY_ID);
        String memberCommuityName = getIntent().getStringExtra(MEMBER_COMMUNITY_NAME);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A fresh fragment is built on each onCreate, and any missing extras are passed on as null
        // strings.
        Fragment mFragment = new GovernmentAffairsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        bundle.putString("memberCommunityId", memberCommuityId);
        bundle.putString("memberCommunityName", memberCommuityName);
        mFragment.setArguments(bundle);
        transaction.replace(R.id.to_replace, mFragment).commit();
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.government_message_detailed);
        findViewById(R.id.back_left).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void clearCurrentNotification() {
        //清除通知当前数量
        SecurePreferences sPrefs = getSecurePreferences();
        // Two separate commits set the gov_status flag to false and reset the government count to
        // zero, then notification id 0 is cancelled. This matches GovernmentAffairsActivity, plus
        // the extra flag.
        sPrefs.edit().putBoolean("gov_status", false).commit();
        sPrefs.edit().putInt("government_count", 0).commit();
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        mNotificationManager.cancel(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        clearCurrentNotification();
    }
}
