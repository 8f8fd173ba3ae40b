/*
 * Shows the user's estates in a MyEstatesListFragment with a right-hand button that opens
 * AddEstateActivity. The manager flag, taken from the Intent or from saved state, decides whether
 * that screen is just opened or awaited for a result. An OK result for the add request is passed
 * on to this screen's caller, and this screen then closes.
 */
package com.bellelin.coral.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.MyEstatesListFragment;

public class EstatesListActivity extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_ATTACHED_STRING_MANAGER = "manager";
    public static final String FORBIDDEN_SIGN = "forbidden_sign";
    private static final String TAG = EstatesListActivity.class.getSimpleName();
    private static final int REQUEST_ADD_ESTATE = 0x111;
    /**
     * Manager mode flag, kept across recreation through onSaveInstanceState under the same key as
     * the Intent extra.
     */
    private boolean sManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estates_list);
        // Saved state wins over the Intent once the activity is recreated; a missing value counts
        // as false.
        if (null != savedInstanceState) {
            sManager = savedInstanceState.getBoolean(INTENT_ATTACHED_STRING_MANAGER, false);
        } else {
            sManager = getIntent().getBooleanExtra(INTENT_ATTACHED_STRING_MANAGER, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState) {
            outState.putBoolean(INTENT_ATTACHED_STRING_MANAGER, sManager);
        }
    }

    /**
     * Called on every onPostResume, so each return to this screen rewires the buttons and replaces
     * the list with a new fragment, reloading it after AddEstateActivity closes.
     */
    public void init() {
        findViewById(R.id.back_left).setOnClickListener(this);
        FrameLayout okLayout = (FrameLayout) findViewById(R.id.right);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.person_information_my_estate_title);
        ImageView okView = (ImageView) findViewById(R.id.ok);
        okView.setVisibility(View.VISIBLE);
        okLayout.setVisibility(View.VISIBLE);
        okLayout.setOnClickListener(this);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.estate_list_view_container, new MyEstatesListFragment()).commit();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results leave this screen open, with its list reloaded on resume.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADD_ESTATE) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                Intent add = new Intent(this, AddEstateActivity.class);
                // Managers just open the add screen; others wait for its result.
                if (sManager) {
                    startActivity(add);
                } else {
                    startActivityForResult(add, REQUEST_ADD_ESTATE);
                }
                break;
            case R.id.back_left:
                finish();
                break;
        }
    }
}
