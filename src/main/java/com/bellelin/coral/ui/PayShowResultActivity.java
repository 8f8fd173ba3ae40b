/*
 * Shows one of four result panels chosen by the integer "type" extra: payment success, payment
 * failure, no bill found, or bill not payable. init hides all four views, then shows one and sets
 * its title and panel-specific text. A missing or unknown type leaves all panels hidden. Both the
 * system back key and the action bar back button go through dealWithBack. It returns
 * PayHomeActivity.RESULT_PAY_SUCCESS whichever panel was shown.
 */
package com.bellelin.coral.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.ActionBarFragment;
import com.bellelin.coral.util.FeeUtil;
import com.squareup.phrase.Phrase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 支付结果/账单状态提示
 */

public class PayShowResultActivity extends BaseActivity {

    public static final String TAG = "PayShowResultActivity";

    /**
     * Values of the type extra read into uiType; PayHomeActivity passes 3 directly for the
     * not-payable case.
     */
    public static final int RESULT_PAY_SUCCESS = 0;//支付成功
    public static final int RESULT_PAY_FAILED = 1;//支付失败
    public static final int RESULT_PAY_NO_BILL = 2;//未找到用户账单
    public static final int RESULT_PAY_CAN_NOT_PAY = 3;//无法缴费

    /**
     * Extra names; KEY_START and KEY_END carry the strings placed into the pay_show_time text.
     */
    public static final String KEY_UI_TYPE = "type";
    public static final String KEY_PAY_TYPE = "pay_type";
    public static final String KEY_START = "start";
    public static final String KEY_END = "end";

    public static final String KEY_IS_FROM_PROFILE = "keyIsFromProfile";
    public static final String KEY_IS_FROM_MESSAGE_CENTRAL = "keyIsFromMessageCentral";

    private FeeUtil.FeeType mFeeType;

    private View v1, v2, v3, v4;
    private TextView tips;
    private ImageView mHeadView;
    private int uiType;
    private TextView mScheduledTime;
    private ActionBarFragment mActionBarFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_show_result);

        v1 = findViewById(R.id.pay_result_1);
        v2 = findViewById(R.id.pay_result_2);
        v3 = findViewById(R.id.pay_result_3);
        v4 = findViewById(R.id.pay_result_4);

        tips = (TextView) findViewById(R.id.pay_tips_time);
        mScheduledTime = (TextView) findViewById(R.id.scheduledTime);

        // Defaults to -1 when absent, which matches no case in init.
        uiType = getIntent().getIntExtra(KEY_UI_TYPE, -1);
        mActionBarFragment = ((ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.title_layout_fragment));

        mHeadView = (ImageView) findViewById(R.id.pay_show_result_head_img);

        // May be null; the CAN_NOT_PAY branch checks for that before switching on it.
        mFeeType = (FeeUtil.FeeType) getIntent().getSerializableExtra("key_fee");

        // Sends the action bar back button through the same path as the system back key so both
        // set the result code.
        mActionBarFragment.setOnBackPressed(new ActionBarFragment.OnBackPressed() {
            @Override
            public void onPressed() {
                dealWithBack();
            }
        });

        init();
    }

    private void init() {
        v1.setVisibility(View.GONE);
        v2.setVisibility(View.GONE);
        v3.setVisibility(View.GONE);
        v4.setVisibility(View.GONE);
        switch (uiType) {
            case RESULT_PAY_SUCCESS:
                mActionBarFragment.setActionTitle(R.string.pay_result);
                v2.setVisibility(View.VISIBLE);
                break;
            case RESULT_PAY_FAILED:
                mActionBarFragment.setActionTitle(R.string.pay_result);
                v1.setVisibility(View.VISIBLE);

                //预计到帐时间为当天起+一天
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, 1);
                Date scheduledTime = calendar.getTime();
                mScheduledTime.setText(Phrase.from(this, R.string.scheduled_time).put("scheduled", format.format(scheduledTime)).format());
                break;
            case RESULT_PAY_NO_BILL:
                mActionBarFragment.setActionTitle(R.string.pay_check_order);
                v3.setVisibility(View.VISIBLE);
                // The user's headImg path is appended to a fixed image host and resized to the
                // head view's layout size; the tag groups the request under this activity.
                mPicasso.load("http://image.payhost.example" + getCoralUser().user.headImg)
                        .resize(mHeadView.getLayoutParams().width, mHeadView.getLayoutParams().height)
                        .centerCrop().tag(this).into(mHeadView);
                break;
            case RESULT_PAY_CAN_NOT_PAY:
                mActionBarFragment.setActionTitle(R.string.pay_check_order);
                v4.setVisibility(View.VISIBLE);
                // Fee types other than these four, or none, leave the label empty.
                String typeStr = "";
                if (mFeeType != null) switch (mFeeType) {
                    case WATER_FEE:
                        typeStr = getString(R.string.pay_type_water);
                        break;
                    case ELECTRICITY_FEE:
                        typeStr = getString(R.string.pay_type_charge);
                        break;
                    case GAS_FEE:
                        typeStr = getString(R.string.pay_type_gas);
                        break;
                    case MOBILE_FEE:
                        typeStr = getString(R.string.pay_type_phone);
                        break;
                }
                // Missing start or end extras become empty strings so the template is always fully
                // filled.
                CharSequence tipsText = Phrase
                        .from(this, R.string.pay_show_time)
                        .put("pay_type", typeStr)
                        .put("start", getIntent().getStringExtra(KEY_START) == null ? "" : getIntent().getStringExtra(KEY_START))
                        .put("end", getIntent().getStringExtra(KEY_END) == null ? "" : getIntent().getStringExtra(KEY_END))
                        .format();
                tips.setText(tipsText);
                // This panel also hides the extra-payment prompt and the item list below it.
                findViewById(R.id.more_pay_tv).setVisibility(View.GONE);
                findViewById(R.id.pay_items_layout).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        dealWithBack();
    }

    private void dealWithBack() {
        // Set before finish regardless of uiType, so a caller waiting on a result sees 0x201 even
        // after the failure panel.
        setResult(PayHomeActivity.RESULT_PAY_SUCCESS);
        finish();
    }
}
