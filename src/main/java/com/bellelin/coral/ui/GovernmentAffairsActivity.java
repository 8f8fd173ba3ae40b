/*
 * Shows the government message list in a GovernmentAffairsFragment and keeps it live. A
 * CoralTempReceiver registered for JPush messages in this package calls onMessageChanged, which
 * refreshes the fragment for type 0 pushes naming this class. currentName is set in onResume and
 * blanked in onStop, so refreshes happen only while the screen is visible. Each resume also resets
 * the stored government count and cancels notification id 0.
 */
package com.bellelin.coral.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bellelin.coral.R;
import com.bellelin.coral.receiver.CoralTempReceiver;
import com.bellelin.coral.receiver.CoralTempReceiver.NewMessageListener;
import com.bellelin.coral.ui.fragment.GovernmentAffairsFragment;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.SecurePreferences;

public class GovernmentAffairsActivity extends NotificationBaseActivity implements NewMessageListener {

    private static final String TAG = LogUtils.makeLogTag("GovernmentAffairsActivity");

    private CoralTempReceiver messageReceiver;

    private GovernmentAffairsFragment mFragment;

    /**
     * Compared against the class name of each push; null until the first onResume.
     */
    private String currentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_government_affairs);

        messageReceiver = new CoralTempReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
        filter.addCategory(getPackageName());
        registerReceiver(messageReceiver, filter);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mFragment = GovernmentAffairsFragment.get();
        transaction.replace(R.id.to_replace, mFragment).commit();
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.government_message);
        findViewById(R.id.back_left).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onMessageChanged(int pushType, String className, String orderId) {
        // Both type 0 and a match with currentName are needed. After onStop, the empty name
        // matches no non-empty class name.
        if (pushType == 0 && currentName.equals(className)) {
            if (null != mFragment) {
                mFragment.reFreshView();
            }
        }

    }

    private void clearCurrentNotification() {
        //清除通知当前数量
        SecurePreferences sPrefs = getSecurePreferences();
        // Resets the stored unread count to zero and cancels notification id 0, the same pair that
        // GovernmentAffairsDetailsActivity resets.
        sPrefs.edit().putInt("government_count", 0).commit();
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        mNotificationManager.cancel(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        clearCurrentNotification();
        currentName = GovernmentAffairsActivity.class.getSimpleName();
    }

    @Override
    protected void onStop() {
        super.onStop();
        currentName = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
    }
}
