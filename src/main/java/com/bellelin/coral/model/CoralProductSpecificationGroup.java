/*
 * Describes one combination of specification values for a product, with its stock, selling price
 * and SKU code. The example above shows numbers, yet every field here is a String.
 */
package com.bellelin.coral.model;

/**
 * 商品规格组合
 */
public class CoralProductSpecificationGroup {

    /**
     * "groupInfo": "黄色",
     * "specificationsNumber": 100,
     * "defaultPlatformNumber": 100,
     * "rowAddTime": "2017-04-03",
     * "rowUpdateTime": "2017-04-05",
     * "stock": 1, //库存
     * "sellingPrice" : 0.01, //售价
     * "skuCode":"d5641d97c9b24f2293d6a31bcbda2b6b"
     */
    public String groupInfo;
    public String specificationsNumber;
    public String defaultPlatformNumber;
    public String rowAddTime;
    public String rowUpdateTime;
    public String groupName;
    public String stock;
    public String sellingPrice;
    public String skuCode;
}
