/*
 * Plain model of one purchased product with its order, sku, city, group and activity details.
 * Every price (activity, market, reference, selling and product) and buyNumber are strings, so any
 * arithmetic needs parsing first.
 */
package com.bellelin.coral.model;

// 已购商品信息
public class PurchasedProductModel {

    public String activitiesId;
    public String activitiesPrice;
    public String activitiesProductName;
    public String activitiesType;
    public String buyNumber;
    public String cityId;
    public String cityName;
    public String groupName;
    public String groupInfo;
    public String label;
    // 市场价
    public String marketPrice;
    public String mobileUrl;
    public String orderId;
    public String productId;
    public String productName;
    public String productPrice;
    // 副标题
    public String productSubtitle;
    public String productTypeCode;
    public String productTypeName;
    // 参考价格
    public String referencePrice;
    public String sellingPrice;
    public String skuCode;


}
