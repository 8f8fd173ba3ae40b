/*
 * Plays a "fly into the cart" animation: a copy of the tapped image is added to the window's decor
 * view at the tap position, shrunk, moved toward the target coordinates and faded. When the
 * animation finishes, the copy is removed, the cart total in ShoppingCartHelper is updated, and
 * the caller's Handler gets message 1. Calls that arrive within 900 ms of the last animated call
 * skip the animation and only update the count. JoinAnimListener guarantees this finishing work
 * runs once: either from onAnimationEnd or from a fallback message sent ANIM_TME later.
 */
package com.bellelin.coral.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 购物车帮助类
 */
public class AddToBasketUtils {
    /**
     * Static, so the 900 ms repeat window is shared by every caller and activity. It records the
     * start time of the last animated call.
     */
    private static long sLastTime;

    /**
     * 加入购物车动画
     */
    public static void startJoinCartAnim(Activity activity, ImageView clickView, int[] jt, Handler handler, String shoppingCartNum, float scale) {
        // 取消多次点击加入购物车
        if (System.currentTimeMillis() - sLastTime < ANIM_TME * 0.9) {
            // Example: a second tap 500 ms after an animated one only sets the count. sLastTime is
            // not moved, so the window is still measured from the animated tap.
            ShoppingCartHelper shoppingCartHelper = ShoppingCartHelper.getInstance(activity);
            updateShoppingCartCount(shoppingCartHelper, StringUtils.stringParseInt(shoppingCartNum));
        } else {
            sLastTime = System.currentTimeMillis();
            // Window coordinates; jt must use the same space, because the translations are jt
            // minus this start point.
            int[] start_location = new int[2];// 一个整型数组用来存储按钮的在屏幕的X、Y坐标
            ViewGroup windowViewGroup = (ViewGroup) activity.getWindow().getDecorView();
            clickView.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标
            View addView = addAnimViewOnWindow(clickView, windowViewGroup, activity, start_location);
            Animation mAnimation = loadAnimation(start_location, jt, scale);
            addView.startAnimation(mAnimation);
            mAnimation.setAnimationListener(new JoinAnimListener(activity, addView, windowViewGroup, handler,
                    StringUtils.stringParseInt(shoppingCartNum)));
        }
    }

    public static void startJoinCartAnim(Activity activity, ImageView clickView, int[] jt, Handler handler, String shoppingCartNum) {
        // 0.18 matches the fixed vertical end scale in loadAnimation, so the copy shrinks evenly
        // by default.
        startJoinCartAnim(activity,clickView,jt,handler,shoppingCartNum,0.18f);
    }
    /**
     * 加入动画监听
     */
    static class JoinAnimListener implements Animation.AnimationListener {
        private View animView;
        /**
         * Guards onEnd, which both the animation callback and the fallback message can trigger.
         */
        private boolean isExeEnd = false;
        private Handler mHandler;
        private int count;
        private ViewGroup viewGroup;
        private ShoppingCartHelper shoppingCartHelper;
        /**
         * Created with Handler's no-argument constructor, so it uses the constructing thread's
         * Looper. The weak reference keeps the pending message from holding the listener alive.
         */
        private EventHandler eventHandler = new EventHandler((JoinAnimListener) this);

        public JoinAnimListener(Context context, View animView, ViewGroup viewGroup, Handler handler, int count) {
            super();
            this.animView = animView;
            this.viewGroup = viewGroup;
            this.mHandler = handler;
            this.count = count;
            shoppingCartHelper = ShoppingCartHelper.getInstance(context);
            // The fallback fires at 1000 ms, when the last child animation (the alpha fade) also
            // ends. This way the count update and view removal still happen if onAnimationEnd is
            // not delivered.
            eventHandler.sendEmptyMessageDelayed(2, ANIM_TME);
        }

