/*
 * Holds, for each group of rows the database queries read, a fixed list of column names and the
 * position of every column in it. Each nested class pairs a PROJECTION array with int constants
 * whose values are the indexes of those names in that array. Code that passes PROJECTION as a
 * query's column list can then read each result column by constant instead of by name or by a bare
 * number. The classes have no methods and share no state; the one rule binding them is that every
 * constant must equal its column's position in its own class's array. Editing an array means
 * renumbering the constants after the edit, and a constant is only meaningful against its own
 * class's array.
 */
package com.bellelin.coral.provider;

import com.bellelin.coral.util.LogUtils;

/**
 * 数据库的查询类
 */
public class CoralDatabaseQuery {
    /**
     * Set once, when the class is initialised, from LogUtils.makeLogTag applied to this class's
     * name. Being private, it is visible only inside this outer class and its nested classes.
     */
    private static final String TAG = LogUtils.makeLogTag("CoralDatabaseQuery");

    /**
     * Column set for family service rows: ten columns, indexes 0 to 9, with city in the last slot.
     */
    public static final class FamilyServiceQuery {
        /**
         * The order of this array is the contract the constants below depend on: the column named
         * at position n is the one a result built from it carries at index n. final fixes only the
         * array reference, so callers must not assign into its elements. Such an assignment would
         * change every later query built from the array while the constants kept their old
         * meaning.
         */
        public static final String[] PROJECTION = {
                "_id",              // 0
                "family_service_id", // 1
                "name",             // 2
                "serarea",          // 3
                "provider",         // 4
                "phone",            // 5
                "price",            // 6
                "arrtime",          // 7
                "arrtime_infor",    // 8
                "city"              // 9
        };

        /**
         * _id is at index 0 in this class and in every other nested class of this file, so each
         * _ID equals 0. Every other index is local to its own class.
         */
        public static final int _ID = 0;
        public static final int FAMILY_SERVICE_ID = 1;
        public static final int FAMILY_SERVICE_NAME = 2;
        /**
         * Worked example of the renumbering rule: inserting a new column between name and serarea
         * would leave this value, 3, pointing at the new column. This constant and every one after
         * it would then need raising by one, so CITY would become 10.
         */
        public static final int FAMILY_SERVICE_SERAREA = 3;
        public static final int FAMILY_SERVICE_PROVIDER = 4;
        public static final int FAMILY_SERVICE_PHONE = 5;
        public static final int FAMILY_SERVICE_PRICE = 6;
        public static final int FAMILY_SERVICE_ARRTIME = 7;
        public static final int FAMILY_SERVICE_ARRTIME_INFOR = 8;
        /**
         * CITY is 9 here, but the same constant name has other values in other classes: 49 in
         * FamilyServiceOrdersQuery and 13 in FamilyServiceOrderMessageQuery. Take CITY from the
         * class whose PROJECTION was used for the query.
         */
        public static final int CITY = 9;
    }

    /**
     * 我的家庭服务订单表查询列
     */
    public static final class FamilyServiceOrdersQuery {
        /**
         * Seventy columns, indexes 0 to 69. The comma after the last string is allowed in a Java
         * array initialiser and adds no empty element, so the length stays 70 and 69 is the
         * highest valid index. Appending after the last entry is the only edit that leaves every
         * existing constant correct.
         */
        public static final String[] PROJECTION = {
                "_id",                              // 0
                "order_id",                         // 1
                "family_service_id",                // 2
                "actual_complete_service_time",     // 3
                "actual_service_time",              // 4
                "appraisal_status",                 // 5
                "arreasr_channel",                  // 6
                "buyer_user_id",                    // 7
                "buyer_user_name",                  // 8
                "channel_serial",                   // 9
                "complete_service_time",            // 10
                "count",                            // 11
                "door_number",                      // 12
                "end_time",                         // 13
                "family_address",                   // 14
                "forecast_service_time",            // 15
                "house_hold_name",                  // 16
                "order_item_id",                    // 17
                "order_service_id",                 // 18
                "order_type",                       // 19
                "pay_amount",                       // 20
                "pay_channel",                      // 21
                "payment_nuit",                     // 22
                "payment_num",                      // 23
                "payment_type",                     // 24
                "phone",                            // 25
                "premises",                         // 26
                "problem_desc",                     // 27
                "product_name",                     // 28
                "quantity",                         // 29
                "refund_remark",                    // 30
                "region",                           // 31
                "remark",                           // 32
                "row_add_time",                     // 33
                "sell_user_id",                     // 34
                "sell_user_name",                   // 35
                "service_address",                  // 36
                "service_number",                   // 37
                "service_order_status",             // 38
                "service_person",                   // 39
                "service_phone",                    // 40
                "service_type",                     // 41
                "start",                            // 42
                "start_time",                       // 43
                "status",                           // 44
                "user_problem",                     // 45
                "user_type",                        // 46
                "user_name",                        // 47
                "image",                            // 48
                "city",                             // 49
                "amount",                           // 50
                "credit_arrived_with",              // 51
                "credit_deductible",                // 52
                "exchange_amount",                  // 53
                "all_amount",                       // 54
                "is_handle",                        // 55
                "order_close_reason",               // 56
                "order_close_time",                 // 57
                "order_source",                     // 58
                "pay_time",                         // 59
                "payment_status",                   // 60
                "refund_begin_time",                // 61
                "refund_end_time",                  // 62
                "refund_status",                    // 63
                "is_history",                       // 64
                "product_id",                       // 65
                "sum_number",                       // 66
                "index_mobile_url_tumb",            // 67
                "index_touch_url_tumb",             // 68
                "productAppraisalStatus",           // 69
        };

        /**
         * _ID is 0, as in every class here; the order's own identifier is the separate order_id
         * column at index 1.
         */
        public static final int _ID = 0;
        public static final int FAMILY_SERVICE_ORDER_ID = 1;
        /**
         * The column name family_service_id also appears in FamilyServiceQuery, at index 1 there
         * but at index 2 here. A value carried between the two result sets has to be read with
         * each class's own constant.
         */
        public static final int FAMILY_SERVICE_ORDER_FAMILY_SERVICE_ID = 2;
        public static final int FAMILY_SERVICE_ORDER_ACTUAL_COMPLETE_SERVICE_TIME = 3;
        public static final int FAMILY_SERVICE_ORDER_ACTUAL_SERVICE_TIME = 4;
        /**
         * appraisal_status at 5 is a different column from the later productAppraisalStatus entry
         * at 69. Each is reached only through the constant that holds its own position.
         */
        public static final int FAMILY_SERVICE_ORDER_APPRAISAL_STATUS = 5;
        public static final int FAMILY_SERVICE_ORDER_ARREASR_CHANNEL = 6;
        public static final int FAMILY_SERVICE_ORDER_BUYER_USER_ID = 7;
        public static final int FAMILY_SERVICE_ORDER_BUYER_USER_NAME = 8;
        public static final int FAMILY_SERVICE_ORDER_CHANNEL_SERIAL = 9;
        public static final int FAMILY_SERVICE_ORDER_COMPLETE_SERVICE_TIME = 10;
        /**
         * The column count at 11 and quantity at 29 are separate entries with separate constants;
         * neither index is derived from the other.
         */
        public static final int FAMILY_SERVICE_ORDER_COUNT = 11;
        public static final int FAMILY_SERVICE_ORDER_DOOR_NUMBER = 12;
        public static final int FAMILY_SERVICE_ORDER_END_TIME = 13;
        public static final int FAMILY_SERVICE_ORDER_FAMILY_ADDRESS = 14;
        public static final int FAMILY_SERVICE_ORDER_FORECAST_SERVICE_TIME = 15;
        public static final int FAMILY_SERVICE_ORDER_HOUSE_HOLD_NAME = 16;
        public static final int FAMILY_SERVICE_ORDER_ITEM_ID = 17;
        public static final int FAMILY_SERVICE_ORDER_SERVICE_ID = 18;
        public static final int FAMILY_SERVICE_ORDER_TYPE = 19;
        /**
         * pay_amount at 20, amount at 50, exchange_amount at 53 and all_amount at 54 are four
         * distinct money columns. Nothing in this class combines them, so each must be read
         * through its own constant.
         */
        public static final int FAMILY_SERVICE_ORDER_PAY_AMOUNT = 20;
        public static final int FAMILY_SERVICE_ORDER_PAY_CHANNEL = 21;
        public static final int FAMILY_SERVICE_ORDER_PAYMENT_NUIT = 22;
        public static final int FAMILY_SERVICE_ORDER_PAYMENT_NUM = 23;
        public static final int FAMILY_SERVICE_ORDER_PAYMENT_TYPE = 24;
        public static final int FAMILY_SERVICE_ORDER_PHONE = 25;
        public static final int FAMILY_SERVICE_ORDER_PAYMENT_PREMISES = 26;
        public static final int FAMILY_SERVICE_ORDER_PROBLEM_DESC = 27;
        public static final int FAMILY_SERVICE_ORDER_PRODUCT_NAME = 28;
        public static final int FAMILY_SERVICE_ORDER_QUANTITY = 29;
        public static final int FAMILY_SERVICE_ORDER_REFUND_REMARK = 30;
        public static final int FAMILY_SERVICE_ORDER_REGION = 31;
        public static final int FAMILY_SERVICE_ORDER_REMARK = 32;
        /**
         * row_add_time is 33 here but 7 in FamilyServiceOrderMessageQuery and 14 in EstateQuery.
         * Positions of identically named columns are not shared across classes.
         */
        public static final int FAMILY_SERVICE_ORDER_ROW_ADD_TIME = 33;
        public static final int FAMILY_SERVICE_ORDER_SELL_USER_ID = 34;
        public static final int FAMILY_SERVICE_ORDER_SELL_USER_NAME = 35;
        public static final int FAMILY_SERVICE_ORDER_SERVICE_ADDRESS = 36;
        public static final int FAMILY_SERVICE_ORDER_SERVICE_NUMBER = 37;
        /**
         * service_order_status at 38, status at 44, payment_status at 60 and refund_status at 63
         * are four separate status columns. Picking the wrong constant reads a different one
         * without any error.
         */
        public static final int FAMILY_SERVICE_ORDER_SERVICE_ORDER_STATUS = 38;
        public static final int FAMILY_SERVICE_ORDER_SERVICE_PERSON = 39;
        public static final int FAMILY_SERVICE_ORDER_SERVICE_PHONE = 40;
        public static final int FAMILY_SERVICE_ORDER_SERVICE_TYPE = 41;
        public static final int FAMILY_SERVICE_ORDER_START = 42;
        public static final int FAMILY_SERVICE_ORDER_START_TIME = 43;
        public static final int FAMILY_SERVICE_ORDER_STATUS = 44;
        public static final int FAMILY_SERVICE_ORDER_USER_PROPLEM = 45;
        public static final int FAMILY_SERVICE_ORDER_USER_TYPE = 46;
        public static final int FAMILY_SERVICE_ORDER_USER_NAME = 47;
        public static final int FAMILY_SERVICE_ORDER_IMAGE = 48;
        /**
         * city is at 49 here, in the middle of the list rather than last. The columns from amount
         * to the end, 50 to 69, follow it.
         */
        public static final int CITY = 49;
        public static final int FAMILY_SERVICE_ORDER_AMOUNT = 50;
        public static final int FAMILY_SERVICE_ORDER_CREDIT_ARRIVED_WITH = 51;
        public static final int FAMILY_SERVICE_ORDER_CREDIT_DEDUCTIBLE = 52;
        public static final int FAMILY_SERVICE_ORDER_EXCHANGE_AMOUNT = 53;
        public static final int FAMILY_SERVICE_ORDER_ALL_AMOUNT = 54;
        /**
         * is_handle at 55 and is_history at 64 are read by their own constants. This file records
         * only their positions, not how their values are stored.
         */
        public static final int FAMILY_SERVICE_ORDER_IS_HANDLE = 55;
        public static final int FAMILY_SERVICE_ORDER_CLOSE_REASON = 56;
        public static final int FAMILY_SERVICE_ORDER_CLOSE_TIME = 57;
        public static final int FAMILY_SERVICE_ORDER_SOURCE = 58;
        public static final int FAMILY_SERVICE_ORDER_PAY_TIME = 59;
        public static final int FAMILY_SERVICE_ORDER_PAYMENT_STATUS = 60;
        /**
         * The refund columns are split across the list: refund_remark sits at 30, while
         * refund_begin_time, refund_end_time and refund_status are grouped at 61 to 63.
         */
        public static final int FAMILY_SERVICE_ORDER_REFUND_BEGIN_TIME = 61;
        public static final int FAMILY_SERVICE_ORDER_REFUND_END_TIME = 62;
        public static final int FAMILY_SERVICE_ORDER_REFUND_STATUS = 63;
        public static final int FAMILY_SERVICE_ORDER_IS_HISTORY = 64;
        public static final int FAMILY_SERVICE_ORDER_PRODUCT_ID = 65;
        public static final int FAMILY_SERVICE_ORDER_SUM_NUMBER= 66;
        /**
         * The two thumbnail columns, index_mobile_url_tumb and index_touch_url_tumb, are adjacent
         * at 67 and 68. Swapping them in the array without swapping these two values would
         * silently swap which thumbnail is read.
         */
        public static final int FAMILY_SERVICE_ORDER_INDEX_MOBILE_URL_TUMB = 67;
        public static final int FAMILY_SERVICE_ORDER_INDEX_TOUCH_URL_TUMB = 68;
        public static final int FAMILY_SERVICE_ORDER_PRODUCT_ITEM_DATA = 69;

    }

