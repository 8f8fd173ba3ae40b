/*
 * Paged list of purchased products. The JSON "data" array fills data, and getData returns it as
 * the page's items.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PurchasedProductList extends CoralPagedData<PurchasedProductModel> {

    @SerializedName("data")
    public ArrayList<PurchasedProductModel> data;

    @Override
    public ArrayList<PurchasedProductModel> getData() {
        return data;
    }
}
