/*
 * Request body with a product quantity and a specification code.
 */
package com.bellelin.coral.model;

public class ShoppingCartupdateOrder {
    public String productQuantity; // 数量
    public String specificationsCode; // 规格code
}
