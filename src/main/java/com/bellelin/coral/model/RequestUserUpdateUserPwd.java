/*
 * Request body for changing a password, holding mobile, oldPassword, password and vpassword. The
 * constructor takes them in declared field order.
 */
package com.bellelin.coral.model;

public class RequestUserUpdateUserPwd {
    public String mobile; //手机号码
    public String oldPassword; // 旧密码
    public String password; // 新密码
    public String vpassword; // 确认密码


    public RequestUserUpdateUserPwd(String mobile, String oldPassword, String password, String vpassword) {
        this.mobile = mobile;
        this.oldPassword = oldPassword;
        this.password = password;
        this.vpassword = vpassword;
    }
}
