/*
 * Paged list of service-order rows under the JSON key "data"; getData exposes the field directly.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 服务列表
 */

public class CoralServiceOrderList extends CoralPagedData<CoralServiceOrder>{
    @SerializedName("data")
    public ArrayList<CoralServiceOrder> data;

    @Override
    public ArrayList<CoralServiceOrder>  getData() {
        return data;
    }
}
