/*
 * Paged member message list; Gson fills data, and getData returns that list unchanged.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralMessageCenterList  extends CoralPagedData<CoralMessageCenter> {
    @SerializedName("data")
    public ArrayList<CoralMessageCenter> data;

    @Override
    public ArrayList<CoralMessageCenter> getData() {
        return data;
    }
}
