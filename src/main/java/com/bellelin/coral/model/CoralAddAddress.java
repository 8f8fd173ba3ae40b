/*
 * Response envelope that returns the saved address object under the data key.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralAddAddress extends CoralBase {
    @SerializedName("data")
    public CoralAddress data;
}
