/*
 * Defines the contract for a content provider under the authority com.bellelin.coral: each public
 * nested class pairs one table path with a column-name interface and offers a CONTENT_URI, MIME
 * type strings, static builders that append path segments, and getters that read them back.
 * Builders and getters work as matched pairs through Uri.getPathSegments(), where index 0 is the
 * table path and the first appended value sits at index 1. Some builders add a fixed trailing
 * segment such as "type" or "card", or a cityId query parameter, which changes the URI's shape but
 * not the indexes of the values before it. Nothing here holds mutable state.
 */
package com.bellelin.coral.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Serves only as a namespace: the private constructor blocks instances, and each table is reached
 * through a public static nested class such as CoralContract.Advertisement, whose constants and
 * static methods callers use directly.
 */
public class CoralContract {
    /**
     * ContentResolver routes a URI to a provider by its authority, so this string has to equal the
     * authority the provider is registered under; every CONTENT_URI below is derived from it, so
     * changing it changes every URI in the contract.
     */
    public static final String CONTENT_AUTHORITY = "com.bellelin.coral";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Private so the outer class cannot be instantiated; all of its members are static.
     */
    private CoralContract() {
    }

    /**
     * Reads the query parameter named by ContactsContract.CALLER_IS_SYNCADAPTER and compares it
     * with "true" exactly. TextUtils.equals returns false when the parameter is absent
     * (getQueryParameter gives null), so a URI without it yields false, and so do the values
     * "True" or "1". Example: passing the result of
     * addCallerIsSyncAdapterParameter(Advertisement.CONTENT_URI) returns true; passing
     * Advertisement.CONTENT_URI itself returns false.
     */
    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
        return TextUtils.equals("true", uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
    }

    /**
     * Returns a new Uri with the flag parameter set to "true"; the input Uri is immutable and left
     * unchanged. If the input already carries the parameter, a second occurrence is appended, and
     * since getQueryParameter returns the first value, an earlier "false" still makes
     * hasCallerIsSyncAdapterParameter return false.
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

    /**
     * Inherits _ID ("_id") and _COUNT ("_count") from android.provider.BaseColumns and adds three
     * more names, so each table class that implements it exposes these five. If a column interface
     * later declared a field with one of these names, unqualified references through the
     * implementing class would become ambiguous and fail to compile.
     */
    interface BaseColumns extends android.provider.BaseColumns {
        String ADD = "add";// 是否添加
        String CITY = "city";// 城市ID
        String LAST_REFRESH = "last_refresh";// 最后一次刷新
    }


	/* Advertisement */

    public static final String PATH_APP_AD = "advertisement";

    /**
     * Column names for advertisement rows; each carries an ad_ prefix, so none of them equals the
     * inherited "city" or "_id" names that Advertisement also exposes through BaseColumns.
     */
    interface AppAdColumns {
        /**
         * type 类型
         */
        String ADVERTISEMENT_TYPE = "ad_type";
        /**
         * city 城市
         */
        String ADVERTISEMENT_CITY = "ad_city";
        /**
         * 推广名称
         */
        String ADVERTISEMENT_CONTENT_NAME = "ad_content_name";
        /**
         * 跳转的URL地址
         */
        String ADVERTISEMENT_JUMP_URL = "ad_jump_url";

        /**
         * 推广图片数据
         */
        String ADVERTISEMENT_DATA = "ad_data";
    }

    /**
     * Groups the advertisement table's URI, MIME types and the builder/getter pair for URIs that
     * carry a city and a type after the table path.
     */
    public static final class Advertisement implements BaseColumns,
            AppAdColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendEncodedPath(PATH_APP_AD).build();
        /**
         * Evaluates to "vnd.android.cursor.dir/advertisement" for multi-row results;
         * CONTENT_ITEM_TYPE below gives "vnd.android.cursor.item/advertisement" for a single row.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_APP_AD;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_APP_AD;

        public static Uri buildAdvCityAndType(String city, String type) {
            return CONTENT_URI.buildUpon().appendPath(city).appendPath(type).build();
        }

        /**
         * Returns segment 1, the city appended first by buildAdvCityAndType; for the example URI
         * .../advertisement/10/2 it yields "10". A URI with fewer than two segments, such as
         * CONTENT_URI itself, makes List.get throw IndexOutOfBoundsException.
         */
        public static String getAdvCity(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Returns segment 2, the type appended second; for .../advertisement/10/2 it yields "2".
         * Requires at least three segments, so it only works on URIs shaped like those from
         * buildAdvCityAndType.
         */
        public static String getAdvType(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }


	/* MessageBaord */

    public static final String PATH_MESSAGE_BOARD = "message_board";

    /**
     * Column names for the message board table. The NEW_MESSAGE_BOARD column is named
     * "message_board", the same string as PATH_MESSAGE_BOARD, so the table path and that column
     * share a name.
     */
    interface NewMessageBoardColumns {

        /**
         * 用户id
         */
        String NEW_MESSAGE_USER_ID = "user_id";
        /**
         * 订单id
         */
        String NEW_MESSAGE_ORDER_ID = "order_id";
        /**
         * 是不是新消息
         */
        String NEW_MESSAGE_HAS_NEW = "has_new";
        /**
         * 产品名称
         */
        String NEW_MESSAGE_PRODUCT_NAME = "product_name";

        /**
         * 订单的图片地址
         */
        String NEW_MESSAGE_ORDER_IMAGE = "order_image";

        /**
         * 服务类型
         */

        String NEW_MESSAGE_SERVICE_TYPE = "service_type";

        /**
         * 付款方式
         */

        String NEW_MESSAGE_PAYMENT_PREMISES = "payment_premises";
        /**
         * 用户提交的问题
         */
        String NEW_MESSAGE_USER_PROBLEM = "user_problem";
        /**
         * 行添加时间
         */
        String NEW_MESSAGE_ROW_ADD_TIME = "row_add_time";


        /**
         * 用户对产品的留言板，未生成订单之前
         */
        String NEW_MESSAGE_BOARD = "message_board";


    }


    /**
     * Holds the message board URI and two URI shapes: one keyed by user alone and one keyed by
     * user then order.
     */
    public static final class NewMessageBoard implements BaseColumns,
            NewMessageBoardColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGE_BOARD).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_MESSAGE_BOARD;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_MESSAGE_BOARD;

        /**
         * Private so this holder class cannot be instantiated.
         */
        private NewMessageBoard() {

        }

        /**
         * Gives message_board/<userId>, two segments; the id can be read back with either
         * getUserId or getMessageBoardUserIdAt1, which both read index 1.
         */
        public static Uri buildUserIdUri(String userId) {
            return CONTENT_URI.buildUpon().appendPath(userId).build();
        }

        /**
         * The user id goes first and the order id second, which is the order the getters below
         * expect. Example: buildOrderIdAndUserIdUri("u7", "o42") gives .../message_board/u7/o42,
         * with "u7" at index 1 and "o42" at index 2.
         */
        public static Uri buildOrderIdAndUserIdUri(String user_id, String order_id) {
            return CONTENT_URI.buildUpon().appendPath(user_id).appendPath(order_id).build();
        }

        /**
         * Reads index 1, the user id, on URIs from either builder of this class; it returns the
         * same value as getUserId.
         */
        public static String getMessageBoardUserIdAt1(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 2, the order id, so it needs a three-segment URI from
         * buildOrderIdAndUserIdUri; on a URI from buildUserIdUri it throws
         * IndexOutOfBoundsException.
         */
        public static String getMessageBoardOrderIdAt2(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Same lookup as getMessageBoardUserIdAt1: index 1 of the path, e.g. "u7" from
         * .../message_board/u7/o42.
         */
        public static String getUserId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }


	/* Notification Sqlite Data */

    interface NotificationColumns {
        /**
         * 消息id
         */
        String NOTIFICATION_ID = "notification_id";
        /**
         * 小区id
         */
        String NOTIFICATION_MEMBER_COMMUNITY_ID = "member_community_id";
        /**
         * 消息类型
         */
        String NOTIFICATION_TYPE = "type";
        /**
         * 消息内容
         */
        String NOTIFICATION_CONTENT = "content";
    }

    /**
     * Path segment appended to BASE_CONTENT_URI for the notification table and used as the MIME
     * subtype below.
     */
    public static final String PATH_NOTIFICATION = "notification";

    /**
     * Holds the notification URI plus two shapes that both put an id at index 1 and differ in
     * segment count.
     */
    public static final class Notification implements BaseColumns, NotificationColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NOTIFICATION).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_NOTIFICATION;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_NOTIFICATION;

        private Notification() {
        }

        /**
         * Gives notification/<community_id>, two segments; getNotificationMemberCommunityId reads
         * the id back.
         */
        public static Uri buildNotificationMemberCommunityIdUri(String community_id) {

            return CONTENT_URI.buildUpon().appendPath(community_id).build();
        }


        /**
         * Gives notification/<notice_id>/primary, three segments with a fixed last segment, so it
         * differs in shape from the two-segment URI that buildNotificationMemberCommunityIdUri
         * produces. Example: buildNotificationNoticeId("55") gives .../notification/55/primary.
         */
        public static Uri buildNotificationNoticeId(String notice_id) {
            return CONTENT_URI.buildUpon().appendPath(notice_id).appendPath("primary").build();
        }


