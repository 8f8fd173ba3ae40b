/*
 * Response envelope whose data object is the nested pair of cart id and cart count, both strings.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralAddCartReasonable extends CoralBase {
    @SerializedName("data")
    public ShoppingCartsReasonable data;

    public class ShoppingCartsReasonable {
        public String shoppingCartId;
        public String shoppingCartNum;
    }
}
