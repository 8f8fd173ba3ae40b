/*
 * Response envelope whose data field holds the user's CoralPoint record.
 */
package com.bellelin.coral.model;

public class CoralMyPoint extends CoralBase {
    public com.bellelin.coral.model.CoralPoint data;
}
