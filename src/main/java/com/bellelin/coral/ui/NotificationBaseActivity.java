/*
 * Handles back navigation from a notification: if the intent names a class in "backActivityName",
 * that activity is opened before this one finishes.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class NotificationBaseActivity extends BaseActivity{
    private String mBackActivityName;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBackActivityName = getIntent().getStringExtra("backActivityName");
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    public void onBack() {
        // 如果传递下来的内容为null，则直接结束当前页面。 如果非null，则返回到这个页面
        if (TextUtils.isEmpty(mBackActivityName)) {
            finish();
        } else {
            // The name must be a full class name inside this app's package.
            startActivity(new Intent().setClassName(getPackageName(), mBackActivityName));
            finish();
        }
    }
}
