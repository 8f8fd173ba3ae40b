/*
 * Request body for a delivery address. Province, city and county are each sent as both a name and
 * an id, which callers fill directly.
 */
package com.bellelin.coral.model;

public class RequestUserAddDeliverAddressOrder {
    public String address; // : "收货人地址",
    public String city; // "SW城市名",
    public String cityId;
    public String consignee; // : "收货人",
    public String county; // : "":"SW县名",
    public String countyId;
    public String isDefault; // : "是/否",
    public String phone; // : "收货人电话",
    public String province; // : "":"SW省名",
    public String provinceId;

}
