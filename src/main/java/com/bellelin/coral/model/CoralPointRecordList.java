/*
 * Paged points log read from JSON key data; getData returns that list unchanged, or null if it is
 * absent.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralPointRecordList extends CoralPagedData<CoralPointRecord> {

    @SerializedName("data")
    public ArrayList<CoralPointRecord> data;

    @Override
    public ArrayList<CoralPointRecord> getData() {
        return data;
    }
}
