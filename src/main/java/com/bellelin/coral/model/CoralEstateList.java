/*
 * Paged community list; Gson fills data, and getData returns that same list.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralEstateList extends CoralPagedData<CoralEstate> {
    @SerializedName("data")
    public ArrayList<CoralEstate> data;

    @Override
    public ArrayList<CoralEstate> getData() {
        return data;
    }
}
