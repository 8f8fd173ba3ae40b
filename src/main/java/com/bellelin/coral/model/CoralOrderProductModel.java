/*
 * Describes one product line in order and cart responses, as used by CoralPlaceOrder.productList
 * and CoralOrderInfoChange.product. It carries product, SKU, pricing, quantity, city and image
 * fields, plus an optional nested activity record. Every value is kept as a String, so prices and
 * counts must be parsed by the caller.
 */
package com.bellelin.coral.model;

/**
 * 订单产品清单
 * */
public class CoralOrderProductModel {

    /**
     * Non-static inner class, so each instance belongs to an enclosing CoralOrderProductModel; it
     * carries the activity's own price, stock and counters.
     */
    public class ActivitiesInfo{

        public String id; //主键Id
        public String activitiesId; //活动Id
        public String skuCode; //规格代码
        public String activitiesProductName;
        public String stock;
        public String quantity;
        public String activitiesRecordUserNum;
        public String activitiesAllNumber;
        public String activitiesBuyNumber;
        public String activitiesStatus;
        public String activitiesPreferentialNumber;
        /**
         * Spelled rawAddTime here but rowAddTime on the outer class; each name matches its own
         * JSON key.
         */
        public String rawAddTime;
        public String rawUpdateTime;
        public String productId; //产品Id
        public String activitiesProductPrice; //活动价格
        public String groupName;
    }

    public String productId;//产品ID

    public String activitiesId;

    public String stock;

    public String quantity;

    public String skuCode;

    public String keyword;

    public String productName;

    public String productStatus;

    public String rowUpdateTime;

    public String label;

    public String productSubtitle; //产品副标题

    public String skuCodeName; //产品规格描述

    public String activitiesType; //活动类型

    public String shoppingCartId; //购物车项Id

    public String rowAddTime; //添加时间

    public String marketPrice; //市场价

    public String cityId;

    public String monthlySales; //月销量

    public String cityName;

    public String activitiesPrice; //活动价

    public String indexmobileUrl_tumb; //图片地址

    public String activitiesProductName; //活动名称

    public String productPrice; //网上价

    public String productTypeCode; //产品类型Code

    public String productTypeName; //产品类型名称

    /**
     * Null when the JSON has no activities object.
     */
    public ActivitiesInfo activities;
}
