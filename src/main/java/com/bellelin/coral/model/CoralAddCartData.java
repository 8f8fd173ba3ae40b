/*
 * Cart identifier and item count returned after an add-to-cart call, both as strings.
 */
package com.bellelin.coral.model;

public class CoralAddCartData {
    public String shoppingCartNum;
    public String shoppingCartId;
}
