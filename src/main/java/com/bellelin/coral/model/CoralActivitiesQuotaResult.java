/*
 * String-only record of a user's buy count against an activity's preferential number for each SKU.
 */
package com.bellelin.coral.model;

public class CoralActivitiesQuotaResult {
    public String productId;
    public String activitiesId;
    public String skuCode;
    public String activitiesPreferentialNumber;
    public String userBuyNumber;
}
