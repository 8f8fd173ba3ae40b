// Stand-in for the UnionPay plugin launcher: starts the stand-in PayActivity for request code 10,
// which answers RESULT_OK with extra "pay_result" = "cancel" (unpaid) unless a test has called
// setNextResultForTest (one payment only). On "success" it notifies the merchant server, as UnionPay does.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.bellelin.coral.Config;
import com.bellelin.coral.stubserver.CoralServer;


public class UPPayAssistEx {
    private static String sNextResult = "cancel";

    public static void setNextResultForTest(String payResult) {
        sNextResult = payResult;
    }

    /**
     * spId, sysProvider and mode are ignored, whereas UnionPay uses mode to pick its production or
     * test service.
     */
    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
                                     String sysProvider, String orderInfo, String mode) {
        String payResult = sNextResult;
        sNextResult = "cancel";
        if ("success".equals(payResult)) {
            CoralServer.notifyPaid(Config.API_ENDPOINT, orderInfo);
        }
        activity.startActivityForResult(new Intent(activity, payActivity)
                .putExtra("tn", orderInfo).putExtra("pay_result", payResult), 10);
    }
}
