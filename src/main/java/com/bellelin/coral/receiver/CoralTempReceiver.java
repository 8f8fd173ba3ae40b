/*
 * Forwards custom push messages to a NewMessageListener instead of posting notifications. The
 * n_moarge type code picks the simple name of the activity that owns that message type, plus an
 * optional value. The listener receives the code, the name and the value. Nothing is written to
 * preferences here; unread flags and notifications come from CoralReceiver.
 */
package com.bellelin.coral.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.bellelin.coral.ui.AnswerOnLineActivity;
import com.bellelin.coral.ui.EstateOnlyNotificationActivity;
import com.bellelin.coral.ui.GoodsOnlineConsultActivity;
import com.bellelin.coral.ui.GovernmentAffairsActivity;
import com.bellelin.coral.ui.HouseHoldServiceMessageActivity;
import com.bellelin.coral.ui.MessageActivity;
import com.bellelin.coral.ui.VoteListActivity;
import com.bellelin.coral.util.ActivityManagerUtils;
import com.bellelin.coral.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CoralTempReceiver extends BroadcastReceiver {

    private static final String TAG = LogUtils.makeLogTag("CoralTempReceiver");

    /**
     * May be null. Every branch checks it, so a receiver built with null still parses payloads but
     * reports nothing.
     */
    private NewMessageListener messageListener;

    // 定义回调接口
    public interface NewMessageListener {

        /**
         * msgType is the raw n_moarge code and activityName a simple class name. value is the
         * order ID for type 3, the product ID for type 9, and null otherwise.
         */
        void onMessageChanged(int msgType, String activityName, String value);

    }

    /**
     * The listener is fixed at construction and has no setter, so changing it needs a new
     * receiver.
     */
    public CoralTempReceiver(NewMessageListener listener) {
        messageListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            JSONObject json;
            try {
                // Invalid JSON throws here and is logged by the catch below, and no callback is
                // made.
                json = new JSONObject(extra);
                // optInt gives 0 for a missing or non-numeric code, so such messages are reported
                // as type 0. Codes without a case, such as 6 or 7, are ignored.
                int moarge = json.optInt("n_moarge");
                switch (moarge) {
                    case 0:
                        // 政务消息通知
                        if (messageListener != null) {
                            messageListener.onMessageChanged(moarge,
                                    GovernmentAffairsActivity.class.getSimpleName(), null);
                        }
                        break;
                    // Types 1, 8 and 10 all report MessageActivity, so the listener can tell them
                    // apart only by msgType.
                    case 1:
                        // 消息中心
                        if (messageListener != null) {
                            messageListener.onMessageChanged(moarge, MessageActivity.class.getSimpleName(),
                                    null);
                        }
                        break;
                    case 2:
                        // 物业通知
                        if (messageListener != null) {
                            messageListener.onMessageChanged(moarge,
                                    EstateOnlyNotificationActivity.class.getSimpleName(), null);
                        }
                        break;
                    case 3:
                        // 家政服务
                        String orderId = json.optString("n_orderId");
                        // n_orderId is read even when there is no listener. optString yields an
                        // empty string when it is missing, and that empty string is passed on.
                        if (messageListener != null) {
                            messageListener.onMessageChanged(moarge,
                                    HouseHoldServiceMessageActivity.class.getSimpleName(), orderId);
                        }
                        break;
                    case 4:
                        // 在线问答
                        if (messageListener != null) {
                            messageListener.onMessageChanged(moarge, AnswerOnLineActivity.class.getSimpleName(),
                                    null);
                        }
                        break;
                    case 5:
                        // 问卷调查
                        if (messageListener != null) {
                            messageListener.onMessageChanged(moarge, VoteListActivity.class.getSimpleName(),
                                    null);
                        }
                        break;
                    case 8:
                        if (messageListener != null) {
                            messageListener.onMessageChanged(moarge, MessageActivity.class.getSimpleName(),
                                    null);
                        }
                        break;
                    case 9:
                        // 商品问答消息通知
                        boolean isGoodsConsult = ActivityManagerUtils.isActivityTop(context,
                                GoodsOnlineConsultActivity.class.getName());
                        String productId = json.optString("n_productId");
                        if (messageListener != null) {
                            // The listener hears about type 9 only when the consult screen is on
                            // top and shows the same product. This is the exact opposite of the
                            // condition under which CoralReceiver shows a notification.
                            if (isGoodsConsult && productId.equals(GoodsOnlineConsultActivity.getProductId())) {
                                messageListener.onMessageChanged(moarge,
                                        GoodsOnlineConsultActivity.class.getSimpleName(), productId);
                            }
                        }
                        break;
                    case 10:
                        if (messageListener != null) {
                            messageListener.onMessageChanged(moarge, MessageActivity.class.getSimpleName(),
                                    null);
                        }
                        break;
                }
            } catch (JSONException e) {
                Timber.e(e.getCause(), e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
