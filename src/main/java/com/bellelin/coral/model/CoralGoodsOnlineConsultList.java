/*
 * Paged product question list; Gson fills cop from the data key, and getData returns it.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralGoodsOnlineConsultList extends CoralPagedData<CoralGoodsOnlineConsult> {

    @Override
    public ArrayList<CoralGoodsOnlineConsult> getData() {
        return cop;
    }
    @SerializedName("data")
    public ArrayList<CoralGoodsOnlineConsult> cop;
}
