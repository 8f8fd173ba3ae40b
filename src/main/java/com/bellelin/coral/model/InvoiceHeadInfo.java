/*
 * Plain holder for one invoice head with its type code and type name.
 */
package com.bellelin.coral.model;

public class InvoiceHeadInfo {
    public String invoiceType;
    public String invoiceHead;
    public String invoiceTypeName;
}
