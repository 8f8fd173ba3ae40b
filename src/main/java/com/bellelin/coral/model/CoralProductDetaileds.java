/*
 * Wraps one product's detail, read from JSON key data.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

/**
 * 商品详细信息
 * */
public class CoralProductDetaileds extends CoralBase {

    @SerializedName("data")
    public CoralProductDetailed data; //产品Json键值
}
