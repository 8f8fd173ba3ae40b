/*
 * Paged list of orders to review; count is a separate string from the server, and getData returns
 * data.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralEvaluateList extends CoralPagedData<CoralEvaluate> {
    public String count;
    @SerializedName("data")
    public ArrayList<CoralEvaluate> data;

    @Override
    public ArrayList<CoralEvaluate> getData() {
        return data;
    }
}
