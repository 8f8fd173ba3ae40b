/*
 * Shows a title bar with a back button, a title, and a right-hand slot that holds either a text
 * label or an image button. The fields are assigned only in onViewCreated, so every setter here
 * must be called after the view exists. The three text setters switch the right slot to text mode,
 * and setOnAddClickLister switches it to image mode, so only one of the two shows at a time. The
 * fragment handles taps itself: the right area opens a popup, and back runs an optional callback
 * before it finishes the host activity.
 */
package com.bellelin.coral.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.widget.CoralPopupWindow;

/**
 * 标题栏Fragment
 */
public class ActionBarFragment extends BaseFragment implements
        View.OnClickListener {

    private View mBack;
    private TextView titleView;
    private CoralPopupWindow mPopupWindow;
    private TextView rightView;
    private ImageView mImageView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_action_bar_normal, container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBack = view.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        view.findViewById(R.id.right).setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.title);
        // A new popup is built each time the view is created, and it is shown anchored to
        // whichever view was tapped with the right id.
        mPopupWindow = new CoralPopupWindow(getActivity());
        rightView = (TextView) view.findViewById(R.id.right_tv);
        mImageView = (ImageView) view.findViewById(R.id.pay_add_payment);

    }

    /**
     * Switches the right slot to image mode by hiding the text label; the listener goes on the
     * image only.
     */
    public void setOnAddClickLister(View.OnClickListener onClickListener) {
        rightView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setOnClickListener(onClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                mPopupWindow.showOnWindow(v);
                break;
            case R.id.back:
                // The callback runs first, and the activity is finished whether or not a callback
                // is set.
                if (mOnBackPressed != null) mOnBackPressed.onPressed();
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    public void setActionTitle(String title) {
        // A null or empty title leaves the current text in place.
        if (!TextUtils.isEmpty(title)) titleView.setText(title);
    }

    public void setRightText(String str) {
        mImageView.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(str);
    }

    public void setRightText(int res) {
        mImageView.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(res);
    }

    public void setRightTextClick(View.OnClickListener onClickListener) {
        mImageView.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(onClickListener);
    }

    /**
     * Unlike the String overload, there is no empty check, so a valid resource id is required.
     */
    public void setActionTitle(int titleRes) {
        titleView.setText(getActivity().getString(titleRes));
    }

    private OnBackPressed mOnBackPressed;

    public void setOnBackPressed(OnBackPressed onBackPressed) {
        mOnBackPressed = onBackPressed;
    }


    /**
     * Replacing the back view's listener drops this fragment's own handler, so taps on back no
     * longer run mOnBackPressed or finish the activity.
     */
    public void setOnBackPressed(View.OnClickListener onBackPressed) {
        mBack.setOnClickListener(onBackPressed);
    }

    public interface OnBackPressed {
        void onPressed();
    }
}
