/*
 * Response whose JSON "data" key holds a single amount as a String.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralShoppingCardsAmount extends CoralBase {
    @SerializedName("data")
    public String data;
}
