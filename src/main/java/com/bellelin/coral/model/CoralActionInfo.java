/*
 * String-only holder that pairs a product with an activity and its price.
 */
package com.bellelin.coral.model;

public class CoralActionInfo {
    public String activitiesId;
    public String productId;
    public String activitiesPrice;
}
