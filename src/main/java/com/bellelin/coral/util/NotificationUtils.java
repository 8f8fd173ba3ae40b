/*
 * Turns a push payload, given as a JSON string, into a system notification that opens the screen
 * for that message type when tapped. The numeric type field chooses the branch. Most branches add
 * one to a per-type count stored in the app's SecurePreferences, set the target activity, copy ids
 * from the payload into extras and build a title that shows the count. A shared tail then wraps
 * the intent in a PendingIntent, builds the notification and posts it. The notification id is the
 * type, or the product id for goods consultation. Types outside the switch post nothing.
 */
package com.bellelin.coral.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.R;
import com.bellelin.coral.ui.AdvDisplayActivity;
import com.bellelin.coral.ui.AnswerOnLineActivity;
import com.bellelin.coral.ui.EstateOnlyNotificationActivity;
import com.bellelin.coral.ui.GoodsOnlineConsultActivity;
import com.bellelin.coral.ui.GovernmentAffairsDetailsActivity;
import com.bellelin.coral.ui.HomeActivity;
import com.bellelin.coral.ui.HouseHoldServiceMessageActivity;
import com.bellelin.coral.ui.MessageActivity;
import com.bellelin.coral.ui.VoteListActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members; the string constants serve both as keys read from the push JSON and as
 * preference keys for the per-type counters.
 */
public class NotificationUtils {

    // 消息类型
    public static final String RECEIVER_KEY_TYPE = "n_moarge";
    // 消息id,用于启动消息详情
    public static final String RECEIVER_KEY_MESSAGE_ID = "messageId";
    // 消息标题
    public static final String KEY_TITLE = "n_title";
    // 消息ID,
    public static final String RECEIVER_KEY_MEMBER_COMMUNITY_ID = "n_noticeId";

    /**
     * 如果该通知有跳转地址，点击通知栏则跳转到对应链接
     */
    public static final String CITY_REDIRECT_ADDRESS = "n_redirectAddress";

    /**
     * Payload key for the household-service order id; the characters at index 2 and 3 of that id
     * are parsed as the service type.
     */
    public static final String RECEIVER_KEY_ORDER_ID = "n_orderId";

    public static final String RECEIVER_KEY_SKU_CODE = "n_skuCode";
    public static final String RECEIVER_KEY_MERCHANT_ID = "n_merchantId";
    /**
     * Payload key for the product id, which for goods consultation also becomes the notification
     * id and the PendingIntent request code.
     */
    public static final String RECEIVER_KEY_PRODUCT_ID = "n_productId";

    /**
     * Payload key for the body text of most types; types 8 and 10 use it for the title instead.
     */
    public static final String RECEIVER_KEY_MESSAGE = "n_message";

    public static final String RECEIVER_KEY_ACTIVITIES_ID = "n_activitiesId";
    public static final String CITY_SY_COUNT = "city_sy_count";
    public static final String CITY_URL_COUNT = "city_url_count";
    /**
     * Counter keys in SecurePreferences; the goods key gets "_" plus the product id appended, so
     * each product has its own counter.
     */
    public static final String GOVERNMENT_NOTIFY_COUNT = "government_count";
    public static final String GOODS_ONLINE_CONSULT_COUNT = "goods_online_consult";

    public static final String MESSAGE_CENTER_NOTIFY_COUNT = "message_center_count";
    public static final String ESTATE_ONLY_NOTIFY_COUNT = "estate_only_count";
    public static final String HOUSE_HOLD_SERVICE_NOTIFY_COUNT = "house_hold_service_count";
    public static final String GOVERNMENT_ONLINE_COUNT = "online_count";
    public static final String GOVERNMENT_SURVEY_COUNT = "survey_count";

