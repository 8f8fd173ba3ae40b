/*
 * Lists payment options as tappable rows in a centered dialog and reports the chosen option's type
 * string to a listener. setPayType rebuilds the rows from a list of CoralPayTypeModel.Body and
 * stores each body's type as the row's tag. onClick reads that tag back, passes it to the listener
 * and dismisses the dialog.
 */
package com.bellelin.coral.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralPayTypeModel;
import com.bellelin.coral.util.DensityUtils;

import java.util.ArrayList;

public class CoralPayModeDialog extends Dialog implements View.OnClickListener {
    /**
     * The context is kept so that setPayType can build row and divider views after construction.
     */
    private Context mContext;
    private LinearLayout mPayModeLayout;
    private OnItemClickListener mItemClickListener;
     public CoralPayModeDialog(Context context) {
        super(context);
         init(context);

    }

    public CoralPayModeDialog(Context context, int themeResId) {
        super(context, themeResId);
         init(context);
    }

    protected CoralPayModeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
         init(context);
    }


    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_pay_mode, null);
        mPayModeLayout = (LinearLayout) layout.findViewById(R.id.pay_mode);
        setContentView(layout);
        setTitle("选择付款方式");
        WindowManager.LayoutParams para = getWindow().getAttributes();
        para.gravity = Gravity.CENTER;
        getWindow().setAttributes(para);
    }


    public void setPayType(ArrayList<CoralPayTypeModel.Body> type) {
        // A null list returns early and leaves rows from an earlier call on screen. An empty list
        // clears all rows.
        if(type == null) {
            return;
        }

        // clear all views
        mPayModeLayout.removeAllViews();

        // Dividers go only between rows, so three options give three rows and two dividers.
        boolean isFirst = true;
        for (CoralPayTypeModel.Body body : type) {
            if(isFirst) {
                isFirst = false;
            }else {
                mPayModeLayout.addView(makeDividerLine());
            }

            mPayModeLayout.addView(makeTextView(body.name, body.type));
        }
    }

    private TextView makeTextView(String content, String type) {
        TextView tv = new TextView(mContext);
        LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Padding is 15, passed through DensityUtils.dip2px, on all four sides. setTextSize(16) is
        // read in sp.
        int margin = DensityUtils.dip2px(mContext, 15);
        tv.setPadding(margin, margin, margin,margin);
        tv.setTextSize(16);
        tv.setTextColor(0xff333333);
        tv.setText(content);

        // 设置点击的效果
        int bgId = R.drawable.selector_white_dark;
        tv.setBackgroundResource(bgId);

        // 点击的内容
        tv.setTag(type);
        tv.setLayoutParams(lp);
        tv.setOnClickListener(this);
        return tv;
    }

    private View makeDividerLine() {
        View view = new View(mContext);
        // The height is a literal 1 pixel, not converted from dp, so the line stays one pixel
        // thick at any screen density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        int resId = R.color.bg_tab_pressed;
        view.setBackgroundResource(resId);
        view.setLayoutParams(lp);
        return view;
    }
    @Override
    public void onClick(View v) {
       // 传递PayType
       if(v instanceof TextView) {
           Object obj = v.getTag();
           // A row whose type was null has no tag. With no listener set, a tap does nothing and
           // the dialog stays open.
           if(obj != null && mItemClickListener != null) {
               String result = obj.toString();
               mItemClickListener.OnItemClick(result);
               dismiss();
           }
       }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
    public interface OnItemClickListener {
        public void OnItemClick(String type);
    }

}
