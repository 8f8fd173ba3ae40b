/*
 * List of region codes and names read from the doc key rather than data; getData returns it
 * unchanged.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralChooseRegion extends CoralPagedData {
    @SerializedName("doc")
    public ArrayList<Body> data;

    public class Body {
        public String code;
        public String name;
    }

    @Override
    public ArrayList<Body> getData() {
        return data;
    }
}
