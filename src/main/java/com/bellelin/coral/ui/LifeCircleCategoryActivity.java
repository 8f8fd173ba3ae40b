/*
 * Shows the life-circle category screen by placing the fragment returned by
 * LifeCircleFragment.get() into the layout's container, replacing anything already there.
 */
package com.bellelin.coral.ui;

import android.os.Bundle;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.LifeCircleFragment;
import com.bellelin.coral.util.LogUtils;

public class LifeCircleCategoryActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag("LifeCircleCategoryActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_life_circle_category);
        setTitle(R.string.life_circle_category_title);

        getSupportFragmentManager().beginTransaction().replace(R.id.t_be_replace, LifeCircleFragment.get()).commit();
    }
}
