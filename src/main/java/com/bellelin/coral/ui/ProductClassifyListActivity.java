/*
 * Shows a product-category browser with up to three levels: a parent menu, a child panel and a
 * last-child panel, each filled by a fragment from the layout. The fragments call refreshChildMenu
 * and refreshLastChildMenu to place and reload the deeper panels, and hideChildLayout or
 * hideLastChildLayout to close them. Panel left margins are computed once in onCreate from the
 * screen width. A mostly horizontal swipe to the right slides the open panels out. The search box,
 * back button and options popup are handled in onClick.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.ProductChildClassifyFragment;
import com.bellelin.coral.ui.fragment.ProductLastChildClassifyFragment;
import com.bellelin.coral.ui.fragment.ProductParentClassifyFragment;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.util.DensityUtils;

public class ProductClassifyListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ProductClassifyListActivity.class.getSimpleName();

    /**
     * Minimum straight-line length of the swipe, in the touch event's pixel coordinates.
     */
    private static final int SLIDE_DISTANCE = 150;

    public LinearLayout mChildLayout;

    public LinearLayout mLastChildLayout;

    private ProductParentClassifyFragment mParentFragment;

    private ProductChildClassifyFragment mChildFragment;

    private ProductLastChildClassifyFragment mLastChildFragment;

    private int screenWidth;

    /**
     * Left offset of the child panel: one horizontal margin on each side of a picture scaled to
     * 90/720 of the screen width.
     */
    public int childMenuMargin;

    /**
     * Left offset of the last-child panel, which starts 14 dp before the midpoint of the space
     * right of the child panel.
     */
    private int lastChildMenuMargin;

    public int lastChildFragmentMargin;

    private CoralPopupWindow mPopupWindow;

    private EditText mTitleKey;

    /**
     * Touch-down position kept until ACTION_UP to measure the swipe.
     */
    private float mPressDownX;

    private float mPressDownY;

    /**
     * Returns true for every event so the later events of a gesture reach this method; other
     * actions are ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPressDownX = event.getX();
                mPressDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float actionUpX = event.getX();
                float actionUpY = event.getY();
                float slideWidth = actionUpX - mPressDownX;
                // Only rightward swipes count; the vertical part is taken as an absolute value.
                if (slideWidth > 0) {
                    float slideHeight;
                    if ((actionUpY - mPressDownY) >= 0) {// 向右下手势滑动
                        slideHeight = actionUpY - mPressDownY;
                    } else {// 向右上手势滑动
                        slideHeight = mPressDownY - actionUpY;
                    }
                    // Requires more horizontal than vertical travel and a length over
                    // SLIDE_DISTANCE, e.g. down (100,200), up (300,250): width 200, height 50,
                    // length about 206, so the panels close.
                    if (slideHeight < slideWidth
                            && Math.sqrt(slideHeight * slideHeight + slideWidth * slideWidth) > SLIDE_DISTANCE) {
                        animationHideChildFragment();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Plays one slide-out animation on each panel that is visible now and sets them to GONE only
     * when it ends, so they stay on screen while they move.
     */
    private void animationHideChildFragment() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoom_right);
        final boolean hideChild = (mChildLayout.getVisibility() == View.VISIBLE);
        final boolean hideLastChild = (mLastChildLayout.getVisibility() == View.VISIBLE);
        if (hideChild) {
            mChildLayout.startAnimation(anim);
            // When the child panel closes, the parent menu's cached flags are cleared and its
            // selection marker is hidden.
            mParentFragment.mCacheFlag.clear();
            mParentFragment.mPrevCheckedView.setVisibility(View.GONE);
        }
        if (hideLastChild) {
            mLastChildLayout.startAnimation(anim);
        }
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hideChild) {
                    mChildLayout.setVisibility(View.GONE);
                }
                if (hideLastChild) {
                    mLastChildLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_classfiy_list);
        // Needed before the margin setters run.
        screenWidth = mApp.getScreenWidth();
        mChildLayout = (LinearLayout) findViewById(R.id.child_product_class_layout);
        mLastChildLayout = (LinearLayout) findViewById(R.id.last_child_product_class_layout);

        View optionsView = findViewById(R.id.options);
        mTitleKey = (EditText) findViewById(R.id.input_search_key);
        mTitleKey.setFocusable(false);
        mTitleKey.setClickable(true);

        findViewById(R.id.back_left).setOnClickListener(this);
        mTitleKey.setOnClickListener(this);
        optionsView.setOnClickListener(this);
        optionsView.setVisibility(View.VISIBLE);

        FragmentManager manager = getSupportFragmentManager();
        mParentFragment = (ProductParentClassifyFragment) manager
            .findFragmentById(R.id.parent_product_class_fragment);
        mChildFragment = (ProductChildClassifyFragment) manager
            .findFragmentById(R.id.child_product_class_fragment);
        mLastChildFragment = (ProductLastChildClassifyFragment) manager
            .findFragmentById(R.id.last_child_product_class_fragment);

        setActionBarTitle(getString(R.string.find_the_product_your_favorite));
        // Loads the parent menu first; the deeper panels stay empty until a fragment asks for
        // them.
        refreshRootMenu();

        // Order matters: the last two margins are derived from childMenuMargin.
        setChildMenuMargin();
        setLastChildMenuMargin();
        setLastChildFragmentMargin();
    }

    public void setActionBarTitle(String title) {
        mTitleKey.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_search_key:
                Intent it = new Intent(ProductClassifyListActivity.this, ProductSearchActivity.class);
                startActivity(it);
                finish();
                break;
            case R.id.back_left:
                finish();
                break;
            case R.id.options:
                if (mPopupWindow == null) {
                    mPopupWindow = new CoralPopupWindow(ProductClassifyListActivity.this);
                }
                mPopupWindow.showOnWindow(v);
                break;
            default:
                break;
        }
    }

    private void setChildMenuMargin() {
        // Integer math, e.g. width 1080 gives 1080*90/720 = 135 px.
        int imgWidth = screenWidth * 90 / 720;
        childMenuMargin = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin)
                          + imgWidth + getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);

    }

    private void setLastChildMenuMargin() {
        // Half the width right of the child panel, e.g. 1080 px wide with childMenuMargin 199
        // gives (1080-199)/2 = 440.
        int childWidth = (screenWidth - childMenuMargin) / 2;
        lastChildMenuMargin = childMenuMargin + childWidth - DensityUtils.dip2px(this, 14);
    }

    private void setLastChildFragmentMargin() {
        int selfWidth = DensityUtils.dip2px(this, 10);
        // Half the remaining width minus 10 dp and 14 dp; read by code outside this class through
        // the public field.
        lastChildFragmentMargin = (screenWidth - childMenuMargin) / 2 - selfWidth
                                  - DensityUtils.dip2px(this, 14);
    }

    public void refreshRootMenu() {
        mParentFragment.refresh();
    }

    /**
     * Moves the child panel to its offset, hides any last-child panel and reloads the child
     * fragment for the chosen parent.
     */
    public void refreshChildMenu(String parentCode,
                                 String parentName, View checkedView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mChildLayout.getLayoutParams();
        params.setMargins(childMenuMargin, 0, 0, 0);
        mChildLayout.setLayoutParams(params);

        // The last-child fragment's flag is kept in step with its panel's visibility here and in
        // refreshLastChildMenu.
        mLastChildFragment.isVisible = false;
        mLastChildLayout.setVisibility(View.GONE);
        mChildFragment.setArgument(parentCode, parentName, checkedView);
        mChildFragment.refresh();
        mChildFragment.restartLoader();
    }

    /**
     * Places the last-child panel at its offset and reloads it for the chosen child; checkedViews
     * is handed to the fragment unchanged.
     */
    public void refreshLastChildMenu(String parentCode, String parentName, View[] checkedViews) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLastChildLayout.getLayoutParams();
        params.setMargins(lastChildMenuMargin, 0, 0, 0);
        mLastChildLayout.setLayoutParams(params);

        mLastChildFragment.isVisible = true;
        mLastChildFragment.setArgument(parentCode, parentName, checkedViews);
        mLastChildFragment.refresh();
        mLastChildFragment.restartLoader();
    }

    /**
     * Closes both deeper panels at once and clears the parent menu's selection marker.
     */
    public void hideChildLayout() {
        mChildLayout.setVisibility(View.GONE);
        mLastChildLayout.setVisibility(View.GONE);
        mParentFragment.mPrevCheckedView.setVisibility(View.GONE);
    }

    /**
     * Closes only the last-child panel and hides the child menu's selection marker.
     */
    public void hideLastChildLayout() {
        mLastChildLayout.setVisibility(View.GONE);
        mChildFragment.mPrevCheckedView1.setVisibility(View.GONE);
    }

}
