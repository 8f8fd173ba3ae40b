/*
 * Order placement response holding, under JSON key data, the order id and an isFullDeduction flag
 * kept as a String.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

/**下订单请求返回实体*/
public class CoralPaymentAddOrder extends CoralBase {

    public class Data{
        public String orderId;
        public String isFullDeduction;
    }

    @SerializedName("data")
    public Data data;
}
