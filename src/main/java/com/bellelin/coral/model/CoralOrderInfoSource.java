/*
 * Plain input record for placing an order; every field, including amounts, points and quantity, is
 * a String, so callers convert numbers themselves.
 */
package com.bellelin.coral.model;

/**下订单时候的输入信息*/
public class CoralOrderInfoSource {
    public String channelId;
    public String orderId;
    public String shoppingCartId;
    public String deliveryAddress;
    public String points;
    public String payCardAmount;
    public String cardNumber;
    public String payAmount;
    public String province;
    public String provinceId;
    public String city;
    public String cityId;
    public String county;
    public String countyId;
    public String quantity;
    public String consignee;
    public String consigneePhone;
    public String deliveryCity;
    public String orderCityName;
}
