/*
 * Describes one product offered in a price activity. It combines SKU-level figures, the activity
 * it belongs to and a list of per-SKU commodity entries, and it repeats many fields of
 * ProductActivitiesCommodity such as skuCode, prices and counts. Every value, including prices,
 * counts and times, is a String, so callers must parse before comparing or doing arithmetic. The
 * example above shows numbers like 1.00 and 14, which arrive here as text.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

public class CoralReasonPrice {

    /**
     * activitiesProductName : 哈哈2
     * activitiesProductPrice : 1.00
     * activitiesMarketPrice : 0.00
     * activitiesAllNumber : 14
     * activitiesBuyNumber : 1
     * productEndTime : 2018-01-31 10:24:24
     * productStartTime : 2018-01-18 11:52:26
     * userBuyNumber : 2
     * ifAddShoppingCart : 0
     * skuCode : 9bc1687cc58f42fa9e93274ce58b7fbd
     * skuCodePrice : 3.00
     * productActivities : {"activitiesId":"29ec69389cc346da8eaabfa25d23ecfe","activitiesName":"拼享优惠","activitiesState":"2","activitiesStartTime":"2018-01-18 12:08:47","activitiesEndTime":"2018-05-10 16:33:25","activitiesCityId":"5c16b96d3c58694ec73d57c982baffa2","activitiesCityName":"温州","activitiesPropaganda":"zzz","activitiesType":"2017-03","rawAddTime":"2016-04-07 00:00:00","rawUpdateTime":"1990-01-01 00:00:00","remainTime":0,"toBeginTime":0,"ifAddShoppingCart":0}
     * productActivitiesCommodityList : [{"groupName":"颜色,尺寸,材料","activitiesProductName":"哈哈2","skuCode":"5c9ddde852f747eb9b1e02c6d30ae0c0","activitiesMarketPrice":0,"activitiesProductPrice":2.7,"activitiesAllNumber":10,"activitiesBuyNumber":0,"id":"5cd6b3f2c1d740baa6504a17407874fa","skuCodePrice":3,"activitiesPreferentialNumber":0,"rawAddTime":"2018-01-20 15:56:04","rawUpdateTime":"2018-01-20 15:56:04","productId":"b00adeb7c4cb4ff9aef1e47c99447c6b"}]
     * id : b00adeb7c4cb4ff9aef1e47c99447c6b
     * productId : 0773f5977aa14b7f9d71ffa255e64824
     * groupName : 颜色,尺寸,材料
     * groupInfo : 红色,小号,原材料
     * monthlySales : null
     * productTypeCode : 11_62_22_
     */
    public ProductActivities productActivities;
    public String activitiesProductName;
    public String activitiesProductPrice;
    public String activitiesMarketPrice;
    public String activitiesAllNumber;
    public String activitiesBuyNumber;
    public String productEndTime;
    public String productStartTime;
    /**
     * Separate from activitiesBuyNumber. The example above shows the two differing (2 against 1),
     * so neither can stand in for the other.
     */
    public String userBuyNumber;
    public String ifAddShoppingCart;
    public String skuCode;
    public String skuCodePrice;
    public String indextouchUrl_tumb;
    public String indexmobileUrl_tumb;
    public String id;
    public String productId;
    public String groupName;
    public String groupInfo;
    public String monthlySales;
    public String productTypeCode;
    public String activitiesId;
    public String activitiesPreferentialNumber;
    public String activitiesProductState;
    /**
     * Also present inside ProductActivities; the two copies are independent fields, and this class
     * does not keep them in step.
     */
    public String remainTime;
    public String toBeginTime;

    /**
     * Per-SKU entries of the activity, each mirroring the outer SKU, price and count fields. The
     * example above lists one whose activitiesProductPrice of 2.7 differs from its skuCodePrice of
     * 3.
     */
    public ArrayList<ProductActivitiesCommodity> productActivitiesCommodityList;

    /**
     * Activity-level header: name, city, state, type, start and end times, and the shopping-cart
     * flag.
     */
    public class ProductActivities {
        public String activitiesPropaganda;
        public String activitiesCityName;
        public String activitiesCityId;
        public String activitiesName;
        public String activitiesStartTime;
        public String activitiesEndTime;
        public String activitiesId;
        public String rawAddTime;
        public String rawUpdateTime;
        public String activitiesState;
        public String activitiesType;
        public String remainTime;
        public String toBeginTime;
        public String ifAddShoppingCart;
    }

    /**
     * One SKU row of the activity, identified by id and skuCode and tied back to its product by
     * productId.
     */
    public class ProductActivitiesCommodity {
        public String groupName;
        public String activitiesProductName;
        public String skuCode;
        public String activitiesMarketPrice;
        public String activitiesProductPrice;
        public String activitiesAllNumber;
        public String activitiesBuyNumber;
        public String id;
        public String skuCodePrice;
        public String activitiesPreferentialNumber;
        public String indextouchUrl_tumb;
        public String indexmobileUrl_tumb;
        public String rawAddTime;
        public String rawUpdateTime;
        public String productId;
    }
}