    /**
     * Column set for messages attached to a family service order: fourteen columns, indexes 0 to
     * 13.
     */
    public static final class FamilyServiceOrderMessageQuery {
        /**
         * The blank line after city is only layout; the array ends at index 13, the value CITY
         * holds.
         */
        public static final String[] PROJECTION = {
                "_id",                          // 0
                "service_order_message_id",     // 1
                "family_service_order_id",      // 2
                "count",                        // 3
                "content",                      // 4
                "order_type",                   // 5
                "phone",                        // 6
                "row_add_time",                 // 7
                "row_update_time",              // 8
                "start",                        // 9
                "user_id",                      // 10
                "user_type",                    // 11
                "username",                     // 12
                "city"                          // 13

        };

        public static final int _ID = 0;
        /**
         * The message row's own id column, service_order_message_id, is at 1. The order-related
         * column family_service_order_id follows it at 2.
         */
        public static final int FAMILY_SERVICE_ORDER_MESSAGE_ID = 1;
        public static final int FAMILY_SERVICE_ORDER_MESSAGE_FAMILY_SERVICE_ID = 2;
        public static final int FAMILY_SERVICE_ORDER_MESSAGE_COUNT = 3;
        public static final int FAMILY_SERVICE_ORDER_MESSAGE_CONTENT = 4;
        public static final int FAMILY_SERVICE_ORDER_MESSAGE_ORDER_TYPE = 5;
        public static final int FAMILY_SERVICE_ORDER_MESSAGE_PHONE = 6;
        /**
         * The two time columns sit next to each other, row_add_time at 7 and row_update_time at 8.
         * Inserting a column between them would shift the update-time constant and everything
         * after it.
         */
        public static final int FAMILY_SERVICE_ORDER_MESSAGE_ROW_ADD_TIME = 7;
        public static final int FAMILY_SERVICE_ORDER_MESSAGE_ROW_UPDATE_TIME = 8;
        public static final int FAMILY_SERVICE_ORDER_MESSAGE_START = 9;
        public static final int FAMILY_SERVICE_ORDER_MESSAGE_USER_ID = 10;
        public static final int FAMILY_SERVICE_ORDER_MESSAGE_USER_TYPE = 11;
        public static final int FAMILY_SERVICE_ORDER_MESSAGE_USERNAME = 12;
        /**
         * city is last here, so a new column appended after it would take index 14 and leave all
         * existing constants valid.
         */
        public static final int CITY = 13;

    }
    /**
     * 服务类别查询列
     */
    public static final class MessageServiceCategoryQuery {
        /**
         * Thirteen columns, indexes 0 to 12. Each row carries is_parent, parent_id and parent_name
         * at 4, 6 and 7 alongside its own id and name at 1 and 5. The time columns are spelled
         * raw_add_time and raw_update_time here, not row_ as in some other classes. Each string
         * has to match the stored column name exactly.
         */
        public static final String[] PROJECTION = {
                "_id",                          // 0
                "message_service_category_id",  // 1
                "estate_id",                    // 2
                "count",                        // 3
                "is_parent",                    // 4
                "name",                         // 5
                "parent_id",                    // 6
                "parent_name",                  // 7
                "raw_add_time",                 // 8
                "raw_update_time",              // 9
                "sort",                         // 10
                "status",                       // 11
                "city"                          // 12
        };
        public static final int _ID                             = 0;
        /**
         * The aligned spacing of these declarations is layout only; the values, not their
         * alignment, tie each constant to its column.
         */
        public static final int MESSAGE_SERVICE_CATEGORY_ID     = 1;
        public static final int MESSAGE_SERVICE_CATEGORY_ESTATE_ID = 2;
        public static final int MESSAGE_SERVICE_CATEGORY_COUNT = 3;
        /**
         * is_parent at 4 comes before name at 5. The parent fields are split, with parent_id and
         * parent_name following name at 6 and 7.
         */
        public static final int MESSAGE_SERVICE_CATEGORY_IS_PARENT = 4;
        public static final int MESSAGE_SERVICE_CATEGORY_NAME = 5;
        public static final int MESSAGE_SERVICE_CATEGORY_PARENT_ID = 6;
        public static final int MESSAGE_SERVICE_CATEGORY_PARENT_NAME = 7;
        public static final int MESSAGE_SERVICE_CATEGORY_RAW_ADD_TIME = 8;
        public static final int MESSAGE_SERVICE_CATEGORY_RAW_UPDATE_TIME = 9;
        /**
         * sort at 10 is a stored column read like any other; this class orders nothing itself.
         */
        public static final int MESSAGE_SERVICE_CATEGORY_SORT  = 10;
        public static final int MESSAGE_SERVICE_CATEGORY_STATUS = 11;
        /**
         * city is last at 12, after status at 11.
         */
        public static final int CITY = 12;
    }
    /**
     * 物业服务信息查询列
     */
    public static final class MessageServiceQuery {
        /**
         * Twenty-nine columns, indexes 0 to 28. Images come in two trios: image_url with its
         * thumb1 and thumb2 versions at 13 to 15, and image_urls with the same two variants at 16
         * to 18. The constants keep each trio in that order.
         */
        public static final String[] PROJECTION = {
                "_id",                  // 0
                "message_service_id",   // 1
                "linkman",              // 2
                "member_community_id",  // 3
                "member_shop_class_id", // 4
                "about",                // 5
                "address",              // 6
                "authed",               // 7
                "class_name",           // 8
                "feature",              // 9
                "gps",                  // 10
                "grade",                // 11
                "hits",                 // 12
                "image_url",            // 13
                "image_url_thumb1",     // 14
                "image_url_thumb2",     // 15
                "image_urls",           // 16
                "image_urls_thumb1",    // 17
                "image_urls_thumb2",    // 18
                "is_express",           // 19
                "is_order",             // 20
                "level",                // 21
                "love",                 // 22
                "name",                 // 23
                "per_price",            // 24
                "phone",                // 25
                "raw_add_time",         // 26
                "raw_update_time",      // 27
                "city"                  // 28
        };
        public static final int _ID                             = 0;
        public static final int MESSAGE_SERVICE_ID              = 1;
        /**
         * linkman comes directly after the row id here, at 2, while name is much later at 23. The
         * positions do not follow the alphabet or any grouping by meaning.
         */
        public static final int MESSAGE_SERVICE_LINK_MAN        = 2;
        public static final int MESSAGE_SERVICE_MEMBER_COMMUNITY_ID = 3;
        public static final int MESSAGE_SERVICE_MEMBER_SHOP_CLASS_ID = 4;
        public static final int MESSAGE_SERVICE_ABOUT           = 5;
        public static final int MESSAGE_SERVICE_ADDRESS         = 6;
        public static final int MESSAGE_SERVICE_AUTHED          = 7;
        public static final int MESSAGE_SERVICE_CLASS_NAME      = 8;
        public static final int MESSAGE_SERVICE_FEATURE         = 9;
        /**
         * gps at 10 is one column; any splitting of its value into parts happens outside this
         * class.
         */
        public static final int MESSAGE_SERVICE_GPS             = 10;
        public static final int MESSAGE_SERVICE_GRADE           = 11;
        public static final int MESSAGE_SERVICE_HITS            = 12;
        public static final int MESSAGE_SERVICE_IMAGE_URL       = 13;
        public static final int MESSAGE_SERVICE_IMAGE_URL_THUMB1 = 14;
        public static final int MESSAGE_SERVICE_IMAGE_URL_THUMB2 = 15;
        public static final int MESSAGE_SERVICE_IMAGE_URLS      = 16;
        public static final int MESSAGE_SERVICE_IMAGE_URLS_THUMB1 = 17;
        public static final int MESSAGE_SERVICE_IMAGE_URLS_THUMB2 = 18;
        /**
         * is_express and is_order are adjacent at 19 and 20, each with its own constant.
         */
        public static final int MESSAGE_SERVICE_IS_EXPRESS      = 19;
        public static final int MESSAGE_SERVICE_IS_ORDER        = 20;
        public static final int MESSAGE_SERVICE_LEVEL           = 21;
        public static final int MESSAGE_SERVICE_LOVE            = 22;
        public static final int MESSAGE_SERVICE_NAME            = 23;
        public static final int MESSAGE_SERVICE_PER_PRICE       = 24;
        public static final int MESSAGE_SERVICE_PHONE           = 25;
        public static final int MESSAGE_SERVICE_RAW_ADD_TIME    = 26;
        public static final int MESSAGE_SERVICE_RAW_UPDATE_TIME = 27;
        /**
         * city is the last index, 28, one past raw_update_time at 27.
         */
        public static final int CITY                            = 28;

    }

