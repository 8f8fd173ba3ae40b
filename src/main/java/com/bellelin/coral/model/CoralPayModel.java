/*
 * Payment request fields: buyer, a delivery address split into province, city and county names and
 * ids, a card number, and product items typed as CoralAddProductOrderModel.Item.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

public class CoralPayModel {

    public String buyerUserId;//预留字段

    public  String city;

    public String deliveryAddress;

    public String province;

    public String orderSource; //预留字段

    public String payAmount; //预留字段

    public String cityId;

    public String countyId;

    public  String type;

    public String buyerUserName; //预留字段

    public String channelId; //预留字段

    public String cardNumber;

    public String provinceId;

    public String phone;

    public ArrayList<CoralAddProductOrderModel.Item> products;

    public String orderCityName;

    public String county;

}
