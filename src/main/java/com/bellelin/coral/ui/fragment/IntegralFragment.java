/*
 * Shows the user's available points from the user API over four background views that drift in a
 * repeating random animation. onCreateView sizes the views to a square from the screen width, and
 * initView applies that size and wires the rule and record links. startAnimator and clearAnimation
 * share the mIsStartAnimator flag, so at most one animation round runs at a time. Each round
 * restarts itself from onAnimationEnd while the fragment is added.
 */
package com.bellelin.coral.ui.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralMyPoint;
import com.bellelin.coral.ui.IntegralRecordActivity;
import com.bellelin.coral.ui.IntegralRulesActivity;
import com.bellelin.coral.util.UIUtils;

import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IntegralFragment extends BaseFragment implements View.OnClickListener{

    private View view1, view2, view3, view4;
    private int mWidth, mHeight;
    private TextView contentText;
    private boolean mIsStartAnimator = false;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The side is 714/1080 of the screen width, for example 1080 px gives 714 and 720 px gives
        // 476; the height equals the width, so the views are square.
        mWidth = getScreenWidth() * 714 / 1080;
        mHeight = mWidth * 714/714;
        return inflater.inflate(R.layout.integral_assets_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        getNetWorkData();
        startAnimator();
    }

    private void initView(View mView) {
        TextView topText = (TextView) mView.findViewById(R.id.top_text);
        contentText = (TextView) mView.findViewById(R.id.center_text);
        TextView bottomText = (TextView) mView.findViewById(R.id.bottom_text);
        TextView integralRule = (TextView) mView.findViewById(R.id.integral_rule);
        topText.setText(R.string.my_assets_my_integral);
        bottomText.setText(R.string.my_assets_detail);
        integralRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        integralRule.getPaint().setAntiAlias(true);//抗锯齿
        integralRule.setText(R.string.integral_rule);
        integralRule.setOnClickListener(this);

        view1 = mView.findViewById(R.id.bg_view);
        view2 = mView.findViewById(R.id.bg_view2);
        view3 = mView.findViewById(R.id.bg_view3);
        view4 = mView.findViewById(R.id.bg_view4);
        View clickScope = mView.findViewById(R.id.click_scope);
        clickScope.setOnClickListener(this);

        // Applied in onViewCreated, before the first layout, so the new width and height take
        // effect when the views are first measured.
        setViewBg(view1);
        setViewBg(view2);
        setViewBg(view3);
        setViewBg(view4);
    }

    @TargetApi(16)
    private void setViewBg(View view){
        // setBackground exists from API 16; older devices use setBackgroundDrawable for the same
        // drawable.
        if (UIUtils.hasJellyBean()){
            // has JellyBean or later
            view.setBackground(getResources().getDrawable(R.drawable.assets_bg));
        }else {
            // before JellyBean
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.assets_bg));

        }
        view.getLayoutParams().width = mWidth;
        view.getLayoutParams().height = mHeight;
    }

    public void startAnimator(){
        // The flag keeps a second call from starting a new round while one is running; it is reset
        // by clearAnimation or when an animation ends.
        if (isAdded() && !mIsStartAnimator) {
            mIsStartAnimator = true;
            animator(view1);
            animator(view2);
            animator(view3);
            animator(view4);
        }

    }

    /**
     * Clears the flag and cancels any running animation on each of the four views; nothing
     * restarts them here when the fragment is shown again.
     */
    public void clearAnimation(){
        if (isAdded()) {
            mIsStartAnimator = false;
            cancelAnimation(view1);
            cancelAnimation(view2);
            cancelAnimation(view3);
            cancelAnimation(view4);
        }
    }

    private void cancelAnimation(View view){
        if (view.getAnimation() != null) {
            view.getAnimation().cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearAnimation();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            clearAnimation();
        }
    }
    /**
     * Each view moves to a random offset and back. The x offset is nextInt(70) - nextInt(50), so
     * -49 to 69 px, and the y offset is nextInt(51) - nextInt(50), so -49 to 50 px.
     */
    private void animator(View view){
        TranslateAnimation animation = new TranslateAnimation(0 , new Random().nextInt(70)
                -new Random().nextInt(50), 0, new Random().nextInt(51)
                -new Random().nextInt(50));
        animation.setDuration(3000);
        // One reversed repeat makes a 3 s move out and a 3 s move back.
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first of the four views to finish resets the flag and starts a new round on
                // all four views, each with new random offsets.
                mIsStartAnimator = false;
                startAnimator();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void getNetWorkData(){
        mCoralApiFactory
                .getUserApi()
                .getMyPointsByUserId(getCoralUser().user.userId, new Callback<CoralMyPoint>() {
                    @Override
                    public void success(CoralMyPoint coralMyPoint, Response response) {
                        // Points are shown only on a success response; a failed request shows "0".
                        if (coralMyPoint.isSuccess()){
                            contentText.setText(coralMyPoint.data.enablePoints);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        contentText.setText("0");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The rule link opens IntegralRulesActivity and the click area opens
        // IntegralRecordActivity.
        Intent intentRecord = new Intent();
        switch (v.getId()){
            case R.id.integral_rule:
                intentRecord.setClass(getActivity(), IntegralRulesActivity.class);
                break;
            case R.id.click_scope:
                intentRecord.setClass(getActivity(), IntegralRecordActivity.class);
                break;
        }
        startActivity(intentRecord);
    }
}
