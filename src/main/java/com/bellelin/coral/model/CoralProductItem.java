/*
 * One entry in a product list, as held in CoralProduct.content. It carries name, subtitle and
 * label; market, activity, card and product prices; stock, monthly sales, city, category and image
 * fields. All are Strings with no SerializedName overrides, so each field name is its JSON key.
 */
package com.bellelin.coral.model;

/**商品清单项*/
public class CoralProductItem{

    public String activitiesId; //活动Id

    public String keyword;

    public String marketPrice; //市场价

    public String productName; //产品名

    public String productStatus;

    public String cityId;

    public String productId; //产品Id

    public String cityName;

    public String rowAddTime; //添加时间

    public String activitiesType; //活动类型

    public String rowUpdateTime; //更新时间

    public String label; //产品标签

    public String activitiesPrice; //活动价

    public String productSubtitle; //产品副标题

    public String cardPrice;

    public String productPrice; //产品网络价

    public String monthlySales; //月销量

    public String productTypeCode;

    public String indextouchUrl_tumb; //手机图片

    public String activitiesProductName; //活动产品名

    public String indexmobileUrl_tumb; //产品展示图

    public String productTypeName; //产品类型名

    public String stock;


}
