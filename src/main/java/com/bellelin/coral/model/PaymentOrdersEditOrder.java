/*
 * Request body that pairs a channel id with the order id to edit.
 */
package com.bellelin.coral.model;

public class PaymentOrdersEditOrder {
    public String channelId;
    public String orderId; // 订单id
}
