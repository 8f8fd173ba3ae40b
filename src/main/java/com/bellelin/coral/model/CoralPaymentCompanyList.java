/*
 * Supplier list read from JSON key data, with startTime and endTime alongside; getData returns the
 * list unchanged, or null when data was absent.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**供应商列表 json元结构*/
public class CoralPaymentCompanyList extends CoralPagedData<CoralPaymentCompany>{

    public String startTime;
    public String endTime;
    @SerializedName("data")
    public ArrayList<CoralPaymentCompany> data;

    @Override
    public ArrayList<CoralPaymentCompany> getData() {
        return data;
    }
}
