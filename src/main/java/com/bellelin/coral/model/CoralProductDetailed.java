/*
 * Full detail of one product, read as the data of CoralProductDetaileds: prices, stock, sales,
 * activity timing and state, specification and specification-group lists, and several image URL
 * lists beside single thumbnail strings. Every scalar is a String, so numeric values such as
 * stock, prices and remainTime must be parsed by callers.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

public class CoralProductDetailed {

    public String productTypeId;

    public String activitiesId;

    public String stock; //库存

    public ArrayList<CoralProductSpecification> productSpecificationsList; //产品规格列表用于放products中的Arraylist

    public ArrayList<String> indexmobileUrl;

    public String ifAddShoppingCart;

    public String activitiesStartTime; //活动开始时间

    public String productDiscount; //产品折扣

    /**
     * Holds the specification groups apart from productSpecificationsList; each list is read from
     * its own JSON key.
     */
    public ArrayList<CoralProductSpecificationGroup> productSpecificationsGroupList; //产品规格组list

    public String monthlySales; //月销量

    public String productAvg;

    public String productPrice;

    public String activitiesName;

    public String remainTime;

    public String label;

    public String activitiesProductPrice; //活动价in activities

    public String productTypeName;

    public String lookNumber;

    public String activitiesType; //活动类型

    public String activitiesState;

    public String productStatus;

    public String appraiseNumber;

    public String productId; //产品Id

    public String ifPlatformActivities;

    public String orderType;

    public String marketPrice;

    public String productName; //产品名

    public String productTypeCode;

    public String indexmobileUrl_tumb; //mobileurl拆分后的string

    public ArrayList<String> mobileurl; //手机图片list

    public String keyword;

    public ArrayList<String> mobileUrl_tumb;

    public String merchantId;

    public String indextouchUrl_tumb;

}
