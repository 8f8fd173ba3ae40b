/*
 * Holds one property company's notification payload: company name and address, user name, read
 * flag, count, and the entries read from JSON key content.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralNotificationList {
    public String propertyCompanyName; //物业公司名字
    public String address; //物业公司地址

    @SerializedName("content")
    public ArrayList<CoralNotification> content;

    public String count;
    public Boolean isRead; //物业公司所有的消息是否已经阅读
    public String name; //用户名字
}
