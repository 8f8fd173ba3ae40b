/*
 * Response envelope whose doc value is the invitation code string itself.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralInvitationCode extends CoralBase {
    @SerializedName("doc")
    public String code;
}
