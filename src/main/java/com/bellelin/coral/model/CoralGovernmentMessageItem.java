/*
 * Response envelope with a single notice read from the doc key.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralGovernmentMessageItem  extends CoralBase {
    @SerializedName("doc")
    public CoralGovernmentMessage data;
}
