/*
 * Login request body holding mobile and password, both set by the constructor.
 */
package com.bellelin.coral.model;

public class RequestUserUserLogin {
    public String mobile;
    public String password;

    public RequestUserUserLogin(String mobile, String password) {
        this.mobile = mobile;
        this.password = password;
    }
}
