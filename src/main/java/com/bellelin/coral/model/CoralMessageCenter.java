/*
 * Member message with its text, phone, serial number, and a redirect type and address for where it
 * leads.
 */
package com.bellelin.coral.model;

public class CoralMessageCenter {
    public String memberMessageId;
    public String rawAddTime;
    public String serialNumber;
    public String rawUpdateTime;
    public String userId;
    public String redirectAddress;
    public String redirectType;
    public String phone;
    public String message;
}
