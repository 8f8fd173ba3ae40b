/*
 * Request body with a channel id and a card number, both set once by the constructor.
 */
package com.bellelin.coral.model;

// 缴费充值卡
public class RequestPostOrderOrder {
    public String channelId; // 渠道商
    public String cardNumber; //卡号

    public RequestPostOrderOrder(String channelId, String cardNumber) {
        this.channelId = channelId;
        this.cardNumber = cardNumber;
    }
}
