/*
 * Response envelope that returns the added estate record under the data key.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralAddEstate extends CoralBase {
    @SerializedName("data")
    public CoralMyEstate myEstate;
}