        /**
         * 动画结束: 通知调用方, 更新购物车数目并移除动画层(只执行一次)
         */
        private void onEnd() {
            if (!isExeEnd) {
                isExeEnd = true;
                if (this.mHandler != null) {
                    // Message 1 tells the caller the animation has finished.
                    this.mHandler.sendEmptyMessage(1);
                }
                updateShoppingCartCount(shoppingCartHelper, count);
                if (viewGroup != null && animView != null) {
                    viewGroup.removeView(animView);
                }
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            onEnd();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        static class EventHandler extends Handler {
            final WeakReference<JoinAnimListener> weakReference;

            EventHandler(JoinAnimListener animListener) {
                weakReference = new WeakReference<>(animListener);
            }


            public void handleMessage(Message msg) {
                JoinAnimListener animListener = weakReference.get();
                if (animListener == null) {
                    return;
                }
                // Only the fallback message (what == 2) is acted on; anything else is ignored.
                if (msg.what == 2) {
                    animListener.onEnd();
                }
            }
        }
    }

    /**
     * 更新购物车数目
     */
    private static void updateShoppingCartCount(ShoppingCartHelper shoppingCartHelper, int shoppingCartNum) {
        if (shoppingCartHelper != null) {
            shoppingCartHelper.setCountTotal(shoppingCartNum);
        }
    }

    /**
     * 创建动画层
     */
    private static View addAnimViewOnWindow(ImageView clickView, ViewGroup windowViewGroup, Activity activity, int[] location) {
        // The copy has the tapped view's size and drawable, so it appears exactly over it.
        FrameLayout.LayoutParams fll = new FrameLayout.LayoutParams(clickView.getWidth(), clickView.getHeight());
        ImageView img = new ImageView(activity);
        img.setImageDrawable(clickView.getDrawable());
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Margins place the copy at the tap position inside the decor view.
        fll.leftMargin = location[0];// 设置动画开始的坐标x
        fll.topMargin = location[1];// 设置动画开始的坐标y
        windowViewGroup.addView(img, fll);// 将ImageView增加的Window上
        return img;
    }

    /**
     * 组合动画
     */
    private static AnimationSet loadAnimation(int[] btnLocation, int[] jtLocation, float scale) {
        // false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet animationSet = new AnimationSet(false);
        RotateAnimation rAnim = new RotateAnimation(0, 60, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rAnim.setDuration(ANIM_TME * 3 / 16);
        rAnim.setInterpolator(rotateInterpolator);

        // Scales from the top-left corner: width goes from 1 to scale and height from 1 to 0.18.
        // It starts at 187 ms (1000*3/16 truncated) and runs 500 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, scale, 1, 0.18F, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        scaleAnimation.setDuration(ANIM_TME / 2);
        scaleAnimation.setInterpolator(scaleInterpolator);
        scaleAnimation.setStartOffset(ANIM_TME * 3 / 16);

        // The vertical move uses the quadratic ease-in while the horizontal move stays linear.
        // Both run from 187 ms to 812 ms, so together they trace a curve that drops faster toward
        // the target.
        TranslateAnimation up2Stop = new TranslateAnimation(0, 0, 0, jtLocation[1] - btnLocation[1]);
        up2Stop.setDuration(ANIM_TME * 5 / 8);
        up2Stop.setInterpolator(up2StopInterpolator);
        up2Stop.setStartOffset(ANIM_TME * 3 / 16);

        TranslateAnimation horizontalAnim = new TranslateAnimation(0, jtLocation[0] - btnLocation[0], 0, 0);
        horizontalAnim.setDuration(ANIM_TME * 5 / 8);
        horizontalAnim.setStartOffset(ANIM_TME * 3 / 16);

        // Fades to 20% opacity from 625 ms to 1000 ms, overlapping the end of the move.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.2f);
        alphaAnimation.setDuration((ANIM_TME * 3) / 8);
        alphaAnimation.setStartOffset(ANIM_TME * 5 / 8);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(up2Stop);
        animationSet.addAnimation(horizontalAnim);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    /**
     * Total animation time in milliseconds; every offset and duration is an integer fraction of
     * it, with truncating division.
     */
    private static final int ANIM_TME = 1000;

    private static final Interpolator up2StopInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            // Ease-in: halfway through time (0.5), only a quarter of the distance (0.25) is
            // covered.
            return input * input;
        }
    };

    // 自定义弹性插值器
    private static final Interpolator scaleInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            // 2t²−t dips below zero early (t=0.25 gives −0.125), so the copy briefly grows past
            // its start size. It returns to start size at t=0.5 and reaches the target scale at
            // t=1.
            return input * input * 2 - input;
        }
    };

    private static final Interpolator rotateInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            return (float) (Math.sin(30 * input + Math.PI * 2) / (30 * input + Math.PI * 2));
        }
    };
}
