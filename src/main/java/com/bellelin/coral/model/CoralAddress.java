/*
 * Delivery address record with consignee, phone, region names and the matching region ids, all
 * strings; isDefault is a string flag rather than a boolean.
 */
package com.bellelin.coral.model;

public class CoralAddress {
    public String memberDeliverAddressId;
    public String userId;
    public String consignee;
    public String phone;
    public String address;
    public String isDefault;
    public String province;
    public String city;
    public String county;
    public String provinceId;
    public String cityId;
    public String countyId;
    public String rowUpdateTime;
}
