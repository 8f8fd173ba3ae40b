/*
 * Request body for an estate address; callers set each field directly.
 */
package com.bellelin.coral.model;

public class RequestUserAddEstateAddressOrder {
    public String address; // 楼栋单元门牌号
    public String houseNumber; // 门牌号
    public String houseOwner; // 业主
    public String memberCommunityEstatesId; // 物业公司Id
    public String memberCommunityId; // 地址Id
}
