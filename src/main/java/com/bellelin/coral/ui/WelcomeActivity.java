/*
 * Launch screen. On first launch (when "first_launcher" reads true or is absent), it starts a
 * background import of product classes from a bundled raw JSON resource into the content provider
 * and shows four welcome pages with a circle indicator. Otherwise it waits 1200 ms, after which
 * MyHandler opens HomeActivity and finishes. The import parses the JSON with Gson and applies one
 * insert per item in a single batch. This class only reads "first_launcher" and never writes it.
 */
package com.bellelin.coral.ui;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductClassListAPI;
import com.bellelin.coral.model.CoralProductClassListItem;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.ui.fragment.WelcomeFragment;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.SecurePreferences;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {
    private static final String TAG = LogUtils.makeLogTag("WelcomeActivity");
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecurePreferences pref = getSecurePreferences();
        setContentView(R.layout.activity_welcome);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // Written on every start, before the branch; commit writes synchronously.
        pref.edit().putBoolean("key:start_location", true).commit();
        // Defaults to true when the key has never been stored.
        if (pref.getBoolean("first_launcher", true)) {
            // The import runs alongside the pager, and nothing waits for its result.
            inlayProductClass();
            mViewPager.setVisibility(View.VISIBLE);
            mIndicator.setVisibility(View.VISIBLE);
            mIndicator.setFillColor(0xFF80AEE6);
            mIndicator.setPageColor(0xFFD8E5F6);
            mViewPager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));
            mIndicator.setViewPager(mViewPager);
        } else {
            // The message carries no data; handleMessage navigates whatever it contains.
            myHandler.sendMessageDelayed(myHandler.obtainMessage(), 1200);
        }
    }

    @Override
    protected void onDestroy() {
        // If the user leaves before the delay ends, the pending message is removed and
        // HomeActivity is never started.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void inlayProductClass() {
        // The task's result is unused; doInBackground always returns null.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                initialize();
                return null;
            }
        }.execute();
    }

    /**
     * Any exception from reading, parsing or the batch is printed and swallowed, so the UI gets no
     * signal that the import failed.
     */
    private void initialize() {
        InputStream is = null;
        CoralProductClassListAPI listAPI;
        try {
            is = getResources().openRawResource(R.raw.info);
            String jstr = readTextFile(is);
            String jsonStr = new String(jstr.getBytes(), "UTF-8");
            Gson gson = new Gson();
            listAPI = gson.fromJson(jsonStr, CoralProductClassListAPI.class);

            ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();
            ContentResolver resolver = getContentResolver();
            // A null data list would throw here and land in the catch below.
            for (CoralProductClassListItem item : listAPI.getData()) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(CoralContract.ProductClass.CONTENT_URI);
                // Column keys are literal strings and must match the provider's column names
                // exactly, including their mixed casing.
                builder.withValue("old_Product_Type_Code",
                        item.oldProductTypeCode);
                builder.withValue("product_type_code",
                        item.productTypeCode);
                builder.withValue("product_type_description",
                        item.productTypeDescription);
                builder.withValue("product_type_name",
                        item.productTypeName);
                builder.withValue("product_Type_Parents_Code",
                        item.productTypeParentsCode);
                builder.withValue("product_type_sort",
                        item.productTypeSort);
                builder.withValue("raw_add_time",
                        item.rawAddTime);
                builder.withValue("raw_update_time",
                        item.rawUpdateTime);
                builder.withValue("product_class_app_url",
                        item.productClassAppUrl);
                builder.withValue("product_class_touch_url",
                        item.productClassTouchUrl);
                batchOperation.add(builder.build());
            }
            // All inserts go to the provider in one applyBatch call under authority
            // "com.bellelin.coral".
            resolver.applyBatch("com.bellelin.coral", batchOperation);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the whole stream in 1 KB chunks; on an IOException it returns what was read so far.
     * toString decodes the bytes with the platform default charset.
     */
    private String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException ignored) {
        }
        return outputStream.toString();
    }

    private class WelcomePagerAdapter extends FragmentPagerAdapter {


        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Each of positions 0 to 3 gets its page from WelcomeFragment.get.
            return WelcomeFragment.get(pos);
        }

        @Override
        public int getCount() {
            // The page count is fixed at four, positions 0 to 3.
            return 4;
        }
    }

    static class MyHandler extends Handler {
        final WeakReference<WelcomeActivity> weakReference;

        MyHandler(WelcomeActivity context) {
            weakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            WelcomeActivity welcomeActivity = weakReference.get();
            // If the activity has already been collected, navigation is skipped.
            if (null != welcomeActivity) {
                Intent intent = new Intent(welcomeActivity, HomeActivity.class);
                welcomeActivity.startActivity(intent);
                // Finishing removes the welcome screen, so Back from the home screen does not
                // return here.
                welcomeActivity.finish();
            }
        }
    }
}
