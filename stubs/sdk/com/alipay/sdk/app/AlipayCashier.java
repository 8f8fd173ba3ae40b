// Stand-in for the Alipay cashier that pays a payment order URL: answers result status "6001"
// (user cancelled, unpaid) unless a test has called setNextResultForTest (one payment only).
// On "9000" it notifies the merchant server of the URL's transaction (tn), as Alipay does.
package com.alipay.sdk.app;

import android.net.Uri;

import com.bellelin.coral.Config;
import com.bellelin.coral.stubserver.CoralServer;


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
        if (SUCCESS.equals(resultStatus)) {
            CoralServer.notifyPaid(Config.API_ENDPOINT, Uri.parse(payOrderUrl).getQueryParameter("tn"));
        }
        return resultStatus;
    }
}