    /**
     * 消息中心查询列
     */
    public static final class MessageCenterQuery {
        /**
         * Eleven columns, indexes 0 to 10. city is not last here: serialNumber, redirectType and
         * redirectAddress follow it at 8 to 10. Those three are camelCase, unlike the underscore
         * names before them, and the strings have to be kept exactly as written.
         */
        public static final String[] PROJECTION = {
                "_id",                  // 0
                "member_message_id",    // 1
                "message",              // 2
                "phone",                // 3
                "raw_add_time",         // 4
                "raw_update_time",      // 5
                "user_id",              // 6
                "city",                 // 7
                "serialNumber",         // 8
                "redirectType",         // 9
                "redirectAddress"       // 10
        };
        public static final int _ID                           = 0;
        /**
         * Every constant in this class except _ID and CITY carries the MC_ prefix. The
         * member_message_id column it reads is the row's own message id.
         */
        public static final int MC_MEMBER_MESSAGE_ID          = 1;
        public static final int MC_MESSAGE                    = 2;
        public static final int MC_PHONE                      = 3;
        public static final int MC_RAW_ADD_TIME               = 4;
        public static final int MC_RAW_UPDATE_TIME            = 5;
        public static final int MC_USER_ID                    = 6;
        /**
         * CITY sits at 7, between the user id at 6 and the serial number at 8, so it is not the
         * highest index in this class.
         */
        public static final int CITY                          = 7;
        public static final int MC_SERIAL_NUMBER              = 8;
        public static final int MC_REDIRECT_TYPE              = 9;
        /**
         * MC_REDIRECT_ADDRESS, at 10, is the highest valid index, one less than the array length
         * of 11.
         */
        public static final int MC_REDIRECT_ADDRESS           = 10;

    }

    /**
     * 新消息表的查询列
     */
    public static final class NewMessageBoardQuery {
        /**
         * Twelve columns, indexes 0 to 11. product_name at 3 and user_problem at 6 share their
         * names with indexes 28 and 45 of FamilyServiceOrdersQuery. A value moved between the two
         * result sets has to be read with each class's own constant.
         */
        public static final String[] PROJECTION = {
                "_id",                  // 0
                "message_board",        // 1
                "order_id",             // 2
                "product_name",         // 3
                "user_id",              // 4
                "order_image",          // 5
                "user_problem",         // 6
                "payment_premises",     // 7
                "row_add_time",         // 8
                "service_type",         // 9
                "has_new",              // 10
                "city"                  // 11
        };
        public static final int _ID                               = 0;
        /**
         * The column message_board is at 1 and order_id at 2. Here the order id is not the first
         * column after _id as it is in FamilyServiceOrdersQuery.
         */
        public static final int NEW_MESSAGE_BOARD                 = 1;
        public static final int NEW_MESSAGE_ORDER_ID              = 2;
        public static final int NEW_MESSAGE_PRODUCT_NAME          = 3;
        public static final int NEW_MESSAGE_USER_ID               = 4;
        public static final int NEW_MESSAGE_ORDER_IMAGE           = 5;
        public static final int NEW_MESSAGE_USER_PROPLEM          = 6;
        public static final int NEW_MESSAGE_PAYMENT_PREMISES      = 7;
        public static final int NEW_MESSAGE_ROW_ADD_TIME          = 8;
        public static final int NEW_MESSAGE_SERVICE_TYPE          = 9;
        /**
         * has_new is at 10, just before city at 11. This file gives its position only, not its
         * stored type or values.
         */
        public static final int NEW_MESSAGE_HAS_NEW               = 10;
        public static final int CITY                              = 11;
    }

    /**
     * 物业服务查询列
     */
    public static final class ServiceIdentifieQuery {
        /**
         * Seven columns, indexes 0 to 6. Product id and name are at 2 and 3, and the product
         * type's id and name are at 4 and 5, each id directly before its name.
         */
        public static final String[] PROJECTION = {
                "_id",                  // 0
                "order_type",           // 1
                "product_id",           // 2
                "product_name",         // 3
                "product_type_id",      // 4
                "product_type_name",    // 5
                "city"                  // 6
        };
        public static final int _ID                               = 0;
        /**
         * order_type is at 1 here, but at 19 in FamilyServiceOrdersQuery and 5 in
         * FamilyServiceOrderMessageQuery.
         */
        public static final int IDENTIFIE_ORDER_TYPE              = 1;
        public static final int IDENTIFIE_PRODUCT_ID              = 2;
        public static final int IDENTIFIE_PRODUCT_NAME            = 3;
        public static final int IDENTIFIE_PRODUCT_TYPE_ID         = 4;
        public static final int IDENTIFIE_PRODUCT_TYPE_NAME       = 5;
        /**
         * city is last at 6, so the array length is 7.
         */
        public static final int CITY                              = 6;

    }

    /**
     * 订单内的产品列表相关查询
     */
    public static final class OrderQuery {//订单的产品
        /**
         * Eight columns. The array carries no position notes, so counting from zero gives _id 0,
         * order_id 1, type 2, product_id 3, product_name 4, pay_amount 5, quantity 6 and city 7.
         * That count is what the constants below must match.
         */
        public static final String[] PROJECTION = {
                "_id",
                "order_id",
                "type",
                "product_id",
                "product_name",
                "pay_amount",
                "quantity",
                "city"
        };
        public static final int _ID                     = 0;
        public static final int ORDER_ID                = 1;
        /**
         * ORDER_TYPE reads the column named type, not order_type. Only the string in the array
         * decides which stored column is read.
         */
        public static final int ORDER_TYPE              = 2;
        public static final int ORDER_PRODUCT_ID        = 3;
        public static final int ORDER_PRODUCT_NAME      = 4;
        public static final int ORDER_PAY_AMOUNT        = 5;
        public static final int ORDER_QUANTITY          = 6;
        /**
         * CITY is 7, the last slot, so adding a column after city would take index 8 without
         * disturbing these constants.
         */
        public static final int CITY                    = 7;

    }

    /**
     * 业主的物业业信息表表查询列
     */
    public static final class EstateQuery {
        /**
         * Nineteen columns, indexes 0 to 18. city at 17 is followed by searck_key at 18, so the
         * last index belongs to the search-key constant, not to CITY. The constant's name and this
         * string are spelled differently, but only the string takes part in the query.
         */
        public static final String[] PROJECTION = {
                "_id",                              // 0
                "estate_id",                        // 1
                "type",                             // 2
                "address",                          // 3
                "imgs",                             // 4
                "introduction",                     // 5
                "is_import_data",                   // 6
                "member_community_appkey_id",       // 7
                "member_community_id",              // 8
                "member_property_company_id",       // 9
                "member_property_company_name",     // 10
                "name",                             // 11
                "phone",                            // 12
                "province",                         // 13
                "row_add_time",                     // 14
                "row_update_time",                  // 15
                "status",                           // 16
                "city",                             // 17
                "searck_key"                        // 18
        };
        public static final int _ID = 0;
        public static final int ESTATE_ID                                   = 1;
        /**
         * type at 2 is this class's own column; the same word is at 2 in OrderQuery. The two
         * positions coincide only by chance, and neither follows from the other.
         */
        public static final int ESTATE_TYPE                                 = 2;
        public static final int ESTATE_ADDRESS                              = 3;
        /**
         * imgs at 4 is a single column. Any list of images inside its value is handled outside
         * this class.
         */
        public static final int ESTATE_IMGS                                 = 4;
        public static final int ESTATE_INTRODUCTION                         = 5;
        public static final int ESTATE_IS_IMPORT_DATA                       = 6;
        public static final int ESTATE_MEMBER_COMMUNITY_APPKEY_ID           = 7;
        public static final int ESTATE_MEMBER_COMMUNITY_ID                  = 8;
        public static final int ESTATE_MEMBER_PROPERTY_COMMUNITY_ID         = 9;
        public static final int ESTATE_MEMBER_PROPERTY_COMMUNITY_NAME       = 10;
        public static final int ESTATE_NAME                                 = 11;
        public static final int ESTATE_PHONE                                = 12;
        public static final int ESTATE_PROVINCE                             = 13;
        public static final int ESTATE_ROW_ADD_TIME                         = 14;
        public static final int ESTATE_ROW_UPDATE_TIME                      = 15;
        public static final int ESTATE_STATUS                               = 16;
        /**
         * CITY is 17 here, not the highest index; the last column, searck_key, is at 18.
         */
        public static final int CITY                                        = 17;
        public static final int ESTATE_SEARCH_KEY                           = 18;

    }

