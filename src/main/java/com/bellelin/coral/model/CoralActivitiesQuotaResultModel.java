/*
 * Response envelope whose data array Gson maps to quota result records; the status fields come
 * from CoralBase.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralActivitiesQuotaResultModel extends CoralBase {
    @SerializedName("data")
    public ArrayList<CoralActivitiesQuotaResult> activitiesQuotaResult;
}
