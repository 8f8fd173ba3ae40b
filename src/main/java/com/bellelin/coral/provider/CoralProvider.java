/*
 * Exposes a local SQLite store through ContentProvider calls, routing each request by its URI
 * path. sUriMatcher turns the path into an int code. insert maps that code to a table and returns
 * a URI built from the inserted values. query uses buildExpandedSelection, and update and delete
 * use buildSimpleSelection, to turn path segments and the cityId query parameter into a table and
 * a filter. Writes call notifyChange on the request URI, which query's cursors watch. mOpenHelper
 * is the shared state: onCreate creates it, deleteDatabase replaces it, and each call fetches its
 * database from it anew. applyBatch replays operations through these methods in one transaction.
 */
package com.bellelin.coral.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.SelectionBuilder;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Content provider for authority "com.bellelin.coral", backed by CoralDatabaseHelper. sUriMatcher
 * turns each URI into an int code. insert, query and update/delete each switch on that code
 * separately, so a new route needs a case in every switch that should accept it. Unmatched URIs
 * throw UnsupportedOperationException instead of returning null or 0.
 */
public class CoralProvider extends ContentProvider {

    /**
     * Tag passed to LogUtils.LOGV by insert, query, update and delete. Those verbose lines carry
     * the full request URI, and for insert and update the whole ContentValues as well.
     */
    private static final String TAG = LogUtils.makeLogTag("CoralProvider");

    /**
     * Sole holder of the database handle. Every operation calls getWritableDatabase on it at call
     * time instead of keeping a SQLiteDatabase in a field. So once deleteDatabase swaps in a new
     * helper, the next call reaches the newly created store.
     */
    private CoralDatabaseHelper mOpenHelper;

    /**
     * Built once when the class loads, before any instance exists. It can be declared above the
     * codes it uses because those are static final ints with constant initializers. Java inlines
     * them as compile-time constants, so buildUriMatcher never reads a field that is still unset.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Route codes. Each code names one URI shape and serves as a switch label in getType, insert
     * and the two selection builders. Java rejects duplicate case labels, so two codes sharing a
     * value would fail to compile wherever both are cased. All of them are positive, so none
     * collides with UriMatcher.NO_MATCH, which is -1.
     */
    private static final int FAMILY_SERVICES = 10;
    private static final int FAMILY_SERVICES_ID = 11;
    private static final int FAMILY_SERVICES_ID_ORDERS = 12;

    /**
     * Order routes: the bare list, one order by id, a three-segment filter by buyer, order type
     * and history flag, and a four-segment form that filters on family_service_id.
     */
    private static final int FAMILY_SERVICE_ORDERS = 20;
    private static final int FAMILY_SERVICE_ORDERS_ID = 21;
    private static final int FAMILY_SERVICE_ORDERS_USER_ID_HISTORY = 22;
    private static final int FAMILY_SERVICE_ORDERS_DELETE = 23;

    private static final int FAMILY_SERVICE_ORDER_MESSAGES = 30;
    private static final int FAMILY_SERVICE_ORDER_MESSAGES_ID = 31;

    /**
     * The message_services table is reached both through this group, by the
     * category/a/b/message_service path, and through the next group's own paths; both use the same
     * two-column filter.
     */
    private static final int MESSAGE_SERVICE_CATEGORIES = 40;
    private static final int MESSAGE_SERVICE_CATEGORIES_ID = 41;
    private static final int MESSAGE_SERVICE_CATEGORIES_ID_MESSAGE_SERVICES = 43;
    private static final int MESSAGE_SERVICE_CATEGORIES_ESTATE_ID = 44;

    private static final int MESSAGE_SERVICES = 50;
    private static final int MESSAGE_SERVICES_ID = 51;
    private static final int MESSAGE_SERVICES_COMMUNITY_SHOPCLASS_ID = 52;

    private static final int PRODUCTS = 60;
    private static final int PRODUCTS_ID = 61;
    private static final int PRODUCTS_ID_EVALUATES = 62;
    private static final int PRODUCTS_TYPE = 63;

    private static final int EVALUATES = 70;
    private static final int EVALUATES_ID = 71;
    private static final int EVALUATES_TYPE = 72;
    private static final int EVALUATES_APPRAISAL_STATUS = 73;

    private static final int ORDERS = 80;
    private static final int ORDERS_ID = 81;

    /**
     * Estate codes include the estates_room levels. MEMBER_COMMUNITY_ID, BUILDING_NAME, UNIT_NAME
     * and FLOOR_ROOM each narrow by one more path segment, and ESTATE_ROOM names the whole
     * estates_room table.
     */
    private static final int ESTATES = 90;
    private static final int ESTATES_TYPE = 91;
    private static final int ESTATES_SEARCH_KEY = 92;
    private static final int MEMBER_COMMUNITY_ID = 93;
    private static final int BUILDING_NAME = 94;
    private static final int UNIT_NAME = 95;
    private static final int FLOOR_ROOM = 96;
    private static final int ESTATE_ROOM = 97;

    /**
     * ADDRESS_REGION and ADDRESS_CODE sit at 340 and 341, outside the 100 block; only distinctness
     * matters for a code. Neither has a case in insert or in either selection builder, so getType
     * is the only method that answers for them.
     */
    private static final int ADDRESS = 100;
    private static final int ADDRESS_ID = 101;
    private static final int ADDRESS_REGION = 340;
    private static final int ADDRESS_CODE = 341;

    private static final int NOTIFICATIONS = 110;
    private static final int NOTIFICATIONS_ID = 111;
    private static final int NOTIFICATIONS_MEMBER_COMMUNITY_ID = 112;

    private static final int SETTINGS = 120;
    private static final int SETTINGS_ID = 121;

    private static final int MY_ESTATES = 130;
    private static final int MY_ESTATES_USER_ID = 131;

    private static final int GOVERNMENT_MESSAGES = 140;
    private static final int GOVERNMENT_MESSAGES_ID = 141;

    private static final int MESSAGE_CENTER = 150;
    private static final int MESSAGE_CENTER_ID = 151;

    private static final int SERVICE_ORDER = 160;
    private static final int SERVICE_ORDER_USER_ID = 161;

    private static final int NEW_MESSAGE_BOARD = 170;
    private static final int NEW_MESSAGE_BOARD_ID = 171;
    private static final int NEW_MESSAGE_BOARD_ID_USER_ID = 172;

    /**
     * 积分记录
     */
    private static final int INTEGRAL_RECORD = 180;
    private static final int INTEGRAL_RECORD_ID = 181;

    private static final int PRODUCTS_CLASS = 190;
    private static final int PRODUCTS_CLASS_ID = 191;
    private static final int PRODUCTS_CLASS_PARENT_ID = 192;

    /**
     * Declared public while most codes are private, so code outside this class can read them.
     * Changing one of these values changes what such readers compare against.
     */
    public static final int SHOPPING_CART = 200;
    public static final int SHOPPING_CART_ID = 201;

    public static final int QUESTIONS_BUY_QUESTION_ID = 300;
    public static final int QUESTION_ALL = 301;

    public static final int ADVERTISEMENT = 310;
    public static final int ADVERTISEMENT_ITEM = 311;

    public static final int VOTE_LIST = 320;
    public static final int VOTE_ID = 321;

    /**
     * Codes for the estates_allow_same table, kept apart from MY_ESTATES, which reads my_estates
     * and also filters by city.
     */
    private static final int MY_ESTATES_ALLOW_SAME = 330;
    private static final int MY_ESTATES_ALLOW_SAME_USER_ID = 331;

    private static final int REASONABLE_PRICE = 350;
    private static final int REASONABLE_CURRENT_ITEM = 351;
    private static final int REASONABLE_CURRENT_TYPE = 352;

    private static final int PRODUCTS_RECOMMENDATION = 360;
    private static final int PRODUCTS_RECOMMENDATION_ID = 361;

    private static final int PURCHASED_PRODUCT = 370;
    private static final int PURCHASED_PRODUCT_USER_ID = 371;

    private static final int HJCSCHANNELDATA = 380;
    private static final int HJCSCHANNELDATA_ID = 381;

    /**
     * The cash coupon codes do not follow path order: the user-id route holds 392 and the
     * card-number route holds 391. Values only need to be distinct.
     */
    private static final int CASH_COUPON = 390;
    private static final int CASH_COUPON_USER_ID = 392;
    private static final int CASH_COUPON_NUMBER = 391;

    private static final int GOODS_ONLINE_CONSULT = 400;
    private static final int GOODS_ONLINE_CONSULT_MY = 401;

    private static final int CASH_COUPON_USE_LIST = 410;
    private static final int CASH_COUPON_USE_LIST_CARD = 411;

