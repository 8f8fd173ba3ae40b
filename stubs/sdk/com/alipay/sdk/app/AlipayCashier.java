// Stand-in for the Alipay cashier that pays a payment order URL: answers result status "6001"
// (user cancelled, unpaid) unless a test has called setNextResultForTest (one payment only).
// On "9000" it notifies the merchant server of the URL's transaction (tn), as Alipay does.
package com.alipay.sdk.app;

import android.net.Uri;

import com.bellelin.coral.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
            notifyMerchant(Uri.parse(payOrderUrl).getQueryParameter("tn"));
        }
        return resultStatus;
    }

    /** Posts tn and result=success to the merchant's /gateway/notify from a worker thread and waits for it. */
    private static void notifyMerchant(String tn) {
        Thread t = new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(Config.API_ENDPOINT + "/gateway/notify").openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                try (OutputStream o = c.getOutputStream()) {
                    o.write(("tn=" + URLEncoder.encode(tn, "UTF-8") + "&result=success").getBytes("UTF-8"));
                }
                c.getResponseCode();
            } catch (Exception ignored) {
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException ignored) {
        }
    }
}
