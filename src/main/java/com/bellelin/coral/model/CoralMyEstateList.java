/*
 * Paged list of the user's houses; Gson fills data, and getData returns it.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralMyEstateList extends CoralPagedData<CoralMyEstate> {
    @SerializedName("data")
    public ArrayList<CoralMyEstate> data;

    @Override
    public ArrayList<CoralMyEstate> getData() {
        return data;
    }
}
