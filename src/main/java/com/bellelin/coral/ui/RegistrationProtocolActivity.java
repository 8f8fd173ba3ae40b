/*
 * Static screen: it shows the registration agreement layout with a title and a back button that
 * finishes the activity, and it makes no requests and keeps no state.
 */
package com.bellelin.coral.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;

/**
 * The user registration agreement, a fixed text from resources.
 */
public class RegistrationProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_protocol);
        ((TextView) findViewById(R.id.title)).setText(R.string.registration_protocol_title);
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
