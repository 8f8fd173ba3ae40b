/*
 * Shows a drop-down menu of four entries, each returning to HomeActivity on a given tab. All four
 * entries share one click handler. It starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, puts the
 * tab's view id in the tab_index extra and then dismisses the popup.
 */
package com.bellelin.coral.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.HomeActivity;
import com.bellelin.coral.util.DensityUtils;

public  class CoralPopupWindow extends PopupWindow implements  View.OnClickListener{
    private Activity mContext;

    public CoralPopupWindow(Activity context) {
        super(context);
        mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_popup_window,null);
        setContentView(contentView);
        // A non-null background, together with the outside-touchable and focusable settings below,
        // lets a touch outside or the back key dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        init(contentView);
    }

    private void init(View view) {
        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.main);
        LinearLayout homeLayout = (LinearLayout) view.findViewById(R.id.home);
        LinearLayout lifeLayout = (LinearLayout) view.findViewById(R.id.life);
        LinearLayout accountLayout = (LinearLayout) view.findViewById(R.id.account);

        mainLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        lifeLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent();
        it.setClass(mContext, HomeActivity.class);
        // CLEAR_TOP removes the activities above an existing HomeActivity in the task rather than
        // stacking a new one above them.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch (v.getId()) {
            case R.id.main:
                // 跳转到主页
                it.putExtra("tab_index", R.id.tab_home);
                break;
            case R.id.home:
                // 跳转到商城
                it.putExtra("tab_index", R.id.tab_mall);
                break;
            case R.id.life:
                // 跳转到生活圈
                it.putExtra("tab_index", R.id.tab_life);
                break;
            case R.id.account:
                // 跳转到账户
                it.putExtra("tab_index", R.id.tab_account);
                break;
        }

        mContext.startActivity(it);
        dismiss();
    }

    public void showOnWindow(View view) {
        // The negative y offset of 15, converted by DensityUtils.dip2px, pulls the popup up so it
        // overlaps the bottom edge of the anchor.
        showAsDropDown(view, 0, -DensityUtils.dip2px(mContext, 15));
    }
}
