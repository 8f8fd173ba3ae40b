/*
 * Paged list of order messages; Gson fills data, and getData returns the same list.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralMessageBoardList extends CoralPagedData<CoralMessageBoard> {
    @SerializedName("data")
    public ArrayList<CoralMessageBoard> data;

    @Override
    public ArrayList<CoralMessageBoard> getData() {
        return data;
    }
}
