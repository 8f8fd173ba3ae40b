/*
 * Request body holding mobile, password and vpassword, all set by the constructor. Unlike the
 * other Request classes here, it extends CoralBase.
 */
package com.bellelin.coral.model;

public class RequestUserResetPwdOrder extends CoralBase {
    public String mobile;
    public String password;
    public String vpassword;

    public RequestUserResetPwdOrder(String mobile, String password, String vpassword) {
        this.mobile = mobile;
        this.password = password;
        this.vpassword = vpassword;
    }
}
