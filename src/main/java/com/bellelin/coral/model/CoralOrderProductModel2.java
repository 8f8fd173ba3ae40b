/*
 * Flat product line with the same fields as CoralOrderProductModel except stock and the nested
 * activities object. All values are Strings, and with no SerializedName overrides each field name
 * is also its JSON key.
 */
package com.bellelin.coral.model;

public class CoralOrderProductModel2 {

    public String activitiesPrice;
    public String shoppingCartId;
    public String skuCode;
    public String quantity;
    public String rowAddTime;
    public String indexmobileUrl_tumb;
    public String skuCodeName;
    public String marketPrice;
    public String productSubtitle;
    public String productId;
    public String cityName;
    public String activitiesId;
    public String cityId;
    public String activitiesType;
    public String rowUpdateTime;
    public String activitiesProductName;
    public String monthlySales;
    public String productTypeName;
    public String productName;
    public String keyword;
    public String productTypeCode;
    public String label;
    public String productStatus;
    public String productPrice;
}
