/*
 * Plain model of one product activity, with its name, promotion text, type, state, city, start and
 * end times, and flags. Every value is kept as a string, including the times and flags.
 */
package com.bellelin.coral.model;

public class ProductActivitiesModel {
    public String activitiesStartTime;
    public String activitiesName;
    public String activitiesPropaganda;
    public String activitiesCityId;
    public String activitiesType;
    public String activitiesEndTime;
    public String activitiesCityName;
    public String activitiesId;
    public String activitiesState;
    public String ifPlatformActivities;
    public String rawAddTime;
    public String rawUpdateTime;
    public String ifAddShoppingCart;
}