    /**
     * 家的查询列
     */
    public static final class EstateRoomQuery {
        /**
         * Nineteen columns, indexes 0 to 18, ending with member_community_name. This class has no
         * city column and therefore no CITY constant.
         */
        public static final String[] PROJECTION = {
                "_id",                          // 0
                "member_community_estates_id",  // 1
                "building_name",                // 2
                "building_num",                 // 3
                "floor",                        // 4
                "floor_name",                   // 5
                "member_community_id",          // 6
                "owner_num",                    // 7
                "project_name",                 // 8
                "project_num",                  // 9
                "raw_update_time",              // 10
                "owner_name",                   // 11
                "resident_name",                // 12
                "resident_num",                 // 13
                "unit_name",                    // 14
                "unit_num",                     // 15
                "choose_type",                  // 16
                "raw_add_time",                 // 17
                "member_community_name"         // 18
        };
        public static final int _ID                                         = 0;
        /**
         * member_community_estates_id at 1 is this row's id. member_community_id, at 6, is a
         * separate column further down.
         */
        public static final int MEMBER_COMMUNITY_ESTATES_ID                 = 1;
        public static final int BUILDING_NAME                               = 2;
        public static final int BUILDING_NUM                                = 3;
        /**
         * Building, floor, owner, project, resident and unit each come in name and number columns.
         * Their order varies: building_name 2 precedes building_num 3 and floor 4 precedes
         * floor_name 5, while owner_num 7 and owner_name 11 are apart.
         */
        public static final int FLOOR                                       = 4;
        public static final int FLOOR_NAME                                  = 5;
        public static final int MEMBER_COMMUNITY_ID                         = 6;
        public static final int OWNER_NUM                                   = 7;
        public static final int PROJECT_NAME                                = 8;
        public static final int PROJECT_NUM                                 = 9;
        /**
         * raw_update_time is at 10 while raw_add_time is at 17, so the two time constants are not
         * adjacent.
         */
        public static final int RAWUPDATE_TIME                              = 10;
        public static final int OWNER_NAME                                  = 11;
        public static final int RESIDENT_NAME                               = 12;
        public static final int RESIDENT_NUM                                = 13;
        public static final int UNIT_NAME                                   = 14;
        public static final int UNIT_NUM                                    = 15;
        /**
         * choose_type at 16 is a stored column of this layout; this class keeps only its position.
         */
        public static final int CHOOSE_TYPE                                 = 16;
        public static final int RAW_ADD_TIME                                = 17;
        public static final int MEMBER_COMMUNITY_NAME                       = 18;


    }

    /**
     * 我的家庭查询的字段
     */
    public static final class MyEstateQuery {
        /**
         * Eighteen columns, indexes 0 to 17, laid out slot for slot the same as
         * EstateAllowSameQuery, though most column names differ.
         */
        public static final String[] PROJECTION = {
                "_id",                          // 0
                "estate_id",                    // 1
                "address",                      // 2
                "member_community_id",          // 3
                "row_add_time",                 // 4
                "row_update_time",              // 5
                "house_number",                 // 6
                "house_owner",                  // 7
                "is_default",                   // 8
                "member_community_estates_id",  // 9
                "member_community_name",        // 10
                "member_estates_id",            // 11
                "user_id",                      // 12
                "province",                     // 13
                "county",                       // 14
                "estate_city",                  // 15
                "no_tread",                     // 16
                "city"                          // 17
        };
        public static final int _ID = 0;
        public static final int MY_ESTATE_ID = 1;
        public static final int MY_ESTATE_ADDRESS = 2;
        public static final int MY_ESTATE_MEMBER_COMMUNITY_ID = 3;
        public static final int MY_ESTATE_ROW_ADD_TIME = 4;
        public static final int MY_ESTATE_ROW_UPDATE_TIME = 5;
        public static final int MY_ESTATE_HOUSE_NUMBER = 6;
        public static final int MY_ESTATE_HOUSE_OWNER = 7;
        /**
         * is_default at 8 comes from the stored row. This class does not enforce a single default
         * row, so any such rule is kept elsewhere.
         */
        public static final int MY_ESTATE_IS_DEFAULT = 8;
        public static final int MY_ESTATE_MEMBER_COMMUNITY_ESTATES_ID = 9;
        public static final int MY_ESTATE_MEMBER_COMMUNITY_NAME = 10;
        public static final int MY_ESTATE_MEMBER_ESTATES_ID = 11;
        public static final int MY_ESTATE_USER_ID = 12;
        /**
         * Location is held in several columns: province 13, county 14, estate_city 15 and,
         * separately, city 17.
         */
        public static final int MY_ESTATE_PROVINCE = 13;
        public static final int MY_ESTATE_COUNTY = 14;
        /**
         * estate_city at 15 and city at 17 are two separate columns. MY_ESTATE_ESTATE_CITY reads
         * the first and CITY the second, so the two cannot be swapped.
         */
        public static final int MY_ESTATE_ESTATE_CITY = 15;
        public static final int MY_ESTATE_NO_TREAD = 16;
        public static final int CITY = 17;
    }

    /**
     * 我的查询的地址查询列
     */
    public static final class AddressQuery {
        /**
         * Sixteen columns, indexes 0 to 15. The region data is kept as id and name pairs, each id
         * just before its name: province 10 and 11, city 12 and 13, county 14 and 15.
         */
        public static final String[] PROJECTION = {
                "_id",                          // 0
                "address_id",                   // 1
                "detail",                       // 2
                "consignee",                    // 3
                "is_default",                   // 4
                "member_deliver_address_id",    // 5
                "phone",                        // 6
                "row_update_time",              // 7
                "user_id",                      // 8
                "city",                         // 9
                "region_provinceId",            // 10
                "region_province",              // 11
                "region_cityId",                // 12
                "region_city",                  // 13
                "region_countyId",              // 14
                "region_county"                 // 15
        };
        public static final int _ID                                       = 0;
        /**
         * address_id at 1 and member_deliver_address_id at 5 are two separate id columns in the
         * same row.
         */
        public static final int ADDRESS_ID                                = 1;
        public static final int ADDRESS_DETAIL                            = 2;
        public static final int ADDRESS_CONSIGNEE                         = 3;
        public static final int ADDRESS_IS_DEFAULT                        = 4;
        public static final int ADDRESS_MEMBER_DELIVER_ADDRESS_ID         = 5;
        public static final int ADDRESS_PHONE                             = 6;
        public static final int ADDRESS_ROW_UPDATE_TIME                   = 7;
        public static final int ADDRESS_USER_ID                           = 8;
        /**
         * CITY reads the column city at 9, which is separate from region_city at 13.
         */
        public static final int CITY                                      = 9;
        public static final int ADDRESS_PROVINCEID                        = 10;
        public static final int ADDRESS_PROVINCE                          = 11;
        public static final int ADDRESS_CITYID                            = 12;
        /**
         * ADDRESS_CITY is 13, the region city name, not the city column at 9 that CITY reads. For
         * example, a row's city name appears at 13 and its id at 12.
         */
        public static final int ADDRESS_CITY                              = 13;
        public static final int ADDRESS_COUNTYID                          = 14;
        public static final int ADDRESS_COUNTY                            = 15;

    }

    /**
     * 推送信息中心的查询列
     */
    public static final class NotificationQuery {
        /**
         * Six columns, indexes 0 to 5, with city last.
         */
        public static final String[] PROJECTION = {
                "_id",                  // 0
                "notification_id",      // 1
                "type",                 // 2
                "content",              // 3
                "member_community_id",  // 4
                "city"                  // 5
        };

        public static final int _ID = 0;
        public static final int NOTIFICATION_ID = 1;
        /**
         * type at 2 and content at 3 are read separately. This class does not tie what content
         * holds to the value of type.
         */
        public static final int NOTIFICATION_TYPE = 2;
        public static final int NOTIFICATION_CONTENT = 3;
        public static final int NOTIFICATION_MEMBER_COMMUNITY_ID = 4;
        /**
         * CITY is 5, the last index.
         */
        public static final int CITY = 5;

    }
    /**
     * 系统中用到的全局变量查询列
     */
    public static final class SettingsQuery {
        /**
         * Four columns, indexes 0 to 3. Each row pairs a key with its value, plus a city column.
         * Lookups by key happen in the query's selection, which this class does not define.
         */
        public static final String[] PROJECTION = {
                "_id",      // 0
                "key",      // 1
                "value",    // 2
                "city"      // 3

        };
        public static final int _ID             = 0;
        /**
         * SETTING_KEY at 1 and SETTING_VALUE at 2 are adjacent. A column inserted between them
         * would make the value constant read the new column instead.
         */
        public static final int SETTING_KEY     = 1;
        public static final int SETTING_VALUE   = 2;
        public static final int CITY            = 3;


    }
    /**
     * 业主反馈列
     */
    public static final class GovernmentMessageQuery {
        /**
         * Thirty-three columns, indexes 0 to 32. They fall in blocks: audit 2 to 5, content 6,
         * edit 7 to 10, file_num 11, imgs 12, community id and name 13 and 14, message_id 15,
         * publish 16 to 23, row times 24 and 25, reject 26 to 29, title 30, is_read_msg 31 and
         * city 32.
         */
        public static final String[] PROJECTION = {
                "_id",                      // 0
                "account_id",               // 1
                "audit_time",               // 2
                "auditor_id",               // 3
                "auditor_ame",              // 4
                "auditor_organization",     // 5
                "content",                  // 6
                "edit_time",                // 7
                "editor_id",                // 8
                "editor_name",              // 9
                "editor_organization",      // 10
                "file_num",                 // 11
                "imgs",                     // 12
                "member_community_id",      // 13
                "member_community_name",    // 14
                "message_id",               // 15
                "publish_scope",            // 16
                "publish_status",           // 17
                "publish_time",             // 18
                "publish_time_rule",        // 19
                "publisher_id",             // 20
                "publisher_name",           // 21
                "publisher_organization",   // 22
                "publisher_pass_time",      // 23
                "raw_add_time",             // 24
                "raw_update_time",          // 25
                "reject_reason",            // 26
                "reject_time",              // 27
                "rejecter_id",              // 28
                "rejecter_name",            // 29
                "title",                    // 30
                "is_read_msg",              // 31
                "city"                      // 32

        };

