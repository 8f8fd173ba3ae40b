/*
 * Shows the total shopping card amount from the server over four orange background views that
 * drift by a random offset and back. getNetWorkData runs when the view is created and on every
 * resume, and writes the amount into the centre text, or 0.0 on failure. The public startAnimator
 * retries the request while no data has arrived and no more than three requests have been made,
 * then starts the four animations. Each animation's end calls startAnimator again, so the motion
 * loops until clearAnimation cancels it on hide or view destruction, and mIsStartAnimator keeps a
 * second set from starting while one runs.
 */
package com.bellelin.coral.ui.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralShoppingCardsAmount;
import com.bellelin.coral.ui.AssetsActivity;
import com.bellelin.coral.ui.CashCouponActivity;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.StringUtils;
import com.bellelin.coral.util.UIUtils;

import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AssetsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cast from getActivity in onCreateView, so this fragment works only inside AssetsActivity;
     * the failure callback reads its ViewPager.
     */
    private AssetsActivity mParentActivity;
    private TextView contentText;
    private View view1, view2, view3, view4;
    private boolean mGetDataIsSuccess = false; //   是否已经获取到数据
    private boolean mIsStartAnimator = false; //   是否正在执行动画
    /**
     * Both are derived from the screen width in onCreateView, and setViewBg applies them to the
     * four background views.
     */
    private int mHeight, mWidth;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mParentActivity = (AssetsActivity) getActivity();
        // Example: on a 1080 px wide screen the views are 714 px wide; on a 720 px screen,
        // 720*714/1080 = 476. The height line multiplies and divides by the same number, so height
        // equals width and the views are square.
        mWidth = (getScreenWidth() * 714) / 1080;
        mHeight = (mWidth * 714) / 714;
        return inflater.inflate(R.layout.integral_assets_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        getNetWorkData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The amount is fetched again on every resume, and each of these calls also counts toward
        // mRequestCount.
        getNetWorkData();
    }

    /**
     * Counts every request made through getNetWorkData, from any caller; startAnimator stops
     * retrying once the count passes 2.
     */
    private int mRequestCount = 0;

    public void startAnimator() {
        // A fragment that is not added has no resources or views to animate.
        if (!isAdded()) {
            return;
        }
        // 如果没有获取到数据  则在获取网络数据
        if (!mGetDataIsSuccess) {
            if (mRequestCount <= 2) {
                getNetWorkData();
            }
        }
        // Only one set of four animations runs at a time; the flag is cleared when any one of them
        // ends.
        if (!mIsStartAnimator) {
            mIsStartAnimator = true;
            animator(view1);
            animator(view2);
            animator(view3);
            animator(view4);
        }
    }

    private void animator(final View v) {
        // Example: toX is nextInt(70) minus nextInt(50), which gives -49 to 69 px; toY is
        // nextInt(51) minus nextInt(50), which gives -49 to 50 px.
        TranslateAnimation animation = new TranslateAnimation(0,
                new Random().nextInt(70) - new Random().nextInt(50),
                0, new Random().nextInt(51) - new Random().nextInt(50));
        animation.setDuration(3000);
        // With one reversed repeat, each view moves out for 3 s and back for 3 s, ending where it
        // started.
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        v.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first of the four to end clears the flag and, through startAnimator,
                // restarts all four, which keeps the loop going.
                mIsStartAnimator = false;
                startAnimator();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearAnimation();
    }

    /**
     * Does nothing when the fragment is not added; otherwise clears the flag and cancels any
     * animation on each of the four views.
     */
    public void clearAnimation() {
        if (!isAdded()) {
            return;
        }
        mIsStartAnimator = false;
        cancelAnimation(view1);
        cancelAnimation(view2);
        cancelAnimation(view3);
        cancelAnimation(view4);
    }

    private void cancelAnimation(View view) {
        // A view that never started an animation has none attached, so it is skipped.
        if (view.getAnimation() != null) {
            view.getAnimation().cancel();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding acts here; showing the fragment again does not restart the animations.
        if (hidden) {
            clearAnimation();
        }
    }

    private void initView(View view) {
        if (getActivity() == null) {
            return;
        }
        TextView top = (TextView) view.findViewById(R.id.top_text);
        contentText = (TextView) view.findViewById(R.id.center_text);
        TextView bottom = (TextView) view.findViewById(R.id.bottom_text);
        // The rule entry from the shared layout is hidden on this screen.
        view.findViewById(R.id.integral_rule).setVisibility(View.GONE);

        top.setText(R.string.my_assets_shopping_card);
        bottom.setText(R.string.my_assets_detail);
        view1 = view.findViewById(R.id.bg_view);
        view2 = view.findViewById(R.id.bg_view2);
        view3 = view.findViewById(R.id.bg_view3);
        view4 = view.findViewById(R.id.bg_view4);
        view.findViewById(R.id.click_scope).setOnClickListener(this);

        setViewBg(view1);
        setViewBg(view2);
        setViewBg(view3);
        setViewBg(view4);
    }

    @TargetApi(16)
    private void setViewBg(View view) {
        if (UIUtils.hasJellyBean()) {
            view.setBackground(getResources().getDrawable(R.drawable.assets_bg_orange));
        } else {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.assets_bg_orange));
        }
        // The sizes are written into the views' existing layout params, so those params must
        // already be set by the inflated layout.
        view.getLayoutParams().width = mWidth;
        view.getLayoutParams().height = mHeight;
    }

    private void getNetWorkData() {
        // The count goes up when the request is sent, whatever the outcome.
        mRequestCount++;
        mCoralApiFactory.getUserApi().getShoppingCardsTotalAmount(new Callback<CoralShoppingCardsAmount>() {
            @Override
            public void success(CoralShoppingCardsAmount coralBase, Response response) {
                // A response that arrives without the success flag leaves both the text and
                // mGetDataIsSuccess unchanged, so startAnimator may still retry.
                if (coralBase.isSuccess()) {
                    mGetDataIsSuccess = true;
                    contentText.setText("￥ " + StringUtils.formatNumberStr(coralBase.data));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The text is reset to zero before the attached check, so it changes even when no
                // error is shown.
                contentText.setText("￥ 0.0");
                if (!isAdded() || mParentActivity == null) {
                    return;
                }
                ViewPager viewPager = mParentActivity.getViewPager();
                if (viewPager != null) {
                    // The error is shown only while the activity's pager is on page 1, so a
                    // failure seen from any other page stays silent.
                    if (viewPager.getCurrentItem() == 1) {
                        ErrorFilter.filter(getActivity(), error);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_scope:// 跳转到  我的优惠券
                // Tapping anywhere in the click_scope area opens the cash coupon screen.
                startActivity(new Intent(getActivity(), CashCouponActivity.class));
                break;
            default:

                break;
        }
    }
}
