/*
 * One payment supplier, identified by code and name.
 */
package com.bellelin.coral.model;

/** 支付供应商*/
public class CoralPaymentCompany {

    public String companyCode;
    public String companyName;
}
