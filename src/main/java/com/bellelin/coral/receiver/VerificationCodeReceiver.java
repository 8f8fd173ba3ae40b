/*
 * Parses the incoming SMS PDUs into one text. Only when that text contains the keyword does it
 * match the code, and it then posts the code to the Handler given at construction, so the code
 * arrives on that Handler's thread.
 */
package com.bellelin.coral.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered at run time for android.provider.Telephony.SMS_RECEIVED. An SMS that mentions a
 * verification code hands its first 4-8 digit number to the screen's handler as message 481.
 */
public class VerificationCodeReceiver extends BroadcastReceiver {

    private static final int MSG_VERIFICATION_CODE = 481;
    /**
     * The lookarounds reject digits touching other digits: "code 123456" yields 123456, while an
     * 11-digit number yields nothing.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");
    private final Handler mHandler;

    public VerificationCodeReceiver(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Without a pdus extra there is nothing to parse, so the broadcast is ignored.
        Object[] pdus = extras == null ? null : (Object[]) extras.get("pdus");
        if (pdus == null) {
            return;
        }
        String format = intent.getStringExtra("format");
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            // API 23 added the format-aware parser; older versions only have the one-argument
            // form.
            SmsMessage sms = Build.VERSION.SDK_INT >= 23
                    ? SmsMessage.createFromPdu((byte[]) pdu, format)
                    : SmsMessage.createFromPdu((byte[]) pdu);
            if (sms != null && sms.getMessageBody() != null) {
                // Long texts arrive split across several PDUs; appending them in order rebuilds
                // the full body before matching.
                body.append(sms.getMessageBody());
            }
        }
        if (body.indexOf("验证码") < 0) {
            return;
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            mHandler.obtainMessage(MSG_VERIFICATION_CODE, matcher.group()).sendToTarget();
        }
    }
}
