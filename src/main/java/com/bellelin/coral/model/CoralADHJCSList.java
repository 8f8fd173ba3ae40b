/*
 * Paged response that Gson fills from the data array; getData hands that same list to the paging
 * base.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralADHJCSList extends CoralPagedData<CoralADHJCS> {
    @SerializedName("data")
    public ArrayList<CoralADHJCS> ads;

    @Override
    public ArrayList<CoralADHJCS> getData() {
        return ads;
    }
}
