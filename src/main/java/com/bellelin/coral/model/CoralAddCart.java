/*
 * Response envelope for adding to the cart, carrying the cart id and count.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralAddCart extends CoralBase {

    @SerializedName("data")
    public CoralAddCartData data;


}
