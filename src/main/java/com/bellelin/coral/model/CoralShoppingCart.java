/*
 * Paged shopping-cart contents under the JSON key "data"; getData returns the list of cart
 * products unchanged.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralShoppingCart extends CoralPagedData<CoralCartProduct> {

    @SerializedName("data")
    public ArrayList<CoralCartProduct> data;

    @Override
    public ArrayList<CoralCartProduct> getData() {
        return data;
    }
}
