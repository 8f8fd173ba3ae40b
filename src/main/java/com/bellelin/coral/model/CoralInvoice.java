/*
 * Invoice option with a name, a type and an int check state.
 */
package com.bellelin.coral.model;

public class CoralInvoice {
    public String invoiceName;
    public String invoiceType;
    public int isCheck;
}
