/*
 * Builds a centered loading dialog from the widget_loading layout, with no dimming behind it and a
 * fully opaque window. Touches outside do not close it, but the default cancelable setting still
 * lets the back key do so.
 */
package com.bellelin.coral.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.bellelin.coral.R;

public class CoralLoadDialog extends Dialog {

    public CoralLoadDialog(Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.widget_loading, null);
        setContentView(layout);
        WindowManager.LayoutParams para = getWindow().getAttributes();
        para.gravity = Gravity.CENTER;
        para.dimAmount = 0.0f;
        para.alpha = 1f;
        getWindow().setAttributes(para);
    }
}
