/*
 * Paged buy-again results, read from JSON key content rather than data into the field info.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralOrdersBuyAgainList extends CoralPagedData<CoralOrdersBuyAgain>{

    @SerializedName("content")
    public ArrayList<CoralOrdersBuyAgain> info;

    /**
     * Returns info directly, so it is null when content was absent.
     */
    @Override
    public ArrayList<CoralOrdersBuyAgain> getData() {
        return info;
    }
}
