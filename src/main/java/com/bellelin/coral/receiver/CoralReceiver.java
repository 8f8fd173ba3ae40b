/*
 * Handles custom push message broadcasts by parsing the JSON payload and reading its n_moarge type
 * code. For most types it sets an unread flag for that section in the encrypted preferences and
 * shows a notification. Types 3 and 9 are suppressed when the user is already on the matching
 * screen. CoralTempReceiver handles the same codes for an in-app listener.
 */
package com.bellelin.coral.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.ui.GoodsOnlineConsultActivity;
import com.bellelin.coral.ui.HouseHoldServiceMessageActivity;
import com.bellelin.coral.util.ActivityManagerUtils;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.NotificationUtils;
import com.bellelin.coral.util.SecurePreferences;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 自定义极光推送接收通知
 *
 */
public class CoralReceiver extends BroadcastReceiver {

    private static final String TAG = LogUtils.makeLogTag("CoralReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        CoralApplication coralApplication = CoralApplication.get(context);
        SecurePreferences.Editor mEditor = coralApplication.getSecurePreferences().edit();
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.e(TAG, extra);
            JSONObject json = null;
            try {
                // A payload that is not valid JSON is logged and dropped without a notification.
                json = new JSONObject(extra);
            } catch (JSONException e) {
                Timber.e(e.getCause(), e.getMessage());
                e.printStackTrace();
                return;
            }
            // optInt yields 0 when n_moarge is missing or not numeric, so such payloads take the
            // type 0 branch. Codes with no branch, such as 6, 7, 11 or negatives, do nothing.
            int moarge = json.optInt("n_moarge");
            // Types 0, 1, 2, 4, 5 and 10 each set their own unread flag before notifying, and 1
            // and 10 share msg_center_status. Type 8 only notifies.
            if (moarge == 0) {
                // 政务消息通知
                // 设置提示政务未读消息
                mEditor.putBoolean("gov_status", true).commit();
                // 创建通知栏
                NotificationUtils.showNotification(context, extra);
            } else if (moarge == 1) {
                // 消息中心
                // 设置提示消息中心未读消息
                mEditor.putBoolean("msg_center_status", true).commit();
                // 创建通知栏
                NotificationUtils.showNotification(context, extra);
            } else if (moarge == 2) {
                // 物业通知
                mEditor.putBoolean("estate_notify_status", true).commit();
                // 创建通知栏
                NotificationUtils.showNotification(context, extra);
            } else if (moarge == 3) {
                // 家政服务
                // 创建通知栏
                if(!ActivityManagerUtils.isActivityTop(context, HouseHoldServiceMessageActivity.class.getName())) {
                    // Type 3 sets no flag and notifies only when the household-service message
                    // screen is not on top.
                    NotificationUtils.showNotification(context, extra);
                }
            } else if (moarge == 4) {
                // 在线问答
                // 设置提示在线问答未读消息
                mEditor.putBoolean("online_status", true).commit();
                // 创建通知栏
                NotificationUtils.showNotification(context, extra);
            } else if (moarge == 5) {
                // 问卷调查
                mEditor.putBoolean("survey_status", true).commit();
                // 创建通知栏
                NotificationUtils.showNotification(context, extra);
            } else if (moarge == 8) {
                // 创建通知栏
                NotificationUtils.showNotification(context, extra);
            } else if (moarge == 9) {
                // 商品问答消息通知
                boolean isGoodsConsult = ActivityManagerUtils.isActivityTop(context,
                        GoodsOnlineConsultActivity.class.getName());
                // optString returns an empty string when n_productId is absent.
                String productId = json.optString("n_productId");
                // A notification is shown unless the consult screen is on top showing this same
                // product. With product "12" on top, a message for "12" shows nothing, while a
                // message for "34" still notifies.
                if (!isGoodsConsult || !productId.equals(GoodsOnlineConsultActivity.getProductId())) {
                    // 创建通知栏
                    NotificationUtils.showNotification(context, extra);
                }
            } else if (moarge == 10) {
                // 设置消息中心未读消息提示
                mEditor.putBoolean("msg_center_status", true).commit();
                // 创建通知栏
                NotificationUtils.showNotification(context, extra);
            }
        }
    }

}