    /**
     * 显示通知栏消息和处理推送消息的类型
     *
     * @param jsonObjectStr    JSONObject
     */
    public static void showNotification(Context context, String jsonObjectStr) {
        // Only a JSONException from parsing the string is caught; it is printed and no
        // notification is posted.
        try {
            CoralApplication app = CoralApplication.get(context);
            SecurePreferences sp = app.getSecurePreferences();
            JSONObject object = new JSONObject(jsonObjectStr);
            // optInt returns 0 when the key is missing or not numeric, so such payloads take the
            // case 0 branch.
            int type = object.optInt(RECEIVER_KEY_TYPE);
            // Default body text; types 8 and 10 overwrite it inside the switch.
            String newMessage = object.optString(RECEIVER_KEY_MESSAGE);
            // Drives both the title suffix and the notification defaults after the switch; it
            // stays 0 for types that keep no counter.
            int sameNumber = 0;
            String messageTitle = "";
            // Declared outside the switch because type 9 also needs it for the request code and
            // the notification id.
            String productId = "";

            Intent it = new Intent();

            switch (type) {
                case 1:// 消息中心,重新定制，取新消息数量

                    // Read, add one and store back: the third message-center push stores 3 and
                    // gets the title 消息中心(3条新消息).
                    sameNumber = sp.getInt(MESSAGE_CENTER_NOTIFY_COUNT, 0) + 1;

                    sp.edit().putInt(MESSAGE_CENTER_NOTIFY_COUNT, sameNumber).commit();

                    it.setClass(context, MessageActivity.class);
                    messageTitle = getMessageTitle(sameNumber, "消息中心");

                    break;
                case 2:// 物业通知

                    sameNumber = sp.getInt(ESTATE_ONLY_NOTIFY_COUNT, 0) + 1;

                    sp.edit().putInt(ESTATE_ONLY_NOTIFY_COUNT, sameNumber).commit();

                    it.setClass(context, EstateOnlyNotificationActivity.class);

                    // The extra name differs from the payload key: the notice id read from
                    // n_noticeId is passed on as memberCommunityId.
                    it.putExtra("memberCommunityId",
                            object.optString(RECEIVER_KEY_MEMBER_COMMUNITY_ID));// 物业通知id
                    messageTitle = getMessageTitle(sameNumber, "物业通知");

                    break;
                case 0:// 阳光政务

                    sameNumber = sp.getInt(GOVERNMENT_NOTIFY_COUNT, 0) + 1;

                    sp.edit().putInt(GOVERNMENT_NOTIFY_COUNT, sameNumber).commit();

                    it.setClass(context, GovernmentAffairsDetailsActivity.class);

                    it.putExtra(RECEIVER_KEY_MESSAGE_ID,
                            object.optString(RECEIVER_KEY_MESSAGE_ID));// 阳光政务id
                    messageTitle = getMessageTitle(sameNumber, "阳光政务");

                    break;

                case 3: // 家政服务持续进度提醒
                    // Stays 0 when the order id has four characters or fewer, or when its two type
                    // characters are not digits.
                    int orderType = 0;

                    sameNumber = sp.getInt(HOUSE_HOLD_SERVICE_NOTIFY_COUNT, 0) + 1;

                    sp.edit().putInt(HOUSE_HOLD_SERVICE_NOTIFY_COUNT, sameNumber).commit();

                    String orderId = object.optString(RECEIVER_KEY_ORDER_ID);

                    // 订单号第3、4位表示服务类型
                    if (orderId.length() > 4)
                        try {
                            // Example: for the order id AB07123, substring(2, 4) gives "07" and
                            // orderType becomes 7; letters there throw, the exception is printed,
                            // and 0 is kept.
                            orderType = Integer.parseInt(orderId.substring(2, 4));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    it.setClass(context, HouseHoldServiceMessageActivity.class); // 家政服务订单

                    it.putExtra("orderId", orderId);
                    it.putExtra("newMessage", newMessage);
                    // The title extra is element 1 of whatever StringUtils.type2Arr returns for
                    // the parsed type.
                    it.putExtra("title", String.valueOf(StringUtils.type2Arr(orderType)[1]));

                    messageTitle = getMessageTitle(sameNumber, "最新留言");

                    break;

                case 4:// 社区大学在线解答

                    sameNumber = sp.getInt(GOVERNMENT_ONLINE_COUNT, 0) + 1;

                    sp.edit().putInt(GOVERNMENT_ONLINE_COUNT, sameNumber).commit();

                    it.setClass(context, AnswerOnLineActivity.class);

                    messageTitle = getMessageTitle(sameNumber, "在线解答");
                    break;
                case 5://社区大学民意调查

                    sameNumber = sp.getInt(GOVERNMENT_SURVEY_COUNT, 0) + 1;

                    sp.edit().putInt(GOVERNMENT_SURVEY_COUNT, sameNumber).commit();

                    it.setClass(context, VoteListActivity.class);

                    messageTitle = getMessageTitle(sameNumber, "民意调查");
                    break;
                case 8:// 公告详情

                    // No counter here: title and text come straight from the payload, and a
                    // sameNumber of 0 keeps the full defaults.
                    sameNumber = 0;
                    it.setClass(context, HomeActivity.class);
                    // CLEAR_TOP removes the activities above an existing HomeActivity in the task
                    // instead of stacking another copy on top.
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    messageTitle = object.optString(RECEIVER_KEY_MESSAGE);
                    newMessage = object.optString(KEY_TITLE);

                    break;
                case 9:// 商品在线咨询
                    productId = object.optString(RECEIVER_KEY_PRODUCT_ID);
                    // One key per product, e.g. goods_online_consult_42 for product 42.
                    String goodsOnlineConKey = GOODS_ONLINE_CONSULT_COUNT + "_" + productId;
                    sameNumber = sp.getInt(goodsOnlineConKey, 0);

                    sp.edit().putInt(goodsOnlineConKey, sameNumber).commit();

                    it.setClass(context, GoodsOnlineConsultActivity.class);
                    it.putExtra("KEY_PRODUCT_ID", productId);
                    it.putExtra("KEY_MERCHANT_ID", object.optString("n_merchantId"));

                    messageTitle = getMessageTitle(sameNumber, "商品在线咨询");
                    break;
                case 10:// 外部链接
                    // External link: opened in AdvDisplayActivity with the redirect address as
                    // keyUrl; no counter is kept.
                    sameNumber = 0;
                    String path = object.optString(CITY_REDIRECT_ADDRESS);
                    it.setClass(context, AdvDisplayActivity.class);
                    it.putExtra("content_name", "详情");
                    it.putExtra("keyUrl", path);
                    messageTitle = object.optString(RECEIVER_KEY_MESSAGE);

                    newMessage = object.optString(KEY_TITLE);
                    break;
                default:
                    // Unrecognised types return here, so nothing is posted and no counter changes.
                    return;
            }
            PendingIntent pendingIntent;
            // Every goods push targets the same activity, so a shared request code with
            // FLAG_UPDATE_CURRENT would let the newest push overwrite the extras of earlier
            // products' PendingIntents. The other types each target a different class, so they can
            // share code 0. Repeated pushes of one type update that type's single PendingIntent.
            if (type == 9) {
                pendingIntent = PendingIntent.getActivity(context, (int) StringUtils.stringParseLong(productId), it,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, it,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // A count above 1 only vibrates. A first push, or a type without a counter, gets
            // DEFAULT_ALL (sound, vibration and lights). Auto-cancel removes the notification once
            // it is tapped.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher, 2).setContentTitle(messageTitle).setContentText(newMessage)
                    .setContentIntent(pendingIntent).setAutoCancel(true)
                    .setDefaults(sameNumber > 1 ? Notification.DEFAULT_VIBRATE : Notification.DEFAULT_ALL);

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Posting under the type id replaces the previous notification of that type, so the
            // visible one carries the running count in its title; goods consultation keeps one
            // notification per product instead.
            if (type == 9) {// 商品在线咨询每个商品的类型相同，而id却不同
                mNotificationManager.notify((int) StringUtils.stringParseLong(productId), mBuilder.build());
            } else {
                mNotificationManager.notify(type, mBuilder.build());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据处理条数确定NotificationTitle
     */
    private static String getMessageTitle(int same, String typeStr) {
        // Example: same 1 or 0 returns the bare label; same 3 returns the label followed by
        // (3条新消息).
        return same > 1 ? typeStr + "(" + same + "条新消息)" : typeStr;
    }
}