        public static final int _ID = 0;
        public static final int GOVERNMENT_ACCOUNT_ID = 1;
        public static final int GOVERNMENT_AUDIT_TIME = 2;
        public static final int GOVERNMENT_AUDITOR_ID = 3;
        public static final int GOVERNMENT_AUDITOR_NAME = 4;
        public static final int GOVERNMENT_AUDITOR_ORGANIZATION = 5;
        public static final int GOVERNMENT_CONTENT = 6;
        public static final int GOVERNMENT_EDIT_TIME = 7;
        public static final int GOVERNMENT_EDITOR_ID = 8;
        public static final int GOVERNMENT_EDITOR_NAME = 9;
        public static final int GOVERNMENT_EDITOR_ORGANIZATION = 10;
        public static final int GOVERNMENT_FILE_NUM = 11;
        public static final int GOVERNMENT_IMGS = 12;
        public static final int GOVERNMENT_MEMBER_COMMUNITY_ID = 13;
        public static final int GOVERNMENT_MEMBER_COMMUNITY_NAME = 14;
        /**
         * message_id at 15 is this row's own id; the account_id at 1 is a different column.
         */
        public static final int GOVERNMENT_MESSAGE_ID = 15;
        public static final int GOVERNMENT_PUBLISH_SCOPE = 16;
        public static final int GOVERNMENT_PUBLISH_STATUS = 17;
        public static final int GOVERNMENT_PUBLISH_TIME = 18;
        public static final int GOVERNMENT_PUBLISH_TIME_RULE = 19;
        public static final int GOVERNMENT_PUBLISHER_ID = 20;
        public static final int GOVERNMENT_PUBLISHER_NAME = 21;
        public static final int GOVERNMENT_PUBLISHER_ORGANIZATION = 22;
        public static final int GOVERNMENT_PUBLISHER_PASS_TIME = 23;
        public static final int GOVERNMENT_RAW_ADD_TIME = 24;
        public static final int GOVERNMENT_RAW_UPDATE_TIME = 25;
        public static final int GOVERNMENT_REJECT_REASON = 26;
        public static final int GOVERNMENT_REJECT_TIME = 27;
        public static final int GOVERNMENT_REJECTER_ID = 28;
        public static final int GOVERNMENT_REJECTER_NAME = 29;
        public static final int GOVERNMENT_TITLE = 30;
        /**
         * is_read_msg at 31 comes just before city at 32. Appending a column after city keeps both
         * indexes unchanged.
         */
        public static final int GOVERNMENT_IS_READ_MSG = 31;
        public static final int CITY = 32;

    }


    /**
     * 广告类型的查询列
     */

    public static final class AdvertisementQuery {
        /**
         * Six columns, indexes 0 to 5. There is no column named city; the city is held in ad_city
         * at 2. There is no CITY constant either.
         */
        public static final String[] PROJECTION = {
                "_id",              // 0
                "ad_type",          // 1
                "ad_city",          // 2
                "ad_data",          // 3
                "ad_jump_url",      // 4
                "ad_content_name"   // 5
        };
        public static final int _ID                                     = 0;
        public static final int ADVERTISEMENT_TYPE                      = 1;
        /**
         * ADVERTISEMENT_CITY reads ad_city. Code written against the CITY constants of other
         * classes has no counterpart here and must use this one.
         */
        public static final int ADVERTISEMENT_CITY                      = 2;
        /**
         * ad_data at 3 and ad_jump_url at 4 are separate columns, each read with its own constant.
         */
        public static final int ADVERTISEMENT_DATA                      = 3;
        public static final int ADVERTISEMENT_JUMP_URL                  = 4;
        public static final int ADVERTISEMENT_CONTENT_NAME              = 5;

    }

    /**
     * 业主列表查询的字段
     */

    public static final class QuestionsQuery {
        /**
         * Sixteen columns, indexes 0 to 15. Most names are camelCase, mixed with question_id and
         * order_time in underscore form. There is no city column.
         */
        public static final String[] PROJECTION = {
                "_id",                  // 0
                "answerInfo",           // 1
                "handleOperatorName",   // 2
                "publishTime",          // 3
                "question_id",          // 4
                "issatisfied",          // 5
                "questionDescribe",     // 6
                "questionTitle",        // 7
                "rejectInfo",           // 8
                "rejectName",           // 9
                "rejectTime",           // 10
                "rejectid",             // 11
                "rowAddTime",           // 12
                "isTop",                //13
                "questionState",        //14
                "order_time"            //15
        };
        public static final int _ID = 0;
        public static final int ANSWER_INFO                 = 1;
        public static final int HANDLE_OPERATOR_NAME        = 2;
        public static final int PUBLISH_TIME                = 3;
        /**
         * The question's own id is at 4 rather than 1 as in most classes, so QUESTION_ID is 4.
         * Code reusing index 1 from another class would read handleOperatorName's neighbour
         * answerInfo instead.
         */
        public static final int QUESTION_ID                 = 4;
        public static final int IS_SATISFIED                = 5;
        public static final int QUESTION_DESCRIBE           = 6;
        public static final int QUESTION_TITLE              = 7;
        public static final int REJECT_INFO                 = 8;
        public static final int REJECT_NAME                 = 9;
        public static final int REJECT_TIME                 = 10;
        public static final int REJECT_ID                   = 11;
        public static final int ROW_ADD_TIME                = 12;
        /**
         * isTop at 13 and questionState at 14 follow rowAddTime at 12 in the array.
         */
        public static final int IS_TOP                      = 13;
        public static final int QUESTION_STATE              = 14;
        /**
         * ORDER_TIME is 15, the highest index, equal to the array length minus one.
         */
        public static final int ORDER_TIME                  = 15;

    }

    /**
     * 购物车 查询列
     */
    public static final class ShoppingCatQuery {
        /**
         * Twenty-six columns, indexes 0 to 25. The comma after merchant_id adds no element, so the
         * length is 26. The city is held in cityId at 11 rather than in a column named city.
         */
        public static final String[] PROJECTION = {
                "_id",                                  // 0
                "productid",                            // 1
                "productname",                          // 2
                "productprice",                         // 3
                "productquantity",                      // 4
                "totallprice",                          // 5
                "mobileUrl",                            // 6
                "addtime",                              // 7
                "updatetime",                           // 8
                "isselected",                           // 9
                "shoppingCartId",                       // 10
                "cityId",                               // 11
                "userId",                               // 12
                "product_specifications_group_name",    // 13
                "product_status",                       // 14
                "specifications_code",                  // 15
                "activities_price",                     // 16
                "isActivities",                         // 17
                "ifPlatformActivities",                 // 18
                "activitiesId",                         // 19
                "activities_type",                      // 20
                "stock",                                // 21
                "productSellPrice",                     // 22
                "sku_status",                           // 23
                "action_status",                        // 24
                "merchant_id",                          // 25
        };

        public static final int _ID                                 = 0;
        public static final int PRODUCT_ID                          = 1;
        public static final int PRODUCT_NAME                        = 2;
        /**
         * Four price columns each have their own constant: productprice 3, totallprice 5,
         * activities_price 16 and productSellPrice 22. Nothing in this class derives one from
         * another.
         */
        public static final int PRODUCT_PRICE                       = 3;
        public static final int PRODUCT_QUANTITY                    = 4;
        public static final int TOTALL_PRICE                        = 5;
        public static final int MOBILEURL                           = 6;
        public static final int ADD_TIAME                           = 7;
        public static final int UPDATE_TIME                         = 8;
        /**
         * isselected at 9 is read as stored; this class does not track selection itself.
         */
        public static final int IS_SELECTED                         = 9;
        /**
         * shoppingCartId at 10 is separate from the productid at 1.
         */
        public static final int SHOPPINGCARTID                      = 10;
        public static final int CITY_ID                             = 11;
        public static final int USER_ID                             = 12;
        public static final int PRODUCT_SPECIFICATIONS_GROUP_NAME   = 13;
        public static final int PRODUCT_STATUS                      = 14;
        public static final int SPECIFICATIONS_CODE                 = 15;
        public static final int ACTIVITIESPRICE                     = 16;
        public static final int IS_ACTIVITIES                       = 17;
        public static final int IF_PLATFORM_ACTIVITIES              = 18;
        public static final int ACTIVITIES_ID                       = 19;
        public static final int ACTIVITIES_TYPE                     = 20;
        /**
         * stock at 21 is the stored stock value. It is not compared with productquantity at 4
         * anywhere in this class.
         */
        public static final int STOCK                               = 21;
        public static final int PRODUCT_SELL_PRICE                  = 22;
        public static final int SKU_STATUS                          = 23;
        public static final int ACTION_STATUS                       = 24;
        /**
         * MERCHANT_ID is 25, the last index.
         */
        public static final int MERCHANT_ID                         = 25;


    }


    /**
     * 业主推荐商品列表查询字段
     */
    public static final class ProductsRecommendationQuery {
        /**
         * Twenty-eight columns, indexes 0 to 27, all lower case except where the underscore in the
         * two thumbnail names appears. City is held as cityid 5 and cityname 6. limitclause at 9
         * and orderbyclause at 13 are plain columns in this list, read like any other.
         */
        public static final String[] PROJECTION = {
                "_id",                      // 0
                "activitiesid",             // 1
                "activitiesprice",          // 2
                "activitiesproductname",    // 3
                "activitiestype",           // 4
                "cityid",                   // 5
                "cityname",                 // 6
                "keyword",                  // 7
                "label",                    // 8
                "limitclause",              // 9
                "looknumber",               // 10
                "marketprice",              // 11
                "monthlysales",             // 12
                "orderbyclause",            // 13
                "productid",                // 14
                "productname",              // 15
                "productprice",             // 16
                "productstatus",            // 17
                "productsubtitle",          // 18
                "producttypecode",          // 19 producttypecode
                "producttypename",          // 20
                "recommendaccount",         // 21
                "rowaddtime",               // 22
                "rowupdatetime",            // 23
                "tradeprice",               // 24
                "indextouchurl_tumb",       //25
                "indexmobileurl_tumb",      //26
                "stock"                     //27
        };

        public static final int _ID = 0;
        public static final int ACTIVITIESID = 1;
        /**
         * activitiesprice at 2 and productprice at 16 are separate columns; MARKETPRICE 11 and
         * TRADEPRICE 24 add two more price columns.
         */
        public static final int ACTIVITIESPRICE = 2;
        public static final int ACTIVITIESPRODUCTNAME = 3;
        public static final int ACTIVITIESTYPE = 4;
        public static final int CITYID = 5;
        public static final int CITYNAME = 6;
        public static final int KEYWORD = 7;
        public static final int LABEL = 8;
        public static final int LIMITCLAUSE = 9;
        public static final int LOOKNUMBER = 10;
        public static final int MARKETPRICE = 11;
        public static final int MONTHLYSALES = 12;
        public static final int ORDERBYCLAUSE = 13;
        public static final int PRODUCTID = 14;
        public static final int PRODUCTNAME = 15;
        public static final int PRODUCTPRICE = 16;
        public static final int PRODUCTSTATUS = 17;
        public static final int PRODUCTSUBTITLE = 18;
        public static final int PRODUCTTYPECODE = 19; //producttypecode
        public static final int PRODUCTTYPENAME = 20;
        public static final int RECOMMENDACCOUNT = 21;
        public static final int ROWADDTIME = 22;
        public static final int ROWUPDATETIME = 23;
        public static final int TRADEPRICE = 24;
        /**
         * The two thumbnails come in the order touch then mobile, at 25 and 26, which is the
         * reverse of FamilyServiceOrdersQuery's mobile 67, touch 68.
         */
        public static final int INDEXTOUCHURL_TUMB = 25;
        public static final int INDEXMOBILEURL_TUMB = 26;
        /**
         * STOCK at 27 is the highest index.
         */
        public static final int STOCK = 27;
    }

