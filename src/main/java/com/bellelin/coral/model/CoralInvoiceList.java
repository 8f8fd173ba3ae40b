/*
 * Response envelope listing invoice options under data, with no paging.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralInvoiceList extends CoralBase {
    @SerializedName("data")
    public ArrayList<CoralInvoice> data;
}
