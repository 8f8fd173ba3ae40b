// Stand-in for the Alipay cashier that pays a payment order URL: answers result status "6001"
// (user cancelled, unpaid) unless a test has called setNextResultForTest (one payment only).
package com.alipay.sdk.app;

public class AlipayCashier {
    public static final String SUCCESS = "9000";
    public static final String CANCELLED = "6001";

    private static String sNextResult = CANCELLED;

    public static void setNextResultForTest(String resultStatus) {
        sNextResult = resultStatus;
    }

    public static String pay(String payOrderUrl) {
        String resultStatus = sNextResult;
        sNextResult = CANCELLED;
        return resultStatus;
    }
}
