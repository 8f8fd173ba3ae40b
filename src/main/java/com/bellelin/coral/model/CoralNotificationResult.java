/*
 * Adapts the notification response to the paged-data contract by exposing the nested content list.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralNotificationResult extends CoralPagedData<CoralNotification> {

    @SerializedName("data")
    public CoralNotificationList data;

    /**
     * Requires data to be non-null, because it is read directly to reach content.
     */
    @Override
    public ArrayList<CoralNotification> getData() {
        return data.content;
    }
}