    /**
     * 已购买产品查询字段
     */
    public static final class PurchasedProductQuery {
        /**
         * Twenty-six columns, indexes 0 to 25. City is split into city_id 5 and city_name 6.
         * skuCode at 21 is the only camelCase name. The blank line before the closing brace is
         * layout only.
         */
        public static final String[] PROJECTION = {
                "_id",                      // 0
                "activities_id",            // 1
                "activities_price",         // 2
                "activities_product_name",  // 3
                "activities_type",          // 4
                "city_id",                  // 5
                "city_name",                // 6
                "group_info",               // 7
                "group_name",               // 8
                "keyword",                  // 9
                "label",                    // 10
                "market_price",             // 11
                "product_id",               // 12
                "product_name",             // 13
                "product_price",            // 14
                "product_status",           // 15
                "product_subtitle",         // 16
                "product_type_code",        // 17
                "product_type_name",        // 18
                "reference_price",          // 19
                "selling_price",            // 20
                "skuCode",                  // 21
                "mobileurl",                // 22
                "stock",                    // 23
                "user_id",                  // 24
                "if_platform_activities"    // 25

        };

        public static final int _ID = 0;
        public static final int ACTIVITIES_ID = 1;
        public static final int ACTIVITIES_PRICE = 2;
        public static final int ACTIVITIES_PRODUCT_NAME = 3;
        public static final int ACTIVITIES_TYPE = 4;
        public static final int CITY_ID = 5;
        public static final int CITY_NAME = 6;
        /**
         * group_info at 7 and group_name at 8 are separate columns.
         */
        public static final int GROUP_INFO = 7;
        public static final int GROUP_NAME = 8;
        public static final int KEYWORD = 9;
        public static final int LABEL = 10;
        public static final int MARKET_PRICE = 11;
        public static final int PRODUCT_ID = 12;
        public static final int PRODUCT_NAME = 13;
        public static final int PRODUCT_PRICE = 14;
        public static final int PRODUCT_STATUS = 15;
        public static final int PRODUCT_SUBTITLE = 16;
        public static final int PRODUCT_TYPE_CODE = 17;
        public static final int PRODUCT_TYPE_NAME = 18;
        public static final int REFERENCE_PRICE = 19;
        /**
         * Price columns here are activities_price 2, market_price 11, product_price 14,
         * reference_price 19 and selling_price 20. Each has its own constant.
         */
        public static final int SELLING_PRICE = 20;
        public static final int SKUCODE = 21;
        public static final int MOBILEURL = 22;
        public static final int STOCK = 23;
        public static final int USER_ID = 24;
        /**
         * if_platform_activities at 25 is last, matching the spelling ifPlatformActivities read at
         * 18 in ShoppingCatQuery only in meaning of name, not in position or string.
         */
        public static final int IF_PLATFORM_ACTIVITIES = 25;

    }

    /**
     * 活动商品查询字段
     */
    public static final class ReasonablePriceQuery {
        /**
         * Thirty columns, indexes 0 to 29. The strings keep their mixed case, as in
         * activities_city_Id, product_Id and the camel parts of the thumbnail names. Each must
         * match the stored column exactly.
         */
        public static final String[] PROJECTION = {
                "_id",                              // 0
                "activities_city_name",             // 1
                "activities_city_Id",               // 2
                "activities_endtime",               // 3
                "activities_id",                    // 4
                "activities_propaganda",            // 5
                "activities_starttime",             // 6
                "activities_state",                 // 7
                "activities_type",                  // 8
                "activities_name",                  // 9
                "activities_allnumber",             // 10
                "activities_buynumber",             // 11
                "activities_marketprice",           // 12
                "activities_preferentialnumber",    // 13
                "activities_productname",           // 14
                "activities_productprice",          // 15
                "id",                               // 16
                "product_Id",                       // 17
                "skuCode",                          // 18
                "group_name",                       // 19
                "skucode_price",                    // 20
                "if_add_shoppingcart",              // 21
                "remain_time",                      // 22
                "to_begain_time",                   // 23
                "point_time",                       // 24
                "current_type",                     // 25
                "indexmobileUrl_tumb",              // 26
                "indextouchUrl_tumb",               // 27
                "activities_monthly_sales",         // 28
                "merchant_id"                       // 29

        };

        public static final int _ID = 0;
        public static final int ACTIVITIES_CITY_NAME = 1;
        /**
         * activities_city_Id at 2 comes after activities_city_name at 1, the reverse of the
         * id-before-name order used in AddressQuery.
         */
        public static final int ACTIVITIES_CITY_ID = 2;
        public static final int ACTIVITIES_ENDTIME = 3;
        public static final int ACTIVITIES_ID = 4;
        public static final int ACTIVITIES_PROPAGANDA = 5;
        public static final int ACTIVITIES_STARTTIME = 6;
        public static final int ACTIVITIES_STATE = 7;
        public static final int ACTIVITIES_TYPE = 8;
        public static final int ACTIVITIES_NAME = 9;
        /**
         * activities_allnumber 10, activities_buynumber 11 and activities_preferentialnumber 13
         * are three separate count columns. This class does not relate them.
         */
        public static final int ACTIVITIES_ALLNUMBER = 10;
        public static final int ACTIVITIES_BUYNUMBER = 11;
        public static final int ACTIVITIES_MARKETPRICE = 12;
        public static final int ACTIVITIES_PREFERENTIALNUMBER = 13;
        public static final int ACTIVITIES_PRODUCTNAME = 14;
        public static final int ACTIVITIES_PRODUCTPRICE = 15;
        /**
         * _id at 0 and id at 16 are distinct columns, so _ID is 0 and ID is 16. Using one for the
         * other reads a different value without error.
         */
        public static final int ID = 16;
        public static final int PRODUCT_ID = 17;
        public static final int SKUCODE = 18;
        public static final int GROUP_NAME = 19;
        public static final int SKUCODE_PRICE = 20;
        public static final int IF_ADD_SHOPPINGCART = 21;
        /**
         * remain_time 22, to_begain_time 23 and point_time 24 are stored columns. Nothing here
         * computes them from the start and end times at 6 and 3.
         */
        public static final int REAMAIN_TIME = 22;
        public static final int TO_BEGAIN_TIME = 23;
        public static final int POINT_TIME = 24;
        public static final int CURRENT_TYPE = 25;
        public static final int INDEXMOBILEURL_TUMB = 26;
        public static final int INDEXTOUCHURL_TUMB = 27;
        public static final int ACTIVITIES_MONTHLY_SALES = 28;
        /**
         * MERCHANT_ID is 29, the last index; merchant_id sits at 25 in ShoppingCatQuery.
         */
        public static final int MERCHANT_ID = 29;

    }

    /**
     * 去物业缴费业主房信息查询
     */

    public static final class EstateAllowSameQuery {
        /**
         * Eighteen columns, indexes 0 to 17. They line up slot for slot with MyEstateQuery: house
         * number is 6 and city 17 in both. All columns except _id and city carry the estate_same_
         * prefix, so the names differ even where the indexes agree.
         */
        public static final String[] PROJECTION = {
                "_id",                                      // 0
                "estate_same_id",                           // 1
                "estate_same_address",                      // 2
                "estate_same_member_community_id",          // 3
                "estate_same_row_add_time",                 // 4
                "estate_same_row_update_time",              // 5
                "estate_same_house_number",                 // 6
                "estate_same_house_owner",                  // 7
                "estate_same_is_default",                   // 8
                "estate_same_member_community_estates_id",  // 9
                "estate_same_member_community_name",        // 10
                "estate_same_member_estates_id",            // 11
                "estate_same_user_id",                      // 12
                "estate_same_province",                     // 13
                "estate_same_county",                       // 14
                "estate_same_estate_city",                  // 15
                "estate_same_no_tread",                     // 16
                "city"                                      // 17

        };

        public static final int _ID = 0;
        /**
         * The row id column is estate_same_id at 1, matching MyEstateQuery's estate_id slot.
         */
        public static final int ESTATE_SAME_ID = 1;
        public static final int ESTATE_SAME_ADDRESS = 2;
        public static final int ESTATE_SAME_MEMBER_COMMUNITY_ID = 3;
        public static final int ESTATE_SAME_ROW_ADD_TIME = 4;
        public static final int ESTATE_SAME_ROW_UPDATE_TIME = 5;
        public static final int ESTATE_SAME_HOUSE_NUMBER = 6;
        public static final int ESTATE_SAME_HOUSE_OWNER = 7;
        /**
         * estate_same_is_default at 8 is read as stored; this class keeps only its position.
         */
        public static final int ESTATE_SAME_IS_DEFAULT = 8;
        public static final int ESTATE_SAME_MEMBER_COMMUNITY_ESTATES_ID = 9;
        public static final int ESTATE_SAME_MEMBER_COMMUNITY_NAME = 10;
        public static final int ESTATE_SAME_MEMBER_ESTATES_ID = 11;
        public static final int ESTATE_SAME_USER_ID = 12;
        public static final int ESTATE_SAME_PROVINCE = 13;
        public static final int ESTATE_SAME_COUNTY = 14;
        public static final int ESTATE_SAME_ESTATE_CITY = 15;
        public static final int ESTATE_SAME_NO_TREAD = 16;
        /**
         * CITY is 17, the last index, and reads the unprefixed city column.
         */
        public static final int CITY = 17;

    }

