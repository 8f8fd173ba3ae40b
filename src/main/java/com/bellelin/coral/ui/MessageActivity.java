/*
 * Shows the message centre for the logged-in user by placing a MessageCenterFragment built from
 * the user id. A CoralTempReceiver registered for JPush message broadcasts reports new messages.
 * They refresh the fragment only while mCurrentName marks the screen as resumed. Each resume
 * clears the stored unread state and the status-bar notification. The clear button deletes all of
 * the user's messages on the server and then refreshes the list.
 */
package com.bellelin.coral.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.receiver.CoralTempReceiver;
import com.bellelin.coral.ui.fragment.MessageCenterFragment;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.SecurePreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessageActivity extends BaseActivity implements CoralTempReceiver.NewMessageListener, View.OnClickListener {

    private MessageCenterFragment mFragment;
    private CoralTempReceiver messageReceiver;
    private static final String TAG = LogUtils.makeLogTag("MessageActivity");
    private String mCurrentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // The receiver is registered here and unregistered in onDestroy, so it listens for the
        // whole life of the activity.
        messageReceiver = new CoralTempReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
        // The package-name category limits delivery to JPush broadcasts aimed at this app.
        intentFilter.addCategory(getPackageName());
        registerReceiver(messageReceiver, intentFilter);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragment = MessageCenterFragment.get(getCoralUser().user.userId);
        fragmentTransaction.replace(R.id.to_replace, mFragment).commit();
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.back_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.profile_fn_msg);
        TextView sureTv = (TextView) findViewById(R.id.sure);
        sureTv.setText(R.string.clear);
        sureTv.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the stored unread flag and counter, each with its own commit, then cancels the
     * notification posted with id 1.
     */
    private void clearCurrentNotification(){
        SecurePreferences securePreferences = getSecurePreferences();
        securePreferences.edit().putBoolean("msg_center_status",false).commit();
        securePreferences.edit().putInt("message_center_count",0).commit();
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        mNotificationManager.cancel(1);
    }

    @Override
    public void onMessageChanged(int typeId, String activityName, String orderId) {
        // Only type 1 messages refresh the list. mCurrentName equals this class's name only
        // between onResume and onStop, so updates that arrive while the screen is hidden are
        // ignored.
        if (typeId == 1) {
            if (mCurrentName.equals(activityName) && mFragment != null) {
                mFragment.reFreshView();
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
    protected void onResume() {
        super.onResume();
        clearCurrentNotification();
        // Marks the screen as visible so onMessageChanged accepts refreshes.
        mCurrentName = MessageActivity.class.getSimpleName();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The empty string never equals an activity name, which stops refreshes while stopped.
        mCurrentName = "";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right:
                clear();
                break;
            case R.id.back_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes every message for the user id and mobile number on the server. The fragment reloads
     * only when the response reports success.
     */
    private void clear() {
        String userId = getCoralUser().user.userId;
        String phone = getCoralUser().user.mobile;
        mCoralApiFactory.getNotificationApi().deleteAllMessageByUid(userId,phone, new Callback<CoralBase>() {
            @Override
            public void success(CoralBase coralBase, Response response) {
                if (coralBase.isSuccess()){
                    if (mFragment != null){
                        mFragment.reFreshView();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Ignores errors that arrive after the activity is destroyed.
                if (!isDestroyed()){
                    ErrorFilter.filter(mApp,error);
                }
            }
        });
    }
}
