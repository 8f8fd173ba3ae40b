/*
 * Response envelope carrying one property notice under the data key.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralNotificationDetail extends CoralBase {
    @SerializedName("data")
    public CoralNotification detailed;
}