    /**
     * 投票的相关查询
     */
    public static final class VoteQuesy {
        /**
         * Thirty-three columns, indexes 0 to 32, mostly camelCase, with vote_id and if_vote in
         * underscore form. The publish and reject blocks resemble GovernmentMessageQuery but sit
         * at other positions, for example publishTime at 16 here against 18 there.
         */
        public static final String[] PROJECTION = {
                "_id",                      // 0
                "accountId",                // 1
                "amount",                   // 2
                "auditTime",                // 3
                "auditorId",                // 4
                "auditorName",              // 5
                "auditorOrganization",      // 6
                "content",                  // 7
                "editTime",                 // 8
                "editorId",                 // 9
                "editorName",               // 10
                "editorOrganization",       // 11
                "endTime",                  // 12
                "vote_id",                  // 13
                "publishScope",             // 14
                "publishStatus",            // 15
                "publishTime",              // 16
                "publishTimeRule",          // 17
                "publisherId",              // 18
                "publisherName",            // 19
                "publisherOrganization",    // 20
                "publisherPassTime",        // 21
                "rawAddTime",               // 22
                "rawUpdateTime",            // 23
                "rejectTime",               // 24
                "rejecterId",               // 25
                "rejecterName",             // 26
                "rejecterOrganization",     // 27
                "title",                    // 28
                "if_vote",                  // 29
                "voteState",                // 30
                "isTop",                    //31
                "membercommunityname"       //32

        };

        public static final int _ID                                     = 0;
        public static final int ACCOUNT_ID                              = 1;
        public static final int AMOUNT                                  = 2;
        public static final int AUDIT_TIME                              = 3;
        public static final int AUDITOR_ID                              = 4;
        public static final int AUDITOR_NAME                            = 5;
        public static final int AUDITOR_ORGANIZATION                    = 6;
        public static final int CONTENT                                 = 7;
        public static final int EDIT_TIME                               = 8;
        public static final int EDITOR_ID                               = 9;
        public static final int EDITOR_NAME                             = 10;
        public static final int EDITOR_ORGANIZATION                     = 11;
        public static final int END_TIME                                = 12;
        /**
         * The vote's own id is at 13, not 1, so VOTE_ID is 13. accountId at 1 is a different
         * column.
         */
        public static final int VOTE_ID                                 = 13;
        public static final int PUBLISH_SCOPE                           = 14;
        public static final int PUBLISH_STATUS                          = 15;
        public static final int PUBLISH_TIME                            = 16;
        public static final int PUBLISH_TIME_RULE                       = 17;
        public static final int PUBLISHER_ID                            = 18;
        public static final int PUBLISHER_NAME                          = 19;
        public static final int PUBLISHER_ORGANIZATION                  = 20;
        public static final int PUBLISHER_PASS_TIME                     = 21;
        public static final int RAW_ADD_TIME                            = 22;
        public static final int RAW_UPDATE_TIME                         = 23;
        public static final int REJECT_TIME                             = 24;
        public static final int REJECTER_ID                             = 25;
        public static final int REJECTER_NAME                           = 26;
        public static final int REJECTER_ORGANIZATION                   = 27;
        public static final int TITLE                                   = 28;
        /**
         * if_vote at 29 and voteState at 30 are separate columns, read with separate constants.
         */
        public static final int IF_VOTE                                 = 29;
        public static final int VOTE_STATE                              = 30;
        public static final int IS_TOP                                 = 31;
        /**
         * MEMBERCOMMUNITYNAME is 32, the highest index; isTop just before it is 31.
         */
        public static final int MEMBERCOMMUNITYNAME                    = 32;
    }

    /**
     * 综合评价相关查询列
     */
    public static final class EvaluateQuery {
        /**
         * Forty columns, indexes 0 to 39. city sits in the middle at 15, and twenty-four columns
         * follow it. The three service scores are adjacent at 9 to 11, and the good, middle and
         * bad counts are adjacent at 33 to 35.
         */
        public static final String[] PROJECTION = {
                "_id",                          // 0
                "evaluate_id",                  // 1
                "description",                  // 2
                "count",                        // 3
                "order_id",                     // 4
                "product_id",                   // 5
                "product_name",                 // 6
                "row_add_time",                 // 7
                "row_update_time",              // 8
                "service_attitude_score",       // 9
                "service_quality_score",        // 10
                "service_speed_score",          // 11
                "start",                        // 12
                "user_id",                      // 13
                "user_name",                    // 14
                "city",                         // 15
                "user_head_img",                // 16
                "evaluate_type",                // 17
                "evaluate_delivery_address",    // 18
                "evaluate_payment_num",         // 19
                "evaluate_price",               // 20
                "evaluate_product_img",         // 21
                "amount",                       // 22
                "index_mobile_url_thumb",       // 23
                "order_end_time",               // 24
                "status",                       // 25
                "order_item_id",                // 26
                "product_appraisal_status",     // 27
                "quantity",                     // 28
                "product_item_data",            // 29
                "order_type",                   // 30
                "appraisal_status",             // 31
                "comment",                      // 32
                "good_number",                  // 33
                "middle_number",                // 34
                "bad_number",                   // 35
                "reply_user_name",              // 36
                "reply_time",                   // 37
                "appraisal_time",               // 38
                "sku_name"                      // 39

        };

        public static final int _ID                         = 0;
        public static final int EVALUATE_ID                 = 1;
        public static final int EVALUATE_DESCRIPTION        = 2;
        public static final int EVALUATE_ORDER_COUNT        = 3;
        public static final int EVALUATE_ORDER_ID           = 4;
        public static final int EVALUATE_PRODUCT_ID         = 5;
        public static final int EVALUATE_PRODUCT_NAME       = 6;
        public static final int EVALUATE_ROW_ADD_TIME       = 7;
        public static final int EVALUATE_ROW_UPDATE_TIME    = 8;
        /**
         * The attitude, quality and speed scores at 9, 10 and 11 are separate columns. This class
         * does not combine them.
         */
        public static final int EVALUATE_SERVICE_ATTITUDE_SCORE = 9;
        public static final int EVALUATE_SERVICE_QUALITY_SCORE  = 10;
        public static final int EVALUATE_SERVICE_SPEED_SCORE    = 11;
        public static final int EVALUATE_START                  = 12;
        public static final int EVALUATE_USER_ID                = 13;
        public static final int EVALUATE_USER_NAME              = 14;
        /**
         * CITY is 15 here. Appending a column after sku_name at 39 is the edit that leaves both
         * CITY and every later constant unchanged.
         */
        public static final int CITY                            = 15;
        public static final int EVALUATE_HEAD_IMG = 16;
        public static final int EVALUATE_TYPE = 17;
        public static final int EVALUATE_DELIVERY_ADDRESS = 18;
        public static final int EVALUATE_PAYMENT_NUMBER = 19;
        public static final int EVALUATE_PRICE = 20;
        public static final int EVALUATE_PRODUCT_IMG = 21;
        public static final int EVALUATE_AMOUNT = 22;
        public static final int EVALUATE_INDEX_MOBILE_URL_THUMB = 23;
        public static final int EVALUATE_ORDER_END_TIME = 24;
        public static final int EVALUATE_STATUS = 25;
        public static final int EVALUATE_ORDER_ITEM_ID = 26;
        /**
         * product_appraisal_status at 27 and appraisal_status at 31 are two separate columns with
         * two constants.
         */
        public static final int EVALUATE_PRODUCT_APPRAISAL_STATUS = 27;
        public static final int EVALUATE_QUANTITY = 28;
        public static final int EVALUATE_PRODUCT_ITEM_DATA = 29;
        public static final int EVALUATE_ORDER_TYPE = 30;
        public static final int EVALUATE_APPRAISAL_STATUS = 31;
        public static final int EVALUATE_COMMENT = 32;
        public static final int EVALUATE_GOOD_NUMBER = 33;
        public static final int EVALUATE_MIDDLE_NUMBER = 34;
        public static final int EVALUATE_BAD_NUMBER = 35;
        public static final int EVALUATE_REPLY_USER_NAME = 36;
        public static final int EVALUATE_REPLY_TIME = 37;
        public static final int EVALUATE_APPRAISAL_TIME = 38;
        /**
         * EVALUATE_SKU_NAME is 39, the last index, one less than the array length of 40.
         */
        public static final int EVALUATE_SKU_NAME = 39;
    }

    /**
     * 产品分类查询控制
     */
    public static final class ProductClassQuery {

        /**
         * Eleven columns, indexes 0 to 10. The blank lines inside the array are layout only and do
         * not create elements. The names mix cases, as in old_Product_Type_Code and
         * product_Type_Parents_Code, and must stay as written.
         */
        public static final String[] PROJECTION = {
                "_id",                          // 0
                "old_Product_Type_Code",        // 1

                "product_type_code",            // 2
                "product_type_description",     // 3

                "product_type_name",            // 4
                "product_Type_Parents_Code",    // 5

                "product_type_sort",            // 6
                "raw_add_time",                 // 7

                "raw_update_time",              // 8
                "product_class_app_url",        // 9
                "product_class_touch_url"       // 10
        };
        public static final int _ID                                 = 0;
        /**
         * The old type code at 1 and the current product_type_code at 2 are separate columns.
         */
        public static final int OLD_PRODUCT_TYPE_CODE               = 1;
        public static final int PRODUCT_TYPE_CODE                   = 2;
        public static final int PRODUCT_CLASS_TYPE_DESCRIPTION      = 3;
        public static final int PRODUCT_TYPE_NAME                   = 4;
        /**
         * product_Type_Parents_Code at 5 is stored in the same row as the type's own code at 2, so
         * a row carries both its own code and its parent's.
         */
        public static final int PRODUCT_TYPE_PARENTS_CODE           = 5;

        public static final int PRODUCT_CLASS_TYPE_SORT             = 6;
        public static final int RAW_ADD_TIME                        = 7;
        public static final int RAW_UPDATE_TIME                     = 8;
        public static final int PRODUCT_CLASS_APP_URL           = 9;
        /**
         * PRODUCT_CLASS_TOUCH_URL is 10, the highest index, after the app URL at 9.
         */
        public static final int PRODUCT_CLASS_TOUCH_URL         = 10;
    }

