/*
 * Response wrapper whose JSON "data" key carries a CoralProductDetailed.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralProductSpecificationModel extends CoralBase {
    @SerializedName("data")
    public CoralProductDetailed data;
}