    /**
     * Registers every path pattern under one authority. A '*' stands for any single path segment,
     * so patterns differ by segment count and by their literal segments. For example,
     * product/7/evaluates matches PRODUCTS_ID_EVALUATES while product/7 matches PRODUCTS_ID. Paths
     * that are not registered return NO_MATCH and later hit each switch's default branch.
     */
    private static UriMatcher buildUriMatcher() {
        // NO_MATCH as the root code means a URI with the authority and no path returns -1. delete
        // compares against CoralContract.BASE_CONTENT_URI before it consults the matcher, so that
        // case never reaches a switch there.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // A request matches only when its authority equals this string exactly; any other
        // authority yields NO_MATCH for every path.
        final String authority = "com.bellelin.coral";

        // government_message on its own lists all rows. With one more segment it selects a single
        // message by the id the contract reads from the path.
        matcher.addURI(authority, "government_message", GOVERNMENT_MESSAGES);
        matcher.addURI(authority, "government_message/*", GOVERNMENT_MESSAGES_ID);

        matcher.addURI(authority, "government_message", GOVERNMENT_MESSAGES);
        matcher.addURI(authority, "government_message/*", GOVERNMENT_MESSAGES_ID);

        matcher.addURI(authority, "family_service", FAMILY_SERVICES);
        // family_service/<id>/orders reads family_service_orders filtered by the family service
        // id, not the family_services table itself.
        matcher.addURI(authority, "family_service/*/orders", FAMILY_SERVICES_ID_ORDERS);
        matcher.addURI(authority, "family_service/*", FAMILY_SERVICES_ID);

        matcher.addURI(authority, "family_service_order", FAMILY_SERVICE_ORDERS);
        matcher.addURI(authority, "family_service_order/*", FAMILY_SERVICE_ORDERS_ID);
        // Three wildcard segments after family_service_order filter by buyer, order type and
        // history flag. Four segments filter by family_service_id through getDeleteId. The
        // contract getters decide which segment feeds which column.
        matcher.addURI(authority, "family_service_order/*/*/*", FAMILY_SERVICE_ORDERS_USER_ID_HISTORY);
        matcher.addURI(authority, "family_service_order/*/*/*/*", FAMILY_SERVICE_ORDERS_DELETE);

        matcher.addURI(authority, "family_service_order_message", FAMILY_SERVICE_ORDER_MESSAGES);
        matcher.addURI(authority, "family_service_order_message/*", FAMILY_SERVICE_ORDER_MESSAGES_ID);

        matcher.addURI(authority, "message_service_category", MESSAGE_SERVICE_CATEGORIES);
        // category/<a>/<b>/message_service queries message_services. It binds the two wildcard
        // values, as read by the contract getters, to member_community_id and
        // member_shop_class_id.
        matcher.addURI(authority, "message_service_category/*/*/message_service", MESSAGE_SERVICE_CATEGORIES_ID_MESSAGE_SERVICES);
        // A single segment after message_service_category maps to the estate route, so its filter
        // tests estate_id rather than a category id.
        matcher.addURI(authority, "message_service_category/*", MESSAGE_SERVICE_CATEGORIES_ESTATE_ID);

        matcher.addURI(authority, "message_service", MESSAGE_SERVICES);
        matcher.addURI(authority, "message_service/*", MESSAGE_SERVICES_ID);
        matcher.addURI(authority, "message_service/*/*", MESSAGE_SERVICES_COMMUNITY_SHOPCLASS_ID);

        matcher.addURI(authority, "product", PRODUCTS);
        // Literal trailing segments tell the product routes apart. product/<id>/evaluates reads
        // the evaluates table for that product, product/<t>/type filters products by type and
        // city, and product/<id> alone is one product.
        matcher.addURI(authority, "product/*/evaluates", PRODUCTS_ID_EVALUATES);
        matcher.addURI(authority, "product/*/type", PRODUCTS_TYPE);
        matcher.addURI(authority, "product/*", PRODUCTS_ID);

        matcher.addURI(authority, "evaluate", EVALUATES);
        matcher.addURI(authority, "evaluate/*", EVALUATES_ID);
        // evaluate/<a>/<b>/type filters by evaluate type and user. evaluate/<a>/<b> with no suffix
        // filters by product and appraisal status.
        matcher.addURI(authority, "evaluate/*/*/type", EVALUATES_TYPE);
        matcher.addURI(authority, "evaluate/*/*", EVALUATES_APPRAISAL_STATUS);

        matcher.addURI(authority, "order", ORDERS);
        matcher.addURI(authority, "order/*", ORDERS_ID);

        matcher.addURI(authority, "estate", ESTATES);
        // estate/<x>/type filters estates by type, while estate/<key> filters by search key and
        // the cityId parameter.
        matcher.addURI(authority, "estate/*/type", ESTATES_TYPE);
        matcher.addURI(authority, "estate/*", ESTATES_SEARCH_KEY);
        matcher.addURI(authority, "estate_room", ESTATE_ROOM);
        // estate_room routes grow by one segment per level and all end in the literal add. For
        // estate_room/C/B/U/F/add the path segments are [estate_room, C, B, U, F, add]. So index 1
        // is the community, 2 the building, 3 the unit and 4 the floor, which is how both
        // selection builders read them.
        matcher.addURI(authority, "estate_room/*/add", MEMBER_COMMUNITY_ID);
        matcher.addURI(authority, "estate_room/*/*/add", BUILDING_NAME);
        matcher.addURI(authority, "estate_room/*/*/*/add", UNIT_NAME);
        matcher.addURI(authority, "estate_room/*/*/*/*/add", FLOOR_ROOM);

        matcher.addURI(authority, "my_estate", MY_ESTATES);
        matcher.addURI(authority, "my_estate/*", MY_ESTATES_USER_ID);       // 我的房产

        // Address routes need at least one segment: bare address is not registered and throws in
        // every method. address/<a> filters by user, and address/<a>/<b> adds the address id read
        // by the contract.
        matcher.addURI(authority, "address/*", ADDRESS);
        matcher.addURI(authority, "address/*/*", ADDRESS_ID);

        matcher.addURI(authority, "address_region", ADDRESS_REGION);
        matcher.addURI(authority, "address_region/*", ADDRESS_CODE);


        matcher.addURI(authority, "notification", NOTIFICATIONS);
        // notification/<id>/primary selects one notification by its id, while notification/<id>
        // without the suffix filters by member community.
        matcher.addURI(authority, "notification/*/primary", NOTIFICATIONS_ID);
        matcher.addURI(authority, "notification/*", NOTIFICATIONS_MEMBER_COMMUNITY_ID);

        matcher.addURI(authority, "setting", SETTINGS);
        matcher.addURI(authority, "setting/*", SETTINGS_ID);

        matcher.addURI(authority, "message_center", MESSAGE_CENTER);
        matcher.addURI(authority, "message_center/*", MESSAGE_CENTER_ID);

        matcher.addURI(authority, "service_order", SERVICE_ORDER);
        // service_order needs exactly two more segments for its buyer and history filter. A single
        // extra segment matches nothing and throws.
        matcher.addURI(authority, "service_order/*/*", SERVICE_ORDER_USER_ID);

        matcher.addURI(authority, "message_board", NEW_MESSAGE_BOARD);
        matcher.addURI(authority, "message_board/*", NEW_MESSAGE_BOARD_ID);
        // message_board/<a> filters by user, and message_board/<a>/<b> filters by order and user
        // together.
        matcher.addURI(authority, "message_board/*/*", NEW_MESSAGE_BOARD_ID_USER_ID);

        // Like address and cat_product, integral_record is only registered with at least one
        // segment, so the user id that query and insert rely on is always present in the path.
        matcher.addURI(authority, "integral_record/*", INTEGRAL_RECORD);
        matcher.addURI(authority, "integral_record/*/*", INTEGRAL_RECORD_ID);

        matcher.addURI(authority, "product_class", PRODUCTS_CLASS);
        matcher.addURI(authority, "product_class/*", PRODUCTS_CLASS_ID);
        matcher.addURI(authority, "product_class/*/parent", PRODUCTS_CLASS_PARENT_ID);

        // cat_product/<user> lists a user's cart rows and accepts inserts; insert takes the user
        // from path segment 1 and writes it into the row.
        matcher.addURI(authority, "cat_product/*", SHOPPING_CART);
        matcher.addURI(authority, "cat_product/*/*", SHOPPING_CART_ID);

        // question_table/<id> is one question and bare question_table is all of them. insert is
        // only accepted on the id form, though the id it stores comes from the values.
        matcher.addURI(authority, "question_table/*", QUESTIONS_BUY_QUESTION_ID);
        matcher.addURI(authority, "question_table", QUESTION_ALL);

        matcher.addURI(authority, "advertisement", ADVERTISEMENT);
        // advertisement/<a>/<b> filters by ad city and ad type, as the contract reads them from
        // the two segments.
        matcher.addURI(authority, "advertisement/*/*", ADVERTISEMENT_ITEM);

        matcher.addURI(authority, "vote", VOTE_LIST);
        // vote/<id> has a case only in buildSimpleSelection, so update and delete accept it while
        // query and insert throw.
        matcher.addURI(authority, "vote/*", VOTE_ID);

        matcher.addURI(authority, "estates_allow_same", MY_ESTATES_ALLOW_SAME);
        matcher.addURI(authority, "estates_allow_same/*", MY_ESTATES_ALLOW_SAME_USER_ID);

        matcher.addURI(authority, "reasonable_price", REASONABLE_PRICE);
        // reasonable_price/<t>/type filters on current_type, and reasonable_price/<id> filters on
        // the id column.
        matcher.addURI(authority, "reasonable_price/*/type", REASONABLE_CURRENT_TYPE);
        matcher.addURI(authority, "reasonable_price/*", REASONABLE_CURRENT_ITEM);

        matcher.addURI(authority, "products_recommendation", PRODUCTS_RECOMMENDATION);
        matcher.addURI(authority, "products_recommendation/*", PRODUCTS_RECOMMENDATION_ID);

        // purchased/<user> is the form that insert, query, update and delete accept. Bare
        // purchased only gets a MIME type from getType.
        matcher.addURI(authority, "purchased/*", PURCHASED_PRODUCT_USER_ID);
        matcher.addURI(authority, "purchased", PURCHASED_PRODUCT);

        matcher.addURI(authority, "goods_online_consult", GOODS_ONLINE_CONSULT);
        matcher.addURI(authority, "goods_online_consult/*", GOODS_ONLINE_CONSULT_MY);

        matcher.addURI(authority, "hjcs_channel_data", HJCSCHANNELDATA);
        matcher.addURI(authority, "hjcs_channel_data/*", HJCSCHANNELDATA_ID);

        matcher.addURI(authority, "cash_coupon", CASH_COUPON);
        matcher.addURI(authority, "cash_coupon/*", CASH_COUPON_USER_ID);
        // cash_coupon/<n>/card filters by card number, while cash_coupon/<user> without the suffix
        // filters by user id.
        matcher.addURI(authority, "cash_coupon/*/card", CASH_COUPON_NUMBER);

        matcher.addURI(authority, "cash_coupon_use_list", CASH_COUPON_USE_LIST);
        matcher.addURI(authority, "cash_coupon_use_list/*", CASH_COUPON_USE_LIST_CARD);

        return matcher;
    }

    /**
     * Creates the helper without asking it for a database. Returning true tells the platform the
     * provider started.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new CoralDatabaseHelper(getContext());
        return true;
    }

    /**
     * Perform a full reset of database content.
     */
    private void deleteDatabase() {
        // Closes the current helper first, so no open handle still points at the store that is
        // about to be removed.
        mOpenHelper.close();
        Context context = getContext();
        // Removes the store through the helper's static method, using the provider's Context.
        CoralDatabaseHelper.deleteDatabase(context);
        // Replaces the shared helper. Every other method fetches its database from mOpenHelper on
        // each call, so from the next call on they all use the new, empty store.
        mOpenHelper = new CoralDatabaseHelper(context);
    }

