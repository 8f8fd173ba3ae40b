/*
 * Response wrapper whose JSON "data" object is read into a DoctorOnline.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class DoctorOnlineModel extends CoralBase{
    @SerializedName("data")
    public DoctorOnline data;
}
