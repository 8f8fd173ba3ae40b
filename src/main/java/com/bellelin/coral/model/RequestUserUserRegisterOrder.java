/*
 * Registration request body. The constructor takes its six strings in field order (mobile,
 * password, vpassword, nickname, gender, invitationCode) and stores them without checks.
 */
package com.bellelin.coral.model;

public class RequestUserUserRegisterOrder {
    public String mobile;
    public String password;
    public String vpassword;
    public String nickname;
    public String gender;
    public String invitationCode;



    public RequestUserUserRegisterOrder(String mobile, String password, String vpassword, String nickname, String gender, String invitationCode) {
        this.mobile = mobile;
        this.password = password;
        this.vpassword = vpassword;
        this.nickname = nickname;
        this.gender = gender;
        this.invitationCode = invitationCode;
    }
}
