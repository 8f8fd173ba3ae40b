/*
 * Paged list of service-order details from the JSON key "data"; getData returns that field
 * unchanged.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralServiceOrderDetailList extends CoralPagedData<CoralServiceOrderDetail> {
    @SerializedName("data")
    public ArrayList<CoralServiceOrderDetail> data;

    @Override
    public ArrayList<CoralServiceOrderDetail>  getData() {
        return data;
    }
}
