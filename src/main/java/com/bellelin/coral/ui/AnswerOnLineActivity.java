/*
 * Hosts the online question list fragment and refreshes it when a type-4 push message arrives
 * while this screen is in front. onCreate registers a CoralTempReceiver for JPush's
 * message-received action, with this package's name as a category and this activity as listener;
 * onDestroy unregisters it. onResume clears the stored unread state and notification 4 and sets
 * mCurrentName; onStop blanks the name, so messages that arrive while the screen is hidden are
 * ignored. New questions are asked through AskQuestionsActivity for a result, and a RESULT_OK
 * return refreshes the list.
 */
package com.bellelin.coral.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bellelin.coral.R;

public class AnswerOnLineActivity extends com.bellelin.coral.ui.BaseActivity implements com.bellelin.coral.receiver.CoralTempReceiver.NewMessageListener, View.OnClickListener {

    /**
     * 当前显示在线问答列表的Fragment，判断消息来通知这个Fragment刷新对话框视图
     */
    private com.bellelin.coral.ui.fragment.AnswerOnLineListFragment mAnswerOnLineListFragment;
    private String mCurrentName; // 当前Activity的名字，只有当前Activity才会刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_online_activity);

        sMessageReceiver = new com.bellelin.coral.receiver.CoralTempReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
        // The category limits delivery to broadcasts addressed to this package.
        filter.addCategory(getPackageName());
        registerReceiver(sMessageReceiver, filter);

        mAnswerOnLineListFragment = com.bellelin.coral.ui.fragment.AnswerOnLineListFragment.get();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace keeps a single list fragment in the container; mAnswerOnLineListFragment is the
        // same instance that later gets refreshed.
        fragmentTransaction.replace(R.id.answer_online_content, mAnswerOnLineListFragment).commit();

        ((TextView)findViewById(R.id.title)).setText(R.string.question_activity_title);
        findViewById(R.id.back_left).setOnClickListener(this);

        ImageView okView = (ImageView)findViewById(R.id.ok);
        findViewById(R.id.right).setOnClickListener(this);
        okView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets online_status and online_count in secure preferences, then cancels the notification
     * posted with id 4, the same number onMessageChanged checks as typeId.
     */
    public void clearCurrentNotification() {
        com.bellelin.coral.util.SecurePreferences preferences = getSecurePreferences();
        preferences.edit().putBoolean("online_status", false).apply();
        preferences.edit().putInt("online_count", 0).apply();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(4);
    }

    @Override
    public void onMessageChanged(int typeId, String activityName, String orderId) {
        // Refreshes only when all three hold: for example, (4, "AnswerOnLineActivity", null)
        // refreshes between onResume and onStop, but does nothing after onStop has blanked
        // mCurrentName.
        if (typeId == 4 && mCurrentName.equals(activityName) && mAnswerOnLineListFragment != null) {
            mAnswerOnLineListFragment.reFreshView();
        }
    }

    /**
     * for push
     */
    private com.bellelin.coral.receiver.CoralTempReceiver sMessageReceiver;         // 用以接收TempReceiver接收到了的广播变量

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver so it stops calling back into a destroyed activity.
        if (sMessageReceiver != null) {
            unregisterReceiver(sMessageReceiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCurrentName = "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        clearCurrentNotification();
        mCurrentName = AnswerOnLineActivity.class.getSimpleName();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                startActivityForResult(new Intent(this, AskQuestionsActivity.class), 10001);
                break;
            case R.id.back_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked: any RESULT_OK return triggers a full refresh of the
        // list.
        if (resultCode == RESULT_OK && mAnswerOnLineListFragment != null) {
            mAnswerOnLineListFragment.refresh();
        }
    }
}
