/*
 * Request body carrying a single currentCityId string.
 */
package com.bellelin.coral.model;

public class UserUpdateCurrentCity {
    public String currentCityId;
}
