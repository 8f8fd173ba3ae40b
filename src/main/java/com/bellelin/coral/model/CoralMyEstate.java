/*
 * Serializable link between a user and a community house, with region codes, coordinates and an
 * unread count; equality depends only on memberEstatesId.
 */
package com.bellelin.coral.model;

import java.io.Serializable;

public class CoralMyEstate implements Serializable {
    public String memberEstatesId;
    public String estatesId;
    public String userId;
    public String houseOwner;
    public String houseNumber;
    public String rawAddTime;
    public String rawUpdateTime;
    public String memberCommunityId;
    public String memberCommunityName;
    public String address;
    public String provinceCode;
    public String isDefault;
    public String province;
    public String cityCode;
    public String countyCode;
    public String city;
    public String county;
    public String memberCommunityAddress;
    public String memberCommunityEstatesId;
    public String coordinateX;//经度
    public String coordinateY;//纬度
    public String notread;//未读消息


    @Override
    public boolean equals(Object o) {
        if(o == null || !(o instanceof CoralMyEstate)){
            return false;
        }

        // Two null ids count as equal, so records without an id all match each other.
        if(memberEstatesId == null){
            return ((CoralMyEstate)o).memberEstatesId == null;
        }

        return memberEstatesId.equals(((CoralMyEstate)o).memberEstatesId);
    }
}
