/*
 * Shopping card entry with its number, name, remaining balance, and binding and expiry times.
 */
package com.bellelin.coral.model;

public class CoralCashCouponItem {
    public String url;
    public String remainder;
    public String cardNumber;
    public String validityTime;
    public String bindingTime;
    public String cardName;
}
