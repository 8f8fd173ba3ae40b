/*
 * Order placement response: under JSON key data, stored in doc, come the product lines, order id,
 * order status and cart product count.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**下订单结构类*/
public class CoralPlaceOrder extends CoralBase {

    public class Body{

        @SerializedName("productList")
        public ArrayList<CoralOrderProductModel> productList;

        public String orderId;

        public String shoppingCartProductNum;

        public String orderStatus;
    }

    @SerializedName("data")
    public Body doc;
}
