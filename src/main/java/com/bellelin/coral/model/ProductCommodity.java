/*
 * Plain model of one commodity in an activity, holding its sku code, stock, status and several
 * price and quantity figures. Every value is a String, so callers parse numbers themselves.
 */
package com.bellelin.coral.model;

public class ProductCommodity {

    public String activitiesProductName;
    public String activitiesPreferentialNumber;
    public String activitiesMarketPrice;
    public String activitiesId;
    public String activitiesBuyNumber;
    public String id;
    public String productStatus;
    public String skuCode;
    public String activitiesDiscountPrice;
    public String groupName;
    public String stock;
    public String productId;
    public String activitiesAllNumber;
    public String activitiesProductPrice;
    public String skuCodePrice;
}
