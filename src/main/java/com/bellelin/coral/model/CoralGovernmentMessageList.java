/*
 * Paged notice list read from the doc key instead of data; getData returns it as is.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralGovernmentMessageList extends CoralPagedData<CoralGovernmentMessage> {

    @SerializedName("doc")
    public ArrayList<CoralGovernmentMessage> data;

    @Override
    public ArrayList<CoralGovernmentMessage> getData() {
        return data;
    }
}
