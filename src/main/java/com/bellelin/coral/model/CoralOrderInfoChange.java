/*
 * Response model for an order change, with the order id under JSON key doc and the products under
 * productList.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralOrderInfoChange extends CoralBase {

    public class Body {
        public String orderId;
    }

    @SerializedName("doc")
    public Body doc;

    /**
     * The Java name product differs from its JSON key, productList.
     */
    @SerializedName("productList")
    public ArrayList<CoralOrderProductModel> product;
}
