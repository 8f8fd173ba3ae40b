/*
 * One cart line as the server returns it: product, price, SKU, stock and activity details. All
 * fields are strings, so numeric values need parsing before arithmetic. activitiesPrice,
 * productPrice and productSellPrice are three separate values, and no logic here chooses between
 * them.
 */
package com.bellelin.coral.model;

public class CoralCartProduct {

    public String shoppingCartId;
    public String userId;
    public String productId;
    public String productQuantity;
    public String rowAddTime;
    public String productName;
    public String mobileUrl;
    public String productPrice;
    public String cityId;
    public String merchantId;
    public String productStatus;
    public String productSpecificationsGroupName;// 规格
    public String isActivities;
    public String activitiesId;
    public String activitiesType;
    public String activitiesStauts;
    public String activitiesPrice;
    public String start;
    public String count;
    public String stock;//剩余库存
    public String specificationsCode;//SKU编码
    public String skuStauts;
    public String productSellPrice;//商品销售价
    public String ifPlatformActivities;

}
