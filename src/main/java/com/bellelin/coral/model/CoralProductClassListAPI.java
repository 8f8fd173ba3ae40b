/*
 * Product category list read from JSON key data; getData returns it as is, so an absent key gives
 * null.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralProductClassListAPI extends CoralPagedData<CoralProductClassListItem> {

    @SerializedName("data")
    public ArrayList<CoralProductClassListItem> data;

    @Override
    public ArrayList<CoralProductClassListItem> getData() {
        return data;
    }
}
