/*
 * Hosts the survey list fragment and refreshes it when a survey push message arrives while the
 * screen is in the foreground. A receiver, registered in onCreate for push broadcasts in this
 * package's category, calls onMessageChanged. mCurrentName is set in onResume and cleared in
 * onStop, so only a visible screen reacts. Resuming also resets the stored survey badge state and
 * removes its notification.
 */
package com.bellelin.coral.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bellelin.coral.R;
import com.bellelin.coral.receiver.CoralTempReceiver;
import com.bellelin.coral.ui.fragment.VoteListFragment;
import com.bellelin.coral.util.SecurePreferences;

/**
 * 问卷调查
 */
public class VoteListActivity extends BaseActivity implements CoralTempReceiver.NewMessageListener {

    private VoteListFragment voteListFragment;
    private String mCurrentName;
    private CoralTempReceiver messageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_list);
        // The receiver reports new messages back through onMessageChanged; it is unregistered in
        // onDestroy.
        messageReceiver = new CoralTempReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
        filter.addCategory(getPackageName());
        registerReceiver(messageReceiver, filter);
        initFragment();
        ((TextView) findViewById(R.id.title)).setText(R.string.vote_list_title);
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        clearCurrentNotification();
        // Only while this name is set do matching messages trigger a refresh.
        mCurrentName = VoteListActivity.class.getSimpleName();
    }

    @Override
    public void onMessageChanged(int typeId, String activityName, String orderId) {
        // 5: survey message type
        if (typeId == 5 && mCurrentName.equals(activityName)) {
            if (voteListFragment != null) {
                voteListFragment.reFreshView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the name stops refreshes while the screen is not visible; onResume reloads the
        // list state anyway by showing the fragment again.
        mCurrentName = "";
    }

    /**
     * Resets the stored survey flag and count to zero and removes the survey notification, which
     * uses id 5.
     */
    public void clearCurrentNotification() {
        SecurePreferences preferences = getSecurePreferences();
        preferences.edit().putBoolean("survey_status", false).apply();
        preferences.edit().putInt("survey_count", 0).apply();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(5);
    }

    private void initFragment() {
        // Reuses an existing fragment; replace swaps it into the container rather than stacking a
        // second one.
        if (voteListFragment == null) {
            voteListFragment = new VoteListFragment();
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.vote_list_content, voteListFragment).commit();
    }
}
