/*
 * Paged address list: Gson fills data, and getData returns that list, or null if the key was
 * absent.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralAddressList extends CoralPagedData<CoralAddress> {
    @SerializedName("data")
    public ArrayList<CoralAddress> data;

    @Override
    public ArrayList<CoralAddress> getData() {
        return data;
    }
}
