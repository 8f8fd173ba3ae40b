/*
 * Response model that extends CoralBase with one headImg string.
 */
package com.bellelin.coral.model;

public class SignPhoneModel extends CoralBase {
    public String headImg;
}
