/*
 * Shows a progress dialog whose message ends in one, two or three dots, cycling every 300 ms.
 * setMyMessage writes the message with one dot and hands it to a new ProcessHandler. That handler
 * rewrites the text on each tick and reschedules itself while the dialog is showing. Detaching the
 * dialog from its window clears the handler's pending ticks.
 */
package com.bellelin.coral.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ContentLoadProgressDialog extends ProgressDialog {

    private ProcessHandler mProcessHandler;

    public ContentLoadProgressDialog(Context context, String message) {
        super(context);
        init();
        setMyMessage(message);
    }

    public ContentLoadProgressDialog(Context context) {
        super(context);
        init();
    }

    /**
     * Neither the back key nor a touch outside closes the dialog, so it must be dismissed by code.
     */
    private void init() {
        setIndeterminate(false);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    public void setMyMessage(CharSequence message) {
        setMessage(message + ".");
        mProcessHandler = new ProcessHandler(this, message);
        mProcessHandler.sendEmptyMessageDelayed(mMessage, 300);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mProcessHandler != null) {
            mProcessHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setMyMessage(int message) {
        String msg = getContext().getResources().getString(message);
        setMyMessage(msg);
    }

    private final static int mMessage = 1;

    static class ProcessHandler extends Handler {
        /**
         * Held weakly so that a pending tick does not keep a closed dialog in memory. A cleared
         * reference ends the loop.
         */
        final WeakReference<ContentLoadProgressDialog> weakReference;
        final CharSequence message;
        int dotCount = 0;

        ProcessHandler(ContentLoadProgressDialog dialog, CharSequence message) {
            weakReference = new WeakReference<>(dialog);
            this.message = message;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContentLoadProgressDialog dialog = weakReference.get();
            if (dialog == null) {
                return;
            }

            switch (msg.what) {
                case mMessage:
                    // dotCount values 0, 1, 2 and 3 give '.', '..', '...' and '.' again. The first
                    // tick at 300 ms therefore repeats the single dot that setMyMessage set.
                    switch (dotCount % 3) {
                        case 0:
                            dialog.setMessage(message + ".");
                            break;
                        case 1:
                            dialog.setMessage(message + "..");
                            break;
                        case 2:
                            dialog.setMessage(message + "...");
                            break;
                    }
                    dotCount++;
                    // A tick that finds the dialog not showing schedules nothing more, which ends
                    // the animation.
                    if (dialog.isShowing()) {
                        sendEmptyMessageDelayed(mMessage, 300);
                    }
                    break;
            }
        }
    }
}
