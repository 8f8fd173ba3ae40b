/*
 * Plain holder for one distribution region and its description.
 */
package com.bellelin.coral.model;

public class DistributionScopeModel {
    public String distributionRegion;
    public String distributionDescription;
}