    /**
     * 产品分类的更多界面控制
     */
    public static final class ProductQuery {
        /**
         * Twenty-three columns, indexes 0 to 22. The blank line after type at 9 is layout only, so
         * row_add_time is at 10. The strings _in and _infor at 15 and 16 are used as written.
         */
        public static final String[] PROJECTION = {
                "_id",                      // 0
                "product_id",               // 1
                "image_address",            // 2
                "count",                    // 3
                "order_type",               // 4
                "pay_mode",                 // 5
                "earnest_money",            // 6
                "name",                     // 7
                "price",                    // 8
                "type",                     // 9

                "row_add_time",             // 10
                "row_update_time",          // 11
                "sell_user_id",             // 12
                "sell_user_name",           // 13
                "start",                    // 14
                "_in",                      // 15
                "_infor",                   // 16
                "city",                     // 17
                "sales",                    // 18
                "activities_type",          // 19
                "product_card_activities",  // 20
                "product_stock",            // 21
                "activities_id"             // 22
        };
        public static final int _ID                         = 0;
        public static final int PRODUCT_ID                  = 1;
        public static final int PRODUCT_IMAGE_ADDRESS       = 2;
        public static final int PRODUCT_COUNT               = 3;
        /**
         * order_type at 4 and pay_mode at 5 are separate columns, each with its own constant.
         */
        public static final int PRODUCT_ORDER_TYPE          = 4;
        public static final int PRODUCT_PAY_MODE            = 5;
        /**
         * earnest_money at 6 and price at 8 are separate money columns; nothing in this class
         * derives one from the other.
         */
        public static final int PRODUCT_EARNEST_MONEY       = 6;
        public static final int PRODUCT_NAME                = 7;
        public static final int PRODUCT_PRICE               = 8;
        public static final int PRODUCT_TYPE                = 9;

        public static final int PRODUCT_ROW_ADD_TIME        = 10;
        public static final int PRODUCT_ROW_UPDATE_TIME     = 11;
        public static final int PRODUCT_SELL_USER_ID        = 12;
        public static final int PRODUCT_SELL_USER_NAME      = 13;
        public static final int PRODUCT_START               = 14;
        public static final int PRODUCT_IN                  = 15;
        public static final int PRODUCT_INFOR               = 16;
        /**
         * CITY is 17, not the last index; five columns follow it, up to activities_id at 22.
         */
        public static final int CITY                        = 17;
        public static final int PRODUCT_MONTHLY_SALES       = 18;
        public static final int PRODUCT_ACTIVITIES_TYPE     = 19;
        public static final int PRODUCT_CARD_ACTIVITIES     = 20;
        public static final int PRODUCT_STOCK               = 21;
        /**
         * PRODUCT_ACTIVITIES_ID is 22, the highest index.
         */
        public static final int PRODUCT_ACTIVITIES_ID       = 22;

    }
    /**
     *  现金券表相关列信息
     */
    public static final class CashCouponQuery {
        /**
         * Eight columns, indexes 0 to 7, with cash_url last.
         */
        public static final String[] PROJECTION = {
                "_id",                  // 0
                "cash_card_name",       // 1
                "cash_card_number",     // 2
                "cash_remainder",       // 3
                "user_id",              // 4
                "binding_time",         // 5
                "validity_time",        // 6
                "cash_url"              // 7
        };

        public static final int _ID                    = 0;
        public static final int CASH_CARD_NAME         = 1;
        public static final int CASH_CARD_NUMBER       = 2;
        /**
         * cash_remainder at 3 is the stored balance; this class does no arithmetic on it.
         */
        public static final int CASH_REMAINDER         = 3;
        public static final int CASH_USER_ID           = 4;
        public static final int CASH_BINDING_TIME      = 5;
        /**
         * binding_time at 5 and validity_time at 6 are separate time columns, read with separate
         * constants.
         */
        public static final int CASH_VALIDITY_TIME     = 6;
        public static final int CASH_URL               = 7;
    }

    /**
     *  现金券使用表相关列信息
     */
    public static final class CashCouponUseListQuery {
        /**
         * Seven columns, indexes 0 to 6. The use-log id is last at 6 rather than first after _id,
         * and card_id at 1 refers to a card column. The trailing blank line is layout only.
         */
        public static final String[] PROJECTION = {
                "_id",              // 0
                "card_id",          // 1
                "out_biz_no",       // 2
                "use_money",        // 3
                "use_time",         // 4
                "use_type",         // 5
                "card_use_log_id"   // 6

        };
        public static final int _ID                   = 0;
        public static final int CASH_CARD_ID          = 1;
        /**
         * out_biz_no is at 2 both here and in IntegralRecordQuery. The positions match, but each
         * class's constant should still be used with its own array.
         */
        public static final int CASH_OUT_BIZ_NO       = 2;
        public static final int CASH_USE_MONEY        = 3;
        public static final int CASH_USE_TIME         = 4;
        public static final int CASH_USE_TYPE         = 5;
        /**
         * CASH_USE_LOG_ID is 6, the highest index.
         */
        public static final int CASH_USE_LOG_ID       = 6;
    }
    /**
     *  积分使用查询字段
     */
    public static final class IntegralRecordQuery {
        /**
         * Eleven columns, indexes 0 to 10. The points change is at 3 and the balance at 4,
         * followed by the content and direction columns at 5 and 6.
         */
        public static final String[] PROJECTION = {
                "_id",                  // 0
                "member_points_log_id", // 1
                "out_biz_no",           // 2
                "points",               // 3
                "points_balance",       // 4
                "points_content",       // 5
                "points_direction",     // 6
                "raw_add_time",         // 7
                "raw_update_time",      // 8
                "source",               // 9
                "user_id"               // 10
        };
        public static final int _ID                                    = 0;
        public static final int INTEGRAL_RECORD_MEMBER_POINTS_LOG_ID   = 1;
        public static final int INTEGRAL_RECORD_OUT_BIZ_NO             = 2;
        /**
         * points at 3 and points_balance at 4 are separate columns. This class does not recompute
         * the balance from the points.
         */
        public static final int INTEGRAL_RECORD_POINTS                 = 3;
        public static final int INTEGRAL_RECORD_POINTS_BALANCE         = 4;
        public static final int INTEGRAL_RECORD_POINTS_CONTENT         = 5;
        public static final int INTEGRAL_RECORD_POINTS_DIRECTION       = 6;
        public static final int INTEGRAL_RECORD_RAW_ADD_TIME           = 7;
        public static final int INTEGRAL_RECORD_RAW_UPDATE_TIME        = 8;
        /**
         * INTEGRAL_RECORD_SOURE reads the column source at 9; only the string in the array is
         * matched against the stored column.
         */
        public static final int INTEGRAL_RECORD_SOURE                  = 9;
        public static final int INTEGRAL_RECORD_USER_ID                = 10;
    }
    /**
     *  商品在线咨询相关列信息
     */
    public static final class GoodsOnlineConsultQuery {
        /**
         * Seven columns, indexes 0 to 6. The question comment and its reply each have their own
         * text and user-name columns, at 1 and 3 and at 4 and 5. headImg, at 6, is the only
         * camelCase name.
         */
        public static final String[] PROJECTION = {
                "_id",              // 0
                "comment",          // 1
                "row_add_time",     // 2
                "user_name",        // 3
                "reply_comment",    // 4
                "reply_user_name",  // 5
                "headImg"           // 6

        };
        public static final int _ID                                         = 0;
        public static final int GOODS_ONLINE_CONSULT_COMMENT                = 1;
        public static final int GOODS_ONLINE_CONSULT_ROW_ADD_TIME           = 2;
        public static final int GOODS_ONLINE_CONSULT_USER_NAME              = 3;
        /**
         * reply_comment at 4 and comment at 1 are different columns, and so are reply_user_name at
         * 5 and user_name at 3.
         */
        public static final int GOODS_ONLINE_CONSULT_REPLY_COMMENT          = 4;
        public static final int GOODS_ONLINE_CONSULT_REPLY_USER_NAME       = 5;
        public static final int GOODS_ONLINE_CONSULT_HEAD_IMG               = 6;
    }
    /**
     *  精彩活动查询字段
     */
    public static final class HJCSChannelDataQuery {
        /**
         * Twenty-nine columns, indexes 0 to 28. All names are camelCase, including channePicUrl,
         * except channel_product_data at 28. The strings have to be kept exactly as written.
         */
        public static final String[] PROJECTION = {
                "_id",                  // 0
                "carousel",             // 1
                "channelItemId",        // 2
                "channelNum",           // 3
                "content",              // 4
                "contentCity",          // 5
                "contentName",          // 6
                "contentType",          // 7
                "cutover",              // 8
                "isExist",              // 9
                "itemContentId",        // 10
                "itemType",             // 11
                "limitBeginTime",       // 12
                "limitEndTime",         // 13
                "limitTimeType",        // 14
                "location",             // 15
                "marked",               // 16
                "merchant",             // 17
                "productTypeCode",      // 18
                "redirectType",         // 19
                "redirectpath",         // 20
                "sequence",             // 21
                "subtitle",             // 22
                "templateId",           // 23
                "channePicUrl",         // 24
                "toBeginTime",          // 25
                "remainTime",           // 26
                "url",                  // 27
                "channel_product_data"  // 28

        };
        public static final int _ID = 0;
        public static final int CAROUSEL                = 1;
        public static final int CHANNELITEMID           = 2;
        public static final int CHANNELNUM              = 3;
        public static final int CONTENT                 = 4;
        public static final int CONTENTCITY             = 5;
        public static final int CONTENTNAME             = 6;
        public static final int CONTENTTYPE             = 7;
        public static final int CUTOVER                 = 8;
        public static final int ISEXIST                 = 9;
        public static final int ITEMCONTENTID           = 10;
        public static final int ITEMTYPE                = 11;
        /**
         * limitBeginTime 12, limitEndTime 13 and limitTimeType 14 are adjacent, with separate
         * constants for each.
         */
        public static final int LIMITBEGINTIME          = 12;
        public static final int LIMITENDTIME            = 13;
        public static final int LIMITTIMETYPE           = 14;
        public static final int LOCATION                = 15;
        public static final int MARKED                  = 16;
        public static final int MERCHANT                = 17;
        public static final int PRODUCTTYPECODE         = 18;
        /**
         * redirectType at 19 and redirectpath at 20 are adjacent here. In MessageCenterQuery the
         * similar redirect columns are at 9 and 10, so the two classes' constants cannot be
         * swapped.
         */
        public static final int REDIRECTTYPE            = 19;
        public static final int REDIRECTPATH            = 20;
        public static final int SEQUENCE                = 21;
        public static final int SUBTITLE                = 22;
        public static final int TEMPLATEID              = 23;
        public static final int CHANNEPICURL            = 24;
        /**
         * TOBEGAINTIME is 25 and reads the column toBeginTime; remainTime follows at 26.
         */
        public static final int TOBEGAINTIME            = 25;
        public static final int REMAINTIME              = 26;
        public static final int URL                     = 27;
        /**
         * CHANNELPRODUCTDATA is 28, the highest index, one less than the array length of 29.
         */
        public static final int CHANNELPRODUCTDATA      = 28;

    }



}
