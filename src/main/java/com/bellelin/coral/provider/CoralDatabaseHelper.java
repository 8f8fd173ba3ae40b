/*
 * Defines and owns the SQLite schema of the app's local cache file: one helper subclass names
 * every table through the nested Tables constants, builds them in onCreate, and drops and rebuilds
 * them in onUpgrade when the stored schema version is older than DATABASE_VERSION.
 * SQLiteOpenHelper decides the order of calls: the file is opened lazily on the first
 * getWritableDatabase or getReadableDatabase call, which runs onCreate for a new file or onUpgrade
 * for an older one before handing out the database. Most tables pair an autoincrement _id with a
 * UNIQUE ... ON CONFLICT REPLACE key, so inserting a record whose key already exists overwrites it
 * instead of failing. reindex and deleteDatabase are maintenance entry points that work on the
 * same file.
 */
package com.bellelin.coral.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bellelin.coral.util.LogUtils;

/**
 * The SQLiteOpenHelper class, which is responsible for creating the local database and handling
 * the database updates.
 */
public class CoralDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Log tag produced by LogUtils.makeLogTag and passed to both log calls in onUpgrade.
     */
    private static final String TAG = LogUtils.makeLogTag("CoralDatabaseHelper");

    /**
     * Table names used by every CREATE and DROP statement below. SQLite sees the string values,
     * not the constant names, so NEW_MESSAGE_BOARD creates message_boards and
     * MY_ESTATES_ALLOW_SAME creates estates_allow_same. Changing a value without raising
     * DATABASE_VERSION leaves existing installs with the old table and no table under the new
     * name. Fields declared in an interface are implicitly public static final.
     */
    interface Tables {
        String FAMILY_SERVICES = "family_services";
        String FAMILY_SERVICE_ORDERS = "family_service_orders";
        String FAMILY_SERVICE_ORDER_MESSAGES = "family_service_order_messages";
        String MESSAGE_SERVICE_CATEGORIES = "message_service_categories";
        String MESSAGE_SERVICES = "message_services";
        String PRODUCTS = "products";
        String PRODUCTS_CLASS = "products_class";
        String EVALUATES = "evaluates";
        String ORDERS = "orders";
        String ESTATES = "estates";
        String ESTATES_ROOM = "estates_room";
        String MY_ESTATES = "my_estates";
        String MY_ESTATES_ALLOW_SAME = "estates_allow_same";
        String ADDRESS = "address";
        String NOTIFICATIONS = "notifications";
        String SETTINGS = "settings";
        String GOVERNMENT_MESSAGES = "government_messages";
        String MESSAGE_CENTERS = "message_centers";
        String SERVICE_ORDERS = "service_orders";
        String NEW_MESSAGE_BOARD = "message_boards";
        /**
         * Only onUpgrade uses this name, to drop it. onCreate builds no table under it, and DROP
         * TABLE IF EXISTS keeps that drop from failing.
         */
        String ADDRESS_REGION = "address_region";
        String SERVICE_IDENTIFIE = "service_identifie";
        String INTEGRAL_RECORD = "integral_record";
        String CAT_PRODUCT = "cat_product";
        String QUESTION_TABLE = "question_table";
        String ADVERTISEMENT = "advertisement";
        String VOTE = "vote";
        String PURCHASED_PRODUCT = "purchased_product";
        String REASONABLE_PRICE = "reasonable_price";
        String PRODUCTS_RECOMMENDATION = "products_recommendation";
        String GOODS_ONLINE_CONSULT = "goods_online_consult";
        String HJCSCHANNELDATA = "hjcs_channel_data";
        String CASH_COUPON = "cash_coupon";
        String CASH_COUPON_USE_LIST = "cash_coupon_use_list";
    }

    /** Database version of this release. */
    private static final int DATABASE_VERSION = 13;

    /** File name for SQLite database file. */
    private static final String DATABASE_NAME = "coral.db";

    /** Constructor that passes in the database name, version, and application context. */
    public CoralDatabaseHelper(Context context) {
        // Passing null as the factory selects the default cursor factory. Nothing is opened here.
        // On the first database access, version 13 is compared with the version stored in the file
        // named by DATABASE_NAME to choose between onCreate, onUpgrade or no callback. Raising
        // DATABASE_VERSION is what makes existing installs run onUpgrade, which drops all data. A
        // stored version above 13 instead reaches the default onDowngrade, which throws.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /** Creates all necessary tables. */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The helper runs onCreate inside one transaction, so if any statement below throws, every
        // table created so far is rolled back and the file stays at version 0. The next open then
        // retries from scratch. With ON CONFLICT REPLACE, inserting an existing family_service_id
        // deletes the old row and inserts the new one, and because AUTOINCREMENT never reuses ids
        // the replacement gets a fresh _id. For example, key "a" stored as _id 5 becomes _id 6
        // after a second insert when 5 was the highest id. Rows with a NULL key never conflict,
        // since SQLite treats NULLs as distinct in UNIQUE.
        db.execSQL("CREATE TABLE " + Tables.FAMILY_SERVICES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "family_service_id TEXT,"
                + "name TEXT,"
                + "serarea TEXT,"
                + "provider TEXT,"
                + "phone TEXT,"
                + "price TEXT,"
                + "arrtime TEXT,"
                + "arrtime_infor TEXT,"
                + "city TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (family_service_id) ON CONFLICT REPLACE)");

        // order_id is required, but uniqueness is on family_service_id. A second row with the same
        // family_service_id therefore replaces the first even when its order_id differs, while
        // rows with a NULL family_service_id are all kept. Every column, including amounts and
        // quantities, is TEXT, so ORDER BY on them compares strings: "10" sorts before "9".
        db.execSQL("CREATE TABLE " + Tables.FAMILY_SERVICE_ORDERS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "order_id TEXT NOT NULL,"
                + "family_service_id TEXT,"
                + "actual_complete_service_time TEXT,"
                + "actual_service_time TEXT,"
                + "appraisal_status TEXT,"
                + "arreasr_channel TEXT,"
                + "buyer_user_id TEXT,"
                + "buyer_user_name TEXT,"
                + "channel_serial TEXT,"
                + "complete_service_time TEXT,"
                + "count TEXT,"
                + "door_number TEXT,"
                + "end_time TEXT,"
                + "family_address TEXT,"
                + "forecast_service_time TEXT,"
                + "house_hold_name TEXT,"
                + "order_item_id TEXT,"
                + "order_service_id TEXT,"
                + "order_type TEXT,"
                + "pay_amount TEXT,"
                + "pay_channel TEXT,"
                + "payment_nuit TEXT,"
                + "payment_num TEXT,"
                + "payment_type TEXT,"
                + "phone TEXT,"
                + "premises TEXT,"
                + "problem_desc TEXT,"
                + "product_name TEXT,"
                + "quantity TEXT,"
                + "refund_remark TEXT,"
                + "region TEXT,"
                + "remark TEXT,"
                + "row_add_time TEXT,"
                + "sell_user_id TEXT,"
                + "sell_user_name TEXT,"
                + "service_address TEXT,"
                + "service_number TEXT,"
                + "service_order_status TEXT,"
                + "service_person TEXT,"
                + "service_phone TEXT,"
                + "service_type TEXT,"
                + "start TEXT,"
                + "start_time TEXT,"
                + "status TEXT,"
                + "user_problem TEXT,"
                + "user_type TEXT,"
                + "user_name TEXT,"
                + "image TEXT,"
                + "amount TEXT,"
                + "credit_arrived_with TEXT,"
                + "credit_deductible TEXT,"
                + "exchange_amount TEXT,"
                + "all_amount TEXT,"
                + "is_handle TEXT,"
                + "order_close_reason TEXT,"
                + "order_close_time TEXT,"
                + "order_source TEXT,"
                + "pay_time TEXT,"
                + "payment_status TEXT,"
                + "refund_begin_time TEXT,"
                + "refund_end_time TEXT,"
                + "refund_status TEXT,"
                + "is_history TEXT,"
                + "product_id TEXT,"
                + "sum_number TEXT,"
                + "index_mobile_url_tumb TEXT,"
                + "index_touch_url_tumb TEXT,"
                + "productAppraisalStatus TEXT,"
                + "city TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (family_service_id) ON CONFLICT REPLACE)");

        // One row per service_order_message_id. The id is NOT NULL, so an insert without it fails
        // instead of slipping past the UNIQUE check the way a NULL would.
        db.execSQL("CREATE TABLE " + Tables.FAMILY_SERVICE_ORDER_MESSAGES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "service_order_message_id TEXT NOT NULL,"
                + "family_service_order_id TEXT,"
                + "count TEXT,"
                + "content TEXT,"
                + "order_type TEXT,"
                + "phone TEXT,"
                + "row_add_time TEXT,"
                + "row_update_time TEXT,"
                + "start TEXT,"
                + "user_id TEXT,"
                + "user_type TEXT,"
                + "username TEXT,"
                + "city TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (service_order_message_id) ON CONFLICT REPLACE)");

        // One row per message_service_category_id. parent_id and is_parent are plain TEXT with no
        // foreign key, so SQLite neither checks that a parent row exists nor removes children when
        // a parent is replaced.
        db.execSQL("CREATE TABLE " + Tables.MESSAGE_SERVICE_CATEGORIES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "message_service_category_id TEXT NOT NULL,"
                + "estate_id TEXT,"
                + "count TEXT,"
                + "is_parent TEXT,"
                + "name TEXT,"
                + "parent_id TEXT,"
                + "parent_name TEXT,"
                + "raw_add_time TEXT,"
                + "raw_update_time TEXT,"
                + "sort TEXT,"
                + "status TEXT,"
                + "city TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (message_service_category_id) ON CONFLICT REPLACE)");

        // One row per message_service_id, replaced whole on conflict. A REPLACE insert that omits
        // a column leaves that column NULL in the new row instead of keeping the earlier value.
        db.execSQL("CREATE TABLE " + Tables.MESSAGE_SERVICES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "message_service_id TEXT NOT NULL,"
                + "linkman TEXT,"
                + "member_community_id TEXT,"
                + "member_shop_class_id TEXT,"
                + "about TEXT,"
                + "address TEXT,"
                + "authed TEXT,"
                + "class_name TEXT,"
                + "feature TEXT,"
                + "gps TEXT,"
                + "grade TEXT,"
                + "hits TEXT,"
                + "image_url TEXT,"
                + "image_url_thumb1 TEXT,"
                + "image_url_thumb2 TEXT,"
                + "image_urls TEXT,"
                + "image_urls_thumb1 TEXT,"
                + "image_urls_thumb2 TEXT,"
                + "is_express TEXT,"
                + "is_order TEXT,"
                + "level TEXT,"
                + "love TEXT,"
                + "name TEXT,"
                + "per_price TEXT,"
                + "phone TEXT,"
                + "raw_add_time TEXT,"
                + "raw_update_time TEXT,"
                + "city TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (message_service_id) ON CONFLICT REPLACE)");

        // price and sales are declared INTEGER, unlike the TEXT columns elsewhere, so SQLite gives
        // them integer affinity. A value inserted as the string "12" is stored as the number 12,
        // and ORDER BY price sorts 9 before 12. One row per product_id.
        db.execSQL("CREATE TABLE " + Tables.PRODUCTS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "product_id TEXT NOT NULL,"
                + "image_address TEXT,"
                + "count TEXT,"
                + "order_type TEXT,"
                + "pay_mode TEXT,"
                + "earnest_money TEXT,"
                + "name TEXT,"
                + "price INTEGER,"
                + "type TEXT,"
                + "row_add_time TEXT,"
                + "row_update_time TEXT,"
                + "sell_user_id TEXT,"
                + "sell_user_name TEXT,"
                + "start TEXT,"
                + "_in TEXT,"
                + "_infor TEXT,"
                + "sales INTEGER,"
                + "activities_type TEXT,"
                + "activities_id TEXT,"
                + "product_card_activities TEXT,"
                + "product_stock TEXT,"
                + "city TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (product_id) ON CONFLICT REPLACE)");

        // Both type codes are required, but uniqueness covers only product_type_code, so the same
        // code arriving under a different product_Type_Parents_Code replaces the earlier row.
        // product_type_sort is INTEGER, so ordering by it is numeric. Unlike most tables here,
        // this one has no city or last_refresh column.
        db.execSQL("CREATE TABLE " + Tables.PRODUCTS_CLASS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "product_Type_Parents_Code TEXT NOT NULL,"
                + "product_type_code TEXT NOT NULL,"
                + "old_Product_Type_Code TEXT,"
                + "product_type_name TEXT,"
                + "product_class_app_url TEXT,"
                + "product_class_touch_url TEXT,"
                + "raw_add_time TEXT,"
                + "raw_update_time TEXT,"
                + "product_type_description TEXT,"
                + "product_type_sort INTEGER,"
                + "UNIQUE (product_type_code) ON CONFLICT REPLACE)");

        // order_id is required, but the replace key is evaluate_id, which may be NULL. Rows with a
        // NULL evaluate_id never collide and so pile up on each insert. Rows with a repeated
        // evaluate_id overwrite each other.
        db.execSQL("CREATE TABLE " + Tables.EVALUATES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "order_id TEXT NOT NULL,"
                + "evaluate_id TEXT,"
                + "description TEXT,"
                + "count TEXT,"
                + "product_id TEXT,"
                + "product_name TEXT,"
                + "row_add_time TEXT,"
                + "row_update_time TEXT,"
                + "service_attitude_score TEXT,"
                + "service_quality_score TEXT,"
                + "service_speed_score TEXT,"
                + "start TEXT,"
                + "user_id TEXT,"
                + "user_name TEXT,"
                + "city TEXT,"
                + "user_head_img TEXT,"
                + "evaluate_type TEXT,"
                + "evaluate_delivery_address TEXT,"
                + "evaluate_payment_num TEXT,"
                + "evaluate_price TEXT,"
                + "evaluate_product_img TEXT,"
                + "order_item_id TEXT,"
                + "amount TEXT,"
                + "index_mobile_url_thumb TEXT,"
                + "order_end_time TEXT,"
                + "status TEXT,"
                + "product_appraisal_status TEXT,"
                + "quantity TEXT,"
                + "product_item_data TEXT,"
                + "order_type TEXT,"
                + "appraisal_status TEXT,"
                + "comment TEXT,"
                + "good_number TEXT,"
                + "middle_number TEXT,"
                + "bad_number TEXT,"
                + "reply_user_name TEXT,"
                + "reply_time TEXT,"
                + "appraisal_time TEXT,"
                + "sku_name TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (evaluate_id) ON CONFLICT REPLACE)");

        // One row per order_id. pay_amount and quantity are TEXT, so arithmetic on them in SQL
        // depends on SQLite converting the strings to numbers at query time.
        db.execSQL("CREATE TABLE " + Tables.ORDERS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "order_id TEXT NOT NULL,"
                + "type TEXT,"
                + "product_id TEXT,"
                + "product_name TEXT,"
                + "pay_amount TEXT,"
                + "quantity TEXT,"
                + "city TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (order_id) ON CONFLICT REPLACE)");

        // One row per estate_id, which is required, so an estate record without an id is rejected.
        db.execSQL("CREATE TABLE " + Tables.ESTATES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "estate_id TEXT NOT NULL,"
                + "type TEXT,"
                + "address TEXT,"
                + "imgs TEXT,"
                + "introduction TEXT,"
                + "is_import_data TEXT,"
                + "member_community_appkey_id TEXT,"
                + "member_community_id TEXT,"
                + "member_property_company_id TEXT,"
                + "member_property_company_name TEXT,"
                + "name TEXT,"
                + "phone TEXT,"
                + "province TEXT,"
                + "row_add_time TEXT,"
                + "row_update_time TEXT,"
                + "status TEXT,"
                + "searck_key TEXT,"
                + "city TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (estate_id) ON CONFLICT REPLACE)");

        // No UNIQUE constraint beyond the autoincrement _id, so every insert adds a row. Inserting
        // the same room data again produces duplicates unless the earlier rows are deleted first.
        db.execSQL("CREATE TABLE " + Tables.ESTATES_ROOM + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "member_community_estates_id TEXT,"
                + "building_name TEXT,"
                + "building_num TEXT,"
                + "floor TEXT,"
                + "floor_name TEXT,"
                + "member_community_id TEXT,"
                + "owner_num TEXT,"
                + "project_name TEXT,"
                + "project_num TEXT,"
                + "raw_update_time TEXT,"
                + "owner_name TEXT,"
                + "resident_name TEXT,"
                + "resident_num TEXT,"
                + "unit_name TEXT,"
                + "unit_num TEXT,"
                + "choose_type TEXT,"
                + "city TEXT,"
                + "raw_add_time TEXT,"
                + "member_community_name TEXT,"
                + "last_refresh TEXT )");

        // The replace key is member_estates_id, not estate_id. One estate can therefore appear in
        // several rows as long as their member_estates_id values differ.
        db.execSQL("CREATE TABLE " + Tables.MY_ESTATES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "estate_id TEXT,"
                + "address TEXT,"
                + "member_community_id TEXT,"
                + "row_add_time TEXT,"
                + "row_update_time TEXT,"
                + "house_number TEXT,"
                + "house_owner TEXT,"
                + "is_default TEXT,"
                + "member_community_estates_id TEXT,"
                + "member_community_name TEXT,"
                + "member_estates_id TEXT NOT NULL,"
                + "user_id TEXT,"
                + "city TEXT,"
                + "no_tread TEXT,"
                + "estate_city TEXT,"
                + "province TEXT,"
                + "county TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (member_estates_id) ON CONFLICT REPLACE)");

        // One row per address_id. member_deliver_address_id is a separate column with no
        // constraint, so two rows may share it.
        db.execSQL("CREATE TABLE " + Tables.ADDRESS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "address_id TEXT NOT NULL,"
                + "detail TEXT,"
                + "consignee TEXT,"
                + "is_default TEXT,"
                + "member_deliver_address_id TEXT,"
                + "phone TEXT,"
                + "row_update_time TEXT,"
                + "user_id TEXT,"
                + "city TEXT,"
                + "region_provinceId TEXT,"
                + "region_province TEXT,"
                + "region_cityId TEXT,"
                + "region_city TEXT,"
                + "region_countyId TEXT,"
                + "region_county TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (address_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.INTEGRAL_RECORD
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "member_points_log_id TEXT NO NULL,"
                + "out_biz_no TEXT,"
                + "points TEXT,"
                + "points_balance TEXT,"
                + "points_content TEXT,"
                + "points_direction TEXT,"
                + "raw_add_time TEXT,"
                + "raw_update_time TEXT,"
                + "source TEXT,"
                + "user_id TEXT, UNIQUE (member_points_log_id"
                + ") ON CONFLICT REPLACE)");

        // Every column except city and last_refresh is NOT NULL. An insert missing type, content
        // or member_community_id fails with a constraint error instead of storing a partial
        // notification. A repeated notification_id replaces the old row.
        db.execSQL("CREATE TABLE " + Tables.NOTIFICATIONS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "notification_id TEXT NOT NULL,"
                + "type TEXT NOT NULL,"
                + "content TEXT NOT NULL,"
                + "member_community_id TEXT NOT NULL,"
                + "city TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (notification_id) ON CONFLICT REPLACE)");

        // A key/value store whose key is unique across the whole table, not per city. Writing the
        // same key for a second city replaces the first city's row. value and city are NOT NULL,
        // so a setting cannot be stored with either missing.
        db.execSQL("CREATE TABLE " + Tables.SETTINGS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "key TEXT NOT NULL,"
                + "value TEXT NOT NULL,"
                + "city TEXT NOT NULL,"
                + "last_refresh TEXT,"
                + "UNIQUE (key) ON CONFLICT REPLACE)");

        // One row per message_id. is_read_msg sits in the same row as the other fields, so a
        // REPLACE insert that omits it stores NULL there for the new row.
        db.execSQL("CREATE TABLE " + Tables.GOVERNMENT_MESSAGES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "account_id TEXT,"
                + "audit_time TEXT,"
                + "auditor_id TEXT,"
                + "auditor_ame TEXT,"
                + "auditor_organization TEXT,"
                + "content TEXT,"
                + "edit_time TEXT,"
                + "editor_id TEXT,"
                + "editor_name TEXT,"
                + "editor_organization TEXT,"
                + "file_num TEXT,"
                + "imgs TEXT,"
                + "member_community_id TEXT,"
                + "member_community_name TEXT,"
                + "message_id TEXT NOT NULL,"
                + "publish_scope TEXT,"
                + "publish_status TEXT,"
                + "publish_time TEXT,"
                + "publish_time_rule TEXT,"
                + "publisher_id TEXT,"
                + "publisher_name TEXT,"
                + "publisher_organization TEXT,"
                + "publisher_pass_time TEXT,"
                + "raw_add_time TEXT,"
                + "raw_update_time TEXT,"
                + "reject_reason TEXT,"
                + "reject_time TEXT,"
                + "rejecter_id TEXT,"
                + "rejecter_name TEXT,"
                + "title TEXT,"
                + "is_read_msg TEXT,"
                + "city TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (message_id) ON CONFLICT REPLACE)");

        // One row per member_message_id. The camel-cased columns are ordinary TEXT columns, and
        // SQLite column names are case-insensitive, so queries may spell them in any case.
        db.execSQL("CREATE TABLE " + Tables.MESSAGE_CENTERS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "city TEXT,"
                + "member_message_id TEXT NOT NULL,"
                + "message TEXT,"
                + "phone TEXT,"
                + "raw_add_time TEXT,"
                + "raw_update_time TEXT,"
                + "user_id TEXT,"
                + "last_refresh TEXT,"
                + "serialNumber TEXT,"
                + "redirectType TEXT,"
                + "redirectAddress TEXT,"
                + "UNIQUE (member_message_id) ON CONFLICT REPLACE)");

        // One row per order_id. is_history is just a column in the same table, so rows with
        // different is_history values still share one key space, and an order_id can exist only
        // once.
        db.execSQL("CREATE TABLE " + Tables.SERVICE_ORDERS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "city TEXT,"
                + "order_id TEXT NOT NULL,"
                + "arr_image TEXT,"
                + "appraisal_status TEXT,"
                + "buyer_user_id TEXT,"
                + "buyer_user_name TEXT,"
                + "door_number TEXT,"
                + "order_end_time TEXT,"
                + "order_type TEXT,"
                + "phone TEXT,"
                + "premises TEXT,"
                + "region TEXT,"
                + "row_add_time TEXT,"
                + "service_person TEXT,"
                + "service_type TEXT,"
                + "status TEXT,"
                + "user_problem TEXT,"
                + "is_history TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (order_id) ON CONFLICT REPLACE)");

        // One row per order_id. has_new lives beside the content, so a replacing insert for that
        // order overwrites it along with everything else.
        db.execSQL("CREATE TABLE " + Tables.NEW_MESSAGE_BOARD + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "order_id TEXT NOT NULL,"
                + "message_board TEXT,"
                + "product_name TEXT,"
                + "user_id TEXT,"
                + "order_image TEXT,"
                + "user_problem TEXT,"
                + "payment_premises TEXT,"
                + "row_add_time TEXT,"
                + "service_type TEXT,"
                + "has_new TEXT,"
                + "city TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (order_id) ON CONFLICT REPLACE)");

        // One row per product_id, holding that product's order type and its type id and name
        // beside it.
        db.execSQL("CREATE TABLE " + Tables.SERVICE_IDENTIFIE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "product_id TEXT NOT NULL,"
                + "product_name TEXT,"
                + "order_type TEXT,"
                + "product_type_id TEXT,"
                + "product_type_name TEXT,"
                + "city TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (product_id) ON CONFLICT REPLACE)");

        // Keyed on shoppingCartId rather than productid, so the same product can occupy several
        // rows, while a repeated cart entry id replaces its row. productid is still required.
        // totallprice is stored rather than computed, so it changes only when the row is
        // rewritten.
        db.execSQL("CREATE TABLE " + Tables.CAT_PRODUCT + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productid TEXT NOT NULL,"
                + "productname TEXT,"
                + "productprice TEXT , "
                + "productquantity TEXT ,"
                + "totallprice TEXT ,"
                + "mobileUrl TEXT ,"
                + "addtime TEXT, "
                + "updatetime TEXT, "
                + "isselected TEXT,"
                + "shoppingCartId TEXT,"
                + "cityId TEXT,"
                + "userId TEXT,"
                + "product_specifications_group_name TEXT,"
                + "product_status TEXT,"
                + "specifications_code TEXT,"
                + "activities_price TEXT,"
                + "isActivities TEXT,"
                + "ifPlatformActivities TEXT,"
                + "activitiesId TEXT,"
                + "activities_type TEXT,"
                + "stock TEXT,"
                + "productSellPrice TEXT,"
                + "sku_status TEXT,"
                + "action_status TEXT,"
                + "merchant_id TEXT,"
                + "UNIQUE (shoppingCartId) ON CONFLICT REPLACE)");

        // One row per question_id. That column is nullable here, so rows inserted without a
        // question_id never replace one another.
        db.execSQL("CREATE TABLE " + Tables.QUESTION_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "question_id TEXT, "
                + "answerInfo TEXT, "
                + "handleOperatorName TEXT, "
                + "publishTime TEXT, "
                + "issatisfied TEXT, "
                + "questionDescribe TEXT, "
                + "questionTitle TEXT, "
                + "rejectInfo TEXT, "
                + "rejectTime TEXT, "
                + "rejectName TEXT, "
                + "rejectid TEXT, "
                + "rowAddTime TEXT, "
                + "isTop TEXT, "
                + "questionState TEXT, "
                + "order_time TEXT, "
                + " UNIQUE (question_id ) ON CONFLICT REPLACE)");

        // The UNIQUE constraint is on _id, the primary key itself. Inserts normally leave _id to
        // AUTOINCREMENT, so each such insert appends a row. Only an insert that supplies an
        // existing _id replaces one.
        db.execSQL("CREATE TABLE " + Tables.ADVERTISEMENT + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ad_type TEXT, "
                + "ad_city TEXT, "
                + "ad_data TEXT, "
                + "ad_jump_url TEXT, "
                + "ad_content_name TEXT, "
                + " UNIQUE (_id ) ON CONFLICT REPLACE)");

        // Keyed on _id like the advertisement table. vote_id carries no constraint, so inserting
        // the same vote twice without an explicit _id stores two rows.
        db.execSQL("CREATE TABLE " + Tables.VOTE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "accountId TEXT , "
                + "amount TEXT , "
                + "auditTime TEXT , "
                + "auditorId TEXT , "
                + "auditorName TEXT , "
                + "auditorOrganization TEXT , "
                + "content TEXT , "
                + "editTime TEXT , "
                + "editorId TEXT , "
                + "editorName TEXT , "
                + "editorOrganization TEXT , "
                + "endTime TEXT , "
                + "vote_id TEXT , "
                + "if_vote TEXT , "
                + "publishScope TEXT , "
                + "publishStatus TEXT , "
                + "publishTime TEXT , "
                + "publishTimeRule TEXT , "
                + "publisherId TEXT , "
                + "publisherName TEXT , "
                + "publisherOrganization TEXT , "
                + "publisherPassTime TEXT , "
                + "rawAddTime TEXT , "
                + "rawUpdateTime TEXT , "
                + "rejectTime TEXT , "
                + "rejecterId TEXT , "
                + "rejecterName TEXT , "
                + "rejecterOrganization TEXT , "
                + "title TEXT , "
                + "voteState TEXT , "
                + "isTop TEXT , "
                + "membercommunityname TEXT , "
                + " UNIQUE (_id ) ON CONFLICT REPLACE)");

        // Mirrors MY_ESTATES column for column under an estate_same_ prefix, except for city and
        // last_refresh. As there, the member estates id is both required and the replace key.
        db.execSQL("CREATE TABLE " + Tables.MY_ESTATES_ALLOW_SAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "estate_same_id TEXT,"
                + "estate_same_address TEXT,"
                + "estate_same_member_community_id TEXT,"
                + "estate_same_row_add_time TEXT,"
                + "estate_same_row_update_time TEXT,"
                + "estate_same_house_number TEXT,"
                + "estate_same_house_owner TEXT,"
                + "estate_same_is_default TEXT,"
                + "estate_same_member_community_estates_id TEXT,"
                + "estate_same_member_community_name TEXT,"
                + "estate_same_member_estates_id TEXT NOT NULL,"
                + "estate_same_user_id TEXT,"
                + "city TEXT,"
                + "estate_same_no_tread TEXT,"
                + "estate_same_estate_city TEXT,"
                + "estate_same_province TEXT,"
                + "estate_same_county TEXT,"
                + "last_refresh TEXT,"
                + "UNIQUE (estate_same_member_estates_id) ON CONFLICT REPLACE)");

        // Keyed only on _id, so repeated inserts of one product_id for one user_id add rows
        // instead of replacing them.
        db.execSQL("CREATE TABLE " + Tables.PURCHASED_PRODUCT + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "activities_id TEXT,"
                + "activities_price TEXT,"
                + "activities_product_name TEXT,"
                + "activities_type TEXT,"
                + "city_id TEXT,"
                + "city_name TEXT,"
                + "group_info TEXT,"
                + "group_name TEXT,"
                + "keyword TEXT,"
                + "label TEXT,"
                + "market_price TEXT,"
                + "product_id TEXT,"
                + "product_name TEXT,"
                + "product_price TEXT,"
                + "product_status TEXT,"
                + "product_subtitle TEXT,"
                + "product_type_code TEXT,"
                + "product_type_name TEXT,"
                + "reference_price TEXT,"
                + "selling_price TEXT,"
                + "skuCode TEXT,"
                + "mobileurl TEXT,"
                + "stock TEXT,"
                + "user_id TEXT,"
                + "if_platform_activities TEXT,"
                + "UNIQUE (_id) ON CONFLICT REPLACE)");

        // Two identifiers are required. activities_id must be present, but the replace key is the
        // separate id column, which is unrelated to the autoincrement _id. Several rows may share
        // an activities_id, and a repeated id overwrites its row.
        db.execSQL("CREATE TABLE " + Tables.REASONABLE_PRICE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "activities_city_name TEXT,"
                + "activities_city_Id TEXT,"
                + "activities_endtime TEXT,"
                + "activities_id TEXT NOT NULL,"
                + "activities_propaganda TEXT,"
                + "activities_starttime TEXT,"
                + "activities_state TEXT,"
                + "activities_type TEXT,"
                + "activities_name TEXT,"
                + "activities_allnumber TEXT,"
                + "activities_buynumber TEXT,"
                + "activities_marketprice TEXT,"
                + "activities_preferentialnumber TEXT,"
                + "activities_productname TEXT,"
                + "activities_productprice TEXT,"
                + "id TEXT NOT NULL,"
                + "product_Id TEXT,"
                + "skuCode TEXT,"
                + "group_name TEXT,"
                + "skucode_price TEXT,"
                + "if_add_shoppingcart TEXT,"
                + "remain_time TEXT,"
                + "to_begain_time TEXT,"
                + "point_time TEXT,"
                + "current_type TEXT,"
                + "indexmobileUrl_tumb TEXT,"
                + "indextouchUrl_tumb TEXT,"
                + "activities_monthly_sales TEXT,"
                + "merchant_id TEXT,"
                + "UNIQUE (id) ON CONFLICT REPLACE)");

        // No UNIQUE constraint at all, so each insert appends a row. activitiestype is the only
        // column besides _id that must be present.
        db.execSQL("CREATE TABLE " + Tables.PRODUCTS_RECOMMENDATION + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "activitiesid TEXT,"
                + "activitiesprice TEXT,"
                + "activitiesproductname TEXT,"
                + "activitiestype TEXT NOT NULL,"
                + "cityid TEXT,"
                + "cityname TEXT,"
                + "keyword TEXT,"
                + "label TEXT,"
                + "limitclause TEXT,"
                + "looknumber TEXT,"
                + "marketprice TEXT,"
                + "monthlysales TEXT,"
                + "orderbyclause TEXT,"
                + "productid TEXT,"
                + "productname TEXT,"
                + "productprice TEXT,"
                + "productstatus TEXT,"
                + "productsubtitle TEXT,"
                + "producttypecode TEXT,"
                + "producttypename TEXT,"
                + "recommendaccount TEXT,"
                + "rowaddtime TEXT,"
                + "rowupdatetime TEXT,"
                + "tradeprice TEXT,"
                + "indextouchurl_tumb TEXT,"
                + "indexmobileurl_tumb TEXT,"
                + "stock TEXT )");

        // One row per order_message_board_id. The reply fields sit in the same row as the comment,
        // so storing a reply means updating or rewriting that row.
        db.execSQL("CREATE TABLE " + Tables.GOODS_ONLINE_CONSULT + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "order_message_board_id TEXT NOT NULL,"
                + "product_id TEXT,"
                + "user_id TEXT,"
                + "comment TEXT,"
                + "row_add_time TEXT,"
                + "user_name TEXT,"
                + "reply_comment TEXT,"
                + "reply_time TEXT,"
                + "reply_user_name TEXT,"
                + "headImg TEXT,"
                + "UNIQUE (order_message_board_id) ON CONFLICT REPLACE)");

        // One row per channelItemId. channel_product_data is a single TEXT column, so whatever
        // product data a channel item carries must fit in that one string.
        db.execSQL("CREATE TABLE " + Tables.HJCSCHANNELDATA + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "carousel TEXT,"
                + "channelItemId TEXT,"
                + "channelNum TEXT,"
                + "content TEXT,"
                + "contentCity TEXT,"
                + "contentName TEXT,"
                + "contentType TEXT,"
                + "cutover TEXT,"
                + "isExist TEXT,"
                + "itemContentId TEXT,"
                + "itemType TEXT,"
                + "limitBeginTime TEXT,"
                + "limitEndTime TEXT,"
                + "limitTimeType TEXT,"
                + "location TEXT,"
                + "marked TEXT,"
                + "merchant TEXT,"
                + "productTypeCode TEXT,"
                + "redirectType TEXT,"
                + "redirectpath TEXT,"
                + "sequence TEXT,"
                + "subtitle TEXT,"
                + "templateId TEXT,"
                + "channePicUrl TEXT,"
                + "url TEXT,"
                + "toBeginTime TEXT,"
                + "remainTime TEXT,"
                + "channel_product_data TEXT,"
                + "UNIQUE (channelItemId) ON CONFLICT REPLACE)");

        // One row per cash_card_number, which may be NULL and then never conflicts. cash_remainder
        // is TEXT, so a balance read back is a string.
        db.execSQL("CREATE TABLE " + Tables.CASH_COUPON + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "cash_card_name TEXT,"
                + "cash_card_number TEXT,"
                + "cash_remainder TEXT,"
                + "binding_time TEXT,"
                + "validity_time TEXT,"
                + "cash_url TEXT,"
                + "user_id TEXT,"
                + "UNIQUE (cash_card_number) ON CONFLICT REPLACE)");

        // One row per card_use_log_id. card_id links each use to a coupon only by value, and no
        // foreign key makes sure the coupon row exists.
        db.execSQL("CREATE TABLE " + Tables.CASH_COUPON_USE_LIST + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "card_id TEXT,"
                + "use_money TEXT,"
                + "out_biz_no TEXT,"
                + "use_time TEXT,"
                + "use_type TEXT,"
                + "card_use_log_id TEXT,"
                + "UNIQUE (card_use_log_id) ON CONFLICT REPLACE)");

    }

    /** Handles upgrading tables. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the stored version before anything is changed.
        LogUtils.LOGD(TAG, "after upgrade logic, at version " + oldVersion);

        // SQLiteOpenHelper calls this method only when the stored version is below
        // DATABASE_VERSION, so this test passes on every framework call. A direct call with
        // oldVersion equal to 13 does nothing.
        if (oldVersion != DATABASE_VERSION) {
            LogUtils.LOGW(TAG, "Destroying old data during upgrade");

            // There is no step-by-step migration. Every table is dropped, so any upgrade, even
            // from 12 to 13, discards all cached rows, settings included. Each table that onCreate
            // builds must be dropped here. Otherwise its CREATE TABLE in the onCreate call below
            // would fail because the table already exists, aborting the upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FAMILY_SERVICES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FAMILY_SERVICE_ORDERS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FAMILY_SERVICE_ORDER_MESSAGES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.MESSAGE_SERVICE_CATEGORIES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.MESSAGE_SERVICES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PRODUCTS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ADDRESS_REGION);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PRODUCTS_CLASS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.EVALUATES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ORDERS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ESTATES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ESTATES_ROOM);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.MY_ESTATES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.MY_ESTATES_ALLOW_SAME);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ADDRESS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.NOTIFICATIONS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.SETTINGS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.GOVERNMENT_MESSAGES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.MESSAGE_CENTERS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.SERVICE_ORDERS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.NEW_MESSAGE_BOARD);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.SERVICE_IDENTIFIE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.INTEGRAL_RECORD);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CAT_PRODUCT);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.QUESTION_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ADVERTISEMENT);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.VOTE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PURCHASED_PRODUCT);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.REASONABLE_PRICE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PRODUCTS_RECOMMENDATION);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.GOODS_ONLINE_CONSULT);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.HJCSCHANNELDATA);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CASH_COUPON);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CASH_COUPON_USE_LIST);
            // Rebuilds the schema in the same transaction as the drops. If any CREATE fails, the
            // drops roll back too and the file keeps its old tables and old version.
            onCreate(db);
        }
    }

    /** Rebuilds the given index or the indices of the given table. */
    public void reindex(String index) {
        // Getting the writable database may first run onCreate or onUpgrade if the file is new or
        // older. The argument is appended to the SQL as given, so it must be a bare table, index
        // or collation name. An unknown name makes SQLite throw.
        getWritableDatabase().execSQL("REINDEX " + index);
    }

    /** Deletes the local database file. */
    public static void deleteDatabase(Context context) {
        // Static because it needs only the Context, not a helper instance. Context.deleteDatabase
        // reports whether the file was removed, and that result is ignored here. The next helper
        // that opens the database finds no file and runs onCreate at version 13.
        context.deleteDatabase(DATABASE_NAME);
    }

}
