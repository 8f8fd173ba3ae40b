/*
 * Fetches the payment types the server offers while a progress dialog is shown, then lets the user
 * choose one in a CoralPayModeDialog whose clicks go to the caller's listener. Each callback first
 * checks the activity's state, so a reply that arrives after the screen is destroyed does nothing.
 * Network errors go to ErrorFilter, and an unsuccessful reply shows its status message as a toast.
 */
package com.bellelin.coral.util;

import android.widget.Toast;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralPayTypeModel;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.widget.ContentLoadProgressDialog;
import com.bellelin.coral.ui.widget.CoralPayModeDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 获取支付方式
 */
public class PayModeUtils {

    private PayModeUtils() {
    }

    /**
     * The listener is attached only to the dialog created on a successful reply, so it can fire
     * only after that.
     */
    public static void reqPayMode(final BaseActivity activity, final CoralPayModeDialog.OnItemClickListener listener) {
        final ContentLoadProgressDialog dialog = new ContentLoadProgressDialog(
                activity);
        dialog.setMyMessage(R.string.pay_bill_mode);
        dialog.show();
        activity.getCoralApiFactory().getProductApi().reqPayType(
                new Callback<CoralPayTypeModel>() {
                    @Override
                    public void success(CoralPayTypeModel coralPayTypeModel, Response response) {
                        // A destroyed activity can no longer host dialogs or toasts, so the reply
                        // is dropped without touching the progress dialog.
                        if (activity.isDestroyed()) {
                            return;
                        }
                        // A finishing activity or an invalid cookie closes the progress dialog and
                        // stops here.
                        if (activity.isFinishing() || coralPayTypeModel.isInvalidCookie()) {
                            dialog.dismiss();
                            activity.finish();
                            return;
                        }

                        if (coralPayTypeModel.isSuccess()) {
                            CoralPayModeDialog payDialog = new CoralPayModeDialog(activity);
                            payDialog.setPayType(coralPayTypeModel.data);
                            payDialog.setOnItemClickListener(listener);
                            payDialog.show();
                        } else {
                            ToastHelper.get(activity).show(coralPayTypeModel.statusMsg,
                                    Toast.LENGTH_SHORT);
                        }
                        // Runs after both the dialog path and the toast path, so the progress
                        // dialog always closes once the activity is still alive and no early
                        // return was taken.
                        dialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Same rule as the success path: after destruction the error is ignored
                        // and the progress dialog is left alone.
                        if (!activity.isDestroyed()) {
                            ErrorFilter.filter(activity, error);
                            dialog.dismiss();
                        }
                    }
                });
    }
}
