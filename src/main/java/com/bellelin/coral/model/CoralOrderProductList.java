/*
 * Paged list of product orders, read from JSON key data into the field cop.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralOrderProductList extends CoralPagedData<CoralOrderProduct> {

    @SerializedName("data")
    public ArrayList<CoralOrderProduct> cop;

    /**
     * Returns the list as deserialized, so it is null if data was absent.
     */
    @Override
    public ArrayList<CoralOrderProduct> getData() {
        return cop;
    }
}