    /**
     * Maps each route code to a MIME type, with a vnd.android.cursor.dir prefix for many-row
     * results and vnd.android.cursor.item for single rows. No method in this class calls it, so
     * these strings only reach callers of ContentResolver.getType.
     */
    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case FAMILY_SERVICES:
                return "vnd.android.cursor.dir/family_service";
            case FAMILY_SERVICES_ID:
                return "vnd.android.cursor.item/family_service";
            case FAMILY_SERVICES_ID_ORDERS:
                return "vnd.android.cursor.dir/  ";

            case GOVERNMENT_MESSAGES:
                return "vnd.android.cursor.dir/government_message";
            case GOVERNMENT_MESSAGES_ID:

                return "vnd.android.cursor.item/government_message";

            case FAMILY_SERVICE_ORDERS:
                return "vnd.android.cursor.dir/  ";
            case FAMILY_SERVICE_ORDERS_ID:
                return "vnd.android.cursor.item/family_service_order";
            case FAMILY_SERVICE_ORDERS_USER_ID_HISTORY:
                return "vnd.android.cursor.dir/  ";
            case FAMILY_SERVICE_ORDERS_DELETE:
                return "vnd.android.cursor.item/family_service_order";

            case FAMILY_SERVICE_ORDER_MESSAGES:
                return "vnd.android.cursor.dir/family_service_order_message";
            case FAMILY_SERVICE_ORDER_MESSAGES_ID:
                return "vnd.android.cursor.dir/family_service_order_message";

            case MESSAGE_SERVICE_CATEGORIES:
                return "vnd.android.cursor.dir/message_service";
            case MESSAGE_SERVICE_CATEGORIES_ID:
                return "vnd.android.cursor.dir/message_service";
            case MESSAGE_SERVICE_CATEGORIES_ID_MESSAGE_SERVICES:
                return "vnd.android.cursor.dir/message_service";

            case MESSAGE_SERVICE_CATEGORIES_ESTATE_ID:
                return "vnd.android.cursor.dir/message_service";

            case MESSAGE_SERVICES:
                return "vnd.android.cursor.dir/message_service";
            case MESSAGE_SERVICES_ID:
                return "vnd.android.cursor.item/message_service";
            case MESSAGE_SERVICES_COMMUNITY_SHOPCLASS_ID:
                return "vnd.android.cursor.dir/message_service";

            case PRODUCTS:
                return "vnd.android.cursor.dir/product";
            case PRODUCTS_ID:
                return "vnd.android.cursor.item/product";
            case PRODUCTS_ID_EVALUATES:
                return "vnd.android.cursor.item/evaluates";
            case PRODUCTS_TYPE:
                return "vnd.android.cursor.dir/product";

            case EVALUATES:
                return "vnd.android.cursor.dir/evaluates";
            case EVALUATES_ID:
                return "vnd.android.cursor.item/evaluates";
            case EVALUATES_TYPE:
                return "vnd.android.cursor.dir/evaluates";
            case EVALUATES_APPRAISAL_STATUS:
                return "vnd.android.cursor.dir/evaluates";

            case ORDERS:
                return "vnd.android.cursor.dir/order";
            case ORDERS_ID:
                return "vnd.android.cursor.item/order";

            case ESTATES:
                return "vnd.android.cursor.dir/estate";
            case ESTATES_TYPE:
                return "vnd.android.cursor.dir/estate";
            case ESTATES_SEARCH_KEY:
                return "vnd.android.cursor.dir/estate";
            case MEMBER_COMMUNITY_ID:
                return "vnd.android.cursor.dir/estate";
            case BUILDING_NAME:
                return "vnd.android.cursor.dir/estate";
            case UNIT_NAME:
                return "vnd.android.cursor.dir/estate";
            case FLOOR_ROOM:
                return "vnd.android.cursor.dir/estate";

            case ADDRESS:
                return "vnd.android.cursor.dir/address";
            case ADDRESS_ID:
                return "vnd.android.cursor.item/address";
            case ADDRESS_REGION:
                return "vnd.android.cursor.dir/address";
            case ADDRESS_CODE:
                return "vnd.android.cursor.item/address";

            case NOTIFICATIONS:
                return "vnd.android.cursor.dir/notification";
            case NOTIFICATIONS_ID:
                return "vnd.android.cursor.item/notification";
            case NOTIFICATIONS_MEMBER_COMMUNITY_ID:
                return "vnd.android.cursor.dir/notification";

            case SETTINGS:
                return "vnd.android.cursor.dir/setting";
            case SETTINGS_ID:
                return "vnd.android.cursor.item/setting";

            case MY_ESTATES:
                return "vnd.android.cursor.dir/my_estate";
            case MY_ESTATES_USER_ID:
                return "vnd.android.cursor.dir/my_estate";

            case MESSAGE_CENTER:
                return "vnd.android.cursor.dir/message_center";
            case MESSAGE_CENTER_ID:
                return "vnd.android.cursor.dir/message_center";
            case SERVICE_ORDER:
                return "vnd.android.cursor.dir/service_order";
            case SERVICE_ORDER_USER_ID:
                return "vnd.android.cursor.dir/service_order";

            case NEW_MESSAGE_BOARD:
                return "vnd.android.cursor.dir/message_board";
            case NEW_MESSAGE_BOARD_ID:
                return "vnd.android.cursor.dir/message_board";
            case NEW_MESSAGE_BOARD_ID_USER_ID:
                return "vnd.android.cursor.item/message_board";

            case INTEGRAL_RECORD:
                return "vnd.android.cursor.dir/integral_record";
            case INTEGRAL_RECORD_ID:
                return "vnd.android.cursor.item/integral_record";

            case SHOPPING_CART:
                return "vnd.android.cursor.item/catproduct";
            case SHOPPING_CART_ID:
                return "vnd.android.cursor.dir/catproduct";

            case QUESTION_ALL:
                return "vnd.android.cursor.dir/question_table";

            case QUESTIONS_BUY_QUESTION_ID:
                return "vnd.android.cursor.item/question_table";

            case ADVERTISEMENT:
                return "vnd.android.cursor.dir/advertisement";

            case ADVERTISEMENT_ITEM:
                return "vnd.android.cursor.item/advertisement";

            case VOTE_LIST:
                return "vnd.android.cursor.dir/vote";

            case VOTE_ID:
                return "vnd.android.cursor.dir/vote";

            case MY_ESTATES_ALLOW_SAME:
                return "vnd.android.cursor.dir/estates_allow_same";

            case MY_ESTATES_ALLOW_SAME_USER_ID:
                return "vnd.android.cursor.dir/estates_allow_same";

            case REASONABLE_PRICE:
                return "vnd.android.cursor.dir/reasonable_price";

            case REASONABLE_CURRENT_ITEM:
                return "vnd.android.cursor.dir/reasonable_price";

            case REASONABLE_CURRENT_TYPE:
                return "vnd.android.cursor.item/reasonable_price";

            case PRODUCTS_RECOMMENDATION:
                return "vnd.android.cursor.dir/products_recommendation";

            case PRODUCTS_RECOMMENDATION_ID:
                return "vnd.android.cursor.dir/products_recommendation";

            case PURCHASED_PRODUCT:
                return "vnd.android.cursor.dir/purchased";

            case PURCHASED_PRODUCT_USER_ID:
                return "vnd.android.cursor.dir/purchased";

            case HJCSCHANNELDATA:
                return "vnd.android.cursor.dir/hjcs_channel_data";

            case HJCSCHANNELDATA_ID:
                return "vnd.android.cursor.dir/hjcs_channel_data";

            case CASH_COUPON:
                return "vnd.android.cursor.dir/cash_coupon";

            case CASH_COUPON_NUMBER:
                return "vnd.android.cursor.item/cash_coupon";

            case CASH_COUPON_USER_ID:
                return "vnd.android.cursor.dir/cash_coupon";

            case CASH_COUPON_USE_LIST:
                return "vnd.android.cursor.dir/cash_coupon_use_list";

            case CASH_COUPON_USE_LIST_CARD:
                return "vnd.android.cursor.dir/cash_coupon_use_list";

            case GOODS_ONLINE_CONSULT:
                return "vnd.android.cursor.dir/goods_online_consult";

            case GOODS_ONLINE_CONSULT_MY:
                return "vnd.android.cursor.dir/goods_online_consult";

