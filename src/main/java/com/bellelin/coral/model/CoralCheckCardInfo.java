/*
 * Response envelope whose data field holds the card check result.
 */
package com.bellelin.coral.model;

public class CoralCheckCardInfo extends CoralBase {

    public CoralCheckCardInfoItem data;


}
