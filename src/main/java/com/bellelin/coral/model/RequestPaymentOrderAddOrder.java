/*
 * Request body for adding a payment order, filled entirely through the constructor. All eight
 * fields, the amount included, are strings. The constructor stores them as given without checks,
 * so paymentType must already be one of the codes listed on that field.
 */
package com.bellelin.coral.model;

public class RequestPaymentOrderAddOrder {
    public String channelId; // 渠道商
    public String orderCityName; // 城市名称
    public String orderSource;// 订单来源
    public String orderamount; // 金额
    public String paymentNum; // 缴费帐号
    public String paymentType; // 缴费类型，Water-水费，Electric-电费，PropertyFees-物业，DesignAttention - 代关注， Other - 其他
    public String paymentUnit; // 缴费单位
    public String phone; // 联系电话

    /**
     * The parameters follow field order: channel, city name, source, amount, account, type, unit,
     * phone.
     */
    public RequestPaymentOrderAddOrder(String channelId, String orderCityName, String orderSource,
                                       String orderamount, String paymentNum, String paymentType,
                                       String paymentUnit, String phone) {
        this.channelId = channelId;
        this.orderCityName = orderCityName;
        this.orderSource = orderSource;
        this.orderamount = orderamount;
        this.paymentNum = paymentNum;
        this.paymentType = paymentType;
        this.paymentUnit = paymentUnit;
        this.phone = phone;
    }
}
