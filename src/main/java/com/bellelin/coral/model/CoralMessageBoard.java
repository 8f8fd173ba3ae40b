/*
 * Serializable message left on an order, with the product name and time.
 */
package com.bellelin.coral.model;

import java.io.Serializable;

public class CoralMessageBoard implements Serializable {
    public String messageBoard;
    public String rowAddTime;
    public String orderId;
    public String productName;
}
