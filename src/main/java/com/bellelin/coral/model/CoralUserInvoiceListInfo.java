/*
 * Response wrapper whose JSON "data" array becomes the list of invoice heads.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralUserInvoiceListInfo extends CoralBase {
    @SerializedName("data")
    public ArrayList<InvoiceHeadInfo> list;
}
