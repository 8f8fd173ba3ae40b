/*
 * Response whose "data" member is read as a single string.
 */
package com.bellelin.coral.model;

public class ShoppingCardTotalAmountModel extends CoralBase{
    public String data; // 购物车内容总数
}
