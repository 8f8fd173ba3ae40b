/*
 * Paged vote list. The JSON "doc" array fills data, and getData returns it as the page's items.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralVoteList extends CoralPagedData<CoralVoteDetail> {
    @SerializedName("doc")
    public ArrayList<CoralVoteDetail> data;

    @Override
    public ArrayList<CoralVoteDetail> getData() {
        return data;
    }
}
