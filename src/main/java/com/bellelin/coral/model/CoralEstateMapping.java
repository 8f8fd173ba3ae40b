/*
 * Response envelope carrying a community record under data, plus two URL strings.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralEstateMapping  extends CoralBase{
    @SerializedName("data")
    public CoralEstate estate;
    public String mobileurl;
    public String url;
}
