/*
 * Response wrapper that maps the JSON "data" array into distribution scope entries.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DistributionListModel extends CoralBase{
    @SerializedName("data")
    public ArrayList<DistributionScopeModel> data;
}
