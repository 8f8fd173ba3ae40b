package com.bellelin.coral.model;

/**
 * 用户验证输入登录密码参数model
 *
 */
public class UserVerifyUserPasswordOrder {

    /** 用户密码 */
    public String password;

}
