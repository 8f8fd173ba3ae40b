/*
 * Single service order, read from JSON key data into the field service.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

/**服务订单页 json元结构*/
public class CoralOrderServicePage {

    @SerializedName("data")
    public CoralOrderService service;
}
