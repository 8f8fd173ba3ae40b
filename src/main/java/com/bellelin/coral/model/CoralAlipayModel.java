/*
 * Response envelope whose data object holds the payment order URL string.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralAlipayModel extends CoralBase {
    @SerializedName("data")
    public Body doc;
    public class Body {
        public String payOrderUrl;
    }
}
