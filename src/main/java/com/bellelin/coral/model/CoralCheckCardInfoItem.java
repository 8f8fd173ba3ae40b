/*
 * Card check result with joint-card and status flags, both strings.
 */
package com.bellelin.coral.model;

public class CoralCheckCardInfoItem {
    public String isJointCard;
    public String status;
}
