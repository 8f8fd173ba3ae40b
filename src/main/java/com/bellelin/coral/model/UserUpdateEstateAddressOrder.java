/*
 * Request body with only an isDefault flag, sent as a string.
 */
package com.bellelin.coral.model;

public class UserUpdateEstateAddressOrder {
    public String isDefault; // 是默认地址
}
