/*
 * Shows the message board for one order: a fragment lists the messages, and the bottom input bar
 * posts new ones through the life-helper API. The order id, title and first message come from the
 * launching intent, and the user id and nickname come from the logged-in user. A push receiver
 * registered in onCreate reports new messages to onMessageChanged. That method refreshes the
 * fragment only while mCurrentName holds this class's name, which onResume sets and onStop clears.
 * isSending spans the time from a tap on send until the Retrofit callback, so only one post is in
 * flight at a time.
 */
package com.bellelin.coral.ui;

import android.app.NotificationManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.receiver.CoralTempReceiver;
import com.bellelin.coral.ui.fragment.HouseHoldServiceMessageFragment;
import com.bellelin.coral.util.EmojiFilterUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HouseHoldServiceMessageActivity extends NotificationBaseActivity implements View.OnClickListener, CoralTempReceiver.NewMessageListener{
    private final static String TAG= LogUtils.makeLogTag("HouseHoldServiceMessageActivity");
    private EditText mChatInput;

    private String mOrderId;
    private String mUserId;
    private String mUserName;

    /**
     * Set when a send starts and cleared in both Retrofit callbacks; while it is true, onClick
     * ignores further send taps, so repeated taps cannot post the same text twice.
     */
    private boolean isSending;

    private HouseHoldServiceMessageFragment mFragment;

    private CoralTempReceiver messageReceiver ;

    /**
     * Holds the last text the server accepted; it is assigned only in the success branch, after
     * the input is cleared and the list refreshed.
     */
    public String mCurrentChat;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_hold_service_message);
        // This activity is the receiver's NewMessageListener; the receiver must be unregistered in
        // onDestroy, or it outlives the activity.
        messageReceiver =new CoralTempReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
        // The category limits delivery to JPush message broadcasts aimed at this app's package.
        filter.addCategory(getPackageName());
        registerReceiver( messageReceiver, filter);
        // Both values are sent with every message, so a logged-in user must be available when this
        // screen opens.
        mUserId=getCoralUser().user.userId;
        mUserName= getCoralUser().user.nickname;

        mOrderId=getIntent().getStringExtra("orderId");
        String mTitle=getIntent().getStringExtra("title");
        // May be null when no extra was passed; it is handed to the fragment unchanged.
        String mNewMessage=getIntent().getStringExtra("newMessage");

        TextView mTitleView = (TextView) findViewById(R.id.title);
        mTitleView.setText(mTitle);

        Button mSendBtn=(Button)findViewById(R.id.btn_send);
        mChatInput=(EditText)findViewById(R.id.chat_input);
        mSendBtn.setOnClickListener(this);
        findViewById(R.id.back_left).setOnClickListener(this);

        mChatInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below re-enters this watcher; the loop stops once the filtered text no
                // longer reports an emoji.
                if(EmojiFilterUtils.containsEmoji(s.toString())){
                    String text=EmojiFilterUtils.filterEmoji(s.toString());
                    mChatInput.setText(text);
                    // setText puts the cursor back at the start, so it is moved to the end of the
                    // filtered text to let typing continue.
                    mChatInput.setSelection(text.length());
                }
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment owns the message list; onClick and onMessageChanged refresh it through this
        // reference after a send or a push.
        mFragment = HouseHoldServiceMessageFragment.get(mOrderId, mUserId,mTitle,mNewMessage);
        transaction.replace(R.id.to_replace, mFragment).commit();
        // Opening the chat counts as reading it, so the pending notification and its counter are
        // cleared here.
        clearCurrentNotification();

    }

    private void clearCurrentNotification(){
        // Resets the stored unread count to 0 before cancelling the notification posted with id 3.
        getSecurePreferences().edit().putInt("house_hold_service_count", 0).commit();
        NotificationManager mNotificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(3);
    }

    @Override
    public void onClick(View v) {
        // The back arrow shares this listener; every other click is treated as the send button.
        if(v.getId()==R.id.back_left){
            finish();
            return;
        }
        final String chat=mChatInput.getText().toString();
        // Empty input is ignored and the sending flag is not touched.
        if(TextUtils.isEmpty(chat)){
            return ;
        }
        if(!isSending){
            isSending=true;
        }else{
            return;
        }
        // The sender role is passed as the literal "MEMBER" together with the order id, user id
        // and nickname.
        mCoralApiFactory.getLifeHelperApi().addMessageBoard(mOrderId, mUserId, mUserName, "MEMBER", chat,
                new retrofit.Callback<CoralBase>() {
                    @Override
                    public void success(CoralBase coralBase, Response response) {

                        // The request can succeed at the HTTP level yet be refused by the server;
                        // in that case the server's statusMsg is shown and the input is kept.
                        if(coralBase.isSuccess()){
                            mChatInput.setText("");
                            mFragment.refresh();
                            mCurrentChat=chat;
                        }else{
                            makeToast(coralBase.statusMsg);
                        }
                        // Cleared on both outcomes, so the user can send again.
                        isSending=false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        isSending=false;
                        // The error is reported only while the activity is still alive, since the
                        // callback can arrive after it is destroyed.
                        if(!isDestroyed()){
                            ErrorFilter.filter(mApp, error);
                        }
                    }
                });

    }

    @Override
    public void onMessageChanged(int typeId,String activityName,String orderId) {
        // Only type 3 pushes refresh the list, and only while this screen is between onResume and
        // onStop.
        if(mFragment!=null&&typeId==3&&mCurrentName.equals(activityName)){
            mFragment.reFreshView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(messageReceiver!=null){
            unregisterReceiver(messageReceiver);
        }
    }


    public void closeBottomView(){
        findViewById(R.id.bottom_view).setVisibility(View.GONE);
    }

    public void openBottomView(){
        findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
    }

    private String mCurrentName;

    @Override
    protected void onResume() {
        super.onResume();
        // The name matched in onMessageChanged; onStop empties it, so pushes that arrive while the
        // screen is hidden do not refresh the list.
        mCurrentName=HouseHoldServiceMessageActivity.class.getSimpleName();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCurrentName="";
    }
}
