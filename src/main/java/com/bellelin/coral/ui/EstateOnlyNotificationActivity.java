/*
 * Shows one estate community as three tabs (notices, environment and introduction) under a header
 * with the estate's name, address and property company over a banner image. onCreate registers a
 * receiver for pushed messages, binds views in init, selects the notice tab and sizes the banner
 * from the screen width. onClick swaps the chosen tab's fragment into estate_list, creating each
 * fragment once from the community id, and refreshLabel restores the look of the tab left behind.
 * setEstateInfo fills the header and decides whether the mark-all-read action shows; that action
 * confirms with a dialog before calling the estate API.
 */
package com.bellelin.coral.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralNotificationList;
import com.bellelin.coral.receiver.CoralTempReceiver;
import com.bellelin.coral.ui.fragment.EstateNotificationFragment;
import com.bellelin.coral.ui.fragment.VillageEnvironmentFragment;
import com.bellelin.coral.ui.fragment.VillageIntroduceFragment;
import com.bellelin.coral.util.BitmapUtils;
import com.bellelin.coral.util.SecurePreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EstateOnlyNotificationActivity extends NotificationBaseActivity implements CoralTempReceiver.NewMessageListener, View.OnClickListener {

    private static final String TAG = EstateOnlyNotificationActivity.class.getSimpleName();

    public static final String MEMBER_COMMUNITY_ID = "member_community_id";

    private LinearLayout mVillageNotifyView;
    private ImageView mVillageNotifyImgView;
    private ImageView mVillageEnvironmentImgView;
    private ImageView mVillageIntroduceImgView;

    /**
     * Whether the mark-all-read action may show; it is set only by setEstateInfo and read when the
     * notice tab is chosen and on every resume.
     */
    private boolean mSignVisible = false;

    private TextView mVillageNotifyTextView;
    private TextView mVillageEnvironmentTextView;
    private TextView mVillageIntroduceTextView;

    private EstateNotificationFragment mNotifyFragment;
    private VillageEnvironmentFragment mEnvironmentFragment;
    private VillageIntroduceFragment mIntroduceFragment;
    /**
     * Holds the tab view last selected, not a fragment; tabs are compared by view id.
     */
    private View mOldCheckedFragment;
    private CoralTempReceiver messageReceiver;

    private TextView mActionBarTitleView = null;
    private TextView mActionBarSure = null;

    /**
     * Set to this class's simple name in onResume and emptied in onStop, so onMessageChanged only
     * refreshes between those two calls.
     */
    private String mCurrentName;
    private Bitmap bgBitmap;
    private int reqWidth;
    private int reqHeight;
    private ImageView bgView;
    private TextView mVillageName;
    private TextView mVillageAddress;
    private TextView mEstateName;

    /**
     * Community id from the launching Intent's memberCommunityId extra, given to all three tab
     * fragments and to the mark-all-read request.
     */
    private String sMemberCommunityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estate_notification_list);

        sMemberCommunityId = getIntent().getStringExtra("memberCommunityId");

        // The receiver reports pushed messages back through onMessageChanged; the category limits
        // it to broadcasts for this app's package, and onDestroy unregisters it.
        messageReceiver = new CoralTempReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
        filter.addCategory(getPackageName());
        registerReceiver(messageReceiver, filter);

        // init must run first because onClick and the banner sizing below use the views it binds.
        init();
        // Nothing is selected yet, so this click goes through the whole tab switch and shows the
        // notice tab.
        onClick(mVillageNotifyView);

        // The banner keeps a 1080:408 ratio. On a 1080 px wide screen the view is 1080 by 408,
        // while the bitmap is decoded for 864 by 326 (864 * 408 / 1080 = 326.4, truncated), which
        // is 80 percent of the shown width to save memory. Multiplying before dividing keeps the
        // integer result from losing precision.
        int px = mApp.getScreenWidth();
        reqWidth = (int) (px * 0.8f);
        reqHeight = reqWidth * 408 / 1080;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bgView.getLayoutParams();
        layoutParams.width = px;
        layoutParams.height = px * 408 / 1080;
        bgView.setLayoutParams(layoutParams);
        bgBitmap = BitmapUtils.decodeSampledBitmapFromResource(getResources(),
                R.drawable.bg_per_info2, reqWidth, reqHeight);
        bgView.setImageBitmap(bgBitmap);
    }

    @Override
    protected void onStop() {
        mCurrentName = "";
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The bitmap is recycled only if one was decoded and not yet recycled; after this the
        // banner view must not draw it again.
        if (null != bgBitmap && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
        }
        super.onDestroy();
        if (messageReceiver != null)
            unregisterReceiver(messageReceiver);
    }

    @Override
    public void onClick(View v) {
        // Back is handled before the tab logic so it never counts as a tab selection.
        if (v.getId() == R.id.back_left) {
            finish();
            return;
        }

        // Tapping the tab already selected does nothing, so its fragment is not replaced by
        // itself.
        if (null != mOldCheckedFragment && mOldCheckedFragment.getId() == v.getId()) {
            return;
        }
        // Clicks from any other view, such as the title that init also wires here, fall to default
        // and return with nothing changed.
        Fragment target = null;
        switch (v.getId()) {
            case R.id.village_notify:
                // The mark-all-read action reappears here only if setEstateInfo allowed it; the
                // other two tabs always hide it.
                if (mSignVisible) {
                    mActionBarSure.setVisibility(View.VISIBLE);
                    mActionBarSure.setText(R.string.sign_all_message_read);
                }
                mActionBarTitleView.setText(R.string.home_title_name_3);
                mVillageNotifyImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_village_notify_chcked));
                mVillageNotifyTextView.setTextColor(getResources().getColor(R.color.coral_blue));
                // Each tab's fragment is built once and reused, so switching back returns to the
                // same instance.
                if (null == mNotifyFragment) {
                    mNotifyFragment = EstateNotificationFragment.get(sMemberCommunityId);
                }
                target = mNotifyFragment;
                break;
            case R.id.village_environment:
                mActionBarTitleView.setText(R.string.estate_environment);
                mActionBarSure.setVisibility(View.GONE);
                mVillageEnvironmentImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_village_environment_checked));
                mVillageEnvironmentTextView.setTextColor(getResources().getColor(R.color.coral_blue));
                if (null == mEnvironmentFragment) {
                    mEnvironmentFragment = VillageEnvironmentFragment.get(sMemberCommunityId);
                }
                target = mEnvironmentFragment;
                break;
            case R.id.village_introduce:
                mActionBarTitleView.setText(R.string.my_estate_introduce);
                mActionBarSure.setVisibility(View.GONE);
                mVillageIntroduceImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_village_introduce_checked));
                mVillageIntroduceTextView.setTextColor(getResources().getColor(R.color.coral_blue));
                if (null == mIntroduceFragment) {
                    mIntroduceFragment = VillageIntroduceFragment.get(sMemberCommunityId);
                }
                target = mIntroduceFragment;
                break;
            default:
                return;
        }
        // The new tab is already styled at this point; refreshLabel resets the old one and records
        // the new view, and the fragment is swapped last.
        refreshLabel(v);
        getSupportFragmentManager().beginTransaction().replace(R.id.estate_list, target).commit();

    }

    // Resets the previously selected tab to its unchecked look and remembers the new one.
    private void refreshLabel(View view) {
        if (null != mOldCheckedFragment) {
            if (mOldCheckedFragment.getId() == view.getId()) {
                return;
            }
            switch (mOldCheckedFragment.getId()) {
                case R.id.village_notify:
                    mVillageNotifyImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_village_notify));
                    mVillageNotifyTextView.setTextColor(Color.BLACK);
                    break;
                case R.id.village_environment:
                    mVillageEnvironmentImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_village_environment));
                    mVillageEnvironmentTextView.setTextColor(Color.BLACK);
                    break;
                case R.id.village_introduce:
                    mVillageIntroduceImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_village_introduce));
                    mVillageIntroduceTextView.setTextColor(Color.BLACK);
                    break;
            }
        }
        mOldCheckedFragment = view;
    }

    /**
     * Marks the estate notices as seen: the estate_notify_status flag becomes false,
     * estate_only_count becomes 0, and the system notification posted with id 2 is cancelled.
     * onResume calls it, so this happens every time the screen comes to the front.
     */
    public void clearCurrentNotification() {
        SecurePreferences preferences = getSecurePreferences();
        preferences.edit().putBoolean("estate_notify_status", false).apply();
        preferences.edit().putInt("estate_only_count", 0).apply();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
    }

    @Override
    public void onMessageChanged(int type, String className, String path) {
        // Only a type 2 message naming the class stored in mCurrentName refreshes the notice list,
        // and only once that fragment exists.
        if (type == 2 && mCurrentName.equals(className)
                && null != mNotifyFragment)
            mNotifyFragment.reFreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        clearCurrentNotification();
        // Each resume shows or hides the mark-all-read action from mSignVisible alone, whichever
        // tab is selected.
        mActionBarSure.setVisibility(mSignVisible ? View.VISIBLE : View.GONE);
        if (mSignVisible) {
            mActionBarSure.setText(R.string.sign_all_message_read);
        }

        mCurrentName = EstateOnlyNotificationActivity.class.getSimpleName();
    }

    /**
     * Binds every view field and makes this activity the click listener for the three tabs, the
     * title and back; the mark-all-read view gets its own SignReadListener.
     */
    void init() {
        mVillageName = (TextView) findViewById(R.id.village_name);
        mVillageAddress = (TextView) findViewById(R.id.village_address);
        mEstateName = (TextView) findViewById(R.id.estate_name);
        bgView = (ImageView) findViewById(R.id.bg_view);
        LinearLayout mVillageEnvironmentView = (LinearLayout) findViewById(R.id.village_environment);
        LinearLayout mVillageIntroduceView = (LinearLayout) findViewById(R.id.village_introduce);
        mVillageNotifyView = (LinearLayout) findViewById(R.id.village_notify);

        mVillageEnvironmentView.setOnClickListener(this);
        mVillageIntroduceView.setOnClickListener(this);
        mVillageNotifyView.setOnClickListener(this);

        mVillageNotifyImgView = (ImageView) findViewById(R.id.img_village_notify);
        mVillageEnvironmentImgView = (ImageView) findViewById(R.id.img_village_environment);
        mVillageIntroduceImgView = (ImageView) findViewById(R.id.img_village_introduce);

        mVillageNotifyTextView = (TextView) findViewById(R.id.text_village_notify);
        mVillageEnvironmentTextView = (TextView) findViewById(R.id.text_village_environment);
        mVillageIntroduceTextView = (TextView) findViewById(R.id.text_village_introduce);
        mActionBarTitleView = (TextView) findViewById(R.id.title);
        mActionBarTitleView.setOnClickListener(this);
        findViewById(R.id.back_left).setOnClickListener(this);


        mActionBarSure = (TextView) findViewById(R.id.sign_read);
        mActionBarSure.setOnClickListener(new SignReadListener());
    }

    /**
     * Fills the header from a notice list item. mSignVisible changes only when isRead is non-null
     * and content has at least one entry. For example, isRead true with three entries shows the
     * action, while isRead null leaves the previous value, and visibility follows that value.
     */
    public void setEstateInfo(CoralNotificationList item) {
        mVillageAddress.setText(item.address);
        mVillageName.setText(item.name);
        mEstateName.setText(item.propertyCompanyName);
        if (null != item.isRead && item.content.size() != 0) {
            mSignVisible = item.isRead;
        }
        if (!mSignVisible) {
            mActionBarSure.setVisibility(View.GONE);
        } else {
            mActionBarSure.setVisibility(View.VISIBLE);
            mActionBarSure.setText(R.string.sign_all_message_read);
        }
    }

    /**
     * Asks for confirmation, then sends the mark-all-read request for sMemberCommunityId; choosing
     * no only closes the dialog.
     */
    private class SignReadListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EstateOnlyNotificationActivity.this);
            builder.setMessage(getString(R.string.do_you_want_sign_all_message_read))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCoralApiFactory.getEstateApi().SignAllMessageRead(sMemberCommunityId, new Callback<CoralBase>() {
                                @Override
                                public void success(CoralBase coralBase, Response response) {
                                    // mNotifyFragment exists because onCreate selects the notice
                                    // tab. On success the list reloads and the action hides; a
                                    // failure changes nothing, so the action stays visible for
                                    // another try.
                                    mNotifyFragment.refresh();
                                    mActionBarSure.setVisibility(View.GONE);
                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        }
    }


}