            // Unlisted codes, NO_MATCH included, throw instead of returning null.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Passes null as the observer, so every observer registered for this URI is notified,
     * including any in the calling process. When syncToNetwork is true, the resolver may also
     * request a sync for the URI.
     */
    private void notifyChange(Uri uri, boolean syncToNetwork) {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null, syncToNetwork);
    }

    /**
     * Each accepted route writes one row to its table, notifies observers of the request URI, then
     * returns either a URI built from columns in the inserted values or a fixed CONTENT_URI. The
     * long row id that insertOrThrow returns is never used.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // values.toString() runs before matching, so a null ContentValues throws
        // NullPointerException before any table is touched.
        LogUtils.LOGV(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        // Inserts that CoralContract marks as coming from a sync adapter notify without asking for
        // another sync; every other insert requests one.
        final boolean syncToNetwork = !CoralContract.hasCallerIsSyncAdapterParameter(uri);

        // Mostly list-style routes appear here. Most single-row read routes have no case and fall
        // to the default.
        switch (match) {
            case FAMILY_SERVICES: {
                // insertOrThrow raises SQLException when the row is rejected, for example on a
                // constraint. The notify and the return are then skipped, and the exception
                // reaches the caller.
                db.insertOrThrow("family_services", null, values);
                notifyChange(uri, syncToNetwork);
                // The returned URI is made from the family_service_id the caller put in values. If
                // that key is absent, getAsString yields null and the contract builds the URI from
                // null.
                return CoralContract.FamilyService.buildFamilyServiceIdUri(values
                        .getAsString("family_service_id"));
            }
            case GOVERNMENT_MESSAGES: {
                db.insertOrThrow("government_messages", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.GovernmentMessage.buildGovernmentMessageIdUri(values
                        .getAsString("message_id"));
            }
            case FAMILY_SERVICE_ORDERS: {
                db.insertOrThrow("family_service_orders", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.FamilyServiceOrder.buildServiceOrderIdUri(values
                        .getAsString("family_service_id"));
            }
            case FAMILY_SERVICE_ORDER_MESSAGES: {
                db.insertOrThrow("family_service_order_messages", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.FamilyServiceOrderMessage.buildFamilyServiceOrderMessageIdUri(values
                        .getAsString("service_order_message_id"));
            }
            case MESSAGE_SERVICE_CATEGORIES: {
                db.insertOrThrow("message_service_categories", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.MessageServiceCategory.buildMessageServiceCategoryIdUri(values
                        .getAsString("message_service_category_id"));
            }
            case MESSAGE_SERVICES: {
                db.insertOrThrow("message_services", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.MessageService.buildMessageServiceIdUri(values
                        .getAsString("message_service_id"));
            }
            case PRODUCTS: {
                db.insertOrThrow("products", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.Product.buildProductIdUri(values
                        .getAsString("product_id"));
            }

            case PRODUCTS_TYPE: {
                // cityId is read from the request URI only to build the returned URI. It is not
                // added to values, so the stored city column is whatever the caller supplied.
                final String cityId = uri.getQueryParameter("cityId");

                db.insertOrThrow("products", null, values);
                notifyChange(uri, syncToNetwork);
                // For product/3/type?cityId=21 with type 3 in the values, the returned URI is
                // built from 3 and 21.
                return CoralContract.Product.buildProductTypeUri(
                        values.getAsString("type"), cityId);
            }

            // Same table and returned URI as PRODUCTS; the id segment of the request URI plays no
            // part.
            case PRODUCTS_ID: {
                db.insertOrThrow("products", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.Product.buildProductIdUri(values
                        .getAsString("product_id"));
            }
            case EVALUATES: {
                db.insertOrThrow("evaluates", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.Evaluate.buildEvaluateIdUri(values
                        .getAsString("evaluate_id"));
            }
            case ORDERS: {
                db.insertOrThrow("orders", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.Order.buildOrderIdUri(values
                        .getAsString("order_id"));
            }
            case ESTATES: {
                // The row goes to estates. The returned URI is built from the stored searck_key
                // and city values, the same two columns the ESTATES_SEARCH_KEY filter tests.
                db.insertOrThrow("estates", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.Estate.buildEstateSearchKeyUri(
                        values.getAsString("searck_key"),
                        values.getAsString("city"));
            }
            case MEMBER_COMMUNITY_ID: {
                // All four estates_room levels insert the same way and differ only in the returned
                // URI, which takes one more value per level. choose_type is not set here. So the
                // level filters find a row only if the caller's values already carry the matching
                // text: memberCommunityId, buildingName, unitName or floorName.
                db.insertOrThrow("estates_room", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.EstateRoom.buildEstateSearchmemberCommunityId1Uri(
                        values.getAsString("member_community_id"),
                        values.getAsString("city"));
            }
            case BUILDING_NAME: {
                db.insertOrThrow("estates_room", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.EstateRoom.buildEstateSearchmemberCommunityId2Uri(
                        values.getAsString("member_community_id"),
                        values.getAsString("building_name"),
                        values.getAsString("city"));
            }
            case UNIT_NAME: {
                db.insertOrThrow("estates_room", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.EstateRoom.buildEstateSearchmemberCommunityId3Uri(
                        values.getAsString("member_community_id"),
                        values.getAsString("building_name"),
                        values.getAsString("unit_name"),
                        values.getAsString("city"));
            }
            case FLOOR_ROOM: {
                db.insertOrThrow("estates_room", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.EstateRoom.buildEstateSearchmemberCommunityId4Uri(
                        values.getAsString("member_community_id"),
                        values.getAsString("building_name"),
                        values.getAsString("unit_name"),
                        values.getAsString("floor_name"),
                        values.getAsString("city"));
            }
            case ADDRESS: {
                // Reached only through address/<segment>. The segment is not read, and the
                // returned URI uses user_id from the values.
                db.insertOrThrow("address", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.Address.buildAddressUserUri(values
                        .getAsString("user_id"));
            }
            case NOTIFICATIONS: {
                db.insertOrThrow("notifications", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.Notification.buildNotificationMemberCommunityIdUri(values
                        .getAsString("member_community_id"));
            }
            case SETTINGS: {
                db.insertOrThrow("settings", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.Settings.buildSettingsKeyUri(values
                        .getAsString("key"));
            }
            case MY_ESTATES: {
                db.insertOrThrow("my_estates", null, values);
                notifyChange(uri, syncToNetwork);
                // The returned URI carries user_id and city from the values, the same pair that
                // the MY_ESTATES_USER_ID filter tests.
                return CoralContract.MyEstate.buildUserIdUri(
                        values.getAsString("user_id"),
                        values.getAsString("city"));
            }
            case MESSAGE_CENTER: {
                db.insertOrThrow("message_centers", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.MessageCenter.buildMessageCenterUserIdUri(values
                        .getAsString("member_message_id"));
            }
            case SERVICE_ORDER: {
                db.insertOrThrow("service_orders", null, values);
                notifyChange(uri, syncToNetwork);
                // The returned URI is built from buyer_user_id and is_history in the values, the
                // two columns that the SERVICE_ORDER_USER_ID filter tests.
                return CoralContract.ServiceOrder.buildServiceOrderUserIdUri(
                        values.getAsString("buyer_user_id"),
                        values.getAsString("is_history"));
            }

            case NEW_MESSAGE_BOARD: {
                db.insertOrThrow("message_boards", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.NewMessageBoard.buildUserIdUri(values
                        .getAsString("user_id"));
            }

            case INTEGRAL_RECORD: {
                db.insertOrThrow("integral_record", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.IntegralRecord.buildMemberPointsLogIdUri(values
                        .getAsString("user_id"));
            }

            case PRODUCTS_CLASS: {
                db.insertOrThrow("products_class", null, values);
                notifyChange(uri, syncToNetwork);
                // Returns the fixed table URI rather than one that identifies the new row.
                return CoralContract.ProductClass.CONTENT_URI;
            }
            case SHOPPING_CART: {
                // Segment 1 of cat_product/<user> is the user. put overwrites any userId the
                // caller set and modifies the caller's own ContentValues object, which stays
                // modified after the call.
                String userId = uri.getPathSegments().get(1);
                values.put("userId", userId);
                db.insertOrThrow("cat_product", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.ShoppingCat.buildUserIdUri(userId);
            }
            // Accepted only on question_table/<id>. The path id is not read; the returned URI uses
            // question_id from the values.
            case QUESTIONS_BUY_QUESTION_ID: {
                db.insertOrThrow("question_table", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.QuestionTable.buildQuestionId(
                        values.getAsString("question_id"));
            }
            case ADVERTISEMENT: {
                db.insertOrThrow("advertisement", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.Advertisement.CONTENT_URI;
            }
            case ADVERTISEMENT_ITEM: {
                db.insertOrThrow("advertisement", null, values);
                notifyChange(uri, syncToNetwork);
                // The returned URI is built from ad_city and ad_type in the values, the two
                // columns that the ADVERTISEMENT_ITEM filter tests.
                return CoralContract.Advertisement.buildAdvCityAndType(
                        values.getAsString("ad_city"),
                        values.getAsString("ad_type"));
            }
            case VOTE_LIST: {
                db.insertOrThrow("vote", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.Vote.CONTENT_URI;
            }
            case MY_ESTATES_ALLOW_SAME: {
                db.insertOrThrow("estates_allow_same", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.EstateAllowSame.buildUserIdUri(
                        values.getAsString("estate_same_user_id"));
            }
            case REASONABLE_PRICE: {
                db.insertOrThrow("reasonable_price", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.ReasonablePrice.buildActivityIdUri(
                        values.getAsString("id"));
            }
            case PRODUCTS_RECOMMENDATION: {
                db.insertOrThrow("products_recommendation", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.ProductsRecommendation.buildActivityIdUri(
                        values.getAsString("activitiesid"));
            }
            case PURCHASED_PRODUCT_USER_ID: {
                // The user_id taken from the path replaces any user_id in the values, so every row
                // inserted through purchased/<user> carries that user.
                String userId = CoralContract.PurchasedProduct.getUserId(uri);
                values.put("user_id", userId);
                db.insertOrThrow("purchased_product", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.PurchasedProduct.CONTENT_URI;
            }
            case HJCSCHANNELDATA: {
                db.insertOrThrow("hjcs_channel_data", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.HJCSChannelData.CONTENT_URI;
            }
            case HJCSCHANNELDATA_ID: {
                db.insertOrThrow("hjcs_channel_data", null, values);
                notifyChange(uri, syncToNetwork);
                // The returned URI is built from the contentCity value, the column that the
                // HJCSCHANNELDATA_ID filter tests.
                return CoralContract.HJCSChannelData.buildCityIdUri
                        (values.getAsString("contentCity"));
            }
            case CASH_COUPON: {
                db.insertOrThrow("cash_coupon", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.CashCouponData.CONTENT_URI;
            }
            case GOODS_ONLINE_CONSULT: {
                db.insertOrThrow("goods_online_consult", null, values);
                notifyChange(uri, syncToNetwork);
                // The returned URI comes from order_message_board_id in the values. The
                // GOODS_ONLINE_CONSULT_MY filter, however, tests user_id.
                return CoralContract.GoodsOnlineConsult.buildGoodsOnlineConsultIdUri
                        (values.getAsString("order_message_board_id"));
            }
            case CASH_COUPON_USE_LIST: {
                db.insertOrThrow("cash_coupon_use_list", null, values);
                notifyChange(uri, syncToNetwork);
                return CoralContract.CashCouponUseList.CONTENT_URI;
            }
            // Any code without a case here, such as VOTE_ID, ESTATE_ROOM or a NO_MATCH path,
            // throws UnsupportedOperationException and nothing is written.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Builds the route's table and filter, adds the caller's selection, runs the query and returns
     * a cursor bound to the request URI. Unknown routes throw from buildExpandedSelection.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Arrays.toString accepts a null projection and logs it as null.
        LogUtils.LOGV(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")");
        // Opened writable even though it is only read, so reads use the same handle that writes
        // use.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        // The route's own filter is set first. The caller's selection and args are then added
        // through a second where call on the same builder.
        SelectionBuilder builder = buildExpandedSelection(uri, match);
        Cursor cursor = builder
                .where(selection, selectionArgs)
                .query(db, projection, sortOrder);
        // Registers the cursor on the request URI. A later notifyChange for that URI, from insert,
        // update or delete, then tells holders of this cursor to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Apply the given set of {@link ContentProviderOperation}, executing inside
     * a {@link SQLiteDatabase} transaction. All changes will be rolled back if
     * any single one fails.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // This is the same helper database that insert, update and delete use. The operations call
        // back into this provider, so all of them run inside this transaction.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            // Each operation receives the results so far and its own index, which lets it use back
            // references to rows produced by earlier operations in the list.
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only if no operation threw. Otherwise endTransaction in the finally block
            // rolls everything back and the exception propagates. notifyChange calls made by
            // individual operations have already been sent by then.
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Always runs, and commits only if setTransactionSuccessful was reached.
            db.endTransaction();
        }
    }

    /**
     * Has two paths. The exact base URI resets the whole store; any other URI deletes the rows
     * chosen by buildSimpleSelection plus the caller's selection.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LogUtils.LOGV(TAG, "delete(uri=" + uri + ")");
        final int retVal;
        // Uri.equals compares full string forms, so only the exact base URI wipes the store.
        // Adding a path, a query parameter or a trailing slash sends the call to the record
        // branch, where an unregistered path throws.
        if (CoralContract.BASE_CONTENT_URI.equals(uri)) {
            // Handle whole database deletes
            deleteDatabase();
            // A full reset notifies with sync turned off.
            notifyChange(uri, false);
            // Reports 1 however many rows existed, because the store is removed rather than
            // counted.
            retVal = 1;
        } else {
            // Handle deleting a specific record
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // The route picks the table and its own filter. For a table-only route such as
            // products, the caller's selection is the only filter.
            SelectionBuilder builder = buildSimpleSelection(uri);
            retVal = builder.where(selection, selectionArgs).delete(db);
            // Always requests a network sync, unlike insert, which skips it for sync adapter
            // callers. The returned count is whatever the builder's delete returns.
            getContext().getContentResolver().notifyChange(uri, null, true);
        }
        return retVal;
    }

    /**
     * Updates the rows chosen by the same route table as delete, so update and delete accept
     * exactly the same URIs.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // As in insert, values.toString() throws NullPointerException when values is null, before
        // any route is matched.
        LogUtils.LOGV(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        // The notification goes out, with sync requested, even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null, true);
        return retVal;
    }

    /**
     * No route serves files. Every URI, matched or not, throws UnsupportedOperationException
     * rather than FileNotFoundException.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Build a {@link SelectionBuilder} to match the requested {@link Uri}
     * for {@link #query}.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        // A new builder per call, so no filter carries over from one request to the next.
        SelectionBuilder builder = new SelectionBuilder();
        final String cityId = uri.getQueryParameter("cityId");
        // A missing or empty cityId becomes the empty string, so city filters never bind null.
        // Without the parameter, city=? only matches rows whose city is stored as empty text.
        final String cityIds = TextUtils.isEmpty(cityId) ? "" : cityId;

        // Mostly matches buildSimpleSelection case for case. There is no case for ESTATE_ROOM or
        // VOTE_ID here, so querying estate_room or vote/<id> throws while update and delete accept
        // those paths.
        switch (match) {
            case FAMILY_SERVICES: {
                return builder.table("family_services");
            }
            case FAMILY_SERVICES_ID: {
                final String id = CoralContract.FamilyService.getFamilyServiceId(uri);
                return builder.table("family_services")
                        .where("family_service_id=?", id);
            }
            case GOVERNMENT_MESSAGES: {
                return builder.table("government_messages");
            }
            // Reads the orders table rather than family_services, filtered by the id the contract
            // takes from the path.
            case FAMILY_SERVICES_ID_ORDERS: {
                final String id = CoralContract.FamilyService.getFamilyServiceId(uri);
                return builder.table("family_service_orders")
                        .where("family_service_id=?", id);
            }
            case GOVERNMENT_MESSAGES_ID: {
                final String id = CoralContract.GovernmentMessage.getGovernmentMessageId(uri);
                return builder.table("government_messages")
                        .where("message_id=?", id);
            }
            case FAMILY_SERVICE_ORDERS: {
                return builder.table("family_service_orders");
            }
            case FAMILY_SERVICE_ORDERS_ID: {
                final String id = CoralContract.FamilyServiceOrder.getOrderId(uri);
                return builder.table("family_service_orders")
                        .where("order_id=?", id);
            }
            // Takes three filter values from the path: buyer, order type and history flag. They
            // bind in the order the placeholders appear, not the order they are fetched.
            case FAMILY_SERVICE_ORDERS_USER_ID_HISTORY: {
                final String id = CoralContract.FamilyServiceOrder.getOrderHistory(uri);
                final String userOrderType = CoralContract.FamilyServiceOrder.getOrderType(uri);
                final String userId = CoralContract.FamilyServiceOrder.getUserId(uri);
                return builder.table("family_service_orders")
                        .where("buyer_user_id=? AND order_type=? AND " +
                                "is_history=? ", userId, userOrderType, id);
            }
            // Filters on family_service_id, the same column as FAMILY_SERVICES_ID_ORDERS, but
            // reads the value through the four-segment form's getDeleteId.
            case FAMILY_SERVICE_ORDERS_DELETE: {
                final String id = CoralContract.FamilyServiceOrder.getDeleteId(uri);
                return builder.table("family_service_orders")
                        .where("family_service_id=?", id);
            }
            case FAMILY_SERVICE_ORDER_MESSAGES: {
                return builder.table("family_service_order_messages");
            }
            case FAMILY_SERVICE_ORDER_MESSAGES_ID: {
                final String id = CoralContract.FamilyServiceOrderMessage.getFamilyServiceOrderMessageId(uri);
                return builder.table("family_service_order_messages")
                        .where("family_service_order_id=?", id);
            }
            case MESSAGE_SERVICE_CATEGORIES: {
                return builder.table("message_service_categories");
            }
            case MESSAGE_SERVICE_CATEGORIES_ID: {
                final String id = CoralContract.MessageServiceCategory.getMessageServiceCategoryId(uri);
                return builder.table("message_service_categories")
                        .where("message_service_category_id=?", id);
            }
            // Selects from message_services although the path starts with
            // message_service_category. The two contract values bind to member_community_id and
            // member_shop_class_id, in that order.
            case MESSAGE_SERVICE_CATEGORIES_ID_MESSAGE_SERVICES: {
                final String id = CoralContract.MessageServiceCategory.getMessageServiceCategoryId(uri);
                final String shopClassid = CoralContract.MessageServiceCategory.getMessageServiceMemberShopClassId(uri);
                return builder.table("message_services")
                        .where("member_community_id=?" + " AND " +
                                "member_shop_class_id=?", id, shopClassid);
            }
            // The single id segment binds to estate_id, not to message_service_category_id.
            case MESSAGE_SERVICE_CATEGORIES_ESTATE_ID: {
                final String id = CoralContract.MessageServiceCategory.getMessageServiceCategoryId(uri);
                return builder.table("message_service_categories")
                        .where("estate_id=?", id);
            }
            case MESSAGE_SERVICES: {
                return builder.table("message_services");
            }
            case MESSAGE_SERVICES_ID: {
                final String id = CoralContract.MessageService.getMessageServiceId(uri);
                return builder.table("message_services")
                        .where("message_service_id=?", id);
            }
            case MESSAGE_SERVICES_COMMUNITY_SHOPCLASS_ID: {
                final String memberCommunityId = CoralContract.MessageService.getMemberCommunityId(uri);
                final String memberShopClassId = CoralContract.MessageService.getMemberShopClassId(uri);
                return builder.table("message_services")
                        .where("member_community_id=?" + " AND " +
                                "member_shop_class_id=?", memberCommunityId, memberShopClassId);
            }
            case PRODUCTS:
                return builder.table("products");
            case PRODUCTS_ID: {
                final String id = CoralContract.Product.getProductId(uri);
                return builder.table("products")
                        .where("product_id=?", id);
            }
            // Evaluates for one product, read from the evaluates table by the product id in the
            // path.
            case PRODUCTS_ID_EVALUATES: {
                final String id = CoralContract.Product.getProductId(uri);
                return builder.table("evaluates")
                        .where("product_id=?", id);
            }
            // The type comes straight from path segment 1. For product/3/type?cityId=21 the
            // segments are [product, 3, type], so type binds 3 and city binds 21. Without cityId,
            // city binds empty text.
            case PRODUCTS_TYPE: {
                final String type = uri.getPathSegments().get(1);
                return builder.table("products")
                        .where("type=? AND city=?",
                                type, cityIds);
            }
            case EVALUATES:
                return builder.table("evaluates");
            case EVALUATES_ID: {
                final String id = CoralContract.Evaluate.getEvaluateId(uri);
                return builder.table("evaluates")
                        .where("evaluate_id=?", id);
            }
            // The placeholders bind evaluate type first, then user id, the reverse of the order in
            // which the two values are fetched.
            case EVALUATES_TYPE: {
                final String evaluate_user_id = CoralContract.Evaluate.getUserId(uri);
                final String evaluate_type = CoralContract.Evaluate.getEvaluateType(uri);
                return builder.table("evaluates")
                        .where("evaluate_type=? AND " +
                                "user_id =?", evaluate_type, evaluate_user_id);
            }
            // Filters by product id and appraisal status together, both read from the two-segment
            // evaluate path.
            case EVALUATES_APPRAISAL_STATUS: {
                final String evaluate_product_id = CoralContract.Evaluate.getProductId(uri);
                final String evaluate_appraisal_status = CoralContract.Evaluate.getAppraisalStatus(uri);
                return builder.table("evaluates")
                        .where("product_id=? AND " +
                                "appraisal_status =?", evaluate_product_id, evaluate_appraisal_status);
            }
            case ORDERS:
                return builder.table("orders");
            case ORDERS_ID: {
                final String id = CoralContract.Order.getOrderId(uri);
                return builder.table("orders")
                        .where("order_id=?", id);
            }
            case ESTATES:
                return builder.table("estates");
            case ESTATES_TYPE: {
                final String type = CoralContract.Estate.getEstateType(uri);
                return builder.table("estates")
                        .where("type=?", type);
            }
            case ESTATES_SEARCH_KEY: {
                final String searck_key = CoralContract.Estate.getEstateSearchKey(uri);
                // When the key equals this fixed constant, the search key is dropped and every
                // estate in the requested city is returned. Any other key filters by both key and
                // city.
                if (searck_key.equals("b2f5fe81167676074e2d49dc3288ce67ae879743")) {
                    return builder.table("estates")
                            .where("city=?", cityIds);
                }
                return builder.table("estates")
                        .where("searck_key=? AND " +
                                "city=?", searck_key, cityIds);
            }
            // Level one of estates_room: the community from segment 1 plus the city. choose_type
            // is fixed to memberCommunityId, so rows stored for deeper levels are left out.
            case MEMBER_COMMUNITY_ID: {
                final String member_community_id = (String) uri.getPathSegments().get(1);
                return builder.table("estates_room")
                        .where("member_community_id=? AND " +
                                "city=? AND " +
                                "choose_type=?", member_community_id, cityIds, "memberCommunityId");
            }
            // Level two adds the building from segment 2 and fixes choose_type to buildingName.
            case BUILDING_NAME: {
                final String member_community_id = (String) uri.getPathSegments().get(1);
                final String building_name = (String) uri.getPathSegments().get(2);
                return builder.table("estates_room")
                        .where("member_community_id=? AND " +
                                "building_name=? AND " +
                                "city=? AND " +
                                "choose_type=?", member_community_id, building_name, cityIds, "buildingName");
            }
            // Level three adds the unit from segment 3, with choose_type set to unitName.
            case UNIT_NAME: {
                final String member_community_id = (String) uri.getPathSegments().get(1);
                final String building_name = (String) uri.getPathSegments().get(2);
                final String unit_name = (String) uri.getPathSegments().get(3);
                return builder.table("estates_room")
                        .where("member_community_id=? AND " +
                                "building_name=? AND " +
                                "unit_name=? AND " +
                                "city=? AND " +
                                "choose_type=?", member_community_id, building_name, unit_name, cityIds, "unitName");
            }
            // Level four adds the floor from segment 4. That makes six bound values, matching the
            // six placeholders in order.
            case FLOOR_ROOM: {
                final String member_community_id = (String) uri.getPathSegments().get(1);
                final String building_name = (String) uri.getPathSegments().get(2);
                final String unit_name = (String) uri.getPathSegments().get(3);
                final String floor_name = (String) uri.getPathSegments().get(4);
                return builder.table("estates_room")
                        .where("member_community_id=? AND " +
                                "building_name=? AND " +
                                "unit_name=? AND " +
                                "floor_name=? AND " +
                                "city=? AND " +
                                "choose_type=?", member_community_id, building_name, unit_name, floor_name, cityIds, "floorName");
            }
            case ADDRESS: {
                // The user id comes from the single segment of address/<a>, via the contract
                // getter.
                final String address_user_id = CoralContract.Address.getAddressUserId(uri);
                return builder.table("address")
                        .where("user_id=?", address_user_id);
            }
            // Both values come through the contract from the two path segments; the address id
            // binds first, then the user id.
            case ADDRESS_ID: {
                final String address_id = CoralContract.Address.getAddressId(uri);
                final String address_user_id = CoralContract.Address.getAddressUserId(uri);
                return builder.table("address")
                        .where("address_id=? AND " +
                                "user_id=?", address_id, address_user_id);
            }
            case NOTIFICATIONS: {
                return builder.table("notifications");
            }
            case NOTIFICATIONS_ID: {
                // The segment before the literal primary selects by notification_id.
                String notificationId = CoralContract.Notification.getPropertyNoticeId(uri);
                return builder.table("notifications")
                        .where("notification_id=?", notificationId);
            }
            case NOTIFICATIONS_MEMBER_COMMUNITY_ID: {
                // One segment after notification filters by member_community_id, not by
                // notification id.
                String notificationId = CoralContract.Notification.getNotificationMemberCommunityId(uri);
                return builder.table("notifications")
                        .where("member_community_id=?", notificationId);
            }
            case SETTINGS: {
                return builder.table("settings");
            }
            case SETTINGS_ID: {
                // Settings rows are keyed by the key column, read from setting/<key> through the
                // contract.
                String settingsKeyId = CoralContract.Settings.getSettingsKey(uri);
                return builder.table("settings")
                        .where("key=?", settingsKeyId);
            }
            case MY_ESTATES:
                return builder.table("my_estates");
            case MY_ESTATES_USER_ID: {
                // Needs both the user and the city. cityIds is empty when the parameter is absent,
                // so only rows with an empty city match.
                String userId = CoralContract.MyEstate.getUserId(uri);
                return builder.table("my_estates")
                        .where("user_id=? AND " +
                                "city=?", userId, cityIds);
            }
            case SERVICE_ORDER:
                return builder.table("service_orders");
            case SERVICE_ORDER_USER_ID: {
                // Both values come from service_order/<a>/<b>: the buyer binds first, then the
                // history flag.
                String userId = CoralContract.ServiceOrder.getServiceOrderUserId(uri);
                String isHistory = CoralContract.ServiceOrder.getServiceOrderType(uri);
                return builder.table("service_orders")
                        .where("buyer_user_id=? AND " +
                                "is_history=?", userId, isHistory);
            }
            case MESSAGE_CENTER:
                return builder.table("message_centers");
            case MESSAGE_CENTER_ID: {
                // Filters message_centers by user_id, although insert builds its returned URI from
                // member_message_id.
                String userId = CoralContract.MessageCenter.getMessageCenterUserId(uri);
                return builder.table("message_centers")
                        .where("user_id=?", userId);
            }
            case NEW_MESSAGE_BOARD:
                return builder.table("message_boards");
            case NEW_MESSAGE_BOARD_ID: {
                String userId = CoralContract.NewMessageBoard.getUserId(uri);
                return builder.table("message_boards")
                        .where("user_id=?", userId);
            }
            case NEW_MESSAGE_BOARD_ID_USER_ID: {
                // Binds the order id first, then the user id, each fetched through its own
                // contract getter.
                String orderId = CoralContract.NewMessageBoard.getMessageBoardOrderIdAt2(uri);
                String userId = CoralContract.NewMessageBoard.getMessageBoardUserIdAt1(uri);
                return builder.table("message_boards")
                        .where("order_id=? AND " +
                                "user_id=?", orderId, userId);
            }
            case INTEGRAL_RECORD: {
                String userId = CoralContract.IntegralRecord.getMemberUserId(uri);
                return builder.table("integral_record")
                        .where("user_id=?", userId);
            }
            case INTEGRAL_RECORD_ID: {
                // The value from getMemberPointsLogId binds to member_points_log_id, and the value
                // from getMemberUserId binds to user_id.
                String userId = CoralContract.IntegralRecord.getMemberPointsLogId(uri);
                String pointId = CoralContract.IntegralRecord.getMemberUserId(uri);
                return builder.table("integral_record")
                        .where("member_points_log_id =?" + " AND user_id=?", userId, pointId);
            }
            case PRODUCTS_CLASS: {
                return builder.table("products_class");
            }
            case PRODUCTS_CLASS_ID: {
                // The product class routes filter on different code columns with the same contract
                // value: the id form on old_Product_Type_Code, the parent form on
                // product_Type_Parents_Code.
                String typeId = CoralContract.ProductClass.getTypeId(uri);
                return builder.table("products_class")
                        .where("old_Product_Type_Code=?", typeId);
            }
            case PRODUCTS_CLASS_PARENT_ID: {
                String typeId = CoralContract.ProductClass.getTypeId(uri);
                return builder.table("products_class")
                        .where("product_Type_Parents_Code=?", typeId);
            }
            case SHOPPING_CART: {
                // Cart rows are stored under the userId column that insert fills from the path.
                String userId = CoralContract.ShoppingCat.getUserIds(uri);
                return builder.table("cat_product")
                        .where("userId=?", userId);
            }
            case SHOPPING_CART_ID: {
                String userId = CoralContract.ShoppingCat.getUserIds(uri);
                // A single cart row, matched by user and shoppingCartId together.
                String cardId = CoralContract.ShoppingCat.getShoppingCartId(uri);
                return builder.table("cat_product")
                        .where("userId=? AND " +
                                "shoppingCartId=?", userId, cardId);
            }
            case QUESTIONS_BUY_QUESTION_ID: {
                // The question id is taken directly from path segment 1 of question_table/<id>.
                String questionId = uri.getPathSegments().get(1);
                return builder.table("question_table")
                        .where("question_id =? ", questionId);
            }
            case QUESTION_ALL: {
                return builder.table("question_table");
            }
            case ADVERTISEMENT: {
                return builder.table("advertisement");
            }
            case ADVERTISEMENT_ITEM: {
                // City binds first, then type, both read by the contract from
                // advertisement/<a>/<b>.
                final String ad_city = CoralContract.Advertisement.getAdvCity(uri);
                final String ad_type = CoralContract.Advertisement.getAdvType(uri);
                return builder.table("advertisement")
                        .where("ad_city=? AND " +
                                "ad_type=? ", ad_city, ad_type);
            }
            case VOTE_LIST: {
                return builder.table("vote");
            }
            case MY_ESTATES_ALLOW_SAME: {
                return builder.table("estates_allow_same");
            }
            case MY_ESTATES_ALLOW_SAME_USER_ID: {
                // Filters on estate_same_user_id, the same column insert uses to build its
                // returned URI.
                final String estate_same_user_id = CoralContract.EstateAllowSame.getUserId(uri);
                return builder.table("estates_allow_same")
                        .where("estate_same_user_id=?", estate_same_user_id);
            }
            case REASONABLE_PRICE:
                return builder.table("reasonable_price");
            case REASONABLE_CURRENT_ITEM: {
                // reasonable_price/<id> filters on the id column through the contract's getId.
                String activityId = CoralContract.ReasonablePrice.getId(uri);
                return builder.table("reasonable_price")
                        .where("id=?", activityId);
            }
            case REASONABLE_CURRENT_TYPE: {
                String currentType = CoralContract.ReasonablePrice.getCurrentType(uri);
                return builder.table("reasonable_price")
                        .where("current_type=?", currentType);
            }
            case PRODUCTS_RECOMMENDATION:
                return builder.table("products_recommendation");
            case PRODUCTS_RECOMMENDATION_ID: {
                // Filters on activitiesid, the column insert uses for its returned URI.
                String activityId = CoralContract.ProductsRecommendation.getActivityId(uri);
                return builder.table("products_recommendation")
                        .where("activitiesid=?", activityId);
            }
            case PURCHASED_PRODUCT_USER_ID: {
                // Filters on user_id, the column that insert fills from the same path segment.
                String userId = CoralContract.PurchasedProduct.getUserId(uri);
                return builder.table("purchased_product")
                        .where("user_id =? ", userId);
            }
            case HJCSCHANNELDATA:
                return builder.table("hjcs_channel_data");
            case HJCSCHANNELDATA_ID: {
                // Filters on contentCity, as read by the contract from hjcs_channel_data/<x>.
                final String content_city = CoralContract.HJCSChannelData.getCityId(uri);
                return builder.table("hjcs_channel_data")
                        .where("contentCity=?", content_city);
            }
            case CASH_COUPON:
                return builder.table("cash_coupon");
            case CASH_COUPON_NUMBER: {
                // The card number comes from cash_coupon/<n>/card.
                String cash_card_number = CoralContract.CashCouponData.getCardNumber(uri);
                return builder.table("cash_coupon")
                        .where("cash_card_number = ?", cash_card_number);
            }
            case CASH_COUPON_USER_ID: {
                String cash_user_id = CoralContract.CashCouponData.getUserId(uri);
                return builder.table("cash_coupon")
                        .where("user_id = ?", cash_user_id);
            }
            case CASH_COUPON_USE_LIST:
                return builder.table("cash_coupon_use_list");
            case CASH_COUPON_USE_LIST_CARD: {
                // The card id comes from cash_coupon_use_list/<x> and binds to card_id.
                String cardId = CoralContract.CashCouponUseList.getCardId(uri);
                return builder.table("cash_coupon_use_list")
                        .where("card_id = ?", cardId);
            }
            case GOODS_ONLINE_CONSULT:
                return builder.table("goods_online_consult");
            case GOODS_ONLINE_CONSULT_MY: {
                // Filters goods_online_consult by user_id from the single path segment.
                String userId = CoralContract.GoodsOnlineConsult.getUserId(uri);
                return builder.table("goods_online_consult")
                        .where("user_id=?", userId);
            }
            // NO_MATCH and every code without a case here, such as PURCHASED_PRODUCT,
            // ADDRESS_REGION or ADDRESS_CODE, throw. query has already opened the database by this
            // point but reads nothing.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Build a simple {@link SelectionBuilder} to match the requested
     * {@link Uri}. This is used for {@link #update} and {@link #delete}
     * operations.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        // A fresh builder per call, as in buildExpandedSelection.
        final SelectionBuilder builder = new SelectionBuilder();
        final String cityId = uri.getQueryParameter("cityId");
        // Same rule as for query: an absent or empty cityId binds as empty text, so city filters
        // in update and delete also match only empty-city rows without the parameter.
        final String cityIds = TextUtils.isEmpty(cityId) ? "" : cityId;
        // Matches the URI here because update and delete receive no code from their callers.
        final int match = sUriMatcher.match(uri);
        // Cases mirror buildExpandedSelection, except ESTATE_ROOM and VOTE_ID, which exist only
        // here. A filter changed in one builder without the other makes reads and writes select
        // different rows.
        switch (match) {
            case FAMILY_SERVICES: {
                return builder.table("family_services");
            }
            case FAMILY_SERVICES_ID: {
                String familyServiceId = CoralContract.FamilyService.getFamilyServiceId(uri);
                return builder.table("family_services")
                        .where("family_service_id=?", familyServiceId);
            }
            case GOVERNMENT_MESSAGES: {
                return builder.table("government_messages");
            }
            case GOVERNMENT_MESSAGES_ID: {
                final String id = CoralContract.GovernmentMessage.getGovernmentMessageId(uri);
                return builder.table("government_messages")
                        .where("message_id=?", id);
            }
            case FAMILY_SERVICES_ID_ORDERS: {
                String familyServiceId = CoralContract.FamilyService.getFamilyServiceId(uri);
                return builder.table("family_service_orders")
                        .where("family_service_id=?", familyServiceId);
            }
            case FAMILY_SERVICE_ORDERS: {
                return builder.table("family_service_orders");
            }
            case FAMILY_SERVICE_ORDERS_ID: {
                String familyServiceOrderId = CoralContract.FamilyServiceOrder.getOrderId(uri);
                // Selects one family service order by order_id, the same filter query uses.
                return builder.table("family_service_orders")
                        .where("order_id=?", familyServiceOrderId);
            }
            case FAMILY_SERVICE_ORDERS_USER_ID_HISTORY: {
                final String id = CoralContract.FamilyServiceOrder.getOrderHistory(uri);
                final String userOrderType = CoralContract.FamilyServiceOrder.getOrderType(uri);
                final String userId = CoralContract.FamilyServiceOrder.getUserId(uri);
                return builder.table("family_service_orders")
                        .where("buyer_user_id=? AND order_type=? AND " +
                                "is_history=? ", userId, userOrderType, id);
            }
            case FAMILY_SERVICE_ORDERS_DELETE: {
                final String id = CoralContract.FamilyServiceOrder.getDeleteId(uri);
                // Deletes or updates every order row with this family_service_id, read through the
                // four-segment path.
                return builder.table("family_service_orders")
                        .where("family_service_id=?", id);
            }
            case FAMILY_SERVICE_ORDER_MESSAGES: {
                return builder.table("family_service_order_messages");
            }
            case FAMILY_SERVICE_ORDER_MESSAGES_ID: {
                final String id = CoralContract.FamilyServiceOrderMessage.getFamilyServiceOrderMessageId(uri);
                return builder.table("family_service_order_messages")
                        .where("family_service_order_id=?", id);
            }
            case MESSAGE_SERVICE_CATEGORIES: {
                return builder.table("message_service_categories");
            }
            case MESSAGE_SERVICE_CATEGORIES_ID: {
                final String id = CoralContract.MessageServiceCategory.getMessageServiceCategoryId(uri);
                return builder.table("message_service_categories")
                        .where("message_service_category_id=?", id);
            }
            case MESSAGE_SERVICE_CATEGORIES_ID_MESSAGE_SERVICES: {
                final String id = CoralContract.MessageServiceCategory.getMessageServiceCategoryId(uri);
                final String shopClassid = CoralContract.MessageServiceCategory.getMessageServiceMemberShopClassId(uri);
                // Writes through the category path land in message_services, filtered by community
                // and shop class.
                return builder.table("message_services")
                        .where("member_community_id=?" + " AND " +
                                "member_shop_class_id=?", id, shopClassid);
            }
            case MESSAGE_SERVICE_CATEGORIES_ESTATE_ID: {
                final String id = CoralContract.MessageServiceCategory.getMessageServiceCategoryId(uri);
                return builder.table("message_service_categories")
                        .where("estate_id=?", id);
            }
            case MESSAGE_SERVICES: {
                return builder.table("message_services");
            }
            case MESSAGE_SERVICES_ID: {
                final String id = CoralContract.MessageService.getMessageServiceId(uri);
                return builder.table("message_services")
                        .where("message_service_id=?", id);
            }
            case MESSAGE_SERVICES_COMMUNITY_SHOPCLASS_ID: {
                final String memberCommunityId = CoralContract.MessageService.getMemberCommunityId(uri);
                final String memberShopClassId = CoralContract.MessageService.getMemberShopClassId(uri);
                return builder.table("message_services")
                        .where("member_community_id=?" + " AND " +
                                "member_shop_class_id=?", memberCommunityId, memberShopClassId);
            }
            case PRODUCTS:
                return builder.table("products");
            case PRODUCTS_ID: {
                final String id = CoralContract.Product.getProductId(uri);
                return builder.table("products")
                        .where("product_id=?", id);
            }
            case PRODUCTS_ID_EVALUATES: {
                final String id = CoralContract.Product.getProductId(uri);
                return builder.table("evaluates")
                        .where("product_id=?", id);
            }
            case PRODUCTS_TYPE: {
                final String type = uri.getPathSegments().get(1);
                // Segment 1 is the type and cityIds the city, so product/3/type?cityId=21 touches
                // products with type 3 in city 21.
                return builder.table("products")
                        .where("type=? AND city=?",
                                type, cityIds);
            }
            case EVALUATES:
                return builder.table("evaluates");
            case EVALUATES_ID: {
                final String id = CoralContract.Evaluate.getEvaluateId(uri);
                return builder.table("evaluates")
                        .where("evaluate_id=?", id);
            }
            case EVALUATES_TYPE: {
                final String evaluate_user_id = CoralContract.Evaluate.getUserId(uri);
                final String evaluate_type = CoralContract.Evaluate.getEvaluateType(uri);
                return builder.table("evaluates")
                        .where("evaluate_type=? AND " +
                                "user_id=?", evaluate_type, evaluate_user_id);
            }
            case EVALUATES_APPRAISAL_STATUS: {
                final String evaluate_product_id = CoralContract.Evaluate.getProductId(uri);
                final String evaluate_appraisal_status = CoralContract.Evaluate.getAppraisalStatus(uri);
                return builder.table("evaluates")
                        .where("product_id=? AND " +
                                "appraisal_status=?", evaluate_product_id, evaluate_appraisal_status);
            }
            case ORDERS:
                return builder.table("orders");
            case ORDERS_ID: {
                final String id = CoralContract.Order.getOrderId(uri);
                return builder.table("orders")
                        .where("order_id=?", id);
            }
            case ESTATES:
                return builder.table("estates");
            case ESTATES_TYPE: {
                final String type = CoralContract.Estate.getEstateType(uri);
                return builder.table("estates")
                        .where("type=?", type);
            }
            case ESTATES_SEARCH_KEY: {
                final String searck_key = CoralContract.Estate.getEstateSearchKey(uri);
                // Same fixed-key rule as in query. With this key, update or delete covers every
                // estate in the requested city.
                if (searck_key.equals("b2f5fe81167676074e2d49dc3288ce67ae879743")) {
                    return builder.table("estates")
                            .where("city=?", cityIds);
                }
                return builder.table("estates")
                        .where("searck_key=? AND " +
                                "city=?", searck_key, cityIds);
            }
            // The whole estates_room table, with only the caller's selection as a filter; query
            // has no counterpart for it.
            case ESTATE_ROOM:
                return builder.table("estates_room");
            case MEMBER_COMMUNITY_ID: {
                // Level one again: segment 1 with choose_type memberCommunityId, so writes at this
                // level leave deeper-level rows alone.
                final String member_community_id = (String) uri.getPathSegments().get(1);
                return builder.table("estates_room")
                        .where("member_community_id=? AND " +
                                "city=? AND " +
                                "choose_type=?", member_community_id, cityIds, "memberCommunityId");
            }
            case BUILDING_NAME: {
                final String member_community_id = (String) uri.getPathSegments().get(1);
                final String building_name = (String) uri.getPathSegments().get(2);
                return builder.table("estates_room")
                        .where("member_community_id=? AND " +
                                "building_name=? AND " +
                                "city=? AND " +
                                "choose_type=?", member_community_id, building_name, cityIds, "buildingName");
            }
            case UNIT_NAME: {
                final String member_community_id = (String) uri.getPathSegments().get(1);
                final String building_name = (String) uri.getPathSegments().get(2);
                final String unit_name = (String) uri.getPathSegments().get(3);
                return builder.table("estates_room")
                        .where("member_community_id=? AND " +
                                "building_name=? AND " +
                                "unit_name=? AND " +
                                "city=? AND " +
                                "choose_type=?", member_community_id, building_name, unit_name, cityIds, "unitName");
            }
            case FLOOR_ROOM: {
                final String member_community_id = (String) uri.getPathSegments().get(1);
                final String building_name = (String) uri.getPathSegments().get(2);
                final String unit_name = (String) uri.getPathSegments().get(3);
                // Floor level: six values bound in placeholder order, ending with the floorName
                // choose_type.
                final String floor_name = (String) uri.getPathSegments().get(4);
                return builder.table("estates_room")
                        .where("member_community_id=? AND " +
                                "building_name=? AND " +
                                "unit_name=? AND " +
                                "floor_name=? AND " +
                                "city=? AND " +
                                "choose_type=?", member_community_id, building_name, unit_name, floor_name, cityIds, "floorName");
            }
            case ADDRESS: {
                final String address_user_id = CoralContract.Address.getAddressUserId(uri);
                return builder.table("address")
                        .where("user_id=?", address_user_id);
            }
            case ADDRESS_ID: {
                // Address id binds first, then user id, as in query.
                final String address_id = CoralContract.Address.getAddressId(uri);
                final String address_user_id = CoralContract.Address.getAddressUserId(uri);
                return builder.table("address")
                        .where("address_id=? AND " +
                                "user_id=?", address_id, address_user_id);
            }
            case SETTINGS: {
                return builder.table("settings");
            }
            case SETTINGS_ID: {
                String settingsKeyId = CoralContract.Settings.getSettingsKey(uri);
                return builder.table("settings")
                        .where("key=?", settingsKeyId);
            }
            case NOTIFICATIONS: {
                return builder.table("notifications");
            }
            case NOTIFICATIONS_ID: {
                // Selects by notification_id from the segment before the literal primary.
                String notificationId = CoralContract.Notification.getPropertyNoticeId(uri);
                return builder.table("notifications")
                        .where("notification_id=?", notificationId);
            }
            case NOTIFICATIONS_MEMBER_COMMUNITY_ID: {
                String notificationId = CoralContract.Notification.getNotificationMemberCommunityId(uri);
                return builder.table("notifications")
                        .where("member_community_id=?", notificationId);
            }

            case MY_ESTATES:
                return builder.table("my_estates");
            case MY_ESTATES_USER_ID: {
                // Writes need the same user and city pair as reads; without cityId, only
                // empty-city rows are touched.
                String userId = CoralContract.MyEstate.getUserId(uri);
                return builder.table("my_estates")
                        .where("user_id=? AND " +
                                "city=?", userId, cityIds);
            }
            case SERVICE_ORDER:
                return builder.table("service_orders");
            case SERVICE_ORDER_USER_ID: {
                String userId = CoralContract.ServiceOrder.getServiceOrderUserId(uri);
                String isHistory = CoralContract.ServiceOrder.getServiceOrderType(uri);
                return builder.table("service_orders")
                        .where("buyer_user_id=? AND " +
                                "is_history=?", userId, isHistory);
            }
            case MESSAGE_CENTER:
                return builder.table("message_centers");
            case MESSAGE_CENTER_ID: {
                String userId = CoralContract.MessageCenter.getMessageCenterUserId(uri);
                return builder.table("message_centers")
                        .where("user_id=?", userId);
            }
            case NEW_MESSAGE_BOARD:
                return builder.table("message_boards");
            case NEW_MESSAGE_BOARD_ID: {
                String userId = CoralContract.NewMessageBoard.getUserId(uri);
                return builder.table("message_boards")
                        .where("user_id=?", userId);
            }
            case NEW_MESSAGE_BOARD_ID_USER_ID: {
                String orderId = CoralContract.NewMessageBoard.getMessageBoardOrderIdAt2(uri);
                // Order id binds first, then user id.
                String userId = CoralContract.NewMessageBoard.getMessageBoardUserIdAt1(uri);
                return builder.table("message_boards")
                        .where("order_id=? AND " +
                                "user_id=?", orderId, userId);
            }
            case INTEGRAL_RECORD: {
                String userId = CoralContract.IntegralRecord.getMemberUserId(uri);
                return builder.table("integral_record")
                        .where("user_id=?", userId);
            }
            case INTEGRAL_RECORD_ID: {
                // The member points log id binds first and the user id second, as in query.
                String userId = CoralContract.IntegralRecord.getMemberPointsLogId(uri);
                String pointId = CoralContract.IntegralRecord.getMemberUserId(uri);
                return builder.table("integral_record")
                        .where("member_points_log_id =?" + " AND user_id=?", userId, pointId);
            }
            case PRODUCTS_CLASS: {
                return builder.table("products_class");
            }
            case PRODUCTS_CLASS_ID: {
                String typeId = CoralContract.ProductClass.getTypeId(uri);
                return builder.table("products_class")
                        .where("old_Product_Type_Code=?", typeId);
            }
            case PRODUCTS_CLASS_PARENT_ID: {
                String typeId = CoralContract.ProductClass.getTypeId(uri);
                return builder.table("products_class")
                        .where("product_Type_Parents_Code=?", typeId);
            }
            case SHOPPING_CART: {
                // Deletes or updates every cart row for the user in cat_product/<user>.
                String userId = CoralContract.ShoppingCat.getUserIds(uri);
                return builder.table("cat_product")
                        .where("userId=?", userId);
            }
            case SHOPPING_CART_ID: {
                String userId = CoralContract.ShoppingCat.getUserIds(uri);
                String cardId = CoralContract.ShoppingCat.getShoppingCartId(uri);
                return builder.table("cat_product")
                        .where("userId=? AND " +
                                "shoppingCartId =?", userId, cardId);
            }
            case QUESTIONS_BUY_QUESTION_ID: {
                // The question id comes straight from path segment 1.
                String questionId = uri.getPathSegments().get(1);
                return builder.table("question_table")
                        .where("question_id = ? ", questionId);
            }
            case QUESTION_ALL: {
                return builder.table("question_table");
            }
            case ADVERTISEMENT: {
                return builder.table("advertisement");
            }
            case ADVERTISEMENT_ITEM: {
                final String ad_city = CoralContract.Advertisement.getAdvCity(uri);
                final String ad_type = CoralContract.Advertisement.getAdvType(uri);
                return builder.table("advertisement")
                        .where("ad_city=? AND " +
                                "ad_type=? ", ad_city, ad_type);
            }
            case VOTE_LIST: {
                return builder.table("vote");
            }
            case VOTE_ID: {
                // vote_id comes straight from path segment 1 of vote/<id>. This route exists only
                // for update and delete.
                String vote_list = uri.getPathSegments().get(1);
                return builder.table("vote")
                        .where("vote_id = ? ", vote_list);
            }
            case MY_ESTATES_ALLOW_SAME: {
                return builder.table("estates_allow_same");
            }
            case MY_ESTATES_ALLOW_SAME_USER_ID: {
                final String estate_same_user_id = CoralContract.EstateAllowSame.getUserId(uri);
                return builder.table("estates_allow_same")
                        .where("estate_same_user_id = ?", estate_same_user_id);
            }
            case REASONABLE_PRICE:
                return builder.table("reasonable_price");
            case REASONABLE_CURRENT_ITEM: {
                String activityId = CoralContract.ReasonablePrice.getId(uri);
                return builder.table("reasonable_price")
                        .where("id=?", activityId);
            }
            case REASONABLE_CURRENT_TYPE: {
                String currentType = CoralContract.ReasonablePrice.getCurrentType(uri);
                return builder.table("reasonable_price")
                        .where("current_type=?", currentType);
            }
            case PRODUCTS_RECOMMENDATION:
                return builder.table("products_recommendation");
            case PRODUCTS_RECOMMENDATION_ID: {
                String activityId = CoralContract.ProductsRecommendation.getActivityId(uri);
                return builder.table("products_recommendation")
                        .where("activitiesid=?", activityId);
            }
            case PURCHASED_PRODUCT_USER_ID: {
                // Filters on user_id from purchased/<user>, the same column that insert fills from
                // the path.
                String purchased_user_id = CoralContract.PurchasedProduct.getUserId(uri);
                return builder.table("purchased_product")
                        .where("user_id = ?", purchased_user_id);
            }
            case HJCSCHANNELDATA:
                return builder.table("hjcs_channel_data");
            case HJCSCHANNELDATA_ID: {
                final String content_city = CoralContract.HJCSChannelData.getCityId(uri);
                return builder.table("hjcs_channel_data")
                        .where("contentCity=?", content_city);
            }
            case CASH_COUPON:
                return builder.table("cash_coupon");
            case CASH_COUPON_NUMBER: {
                // Card-number writes through cash_coupon/<n>/card affect only rows with that
                // number.
                String cash_card_number = CoralContract.CashCouponData.getCardNumber(uri);
                return builder.table("cash_coupon")
                        .where("cash_card_number = ?", cash_card_number);
            }
            case CASH_COUPON_USER_ID: {
                String cash_user_id = CoralContract.CashCouponData.getUserId(uri);
                return builder.table("cash_coupon")
                        .where("user_id = ?", cash_user_id);
            }
            case CASH_COUPON_USE_LIST:
                return builder.table("cash_coupon_use_list");
            case CASH_COUPON_USE_LIST_CARD: {
                // The value read by getCardId binds to card_id, as in query.
                String cash_coupon_serialize = CoralContract.CashCouponUseList.getCardId(uri);
                return builder.table("cash_coupon_use_list")
                        .where("card_id = ?", cash_coupon_serialize);
            }
            case GOODS_ONLINE_CONSULT:
                return builder.table("goods_online_consult");
            case GOODS_ONLINE_CONSULT_MY: {
                // Writes are limited to the user's own goods_online_consult rows.
                String userId = CoralContract.GoodsOnlineConsult.getUserId(uri);
                return builder.table("goods_online_consult")
                        .where("user_id=?", userId);
            }


            // NO_MATCH and codes with no case here, such as PURCHASED_PRODUCT, ADDRESS_REGION or
            // ADDRESS_CODE, throw, so update and delete change nothing for them.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

}
