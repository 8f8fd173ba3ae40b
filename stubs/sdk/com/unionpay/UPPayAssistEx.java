// Stand-in for the UnionPay plugin launcher: starts the stand-in PayActivity for request code 10,
// which answers RESULT_OK with extra "pay_result" = "cancel" (unpaid) unless a test has called
// setNextResultForTest (one payment only). On "success" it notifies the merchant server, as UnionPay does.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.bellelin.coral.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UPPayAssistEx {
    private static String sNextResult = "cancel";

    public static void setNextResultForTest(String payResult) {
        sNextResult = payResult;
    }

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
                                     String sysProvider, String orderInfo, String mode) {
        String payResult = sNextResult;
        sNextResult = "cancel";
        if ("success".equals(payResult)) {
            notifyMerchant(orderInfo);
        }
        activity.startActivityForResult(new Intent(activity, payActivity)
                .putExtra("tn", orderInfo).putExtra("pay_result", payResult), 10);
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
