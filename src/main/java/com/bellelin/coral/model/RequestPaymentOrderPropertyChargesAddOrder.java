/*
 * Request body for a property-charge payment order. It has no constructor, so callers set each
 * public field directly, the itemsFeeId list included.
 */
package com.bellelin.coral.model;

import java.util.List;

public class RequestPaymentOrderPropertyChargesAddOrder {
    public String memberCommunityEstatesId; // :物业地址ID
    public String username; // :用户实际名字
    public String channelId; // :渠道商
    public String familyAddress; // :物业地址
    public String exchangeAmount; // :抵用金额
    public String orderCityName; // :城市名称
    public String cardAmount; // :可用抵用卡数量
    public List<String> itemsFeeId;
    public String payAmount; // :本次抵用金额
    public String orderamount; // :总费用
    public String phone; // :联系电话

}
