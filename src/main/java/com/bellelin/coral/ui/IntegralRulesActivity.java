/*
 * Shows the points rules screen. Each rule text is a string resource with its point amount
 * formatted in through String.format. The amounts and some fixed character ranges are then drawn
 * red and at the integral_rule_scale_size size. The ranges are hard-coded offsets into the
 * formatted text, so changing a resource's wording or the digit count of an amount moves what gets
 * highlighted.
 */
package com.bellelin.coral.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.util.LogUtils;

public class IntegralRulesActivity extends BaseActivity {
    private static final String TAG = LogUtils.makeLogTag("IntegralRulesActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_rules);

        TextView mTextView = (TextView) findViewById(R.id.title);
        mTextView.setText(R.string.integral_rule);

        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    private void init() {
        TextView mRegister = (TextView) findViewById(R.id.integral_rule_register_tv);
        TextView mAvatar = (TextView) findViewById(R.id.integral_rule_update_avatar_tv);
        TextView mLogin = (TextView) findViewById(R.id.integral_rule_login_tv);
        TextView bindEstateView =(TextView) findViewById(R.id.integral_rule_bind_estate);
        TextView mRecommend = (TextView) findViewById(R.id.integral_rule_recommend_friends_tv);
        TextView mChat = (TextView) findViewById(R.id.integral_rule_chat_tv);
        TextView mEvaluate = (TextView) findViewById(R.id.integral_rule_evaluate_tv);

//        注册
        String register = getResources().getString(R.string.register_detail);
        // The 30 fills the format placeholder; characters 1 to 3 (end exclusive) are then styled,
        // which is two characters.
        String registerStr = String.format(register, 30);
        SpannableStringBuilder registerBuilder = new SpannableStringBuilder(registerStr);
        // The colour span is end-inclusive, while the size span over the same range is
        // end-exclusive; both cover the same characters in this fixed text.
        registerBuilder.setSpan(new ForegroundColorSpan(Color.RED), 1, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        registerBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.integral_rule_scale_size)), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRegister.setText(registerBuilder);
//        更换头像
        String avatar = getResources().getString(R.string.upload_avatar_detail);
        String avatarStr = String.format(avatar, 20);
        SpannableStringBuilder avatarBuilder = new SpannableStringBuilder(avatarStr);
        avatarBuilder.setSpan(new ForegroundColorSpan(Color.RED), 1, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        avatarBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.integral_rule_scale_size)), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAvatar.setText(avatarBuilder);
//         绑定房产
        String bindEstate = String.format(getResources().getString(R.string.bind_estate_detail), 10);
        SpannableStringBuilder bindEstateBuilder = new SpannableStringBuilder(bindEstate);
        bindEstateBuilder.setSpan(new ForegroundColorSpan(Color.RED), 1, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        bindEstateBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.integral_rule_scale_size)), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bindEstateView.setText(bindEstateBuilder);


//         登入
        String login = getResources().getString(R.string.login_detail);
        // Seven amounts fill the login text's placeholders in order; the argument count must match
        // the placeholders in login_detail.
        String loginStr = String.format(login, 5,10,15,
                15,20,20,25);
        SpannableStringBuilder loginBuilder = new SpannableStringBuilder(loginStr);
        // Eight fixed ranges are coloured: two one-character ranges (6–7 and 30–31) and six
        // two-character ranges spaced 11 characters apart, from 40–42 to 95–97.
        formatStringColor(loginBuilder, 6, 7);
        formatStringColor(loginBuilder, 30, 31);
        formatStringColor(loginBuilder, 40, 42);
        formatStringColor(loginBuilder, 51, 53);
        formatStringColor(loginBuilder, 62, 64);
        formatStringColor(loginBuilder, 73, 75);
        formatStringColor(loginBuilder, 84, 86);
        formatStringColor(loginBuilder, 95, 97);
        // Each coloured range also gets the enlarged size, one span per range.
        loginBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.integral_rule_scale_size)), 6, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.integral_rule_scale_size)), 30, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.integral_rule_scale_size)), 40, 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.integral_rule_scale_size)), 51, 53, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.integral_rule_scale_size)), 62, 64, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.integral_rule_scale_size)), 73, 75, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLogin.setText(loginBuilder);
        loginBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.integral_rule_scale_size)), 84, 86, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The builder is the text object passed to the TextView, so the last setText call displays
        // all spans added above.
        mLogin.setText(loginBuilder);
        loginBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.integral_rule_scale_size)), 95, 97, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLogin.setText(loginBuilder);

//        推荐好友
        String recommend = getResources().getString(R.string.recommend_friend_detail);
        String recommendStr = String.format(recommend, 500);
        SpannableStringBuilder recommendBuilder = new SpannableStringBuilder(recommendStr);
        // The amount 500 has three digits, so this range is 1 to 4 instead of the 1 to 3 used for
        // the two-digit amounts.
        recommendBuilder.setSpan(new ForegroundColorSpan(Color.RED), 1, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        recommendBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.integral_rule_scale_size)), 1, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRecommend.setText(recommendBuilder);
//        聊天
        String chat = getResources().getString(R.string.experience_photos_and_chat_home_services_detail);
        String chatStr = String.format(chat, 20);
        SpannableStringBuilder chatBuilder = new SpannableStringBuilder(chatStr);
        chatBuilder.setSpan(new ForegroundColorSpan(Color.RED), 1, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        chatBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.integral_rule_scale_size)), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mChat.setText(chatBuilder);
//        评价
        String evaluate = getResources().getString(R.string.evaluate_detail);
        String evaluateStr = String.format(evaluate, 30);
        SpannableStringBuilder evaluateBuilder = new SpannableStringBuilder(evaluateStr);
        evaluateBuilder.setSpan(new ForegroundColorSpan(Color.RED), 1, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        evaluateBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.integral_rule_scale_size)), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEvaluate.setText(evaluateBuilder);
    }

    /**
     * Colours characters start to end-1 red; this overload only sets the colour, and the size span
     * is added separately.
     */
    private void formatStringColor(SpannableStringBuilder builder, int start, int end) {
        builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * Gives start to end-1 the text size from integral_rule_scale_size; that dimension resource
     * alone sets the size.
     */
    private void formatStringColor(SpannableStringBuilder builder, int spSize, int start, int end) {
        builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.integral_rule_scale_size)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
