/*
 * Lets the user search a city's estates. onCreate reads the isAddEstate and className extras, then
 * init wires the search box and button, and getNetData places an EstateNoLoginFragment built from
 * className and the current city id. Both the keyboard search action and the search button pass
 * the typed text to that fragment's reFreshView and hide the soft keyboard. Any result from a
 * screen started here is handed back to the caller, and this screen then closes.
 */
package com.bellelin.coral.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralChooseCityInfo;
import com.bellelin.coral.ui.fragment.EstateNoLoginFragment;
import com.bellelin.coral.util.CityDBManager;
import com.bellelin.coral.util.LogUtils;

public class EstateNoLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag("EstateNoLoginActivity");
    public static final int RESULT_NO_IMPORT_DATA = 0x0011;

    private TextView mCurrentCity;
    private EstateNoLoginFragment mFragment;
    private String mClassName;
    private EditText mSearchKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estate_notification);
        // A missing isAddEstate extra counts as false, which picks the second of the two fixed
        // titles.
        boolean mIsAddEstate = getIntent().getBooleanExtra("isAddEstate", false);
        mClassName = getIntent().getStringExtra("className");

        init();

        findViewById(R.id.back_left).setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(mIsAddEstate ? "选择小区" : "物业通知");

        // init has already run at this point, so mCurrentCity is bound and the fragment is already
        // placed; the city id is looked up again only for its display name.
        CoralChooseCityInfo cityInfo = new CityDBManager(this).queryCityCode(getCurrentCity());
        // When the lookup finds no city, the label keeps whatever text the layout gives it.
        if (null == mCurrentCity || null == cityInfo) {
            return;
        }
        mCurrentCity.setText(cityInfo.showCityName);
    }

    private void init() {
        TextView mSearchBtn = (TextView) findViewById(R.id.sousuo);
        mCurrentCity = (TextView) findViewById(R.id.current_city);
        mSearchKey = (EditText) findViewById(R.id.queryText);

        mSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL is what arrives when Enter is pressed rather than a search action, so
                // both trigger the same search; returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    String key = mSearchKey.getText().toString();
                    // mFragment is set by getNetData at the end of init, before the user can type,
                    // so the search reaches the fragment placed for the current city.
                    mFragment.reFreshView(key);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    /** 隐藏软键盘 */
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                return handled;
            }
        });
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = mSearchKey.getText().toString();
                mFragment.reFreshView(key);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                /** 隐藏软键盘 */
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        getNetData(getCurrentCity());
    }

    private void getNetData(String cityId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each call builds a new fragment and replaces whatever the container held.
        mFragment = EstateNoLoginFragment.get(mClassName, cityId);
        transaction.replace(R.id.container, mFragment).commit();
    }


    // Passes any result straight back to the caller and closes.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding happens for every result code, so a cancelled child also cancels this
        // screen's caller.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
        }


    }
}
