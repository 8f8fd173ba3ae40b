/*
 * Community record with location, contact, description, status and the managing property company's
 * id and name, all strings; imgs is a single string, not a list.
 */
package com.bellelin.coral.model;

public class CoralEstate {
    public String memberCommunityId;
    public String name;
    public String province;
    public String city;
    public String county;
    public String address;
    public String phone;
    public String introduction;
    public String status;
    public String imgs;
    public String memberPropertyCompanyId;
    public String memberPropertyCompanyName;
    public String rawAddTime;
    public String rawUpdateTime;
    public String memberCommunityAppkeyId;
    public String isImportData;

}