        /**
         * Reads index 1, the id in front of the literal "primary"; for .../notification/55/primary
         * it returns "55".
         */
        public static String getPropertyNoticeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads the same index as getPropertyNoticeId; which kind of id it returns depends only on
         * which builder produced the URI.
         */
        public static String getNotificationMemberCommunityId(Uri uri) {
            return uri.getPathSegments().get(1);
        }


    }


	/* Setting Sqlite Data */

    interface SettingsColumns {
        /**
         * Rows are key/value pairs; the key string is also what buildSettingsKeyUri places in the
         * path.
         */
        String SETTING_KEY = "key";
        String SETTING_VALUE = "value";
    }

    /**
     * Path segment for the settings table; also used as the MIME subtype.
     */
    public static final String PATH_SETTING = "setting";

    /**
     * Holds the settings URI and the key-addressed URI shape with its getter.
     */
    public static final class Settings implements BaseColumns, SettingsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SETTING).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_SETTING;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_SETTING;

        private Settings() {
        }

        /**
         * appendPath percent-encodes the key, so a key such as "a b" becomes the segment a%20b in
         * .../setting/a%20b, and a key containing "/" stays one segment.
         */
        public static Uri buildSettingsKeyUri(String key) {
            return CONTENT_URI.buildUpon().appendPath(key).build();
        }

        /**
         * getPathSegments returns decoded segments, so the key built as a%20b comes back as "a b",
         * the same string passed to buildSettingsKeyUri.
         */
        public static String getSettingsKey(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }


	/* Shopping cat product Data */

    public static final String CAT_PRODUCT = "cat_product";

    /**
     * Column names for shopping-cart product rows; they mix camelCase (userId, shoppingCartId) and
     * snake_case (sku_status), so each name has to be used exactly as spelled here rather than
     * rebuilt from its constant name.
     */
    interface CatProductColumns {

        String USER_ID = "userId";//用户的id
        String PRODUCT_ID = "productid";//产品项的id
        String CITY_ID = "cityId";//产品投放市场的城市id

        String SHOPPING_CART_ID = "shoppingCartId";//购物车的id
        String SPECIFICATIONS_CODE = "specifications_code";//sku_id属性
        String PRODUCT_SPECIFICATIONS_GROUP_NAME = "product_specifications_group_name";//sku_name属性
        String PRODUCT_NAME = "productname";//产品名称
        String PRODUCT_QUANTITY = "productquantity";//购物车产品项数量
        String PRODUCT_PRICE = "productprice";//产品价格
        String STOCK = "stock";//库存数量
        String PRODUCT_SELL_PRICE = "productSellPrice";//第三方销售价格
        String MOBILE_URL = "mobileUrl";//第三方销售的手机端跳转链接地址
        String SKU_STATUS = "sku_status";//sku的状态
        String PRODUCT_STATUS = "product_status";//产品项的状态
        String IS_SELECTED = "isselected";//产品项是否被选中
        String ACTION_STATUS = "action_status";//产品项是否进行活动
        String ADD_TIME = "addtime";//产品项加入购物车的时间
        String TOTAL_PRICE = "totallprice";//此产品项的总计价格（产品*数量）

        //商品属性字段定义
        String IS_ACTIVITIES = "isActivities";//是否进行活动
        String ACTIVITIES_ID = "activitiesId";//所参加活动项的id
        String ACTIVITIES_TYPE = "activities_type";//所参加活动的类型
        String ACTIVITIESPRICE = "activities_price";//所参加活动项的价格
        String UPDATE_TIME = "updatetime";//产品最后加入购物车的时间
        String IF_PLATFORM_ACTIVITIES = "ifPlatformActivities"; //是否是平台活动
        String MERCHANT_ID = "merchant_id";

    }

    /**
     * Holds the shopping-cart URI and two shapes: keyed by user, and keyed by user then cart id.
     */
    public static final class ShoppingCat implements BaseColumns, CatProductColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendEncodedPath(CAT_PRODUCT).build();

        /**
         * The MIME subtype is "catproduct", spelled without the underscore, so it does not equal
         * the CAT_PRODUCT path; code comparing types has to use these constants rather than the
         * path string.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/catproduct";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/catproduct";

        private ShoppingCat() {
        }

        /**
         * Gives cat_product/<userId>, two segments; getUserIds reads the id back from index 1.
         */
        public static Uri buildUserIdUri(String userId) {
            return CONTENT_URI.buildUpon().appendPath(userId).build();
        }

        /**
         * User id first, cart id second. Example: buildUserIdAndCartIdUri("u3", "c9") gives
         * .../cat_product/u3/c9; getUserIds returns "u3" and getShoppingCartId returns "c9".
         */
        public static Uri buildUserIdAndCartIdUri(String userId, String cartId) {
            return CONTENT_URI.buildUpon().appendPath(userId).appendPath(cartId).build();
        }

        /**
         * Reads index 1, the user id, from URIs of either builder of this class.
         */
        public static String getUserIds(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 2, so it only works on three-segment URIs from buildUserIdAndCartIdUri; a
         * two-segment URI throws IndexOutOfBoundsException.
         */
        public static String getShoppingCartId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

	/* EstateAllowSame */

    public static final String PATH_MY_ESTATE_ALLOW_SAME = "estates_allow_same";

    /**
     * Every column here is the matching MyEstateColumns name with an estate_same_ prefix
     * (estate_id becomes estate_same_id), so this table holds the same fields as the my_estate
     * table under distinct column names.
     */
    interface EstateAllowSameColumns {

        String ESTATE_SAME_HOUSE_OWNER = "estate_same_house_owner";
        String ESTATE_SAME_ID = "estate_same_id";
        String ESTATE_SAME_MEMBER_COMMUNITY_ESTATES_ID = "estate_same_member_community_estates_id";
        String ESTATE_SAME_MEMBER_COMMUNITY_ID = "estate_same_member_community_id";
        String ESTATE_SAME_MEMBER_ESTATES_ID = "estate_same_member_estates_id";
        String ESTATE_SAME_MEMBER_COMMUNITY_NAME = "estate_same_member_community_name";

        String ESTATE_SAME_USER_ID = "estate_same_user_id";
        String ESTATE_SAME_NO_TREAD = "estate_same_no_tread";
        String ESTATE_SAME_HOUSE_NUMBER = "estate_same_house_number";
        String ESTATE_SAME_PROVINCE = "estate_same_province";
        String ESTATE_SAME_ESTATE_CITY = "estate_same_estate_city";
        String ESTATE_SAME_COUNTY = "estate_same_county";
        String ESTATE_SAME_ADDRESS = "estate_same_address";
        String ESTATE_SAME_ROW_ADD_TIME = "estate_same_row_add_time";
        String ESTATE_SAME_ROW_UPDATE_TIME = "estate_same_row_update_time";
        String ESTATE_SAME_IS_DEFAULT = "estate_same_is_default";
    }

    /**
     * Holds the URI for the estate_same table and a user-keyed URI shape.
     */
    public static final class EstateAllowSame implements
            BaseColumns, EstateAllowSameColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendEncodedPath(PATH_MY_ESTATE_ALLOW_SAME).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_MY_ESTATE_ALLOW_SAME;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_MY_ESTATE_ALLOW_SAME;

        private EstateAllowSame() {
        }

        /**
         * Gives estates_allow_same/<userId>, read back by getUserId.
         */
        public static Uri buildUserIdUri(String userId) {
            return CONTENT_URI.buildUpon().appendPath(userId).build();
        }

        /**
         * Reads index 1, the user id appended by buildUserIdUri.
         */
        public static String getUserId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

	/* Products Recommendation */

    public static final String PRODUCTS_RECOMMENDATION = "products_recommendation";

    /**
     * Column names are all lower case without separators; PRODUCTID maps to "productid", the same
     * string CatProductColumns uses for its product id column.
     */
    interface ProductsRecommendationColumns {

        String ACTIVITIESID = "activitiesid";
        String ACTIVITIESTYPE = "activitiestype";
        String LABEL = "label";
        String MONTHLYSALES = "monthlysales";
        String LOOKNUMBER = "looknumber";
        String RECOMMENDACCOUNT = "recommendaccount";
        String CITYNAME = "cityname";
        String INDEXTOUCHURL_TUMB = "indextouchurl_tumb";
        String PRODUCTSTATUS = "productstatus";
        String KEYWORD = "keyword";
        String PRODUCTSUBTITLE = "productsubtitle";
        String PRODUCTTYPECODE = "producttypecode";
        String INDEXMOBILEURL_TUMB = "indexmobileurl_tumb";
        String PRODUCTTYPENAME = "producttypename";
        String CITYID = "cityid";
        String TRADEPRICE = "tradeprice";
        String PRODUCTID = "productid";
        String MARKETPRICE = "marketprice";
        String PRODUCTPRICE = "productprice";
        String ACTIVITIESPRICE = "activitiesprice";
        String ACTIVITIESPRODUCTNAME = "activitiesproductname";
        String PRODUCTNAME = "productname";
        String LIMITCLAUSE = "limitclause";
        String ORDERBYCLAUSE = "orderbyclause";
        String STOCK = "stock";
        String ROWADDTIME = "rowaddtime";
        String ROWUPDATETIME = "rowupdatetime";
    }

    /**
     * Holds the product recommendation URI and an activity-keyed URI shape.
     */
    public static final class ProductsRecommendation implements
            BaseColumns, ProductsRecommendationColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendEncodedPath(PRODUCTS_RECOMMENDATION).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PRODUCTS_RECOMMENDATION;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PRODUCTS_RECOMMENDATION;

        private ProductsRecommendation() {
        }

        /**
         * Gives products_recommendation/<activityId>; for "a1" the URI is
         * .../products_recommendation/a1.
         */
        public static Uri buildActivityIdUri(String activityId) {
            return CONTENT_URI.buildUpon().appendPath(activityId).build();
        }

        /**
         * Reads index 1, returning "a1" for .../products_recommendation/a1.
         */
        public static String getActivityId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }


	/* Goods Online Consult Sqlite Data */

    interface GoodsOnlineConsultColumns {
        String GOODS_ONLINE_CONSULT_USER_ID = "user_id";

        String GOODS_ONLINE_CONSULT_USER_NAME = "user_name";

        String GOODS_ONLINE_CONSULT_HEAD_IMG = "headImg";

        String GOODS_ONLINE_CONSULT_ORDER_MESSAGE_BOARD_ID = "order_message_board_id";

        String GOODS_ONLINE_CONSULT_COMMENT = "comment";

        String GOODS_ONLINE_CONSULT_ROW_ADD_TIME = "row_add_time";

        String GOODS_ONLINE_CONSULT_PRODUCT_ID = "product_id";

        String GOODS_ONLINE_CONSULT_REPLY_TIME = "reply_time";

        String GOODS_ONLINE_CONSULT_REPLY_USER_NAME = "reply_user_name";

        String GOODS_ONLINE_CONSULT_REPLY_COMMENT = "reply_comment";
    }

    /**
     * Path segment for the goods online consult table.
     */
    public static final String PATH_GOODS_ONLINE_CONSULT = "goods_online_consult";

    /**
     * Holds the consult URI, a copy of the bare URI, and two one-id URI shapes.
     */
    public static final class GoodsOnlineConsult implements BaseColumns, GoodsOnlineConsultColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GOODS_ONLINE_CONSULT).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_GOODS_ONLINE_CONSULT;

        private GoodsOnlineConsult() {
        }

        /**
         * buildUpon().build() with nothing appended returns a new Uri equal to CONTENT_URI, with
         * no extra path segments.
         */
        public static Uri queryGoodsOnlineConsult() {
            return CONTENT_URI.buildUpon().build();
        }

        /**
         * Gives goods_online_consult/<user_id>; getUserId reads the id back.
         */
        public static Uri queryGoodsOnlineConsultMy(String user_id) {
            return CONTENT_URI.buildUpon().appendPath(user_id).build();
        }

        /**
         * Produces the same two-segment shape as queryGoodsOnlineConsultMy, so the URI alone does
         * not record whether the segment is a user id or a consult id.
         */
        public static Uri buildGoodsOnlineConsultIdUri(String goodsOnlineConsultId) {
            return CONTENT_URI.buildUpon().appendPath(goodsOnlineConsultId).build();
        }

        /**
         * Reads index 1, whichever value the builder appended there.
         */
        public static String getUserId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }


	/*  Message Center Sqlite Data */

    interface MessageCenterColumns {
        String MC_PHONE = "phone";//手机号码
        String MC_SERIAL_NUMBER = "serialNumber";//流水号
        String MC_MEMBER_MESSAGE_ID = "member_message_id";//消息的Id
        String MC_USER_ID = "user_id";
        String MC_REDIRECT_ADDRESS = "redirectAddress";//跳转地址
        String MC_REDIRECT_TYPE = "redirectType";//跳转类型
        String MC_MESSAGE = "message";
        String MC_RAW_ADD_TIME = "raw_add_time";
        String MC_RAW_UPDATE_TIME = "raw_update_time";
    }

    /**
     * Path segment for the message center table.
     */
    public static final String PATH_MESSAGE_CENTER = "message_center";

    /**
     * Holds the message center URI and a user-keyed URI shape.
     */
    public static final class MessageCenter implements BaseColumns, MessageCenterColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGE_CENTER).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_MESSAGE_CENTER;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_MESSAGE_CENTER;

        private MessageCenter() {
        }

        /**
         * Gives message_center/<user_id>; for "u5" the URI is .../message_center/u5.
         */
        public static Uri buildMessageCenterUserIdUri(String user_id) {
            return CONTENT_URI.buildUpon().appendPath(user_id).build();
        }

        /**
         * Reads index 1, returning "u5" for .../message_center/u5.
         */
        public static String getMessageCenterUserId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

	/* Question Sqlite Data */

    interface QuestionColumns {
        /**
         * 用户提交问题的时间
         */
        String ROW_ADD_TIME = "rowAddTime";
        /**
         * 问题的状态
         */
        String QUESTION_STATE = "questionState";
        /**
         * 问题标题
         */
        String QUESTION_TITLE = "questionTitle";
        /**
         * 问题描述
         */
        String QUESTION_DESCRIBE = "questionDescribe";
        /**
         * 问题的解答
         */
        String ANSWER_INFO = "answerInfo";
        /**
         * 是否置顶
         */
        String IS_TOP = "isTop";

        String REJECT_NAME = "rejectName";

        String REJECT_TIME = "rejectTime";

        String REJECT_ID = "rejectid";

        String PUBLISH_TIME = "publishTime";

        String REJECT_INFO = "rejectInfo";

        String HANDLE_OPERATOR_NAME = "handleOperatorName";

        String IS_SATISFIED = "issatisfied";

        /**
         * question_id is a separate column from the inherited "_id", and unlike most names in this
         * interface it is snake_case, so it must be used exactly as written.
         */
        String QUESTION_ID = "question_id";
        String ORDER_TIME = "order_time";
    }

    /**
     * Path segment for the question table.
     */
    public static final String QUESTION_TABLE = "question_table";

    /**
     * Holds the question table URI, its MIME types and a question-id URI builder.
     */
    public static final class QuestionTable implements BaseColumns, QuestionColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendEncodedPath(QUESTION_TABLE).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + QUESTION_TABLE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + QUESTION_TABLE;

        /**
         * Gives question_table/<questionId>, e.g. .../question_table/q1 for "q1".
         */
        public static Uri buildQuestionId(String questionId) {
            return CONTENT_URI.buildUpon().appendPath(questionId).build();
        }
    }


	/* Government Message Sqlite Data */

    interface GovernmentMessageColumns {

        /**
         * 消息ID
         */
        String GOVERNMENT_MESSAGE_ID = "message_id";
        /**
         * 管理员小区ID
         */
        String GOVERNMENT_MEMBER_COMMUNITY_ID = "member_community_id";
        /**
         * 管理员小区名
         */
        String GOVERNMENT_MEMBER_COMMUNITY_NAME = "member_community_name";
        /**
         * 管理员编辑机构
         */
        String GOVERNMENT_EDITOR_ORGANIZATION = "editor_organization";
        /**
         * 编辑时间
         */
        String GOVERNMENT_EDIT_TIME = "edit_time";
        /**
         * 用户ID
         */
        String GOVERNMENT_ACCOUNT_ID = "account_id";
        /**
         * 审核者id
         */
        String GOVERNMENT_AUDITOR_ID = "auditor_id";
        /**
         * 发布者id
         */
        String GOVERNMENT_PUBLISHER_ID = "publisher_id";
        /**
         * 编辑者名字
         */
        String GOVERNMENT_EDITOR_NAME = "editor_name";
        /**
         * 主题
         */
        String GOVERNMENT_TITLE = "title";
        /**
         * 消息内容
         */
        String GOVERNMENT_CONTENT = "content";
        /**
         * 编辑者id
         */
        String GOVERNMENT_EDITOR_ID = "editor_id";
        /**
         * 更新时间
         */
        String GOVERNMENT_RAW_UPDATE_TIME = "raw_update_time";
        /**
         * 发布范围
         */
        String GOVERNMENT_PUBLISH_SCOPE = "publish_scope";
        /**
         * 审核者机构
         */
        String GOVERNMENT_AUDITOR_ORGANIZATION = "auditor_organization";
        /**
         * 审核者名字
         */
        String GOVERNMENT_AUDITOR_NAME = "auditor_ame";
        /**
         * 发布者名字
         */
        String GOVERNMENT_PUBLISHER_NAME = "publisher_name";
        /**
         * 发布状态
         */
        String GOVERNMENT_PUBLISH_STATUS = "publish_status";
        /**
         * 拒绝原因
         */
        String GOVERNMENT_REJECT_REASON = "reject_reason";
        /**
         * 定时发布
         */
        String GOVERNMENT_PUBLISH_TIME_RULE = "publish_time_rule";
        /**
         * 拒绝者ID
         */
        String GOVERNMENT_REJECTER_ID = "rejecter_id";
        /**
         * 发布者机构
         */
        String GOVERNMENT_PUBLISHER_ORGANIZATION = "publisher_organization";
        /**
         * 附件图片
         */
        String GOVERNMENT_IMGS = "imgs";
        /**
         * 审核时间
         */
        String GOVERNMENT_AUDIT_TIME = "audit_time";
        /**
         * 发布者通过时间
         */
        String GOVERNMENT_PUBLISHER_PASS_TIME = "publisher_pass_time";
        /**
         * 添加时间
         */
        String GOVERNMENT_RAW_ADD_TIME = "raw_add_time";
        /**
         * 附件个数
         */
        String GOVERNMENT_FILE_NUM = "file_num";
        /**
         * 拒绝者名字
         */
        String GOVERNMENT_REJECTER_NAME = "rejecter_name";
        /**
         * 拒绝时间
         */
        String GOVERNMENT_REJECT_TIME = "reject_time";
        /**
         * 发布时间
         */
        String GOVERNMENT_PUBLISH_TIME = "publish_time";
        /**
         * 是否已读
         */
        String GOVERNMENT_IS_READ_MSG = "is_read_msg";
    }

    /**
     * Path segment for the government message table.
     */
    public static final String PATH_GOVERNMENT_MESSAGE = "government_message";

    /**
     * Holds the government message URI and a message-id URI shape with its getter.
     */
    public static final class GovernmentMessage implements BaseColumns,
            GovernmentMessageColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GOVERNMENT_MESSAGE).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_GOVERNMENT_MESSAGE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_GOVERNMENT_MESSAGE;

        private GovernmentMessage() {

        }

        /**
         * Gives government_message/<governmentMessageId>, two segments.
         */
        public static Uri buildGovernmentMessageIdUri(String governmentMessageId) {
            return CONTENT_URI.buildUpon().appendPath(governmentMessageId).build();
        }

        /**
         * Reads index 1, the message id appended by buildGovernmentMessageIdUri.
         */
        public static String getGovernmentMessageId(Uri uri) {
            return uri.getPathSegments().get(1);
        }


    }

	/* Goods Service Order Message Sqlite Data */

    interface FamilyServiceOrderMessageColumns {
        /**
         * 用户ID
         */
        String FAMILY_SERVICE_ORDER_MESSAGE_USER_ID = "user_id";
        /**
         * 用户类型
         */
        String FAMILY_SERVICE_ORDER_MESSAGE_USER_TYPE = "user_type";
        /**
         * 用户姓名
         */
        String FAMILY_SERVICE_ORDER_MESSAGE_USERNAME = "username";
        /**
         * 用户手机号码
         */
        String FAMILY_SERVICE_ORDER_MESSAGE_PHONE = "phone";
        /**
         * 所属订单留言的ID
         */
        String FAMILY_SERVICE_ORDER_MESSAGE_ID = "service_order_message_id";
        /**
         * 订单的ID
         */
        String FAMILY_SERVICE_ORDER_MESSAGE_FAMILY_SERVICE_ID = "family_service_order_id";
        /**
         * 订单的留言内容
         */
        String FAMILY_SERVICE_ORDER_MESSAGE_CONTENT = "content";
        /**
         * 行写入时间
         */
        String FAMILY_SERVICE_ORDER_MESSAGE_ROW_ADD_TIME = "row_add_time";
        /**
         * 行更新时间
         */
        String FAMILY_SERVICE_ORDER_MESSAGE_ROW_UPDATE_TIME = "row_update_time";
        /**
         * 订单的类型
         */
        String FAMILY_SERVICE_ORDER_MESSAGE_ORDER_TYPE = "order_type";
        /**
         * 简单分页已经请求返回的数据
         */
        String FAMILY_SERVICE_ORDER_MESSAGE_START = "start";
        /**
         * 简单分页每页请求返回的数据
         */
        String FAMILY_SERVICE_ORDER_MESSAGE_COUNT = "count";
    }

    /**
     * Path segment for the family service order message table.
     */
    public static final String PATH_FAMILY_SERVICE_ORDER_MESSAGE = "family_service_order_message";

    /**
     * Holds the URI for order messages and a message-id URI shape.
     */
    public static final class FamilyServiceOrderMessage implements BaseColumns,
            FamilyServiceOrderMessageColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FAMILY_SERVICE_ORDER_MESSAGE).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_FAMILY_SERVICE_ORDER_MESSAGE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_FAMILY_SERVICE_ORDER_MESSAGE;


        private FamilyServiceOrderMessage() {

        }

        /**
         * Gives family_service_order_message/<serviceOrderMessageId>.
         */
        public static Uri buildFamilyServiceOrderMessageIdUri(String serviceOrderMessageId) {
            return CONTENT_URI.buildUpon().appendPath(serviceOrderMessageId).build();
        }

        /**
         * Reads index 1, the id appended by buildFamilyServiceOrderMessageIdUri.
         */
        public static String getFamilyServiceOrderMessageId(Uri uri) {
            return uri.getPathSegments().get(1);
        }


    }


	/* Family Service Order Sqlite Data */

    interface FamilyServiceOrderColumns {

        /**
         * 订单ID
         */
        String FAMILY_SERVICE_ORDER_ID = "order_id";
        /**
         * 家政父ID
         */
        String FAMILY_SERVICE_ORDER_FAMILY_SERVICE_ID = "family_service_id";
        /**
         * 家政子ID
         */
        String FAMILY_SERVICE_ORDER_SERVICE_ID = "order_service_id";
        /**
         * 退款开始时间
         */
        String FAMILY_SERVICE_ORDER_REFUND_BEGIN_TIME = "refund_begin_time";
        /**
         * 退款结束时间
         */
        String FAMILY_SERVICE_ORDER_REFUND_END_TIME = "refund_end_time";
        /**
         * 总金额
         */
        String FAMILY_SERVICE_ORDER_ALL_AMOUNT = "all_amount";
        /**
         * 售卖用户Id
         */
        String FAMILY_SERVICE_ORDER_SELL_USER_ID = "sell_user_id";

        /**
         * 售卖用户姓名
         */
        String FAMILY_SERVICE_ORDER_SELL_USER_NAME = "sell_user_name";
        /**
         * 购买用户Id
         */
        String FAMILY_SERVICE_ORDER_BUYER_USER_ID = "buyer_user_id";
        /**
         * 购买用户姓名
         */
        String FAMILY_SERVICE_ORDER_BUYER_USER_NAME = "buyer_user_name";
        /**
         * 支付状态
         */
        String FAMILY_SERVICE_ORDER_PAYMENT_STATUS = "payment_status";
        /**
         * Column name is "premises" without a payment prefix, the same string
         * ServiceOrderColumns.SERVICE_PREMISES uses.
         */
        String FAMILY_SERVICE_ORDER_PAYMENT_PREMISES = "premises";
        /**
         * 支付编码
         */
        String FAMILY_SERVICE_ORDER_PAYMENT_TYPE = "payment_type";
        /**
         * 缩略图地址
         */
        String FAMILY_SERVICE_ORDER_INDEX_TOUCH_URL_TUMB = "index_touch_url_tumb";
        /**
         * 订单计划服务时间
         */
        String FAMILY_SERVICE_ORDER_START_TIME = "start_time";
        String FAMILY_SERVICE_ORDER_SOURCE = "order_source";
        String FAMILY_SERVICE_ORDER_APPRAISAL_STATUS = "appraisal_status";
        String FAMILY_SERVICE_ORDER_SUM_NUMBER = "sum_number";
        /**
         * 订单渠道名称
         */
        String FAMILY_SERVICE_ORDER_CHANNEL_SERIAL = "channel_serial";


        String FAMILY_SERVICE_ORDER_PAY_AMOUNT = "pay_amount";
        /**
         * 支付渠道
         */
        String FAMILY_SERVICE_ORDER_PAY_CHANNEL = "pay_channel";
        /**
         * 支付时间
         */
        String FAMILY_SERVICE_ORDER_PAY_TIME = "pay_time";
        /**
         * 行写入时间
         */
        String FAMILY_SERVICE_ORDER_ROW_ADD_TIME = "row_add_time";
        /**
         * 订单产品项ID
         */
        String FAMILY_SERVICE_ORDER_ITEM_ID = "order_item_id";
        /**
         * 地址
         */
        String FAMILY_SERVICE_ORDER_FAMILY_ADDRESS = "family_address";
        /**
         * 服务单号
         */
        String FAMILY_SERVICE_ORDER_SERVICE_NUMBER = "service_number";
        /**
         * 消费的产品ID
         */
        String FAMILY_SERVICE_ORDER_PRODUCT_ID = "product_id";
        /**
         * 订单关闭时间
         */
        String FAMILY_SERVICE_ORDER_CLOSE_TIME = "order_close_time";
        /**
         * 使用积分可抵用金额
         */
        String FAMILY_SERVICE_ORDER_CREDIT_DEDUCTIBLE = "credit_deductible";
        /**
         * 订单备注 留言
         */
        String FAMILY_SERVICE_ORDER_REMARK = "remark";

        /**
         * 服务单状态
         */
        String FAMILY_SERVICE_ORDER_SERVICE_ORDER_STATUS = "service_order_status";
        /**
         * 退款备注
         */
        String FAMILY_SERVICE_ORDER_REFUND_REMARK = "refund_remark";
        String FAMILY_SERVICE_ORDER_PAYMENT_NUM = "payment_num";
        String FAMILY_SERVICE_ORDER_ARREASR_CHANNEL = "arreasr_channel";
        /**
         * 商品图片地址
         */
        String FAMILY_SERVICE_ORDER_IMAGE = "image";

        /**
         * 业主姓名
         */
        String FAMILY_SERVICE_ORDER_USER_NAME = "user_name";
        /**
         * 业主手机号码
         */
        String FAMILY_SERVICE_ORDER_PHONE = "phone";
        /**
         * 预计完成时间
         */
        String FAMILY_SERVICE_ORDER_FORECAST_SERVICE_TIME = "forecast_service_time";
        /**
         * 金额
         */
        String FAMILY_SERVICE_ORDER_AMOUNT = "amount";
        /**
         * The stored column name is "productAppraisalStatus", unlike the constant's name, so
         * queries have to reference this constant rather than a name derived from it.
         */
        String FAMILY_SERVICE_ORDER_PRODUCT_ITEM_DATA = "productAppraisalStatus";
        /**
         * 实际上门时间
         */
        String FAMILY_SERVICE_ORDER_ACTUAL_SERVICE_TIME = "actual_service_time";
        /**
         * 产品数量
         */
        String FAMILY_SERVICE_ORDER_QUANTITY = "quantity";
        /**
         * 简单分页已经请求返回的数据
         */
        String FAMILY_SERVICE_ORDER_START = "start";
        /**
         * The builders of FamilyServiceOrder carry an order type and a history flag as path
         * segments; these two columns have the matching names is_history and order_type.
         */
        String FAMILY_SERVICE_ORDER_IS_HISTORY = "is_history";
        String FAMILY_SERVICE_ORDER_TYPE = "order_type";
        String FAMILY_SERVICE_ORDER_CLOSE_REASON = "order_close_reason";
        /**
         * 服务单手机号码
         */
        String FAMILY_SERVICE_ORDER_SERVICE_PHONE = "service_phone";
        /**
         * 完成服务时间
         */
        String FAMILY_SERVICE_ORDER_COMPLETE_SERVICE_TIME = "complete_service_time";
        String FAMILY_SERVICE_ORDER_CREDIT_ARRIVED_WITH = "credit_arrived_with";
        /**
         * 户主姓名
         */
        String FAMILY_SERVICE_ORDER_HOUSE_HOLD_NAME = "house_hold_name";
        /**
         * 家政服务员姓名
         */
        String FAMILY_SERVICE_ORDER_SERVICE_PERSON = "service_person";
        /**
         * 门牌号
         */
        String FAMILY_SERVICE_ORDER_DOOR_NUMBER = "door_number";
        /**
         * 简单分页每页请求返回的数据
         */
        String FAMILY_SERVICE_ORDER_COUNT = "count";
        /**
         * 订单状态
         */
        String FAMILY_SERVICE_ORDER_STATUS = "status";
        /**
         * 订单终止时间
         */
        String FAMILY_SERVICE_ORDER_END_TIME = "end_time";
        /**
         * 订单退费状态
         */
        String FAMILY_SERVICE_ORDER_REFUND_STATUS = "refund_status";

        String FAMILY_SERVICE_ORDER_REGION = "region";

        String FAMILY_SERVICE_ORDER_USER_PROPLEM = "user_problem";

        String FAMILY_SERVICE_ORDER_PROBLEM_DESC = "problem_desc";

        String FAMILY_SERVICE_ORDER_EXCHANGE_AMOUNT = "exchange_amount";
        String FAMILY_SERVICE_ORDER_USER_TYPE = "user_type";
        String FAMILY_SERVICE_ORDER_PRODUCT_NAME = "product_name";
        String FAMILY_SERVICE_ORDER_IS_HANDLE = "is_handle";

        String FAMILY_SERVICE_ORDER_PAYMENT_NUIT = "payment_nuit";
        String FAMILY_SERVICE_ORDER_SERVICE_TYPE = "service_type";
        String FAMILY_SERVICE_ORDER_SERVICE_ADDRESS = "service_address";

        String FAMILY_SERVICE_ORDER_ACTUAL_COMPLETE_SERVICE_TIME = "actual_complete_service_time";
        /**
         * 游泳馆的图片地址
         */
        String FAMILY_SERVICE_ORDER_INDEX_MOBILE_URL_TUMB = "index_mobile_url_tumb";
    }

    /**
     * Path segment for the family service order table.
     */
    public static final String PATH_FAMILY_SERVICE_ORDER = "family_service_order";

    /**
     * Holds the family service order URI and three URI shapes of two, four and five segments, read
     * by getters at indexes 1 to 4.
     */
    public static final class FamilyServiceOrder implements BaseColumns,
            FamilyServiceOrderColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FAMILY_SERVICE_ORDER).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + "  ";
        /**
         * Evaluates to "vnd.android.cursor.item/family_service_order" for single-row results.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_FAMILY_SERVICE_ORDER;


        private FamilyServiceOrder() {

        }

        /**
         * Gives family_service_order/<serviceOrderId>, two segments; getOrderId reads the id back.
         */
        public static Uri buildServiceOrderIdUri(String serviceOrderId) {
            return CONTENT_URI.buildUpon().appendPath(serviceOrderId).build();
        }

        /**
         * Appends four values in a fixed order. Example: deleteServiceOrderByUri("u1", "2", "0",
         * "o9") gives .../family_service_order/u1/2/0/o9, so getUserId returns "u1", getOrderType
         * "2", getOrderHistory "0" and getDeleteId "o9".
         */
        public static Uri deleteServiceOrderByUri(String userId, String orderType, String isHistory, String orderId) {
            return CONTENT_URI.buildUpon().appendPath(userId).appendPath(orderType).appendPath(isHistory).appendPath(orderId).build();
        }

        /**
         * Same first three values as deleteServiceOrderByUri without the order id:
         * buildUserIdAndType("u1", "2", "0") gives .../family_service_order/u1/2/0, four segments.
         */
        public static Uri buildUserIdAndType(String buyerUserId, String Type, String isHistory) {
            return CONTENT_URI.buildUpon().appendPath(buyerUserId).appendPath(Type).appendPath(isHistory).build();
        }

        /**
         * Reads index 1; on a URI from buildServiceOrderIdUri this is the order id.
         */
        public static String getOrderId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads the same index 1 as getOrderId; on URIs from the two multi-segment builders it
         * holds the user id.
         */
        public static String getUserId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 2, the order type, so it needs a URI from buildUserIdAndType or
         * deleteServiceOrderByUri.
         */
        public static String getOrderType(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Reads index 3, the history flag, present in four- and five-segment URIs.
         */
        public static String getOrderHistory(Uri uri) {
            return uri.getPathSegments().get(3);
        }

        /**
         * Reads index 4, which only URIs from deleteServiceOrderByUri have; a four-segment URI
         * from buildUserIdAndType throws IndexOutOfBoundsException.
         */
        public static String getDeleteId(Uri uri) {
            return uri.getPathSegments().get(4);
        }


    }


	/* Family Service Sqlite Data */

    interface FamilyServiceColumns {

        /**
         * 家政服务id
         */
        String FAMILY_SERVICE_ID = "family_service_id";
        /**
         * 服务名称
         */
        String FAMILY_SERVICE_NAME = "name";
        /**
         * 服务电话
         */
        String FAMILY_SERVICE_PHONE = "phone";
        /**
         * 服务的约定时间
         */
        String FAMILY_SERVICE_ARRTIME = "arrtime";
        /**
         * 约定时间的详细信息
         */
        String FAMILY_SERVICE_ARRTIME_INFOR = "arrtime_infor";
        /**
         * 服务价格
         */
        String FAMILY_SERVICE_PRICE = "price";
        /**
         * 提供服务的人名
         */
        String FAMILY_SERVICE_PROVIDER = "provider";
        /**
         * 提供服务的地区
         */
        String FAMILY_SERVICE_SERAREA = "serarea";

    }

    /**
     * Path segment for the family service table.
     */
    public static final String PATH_FAMILY_SERVICE = "family_service";

    /**
     * Holds the family service URI and a service-id URI shape.
     */
    public static final class FamilyService implements BaseColumns,
            FamilyServiceColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FAMILY_SERVICE).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_FAMILY_SERVICE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_FAMILY_SERVICE;


        private FamilyService() {

        }

        /**
         * Gives family_service/<familyServiceId>, e.g. .../family_service/s3.
         */
        public static Uri buildFamilyServiceIdUri(String familyServiceId) {
            return CONTENT_URI.buildUpon().appendPath(familyServiceId).build();
        }


        /**
         * Reads index 1, returning "s3" for .../family_service/s3.
         */
        public static String getFamilyServiceId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }


	/*  Order Sqlite Data */

    interface OrderColumns {
        String ORDER_ID = "order_id";
        String ORDER_PRODUCT_ID = "product_id";
        String ORDER_PRODUCT_NAME = "product_name";
        String ORDER_PAY_AMOUNT = "pay_amount";
        String ORDER_QUANTITY = "quantity";
        String ORDER_TYPE = "type";
    }

    public static final String PATH_ORDER = "order";

    /**
     * Holds the order URI and an order-id URI shape.
     */
    public static final class Order implements BaseColumns, OrderColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ORDER).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_ORDER;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_ORDER;


        private Order() {
        }

        /**
         * Gives order/<orderId>, two segments.
         */
        public static Uri buildOrderIdUri(String orderId) {
            return CONTENT_URI.buildUpon().appendPath(orderId).build();
        }

        /**
         * Reads index 1, the order id appended by buildOrderIdUri.
         */
        public static String getOrderId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

	/* Service Order Sqlite Data */

    interface ServiceOrderColumns {
        /**
         * 服务单订单号
         */
        String SERVICE_ORDER_ID = "order_id";

        /**
         * 订单类型
         */
        String SERVICE_ORDER_TYPE = "order_type";

        /**
         * 图片地址
         */
        String SERVICE_ARR_IMAGE = "arr_image";

        /**
         * 是否为历史订单
         */
        String SERVICE_IS_HISTORY = "is_history";
        /**
         * 订单结束时间
         */
        String SERVICE_ORDER_END_TIME = "order_end_time";
        /**
         * 购买用户ID
         */
        String SERVICE_BUYER_USER_ID = "buyer_user_id";
        /**
         * 服务类型
         */
        String SERVICE_SERVICE_TYPE = "service_type";
        /**
         * 用户提交的问题
         */
        String SERVICE_USER_PROBLEM = "user_problem";
        /**
         * 付款地址
         */
        String SERVICE_PREMISES = "premises";
        /**
         * 门牌号
         */
        String SERVICE_DOOR_NUMBER = "door_number";
        /**
         * 订单状态
         */
        String SERVICE_STATUS = "status";
        String SERVICE_APPRAISAL_STATUS = "appraisal_status";
        /**
         * 家政服务员的名字
         */
        String SERVICE_SERVICE_PERSON = "service_person";
        /**
         * 手机号码
         */
        String SERVICE_PHONE = "phone";
        /**
         * 地址信息
         */
        String SERVICE_REGION = "region";
        /**
         * 购买者姓名
         */
        String SERVICE_BUYER_USER_NAME = "buyer_user_name";

        /**
         * 订单的写入时间
         */
        String SERVICE_ROW_ADD_TIME = "row_add_time";

    }

    /**
     * Path segment for the service order table.
     */
    public static final String PATH_SERVICE_ORDER = "service_order";

    /**
     * Holds the service order URI and a URI keyed by user then order type.
     */
    public static final class ServiceOrder implements BaseColumns,
            ServiceOrderColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SERVICE_ORDER).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_SERVICE_ORDER;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_SERVICE_ORDER;

        private ServiceOrder() {

        }

        /**
         * User id first, type second. Example: buildServiceOrderUserIdUri("u2", "1") gives
         * .../service_order/u2/1, with "u2" at index 1 and "1" at index 2.
         */
        public static Uri buildServiceOrderUserIdUri(String userId, String type) {
            return CONTENT_URI.buildUpon().appendPath(userId).appendPath(type).build();
        }

        /**
         * Reads index 1, the user id.
         */
        public static String getServiceOrderUserId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 2, the type; needs the three-segment URI from buildServiceOrderUserIdUri.
         */
        public static String getServiceOrderType(Uri uri) {
            return uri.getPathSegments().get(2);
        }

    }


	/* Purchased Product Sqlite Data */

    interface PurchasedProductColumns {
        String USER_ID = "user_id";
        String PRODUCT_ID = "product_id";
        String PRODUCT_NAME = "product_name";
        String PRODUCT_PRICE = "product_price";
        String PRODUCT_STATUS = "product_status";
        String GROUP_NAME = "group_name";
        String IF_PLATFORM_ACTIVITIES = "if_platform_activities";
        String CITY_NAME = "city_name";
        String MARKET_PRICE = "market_price";
        String ACTIVITIES_TYPE = "activities_type";
        String ACTIVITIES_ID = "activities_id";
        String CITY_ID = "city_id";
        String KEYWORD = "keyword";
        String PRODUCT_TYPE_NAME = "product_type_name";
        String ACTIVITIES_PRODUCT_NAME = "activities_product_name";
        String GROUP_INFO = "group_info";
        String MOBILEURL = "mobileurl";
        String STOCK = "stock";
        String LABEL = "label";
        String SKUCODE = "skuCode";
        String SELLING_PRICE = "selling_price";
        String ACTIVITIES_PRICE = "activities_price";
        String REFERENCE_PRICE = "reference_price";
        String PRODUCT_TYPE_CODE = "product_type_code";
        String PRODUCT_SUBTITLE = "product_subtitle";
    }

    /**
     * Path segment for the purchased product table.
     */
    public static final String PURCHASED = "purchased";

    /**
     * Holds the purchased product URI and a user-keyed URI shape.
     */
    public static final class PurchasedProduct implements BaseColumns, PurchasedProductColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PURCHASED).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PURCHASED;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PURCHASED;

        /**
         * Gives purchased/<userId>, e.g. .../purchased/u4.
         */
        public static Uri buildUserId(String userId) {
            return CONTENT_URI.buildUpon().appendPath(userId).build();
        }

        /**
         * Reads index 1, returning "u4" for .../purchased/u4.
         */
        public static String getUserId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

	/* Evaluate Sqlite Data */

    interface EvaluateColumns {
        String EVALUATE_ID = "evaluate_id";
        String EVALUATE_USER_ID = "user_id";
        String EVALUATE_USER_NAME = "user_name";
        String EVALUATE_APPRAISAL_STATUS = "appraisal_status";
        String EVALUATE_PRODUCT_APPRAISAL_STATUS = "product_appraisal_status";
        String EVALUATE_ORDER_ITEM_ID = "order_item_id";
        String EVALUATE_ORDER_TYPE = "order_type";
        String EVALUATE_ORDER_ID = "order_id";
        String EVALUATE_AMOUNT = "amount";
        String EVALUATE_PRODUCT_ID = "product_id";
        String EVALUATE_PRODUCT_NAME = "product_name";
        String EVALUATE_DELIVERY_ADDRESS = "evaluate_delivery_address";
        String EVALUATE_PRODUCT_IMG = "evaluate_product_img";
        String EVALUATE_SERVICE_QUALITY_SCORE = "service_quality_score";
        String EVALUATE_SERVICE_ATTITUDE_SCORE = "service_attitude_score";
        String EVALUATE_SERVICE_SPEED_SCORE = "service_speed_score";
        String EVALUATE_STATUS = "status";
        String EVALUATE_COMMENT = "comment";
        String EVALUATE_REPLY_TIME = "reply_time";
        String EVALUATE_REPLY_USER_NAME = "reply_user_name";
        /**
         * Named "count", which is a different column from the inherited _COUNT ("_count").
         */
        String EVALUATE_ORDER_COUNT = "count";
        String EVALUATE_QUANTITY = "quantity";
        String EVALUATE_SKU_NAME = "sku_name";
        String EVALUATE_PRICE = "evaluate_price";
        String EVALUATE_START = "start";
        String EVALUATE_TYPE = "evaluate_type";
        String EVALUATE_GOOD_NUMBER = "good_number";
        String EVALUATE_BAD_NUMBER = "bad_number";
        String EVALUATE_MIDDLE_NUMBER = "middle_number";
        String EVALUATE_ROW_UPDATE_TIME = "row_update_time";
        String EVALUATE_ROW_ADD_TIME = "row_add_time";
        String EVALUATE_PAYMENT_NUMBER = "evaluate_payment_num";
        String EVALUATE_DESCRIPTION = "description";
        String EVALUATE_HEAD_IMG = "user_head_img";
        String EVALUATE_INDEX_MOBILE_URL_THUMB = "index_mobile_url_thumb";
        String EVALUATE_PRODUCT_ITEM_DATA = "product_item_data";
        String EVALUATE_APPRAISAL_TIME = "appraisal_time";
        String EVALUATE_ORDER_END_TIME = "order_end_time";

    }

    /**
     * Path segment for the evaluate table.
     */
    public static final String PATH_EVALUATE = "evaluate";

    /**
     * Holds the evaluation URI and three shapes: by evaluation id (two segments), by product and
     * appraisal status (three), and by user and type with a fixed "type" tail (four).
     */
    public static final class Evaluate implements BaseColumns, EvaluateColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVALUATE).build();
        /**
         * The MIME subtype is "evaluates", plural, so it does not equal PATH_EVALUATE; comparisons
         * have to use these constants.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/evaluates";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/evaluates";


        private Evaluate() {
        }

        /**
         * Gives evaluate/<evaluateId>, read back by getEvaluateId.
         */
        public static Uri buildEvaluateIdUri(String evaluateId) {
            return CONTENT_URI.buildUpon().appendPath(evaluateId).build();
        }

        /**
         * Example: buildByProductIdAndAppraisalStatus("p8", "1") gives .../evaluate/p8/1;
         * getProductId returns "p8" and getAppraisalStatus returns "1".
         */
        public static Uri buildByProductIdAndAppraisalStatus(String productId, String appraisalStatus) {
            return CONTENT_URI.buildUpon().appendPath(productId).appendPath(appraisalStatus).build();
        }

        /**
         * Example: buildEvaluateTypeUri("u6", "2") gives .../evaluate/u6/2/type, four segments,
         * one more than the product/status shape, with the literal "type" last.
         */
        public static Uri buildEvaluateTypeUri(String userId, String type) {
            return CONTENT_URI.buildUpon().appendPath(userId).appendPath(type).appendPath("type").build();
        }

        /**
         * Reads index 2, which for .../evaluate/u6/2/type is the type argument "2", not the
         * literal tail.
         */
        public static String getEvaluateType(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Reads index 1, the user id in URIs from buildEvaluateTypeUri.
         */
        public static String getUserId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 1, the id appended by buildEvaluateIdUri.
         */
        public static String getEvaluateId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 1, the product id in URIs from buildByProductIdAndAppraisalStatus.
         */
        public static String getProductId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 2, the appraisal status; needs at least three segments.
         */
        public static String getAppraisalStatus(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }


	/*  Product Class Sqlite Data */

    interface ProductClassColumns {

        String PRODUCT_TYPE_CODE = "product_type_code";
        String PRODUCT_TYPE_NAME = "product_type_name";
        String OLD_PRODUCT_TYPE_CODE = "old_Product_Type_Code";
        String PRODUCT_TYPE_PARENTS_CODE = "product_Type_Parents_Code";
        String PRODUCT_CLASS_APP_URL = "product_class_app_url";
        String PRODUCT_CLASS_TOUCH_URL = "product_class_touch_url";
        /**
         * Column name product_type_sort is also used by ProductColumns.PRODUCT_CLASS_TYPE_SORT, so
         * both tables carry a column of that name.
         */
        String PRODUCT_CLASS_TYPE_SORT = "product_type_sort";
        String PRODUCT_CLASS_TYPE_DESCRIPTION = "product_type_description";
        String RAW_ADD_TIME = "raw_add_time";
        String RAW_UPDATE_TIME = "raw_update_time";

    }

    /**
     * Path segment for the product class table.
     */
    public static final String PATH_PRODUCT_CLASS = "product_class";

    /**
     * Holds the product class URI and two shapes that both put a type id at index 1.
     */
    public static final class ProductClass implements BaseColumns, ProductClassColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PRODUCT_CLASS).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_PRODUCT_CLASS;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_PRODUCT_CLASS;


        private ProductClass() {
        }

        /**
         * Gives product_class/<parentTypeId>/parent, three segments with the literal "parent"
         * last, so it differs in length from the URI of buildProductTypeUri.
         */
        public static Uri buildParentTypeIdUri(String parentTypeId) {
            return CONTENT_URI.buildUpon().appendPath(parentTypeId).appendPath("parent").build();
        }

        /**
         * Gives product_class/<productTypeId>, two segments.
         */
        public static Uri buildProductTypeUri(String productTypeId) {
            return CONTENT_URI.buildUpon().appendPath(productTypeId).build();
        }

        /**
         * Reads index 1, which is the parent id for URIs from buildParentTypeIdUri and the type id
         * for URIs from buildProductTypeUri.
         */
        public static String getTypeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

	/* Product Sqlite Data */

    interface ProductColumns {
        String PRODUCT_ID = "product_id";
        String PRODUCT_INFOR = "_infor";
        String PRODUCT_CARD_ACTIVITIES = "product_card_activities";
        String PRODUCT_SELL_USER_NAME = "sell_user_name";
        String PRODUCT_ORDER_TYPE = "order_type";
        String PRODUCT_MONTHLY_SALES = "sales";
        String PRODUCT_EARNEST_MONEY = "earnest_money";
        String PRODUCT_ACTIVITIES_TYPE = "activities_type";
        String PRODUCT_IN = "_in";
        String PRODUCT_ACTIVITIES_ID = "activities_id";
        String PRODUCT_COUNT = "count";
        String PRODUCT_STOCK = "product_stock";
        String PRODUCT_SELL_USER_ID = "sell_user_id";
        String PRODUCT_IMAGE_ADDRESS = "image_address";
        String PRODUCT_PRICE = "price";
        String PRODUCT_TYPE = "type";
        String PRODUCT_CLASS_TYPE_SORT = "product_type_sort";
        String PRODUCT_PAY_MODE = "pay_mode";
        String PRODUCT_NAME = "name";
        String PRODUCT_START = "start";

        String PRODUCT_ROW_UPDATE_TIME = "row_update_time";
        String PRODUCT_ROW_ADD_TIME = "row_add_time";
    }

    /**
     * Path segment for the product table.
     */
    public static final String PATH_PRODUCT = "product";

    /**
     * Holds the product URI and two shapes: by product id, and by product type with a city query
     * parameter.
     */
    public static final class Product implements BaseColumns, ProductColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PRODUCT).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_PRODUCT;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_PRODUCT;


        private Product() {
        }

        /**
         * Gives product/<productId>, two segments.
         */
        public static Uri buildProductIdUri(String productId) {
            return CONTENT_URI.buildUpon().appendPath(productId).build();
        }

        /**
         * Example: buildProductTypeUri("t1", "5") gives .../product/t1/type?cityId=5; the query is
         * not part of getPathSegments, so the path is [product, t1, type].
         */
        public static Uri buildProductTypeUri(String productType, String cityId) {
            return CONTENT_URI.buildUpon().appendPath(productType).appendPath("type").appendQueryParameter("cityId", cityId).build();
        }

        /**
         * Reads index 1, which is the product id for buildProductIdUri output and the product type
         * for buildProductTypeUri output.
         */
        public static String getProductId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }


	/*  MessageService Sqlite Data */

    interface MessageServiceColumns {
        String MESSAGE_SERVICE_ID = "message_service_id";
        String MESSAGE_SERVICE_MEMBER_COMMUNITY_ID = "member_community_id";
        String MESSAGE_SERVICE_MEMBER_SHOP_CLASS_ID = "member_shop_class_id";
        String MESSAGE_SERVICE_CLASS_NAME = "class_name";
        String MESSAGE_SERVICE_NAME = "name";
        String MESSAGE_SERVICE_GPS = "gps";
        String MESSAGE_SERVICE_PER_PRICE = "per_price";
        String MESSAGE_SERVICE_LOVE = "love";
        String MESSAGE_SERVICE_HITS = "hits";
        String MESSAGE_SERVICE_GRADE = "grade";
        String MESSAGE_SERVICE_LEVEL = "level";
        String MESSAGE_SERVICE_IMAGE_URL = "image_url";
        String MESSAGE_SERVICE_IMAGE_URL_THUMB1 = "image_url_thumb1";
        String MESSAGE_SERVICE_IMAGE_URLS_THUMB1 = "image_urls_thumb1";
        String MESSAGE_SERVICE_IMAGE_URLS_THUMB2 = "image_urls_thumb2";
        String MESSAGE_SERVICE_IMAGE_URL_THUMB2 = "image_url_thumb2";
        String MESSAGE_SERVICE_AUTHED = "authed";
        String MESSAGE_SERVICE_FEATURE = "feature";
        String MESSAGE_SERVICE_LINK_MAN = "linkman";
        String MESSAGE_SERVICE_PHONE = "phone";
        String MESSAGE_SERVICE_ADDRESS = "address";
        String MESSAGE_SERVICE_IMAGE_URLS = "image_urls";
        String MESSAGE_SERVICE_ABOUT = "about";
        String MESSAGE_SERVICE_IS_EXPRESS = "is_express";
        String MESSAGE_SERVICE_IS_ORDER = "is_order";
        String MESSAGE_SERVICE_RAW_ADD_TIME = "raw_add_time";
        String MESSAGE_SERVICE_RAW_UPDATE_TIME = "raw_update_time";
    }

    /**
     * Path segment for the message service table.
     */
    public static final String PATH_MESSAGE_SERVICE = "message_service";

    /**
     * Holds the message service URI and two shapes: by service id, and by community then shop
     * class.
     */
    public static final class MessageService implements BaseColumns, MessageServiceColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGE_SERVICE).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_MESSAGE_SERVICE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_MESSAGE_SERVICE;


        private MessageService() {
        }


        /**
         * Gives message_service/<messageServiceId>, two segments.
         */
        public static Uri buildMessageServiceIdUri(String messageServiceId) {
            return CONTENT_URI.buildUpon().appendPath(messageServiceId).build();
        }

        /**
         * Example: buildMessageServiceCommunitShopClassId("m1", "k2") gives
         * .../message_service/m1/k2; getMemberCommunityId returns "m1" and getMemberShopClassId
         * returns "k2".
         */
        public static Uri buildMessageServiceCommunitShopClassId(String communityId, String shopClassId) {
            return CONTENT_URI.buildUpon().appendPath(communityId).appendPath(shopClassId).build();
        }


        /**
         * Reads index 1, the service id from buildMessageServiceIdUri output.
         */
        public static String getMessageServiceId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads the same index 1 as getMessageServiceId; on a three-segment URI it holds the
         * community id.
         */
        public static String getMemberCommunityId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 2, the shop class id, present only in three-segment URIs.
         */
        public static String getMemberShopClassId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

	/* Message Service Category Sqlite Data */

    interface MessageServiceCategoryColumns {
        String MESSAGE_SERVICE_CATEGORY_ID = "message_service_category_id";
        String MESSAGE_SERVICE_CATEGORY_PARENT_ID = "parent_id";
        String MESSAGE_SERVICE_CATEGORY_NAME = "name";
        String MESSAGE_SERVICE_CATEGORY_ESTATE_ID = "estate_id";
        String MESSAGE_SERVICE_CATEGORY_SORT = "sort";
        String MESSAGE_SERVICE_CATEGORY_PARENT_NAME = "parent_name";
        String MESSAGE_SERVICE_CATEGORY_IS_PARENT = "is_parent";
        String MESSAGE_SERVICE_CATEGORY_COUNT = "count";
        String MESSAGE_SERVICE_CATEGORY_STATUS = "status";
        String MESSAGE_SERVICE_CATEGORY_RAW_ADD_TIME = "raw_add_time";
        String MESSAGE_SERVICE_CATEGORY_RAW_UPDATE_TIME = "raw_update_time";

    }

    /**
     * Path segment for the message service category table.
     */
    public static final String PATH_MESSAGE_SERVICE_CATEGORY = "message_service_category";

    /**
     * Holds the category URI and two shapes: by category id, and by category then shop class with
     * a fixed "message_service" tail.
     */
    public static final class MessageServiceCategory implements BaseColumns, MessageServiceCategoryColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGE_SERVICE_CATEGORY).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_MESSAGE_SERVICE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_MESSAGE_SERVICE;


        private MessageServiceCategory() {
        }

        /**
         * Gives message_service_category/<messageServiceCategoryId>, two segments.
         */
        public static Uri buildMessageServiceCategoryIdUri(String messageServiceCategoryId) {
            return CONTENT_URI.buildUpon().appendPath(messageServiceCategoryId).build();
        }

        /**
         * Example: buildMessageServiceMemberShopClassId("c1", "k2") gives
         * .../message_service_category/c1/k2/message_service, four segments ending in the literal
         * "message_service".
         */
        public static Uri buildMessageServiceMemberShopClassId(String messageServiceCategoryId, String messageServiceMemberShopClassId) {
            return CONTENT_URI.buildUpon().appendPath(messageServiceCategoryId).appendPath(messageServiceMemberShopClassId).appendPath("message_service").build();
        }

        /**
         * Reads index 1, the category id, from URIs of either builder.
         */
        public static String getMessageServiceCategoryId(Uri uri) {

            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 2, the shop class id, so it needs the four-segment URI from
         * buildMessageServiceMemberShopClassId.
         */
        public static String getMessageServiceMemberShopClassId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

	/* MyEstate Sqlite Data */

    interface MyEstateColumns {

        String MY_ESTATE_IS_DEFAULT = "is_default";
        String MY_ESTATE_MEMBER_COMMUNITY_ESTATES_ID = "member_community_estates_id";
        String MY_ESTATE_MEMBER_COMMUNITY_ID = "member_community_id";
        String MY_ESTATE_MEMBER_ESTATES_ID = "member_estates_id";
        String MY_ESTATE_MEMBER_COMMUNITY_NAME = "member_community_name";
        String MY_ESTATE_PROVINCE = "province";

        String MY_ESTATE_HOUSE_OWNER = "house_owner";

        String MY_ESTATE_USER_ID = "user_id";
        String MY_ESTATE_NO_TREAD = "no_tread";
        String MY_ESTATE_HOUSE_NUMBER = "house_number";
        String MY_ESTATE_ESTATE_CITY = "estate_city";
        String MY_ESTATE_COUNTY = "county";
        String MY_ESTATE_ADDRESS = "address";
        String MY_ESTATE_ID = "estate_id";
        String MY_ESTATE_ROW_ADD_TIME = "row_add_time";
        String MY_ESTATE_ROW_UPDATE_TIME = "row_update_time";
    }

    /**
     * Path segment for the my_estate table.
     */
    public static final String PATH_MY_ESTATE = "my_estate";

    /**
     * Holds the my_estate URI and a user-keyed URI that also carries a city query parameter.
     */
    public static final class MyEstate implements BaseColumns, MyEstateColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MY_ESTATE).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_MY_ESTATE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_MY_ESTATE;

        private MyEstate() {
        }

        /**
         * Example: buildUserIdUri("u1", "5") gives .../my_estate/u1?cityId=5; the city travels
         * only as a query parameter, so it is not a path segment.
         */
        public static Uri buildUserIdUri(String UserId, String city) {
            return CONTENT_URI.buildUpon().appendPath(UserId).appendQueryParameter("cityId", city).build();
        }

        /**
         * Reads index 1, the user id; the cityId query parameter does not affect segment indexes.
         */
        public static String getUserId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

	/* Address Sqlite Data */

    interface AddressColumns {

        String ADDRESS_ID = "address_id";
        String ADDRESS_CONSIGNEE = "consignee";
        String ADDRESS_USER_ID = "user_id";
        String ADDRESS_PROVINCE = "region_province";
        String ADDRESS_PROVINCEID = "region_provinceId";
        String ADDRESS_CITY = "region_city";
        String ADDRESS_COUNTY = "region_county";
        String ADDRESS_CITYID = "region_cityId";
        String ADDRESS_COUNTYID = "region_countyId";
        String ADDRESS_PHONE = "phone";
        String ADDRESS_DETAIL = "detail";
        String ADDRESS_IS_DEFAULT = "is_default";
        String ADDRESS_MEMBER_DELIVER_ADDRESS_ID = "member_deliver_address_id";
        String ADDRESS_ROW_UPDATE_TIME = "row_update_time";
    }

    public static final String PATH_ADDRESS = "address";
    public static final String PATH_ADDRESS_REGION = "address_region";

    /**
     * Holds the address URI and two one-id builders with getters that read indexes 1 and 2.
     */
    public static final class Address implements BaseColumns, AddressColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ADDRESS).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_ADDRESS;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_ADDRESS;

        private Address() {
        }

        /**
         * Gives address/<addressUserId>, two segments.
         */
        public static Uri buildAddressUserUri(String addressUserId) {
            return CONTENT_URI.buildUpon().appendPath(addressUserId).build();
        }

        /**
         * Produces the same two-segment shape as buildAddressUserUri, so the URI alone does not
         * record which kind of id it carries.
         */
        public static Uri buildAddressUri(String addressId) {
            return CONTENT_URI.buildUpon().appendPath(addressId).build();
        }

        /**
         * Reads index 1, the value appended by either builder above.
         */
        public static String getAddressUserId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 2, so the URI must have at least three path segments; with fewer, List.get
         * throws IndexOutOfBoundsException.
         */
        public static String getAddressId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

	/* Integral Record Sqlite Data */

    interface IntegralRecordColumns {
        String INTEGRAL_RECORD_MEMBER_POINTS_LOG_ID = "member_points_log_id";
        String INTEGRAL_RECORD_OUT_BIZ_NO = "out_biz_no";
        String INTEGRAL_RECORD_POINTS = "points";
        String INTEGRAL_RECORD_POINTS_BALANCE = "points_balance";
        String INTEGRAL_RECORD_POINTS_CONTENT = "points_content";
        String INTEGRAL_RECORD_POINTS_DIRECTION = "points_direction";
        String INTEGRAL_RECORD_RAW_ADD_TIME = "raw_add_time";
        String INTEGRAL_RECORD_RAW_UPDATE_TIME = "raw_update_time";
        String INTEGRAL_RECORD_SOURCE = "source";
        String INTEGRAL_RECORD_USER_ID = "user_id";
    }

    /**
     * Path segment for the integral record table.
     */
    public static final String PATH_INTEGRAL_RECORD = "integral_record";

    /**
     * Holds the integral record URI, two one-id builders, and getters at indexes 1 and 2.
     */
    public static final class IntegralRecord implements BaseColumns, IntegralRecordColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_INTEGRAL_RECORD).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_INTEGRAL_RECORD;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_INTEGRAL_RECORD;

        private IntegralRecord() {
        }

        /**
         * Gives integral_record/<memberPointsLogId>, two segments.
         */
        public static Uri buildMemberPointsLogIdUri(String memberPointsLogId) {
            return CONTENT_URI.buildUpon().appendPath(memberPointsLogId).build();
        }

        /**
         * Gives integral_record/<userId>, the same two-segment shape as buildMemberPointsLogIdUri.
         */
        public static Uri buildMemberPointsUserIdUri(String userId) {
            return CONTENT_URI.buildUpon().appendPath(userId).build();
        }

        /**
         * Reads index 1, the value appended by either builder.
         */
        public static String getMemberUserId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 2, so the URI must have at least three path segments, otherwise
         * IndexOutOfBoundsException is thrown.
         */
        public static String getMemberPointsLogId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

	/* Estate Room Sqlite Data */

    interface EstateRoomColumns {
        /*openapi返回的关键信息*/
        String MEMBER_COMMUNITY_ESTATES_ID = "member_community_estates_id";
        String MEMBER_COMMUNITY_ID = "member_community_id";
        String MEMBER_COMMUNITY_NAME = "member_community_name";
        String BUILDING_NUM = "building_num";
        String BUILDING_NAME = "building_name";
        String UNIT_NUM = "unit_num";
        String UNIT_NAME = "unit_name";
        String FLOOR = "floor";
        String RESIDENT_NUM = "resident_num";
        String PROJECT_NUM = "project_num";
        String OWNER_NUM = "owner_num";
        String FLOOR_NAME = "floor_name";
        String RESIDENT_NAME = "resident_name";
        String PROJECT_NAME = "project_name";
        String OWNER_NAME = "owner_name";
        String RAW_ADD_TIME = "raw_add_time";
        String RAW_UPDATE_TIME = "raw_update_time";

        /*
         * 客户端数据库新添加来辅助显示的
		 */
        // 1,选择小区,2,选择楼号,3,选择楼层,4,选择房间（就是选择业主）
        String CHOOSE_TYPE = "choose_type";
    }

    /**
     * Path segment for the estate room table.
     */
    public static final String PATH_ESTATE_ROOM = "estate_room";

    /**
     * Holds the estate room URI and four builders whose URIs grow by one segment each, all ending
     * in the literal "add" and carrying the city as a query parameter.
     */
    public static final class EstateRoom implements BaseColumns, EstateRoomColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ESTATE_ROOM).build();

        /**
         * Example: buildEstateSearchmemberCommunityId1Uri("c1", "5") gives
         * .../estate_room/c1/add?cityId=5, path [estate_room, c1, add].
         */
        public static Uri buildEstateSearchmemberCommunityId1Uri(String memberCommunityId, String currentCityId) {
            return CONTENT_URI.buildUpon().appendPath(memberCommunityId).appendPath("add").appendQueryParameter("cityId", currentCityId).build();
        }

        /**
         * Adds one value before "add": ("c1", "u2", "5") gives .../estate_room/c1/u2/add?cityId=5,
         * four segments.
         */
        public static Uri buildEstateSearchmemberCommunityId2Uri(String memberCommunityId, String unit_name, String currentCityId) {
            return CONTENT_URI.buildUpon().appendPath(memberCommunityId).appendPath(unit_name).appendPath("add").appendQueryParameter("cityId", currentCityId).build();
        }

        /**
         * Adds two values before "add": ("c1", "b3", "u2", "5") gives
         * .../estate_room/c1/b3/u2/add?cityId=5, five segments.
         */
        public static Uri buildEstateSearchmemberCommunityId3Uri(String memberCommunityId, String building_name, String unit_name, String currentCityId) {
            return CONTENT_URI.buildUpon().appendPath(memberCommunityId).appendPath(building_name).appendPath(unit_name).appendPath("add").appendQueryParameter("cityId", currentCityId).build();
        }

        /**
         * Adds three values before "add": ("c1", "b3", "u2", "f4", "5") gives
         * .../estate_room/c1/b3/u2/f4/add?cityId=5, six segments.
         */
        public static Uri buildEstateSearchmemberCommunityId4Uri(String memberCommunityId, String building_name, String unit_name, String floor_name, String currentCityId) {
            return CONTENT_URI.buildUpon().appendPath(memberCommunityId).appendPath(building_name).appendPath(unit_name).appendPath(floor_name).appendPath("add").appendQueryParameter("cityId", currentCityId).build();
        }


    }


	/* Estate Sqlite Data */

    interface EstateColumns {

        String ESTATE_ID = "estate_id";
        String ESTATE_MEMBER_PROPERTY_COMMUNITY_ID = "member_property_company_id";
        String ESTATE_MEMBER_PROPERTY_COMMUNITY_NAME = "member_property_company_name";
        String ESTATE_MEMBER_COMMUNITY_ID = "member_community_id";
        String ESTATE_MEMBER_COMMUNITY_APPKEY_ID = "member_community_appkey_id";
        String ESTATE_NAME = "name";
        String ESTATE_ROW_ADD_TIME = "row_add_time";
        String ESTATE_ROW_UPDATE_TIME = "row_update_time";
        String ESTATE_PROVINCE = "province";
        String ESTATE_TYPE = "type";
        String ESTATE_INTRODUCTION = "introduction";
        String ESTATE_ADDRESS = "address";
        String ESTATE_IMGS = "imgs";
        String ESTATE_PHONE = "phone";
        String ESTATE_SEARCH_KEY = "searck_key";
        String ESTATE_STATUS = "status";

        String ESTATE_IS_IMPORT_DATA = "is_import_data";
    }

    /**
     * Path segment for the estate table.
     */
    public static final String PATH_ESTATE = "estate";

    /**
     * Holds the estate URI and two shapes: a search key with a city query parameter, and a type
     * with a fixed "type" tail.
     */
    public static final class Estate implements BaseColumns, EstateColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ESTATE).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_ESTATE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_ESTATE;

        private Estate() {
        }

        /**
         * Example: buildEstateSearchKeyUri("park", "5") gives .../estate/park?cityId=5; appendPath
         * percent-encodes the key, so spaces or slashes stay inside the one segment.
         */
        public static Uri buildEstateSearchKeyUri(String searchKey, String city) {
            return CONTENT_URI.buildUpon().appendPath(searchKey).appendQueryParameter("cityId", city).build();
        }

        /**
         * Reads index 1 and returns the decoded search key, e.g. "park".
         */
        public static String getEstateSearchKey(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Gives estate/<type>/type, three segments with the literal "type" last.
         */
        public static Uri buildEstateTypeUri(String type) {
            return CONTENT_URI.buildUpon().appendPath(type).appendPath("type").build();
        }

        /**
         * Reads index 1, the type argument; the literal "type" sits at index 2.
         */
        public static String getEstateType(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

	/* Service Identifie Sqlite Data */

    interface ServiceIdentifieColumns {

        String IDENTIFIE_ORDER_TYPE = "order_type";
        String IDENTIFIE_PRODUCT_ID = "product_id";
        String IDENTIFIE_PRODUCT_NAME = "product_name";
        String IDENTIFIE_PRODUCT_TYPE_ID = "product_type_id";
        String IDENTIFIE_PRODUCT_TYPE_NAME = "product_type_name";

    }

    /**
     * Path segment for the service identifie table.
     */
    public static final String PATH_SERVICE_IDENTIFIE = "service_identifie";

    /**
     * Holds the service identifie URI and a URI keyed by product name.
     */
    public static final class ServiceIdentifie implements BaseColumns, ServiceIdentifieColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SERVICE_IDENTIFIE).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PATH_SERVICE_IDENTIFIE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PATH_SERVICE_IDENTIFIE;

        private ServiceIdentifie() {
        }

        /**
         * The product name becomes a percent-encoded path segment, so a name with spaces or "/"
         * still occupies exactly one segment.
         */
        public static Uri buildProductNameUri(String productName) {
            return CONTENT_URI.buildUpon().appendPath(productName).build();
        }

        /**
         * Reads index 1 and returns the product name decoded back to the string given to
         * buildProductNameUri.
         */
        public static String getProductName(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

	/* REASONABLE_PRICE Sqlite Data */

    interface ReasonablePriceColumns {

        /**
         * Column "id" is separate from the inherited "_id" that ReasonablePrice also exposes
         * through BaseColumns.
         */
        String ID = "id";

        String ACTIVITIES_ID = "activities_id";

        String ACTIVITIES_STATE = "activities_state";

        String ACTIVITIES_TYPE = "activities_type";
        String ACTIVITIES_MARKETPRICE = "activities_marketprice";
        String ACTIVITIES_PRODUCTPRICE = "activities_productprice";
        String ACTIVITIES_PROPAGANDA = "activities_propaganda";
        String ACTIVITIES_BUYNUMBER = "activities_buynumber";
        String ACTIVITIES_PREFERENTIALNUMBER = "activities_preferentialnumber";
        String ACTIVITIES_ALLNUMBER = "activities_allnumber";
        String ACTIVITIES_CITY_NAME = "activities_city_name";
        String ACTIVITIES_CITY_ID = "activities_city_Id";
        String SKUCODE_PRICE = "skucode_price";
        String SKUCODE = "skuCode";
        String ACTIVITIES_ENDTIME = "activities_endtime";
        String INDEXMOBILEURL_TUMB = "indexmobileUrl_tumb";
        String INDEXTOUCHURL_TUMB = "indextouchUrl_tumb";
        String ACTIVITIES_STARTTIME = "activities_starttime";
        String GROUP_NAME = "group_name";
        String POINT_TIME = "point_time";

        String ACTIVITIES_PRODUCTNAME = "activities_productname";
        String ACTIVITIES_NAME = "activities_name";
        String IF_ADD_SHOPPINGCART = "if_add_shoppingcart";
        String REMAIN_TIME = "remain_time";
        String TO_BEGAIN_TIME = "to_begain_time";

        String PRODUCT_ID = "product_Id";
        String MERCHANT_ID = "merchant_id";
        /**
         * 高品质时尚活动 的 月销售量
         */
        String ACTIVITIES_MONTHLY_SALES = "activities_monthly_sales";

        /**
         * Column named current_type; buildReasonablePriceUri carries a type number in the path,
         * which getCurrentType reads back as a string.
         */
        String CURRENT_TYPE = "current_type";

        String RAWUPDATETIME = "rawupdatetime";
        String RAWADDTIME = "rawaddtime";
    }


    /**
     * Path segment for the reasonable price table.
     */
    public static final String REASONABLE_PRICE = "reasonable_price";

    /**
     * Holds the reasonable price URI, two one-id getters at index 1, and builders for activity-id
     * and numeric-type URIs.
     */
    public static final class ReasonablePrice implements BaseColumns, ReasonablePriceColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendEncodedPath(REASONABLE_PRICE).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + REASONABLE_PRICE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + REASONABLE_PRICE;

        private ReasonablePrice() {
        }

        /**
         * Gives reasonable_price/<activity_id>, two segments.
         */
        public static Uri buildActivityIdUri(String activity_id) {
            return CONTENT_URI.buildUpon().appendPath(activity_id).build();
        }

        /**
         * Reads index 1, the id appended by buildActivityIdUri.
         */
        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 1 as well; on a URI from buildReasonablePriceUri that is the type as text,
         * e.g. "3", which callers must parse if they need an int.
         */
        public static String getCurrentType(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Converts the int with String.valueOf: buildReasonablePriceUri(3) gives
         * .../reasonable_price/3/type, and a negative type such as -1 becomes the segment "-1".
         */
        public static Uri buildReasonablePriceUri(int type) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(type)).appendPath("type").build();
        }


    }


	/* Vote Sqlite Data */

    interface VoteColumns {

        String VOTE_ID = "vote_id";

        String PUBLISHER_ORGANIZATION = "publisherOrganization";

        String EDITOR_ORGANIZATION = "editorOrganization";

        String TITLE = "title";

        String MEMBERCOMMUNITYNAME = "membercommunityname";

        String CONTENT = "content";

        String EDIT_TIME = "editTime";

        String EDITOR_ID = "editorId";

        String RAW_UPDATE_TIME = "rawUpdateTime";

        String PUBLISH_SCOPE = "publishScope";

        String AUDITOR_ORGANIZATION = "auditorOrganization";

        String AUDITOR_NAME = "auditorName";

        String PUBLISHER_NAME = "publisherName";

        String REJECT_TIME = "rejectTime";

        String PUBLISH_TIME_RULE = "publishTimeRule";

        String REJECTER_ORGANIZATION = "rejecterOrganization";

        String PUBLISHER_PASS_TIME = "publisherPassTime";

        String VOTE_STATE = "voteState";

        String REJECTER_ID = "rejecterId";

        String EDITOR_NAME = "editorName";

        String RAW_ADD_TIME = "rawAddTime";

        String REJECTER_NAME = "rejecterName";

        String AUDIT_TIME = "auditTime";

        String PUBLISH_TIME = "publishTime";

        String ACCOUNT_ID = "accountId";

        String AUDITOR_ID = "auditorId";

        String PUBLISHER_ID = "publisherId";

        String PUBLISH_STATUS = "publishStatus";

        String IS_TOP = "isTop";

        String END_TIME = "endTime";

        String AMOUNT = "amount";

        String IF_VOTE = "if_vote";


    }

    /**
     * Path segment for the vote table.
     */
    public static final String VOTE = "vote";

    /**
     * Holds the vote URI, its MIME types and a vote-id URI builder.
     */
    public static final class Vote implements BaseColumns, VoteColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendEncodedPath(VOTE).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + VOTE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + VOTE;

        /**
         * Gives vote/<vote_id>, e.g. .../vote/v1 for "v1".
         */
        public static Uri buidId(String vote_id) {
            return CONTENT_URI.buildUpon().appendPath(vote_id).build();
        }
    }

	/* HJCS ChannelData */

    interface HJCSChannelDataColumns {

        String ITEMCONTENTID = "itemContentId";
        String CHANNELNUM = "channelNum";
        String CHANNEL_PRODUCT_DATA = "channel_product_data";
        String LIMITENDTIME = "limitEndTime";
        String MERCHANT = "merchant";
        String CHANNELITEMID = "channelItemId";
        String TOBEGAINTIME = "toBeginTime";
        String URL = "url";
        String REMAINTIME = "remainTime";
        String REDIRECTTYPE = "redirectType";
        String LOCATION = "location";
        String LIMITBEGINTIME = "limitBeginTime";
        String CAROUSEL = "carousel";
        String CONTENTCITY = "contentCity";
        String SEQUENCE = "sequence";
        String PRODUCTTYPECODE = "productTypeCode";
        String CHANNEPICURL = "channePicUrl";
        String ISEXIST = "isExist";
        String MARKED = "marked";
        String CONTENT = "content";
        String CONTENTNAME = "contentName";
        String CUTOVER = "cutover";
        String TEMPLATEID = "templateId";
        String ITEMTYPE = "itemType";
        String LIMITTIMETYPE = "limitTimeType";
        String SUBTITLE = "subtitle";
        String REDIRECTPATH = "redirectpath";
        String CONTENTTYPE = "contentType";

    }

    /**
     * Path segment for the channel data table.
     */
    public static final String HJCS_CHANNEL_DATA = "hjcs_channel_data";

    /**
     * Holds the channel data URI and a city-keyed URI shape.
     */
    public static final class HJCSChannelData implements BaseColumns, HJCSChannelDataColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendEncodedPath(HJCS_CHANNEL_DATA).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + HJCS_CHANNEL_DATA;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + HJCS_CHANNEL_DATA;

        private HJCSChannelData() {
        }

        /**
         * Gives hjcs_channel_data/<cityId>; for "5" the URI is .../hjcs_channel_data/5.
         */
        public static Uri buildCityIdUri(String cityId) {
            return CONTENT_URI.buildUpon().appendPath(cityId).build();
        }

        /**
         * Reads index 1, returning "5" for .../hjcs_channel_data/5.
         */
        public static String getCityId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

	/* Cash Coupon Sqlite Data */

    interface CashCouponColumns {
        String CASH_USER_ID = "user_id";
        String CASH_BINDING_TIME = "binding_time";
        String CASH_URL = "cash_url";
        String CASH_VALIDITY_TIME = "validity_time";
        String CASH_CARD_NUMBER = "cash_card_number";
        String CASH_REMAINDER = "cash_remainder";
        String CASH_CARD_NAME = "cash_card_name";

    }

    /**
     * Path segment for the cash coupon table.
     */
    public static final String CASH_COUPON_DATA = "cash_coupon";

    /**
     * Holds the cash coupon URI and two shapes: by user id (two segments), and by card number with
     * a fixed "card" tail (three).
     */
    public static final class CashCouponData implements BaseColumns, CashCouponColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendEncodedPath(CASH_COUPON_DATA).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CASH_COUPON_DATA;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CASH_COUPON_DATA;

        private CashCouponData() {
        }

        /**
         * Gives cash_coupon/<user_id>, two segments.
         */
        public static Uri buildUserIdUri(String user_id) {
            return CONTENT_URI.buildUpon().appendPath(user_id).build();
        }

        /**
         * Example: buildCardNumUri("8001") gives .../cash_coupon/8001/card; the trailing "card"
         * makes it one segment longer than the user-id shape.
         */
        public static Uri buildCardNumUri(String card_number) {
            return CONTENT_URI.buildUpon().appendPath(card_number).appendPath("card").build();
        }

        /**
         * Reads index 1, the user id from buildUserIdUri output.
         */
        public static String getUserId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 1 too; on a URI from buildCardNumUri that is the card number, with the
         * literal "card" at index 2.
         */
        public static String getCardNumber(Uri uri) {
            return uri.getPathSegments().get(1);
        }


    }

	/*CashCoupon使用了代金卷记录*/

    interface CashCouponUseListColumns {
        String CASH_USE_LOG_ID = "card_use_log_id";
        String CASH_CARD_ID = "card_id";
        String CASH_OUT_BIZ_NO = "out_biz_no";
        String CASH_USE_MONEY = "use_money";
        String CASH_USE_TYPE = "use_type";
        String CASH_USE_TIME = "use_time";
    }

    /**
     * Path segment for the coupon usage list table.
     */
    public static final String CASH_COUPON_USE_LIST = "cash_coupon_use_list";

    /**
     * Holds the coupon usage list URI and a card-keyed URI shape.
     */
    public static final class CashCouponUseList implements BaseColumns, CashCouponUseListColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendEncodedPath(CASH_COUPON_USE_LIST).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CASH_COUPON_USE_LIST;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CASH_COUPON_USE_LIST;

        private CashCouponUseList() {
        }

        /**
         * Gives cash_coupon_use_list/<cardId>, e.g. .../cash_coupon_use_list/k7.
         */
        public static Uri buildCardUri(String cardId) {
            return CONTENT_URI.buildUpon().appendPath(cardId).build();
        }

        /**
         * Reads index 1, returning "k7" for .../cash_coupon_use_list/k7.
         */
        public static String getCardId(Uri uri) {
            return uri.getPathSegments().get(1);
        }


    }

}
