/*
 * Shows a fixed page of public-service phone buttons, each of which stores its number as its view
 * tag. init registers every listed button with one shared click handler. That handler reads the
 * tag and opens the SMS composer for btn_phone_num_5 or the dialer for every other button. Neither
 * path places a call or sends a message directly: the user finishes the action in the app that
 * opens. The title-bar back button simply finishes the screen.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;

/**
 * 便民电话界面
 */
public class ConveniencePhoneActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convenience_telephone1);
        ((TextView) findViewById(R.id.title)).setText(R.string.convenience_phone);
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each button listed here must carry a tag in the layout, because onClick reads the tag
     * without a null check.
     */
    private void init() {
        findViewById(R.id.btn_phone_num_1).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_2).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_3).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_4).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_5).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_6).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_7).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_8).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_9).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_10).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_11).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_12).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_13).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_14).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_15).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_16).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_17).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_18).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_19).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_20).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_21).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_22).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_23).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_25).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_26).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_27).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_28).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_29).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_30).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_31).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_32).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_33).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_34).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_35).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_36).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_37).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_38).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_39).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_40).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_46).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_47).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_44).setOnClickListener(this);
        findViewById(R.id.btn_phone_num_45).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A button with no tag would make toString throw a NullPointerException.
        String phone = v.getTag().toString();
        // Only btn_phone_num_5 is treated as a text-message number; all other buttons dial.
        if(v.getId()==R.id.btn_phone_num_5){
            // The smsto: scheme opens a messaging app already addressed to the number, with an
            // empty body.
            Intent replyIntent = new Intent(android.content.Intent.ACTION_SENDTO,
                    Uri.parse("smsto:"+phone));
            startActivity(replyIntent);
        }else {
            toDIAL(phone);
        }

    }

    /**
     * ACTION_DIAL only fills the number into the dialer, so no call permission is needed and the
     * user still presses call.
     */
    private void toDIAL(String phone) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        // The tag text is put into the tel: URI as it is, so it must already be a dialable number.
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }
}
