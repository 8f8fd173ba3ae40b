/*
 * Common status envelope that the response models extend; callers test statusCode against fixed
 * code strings through the helper methods.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralBase {
    public static final String CODE_SUCCESS = "000000";
    public static final String CODE_BUSINESS_ERROR = "100024";

    private static final String CODE_INVALID_COOKIE = "100021";

    @SerializedName("statusCode")
    public String statusCode;
    @SerializedName("statusMsg")
    public String statusMsg;

    /**
     * A null statusCode yields false, because equals is called on the constant rather than on the
     * field.
     */
    public boolean isSuccess() {
        return CODE_SUCCESS.equals(statusCode);
    }

    public String getStatusCode() {
        return statusCode;
    }

    /**
     * Uses the same null-tolerant comparison against the private invalid-cookie code.
     */
    public boolean isInvalidCookie() {
        return CODE_INVALID_COOKIE.equals(statusCode);       // 无效用户信息
    }
}
