/*
 * One shopping card use: the amount, time, type and related business number.
 */
package com.bellelin.coral.model;

public class CoralCashCouponUseListItem {
    public String useMoney;
    public String outBizNo;
    public String cardUseLogId;
    public String useType;
    public String useTime;
}
