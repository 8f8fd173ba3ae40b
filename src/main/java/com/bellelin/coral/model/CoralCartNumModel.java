/*
 * Single-field payload, read through CoarlShoppingCartNumModel's data field.
 */
package com.bellelin.coral.model;

public class CoralCartNumModel {
    //购物车商品数量
    public String shoppingCartProductNum;
}
