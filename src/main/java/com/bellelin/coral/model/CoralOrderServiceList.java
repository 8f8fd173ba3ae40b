/*
 * Paged list of service orders read from JSON key data, with a count string beside it.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralOrderServiceList extends CoralPagedData<CoralOrderService> {

    public String count;

    @SerializedName("data")
    public ArrayList<CoralOrderService> data;

    /**
     * Returns the list directly, so it is null if data was absent.
     */
    @Override
    public ArrayList<CoralOrderService> getData() {
        return data;
    }
}
