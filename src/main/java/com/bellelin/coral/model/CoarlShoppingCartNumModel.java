/*
 * Gson response envelope whose data object carries the cart's product count.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoarlShoppingCartNumModel extends CoralBase {

    @SerializedName("data")
    public CoralCartNumModel cartNumModel;
}
