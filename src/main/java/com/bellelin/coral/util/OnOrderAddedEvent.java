/*
 * Callback through which an order creator returns the new order id for payment.
 */
package com.bellelin.coral.util;

public interface OnOrderAddedEvent {
    void goExecutePay(String orderId);
}
