/*
 * Shows the address list through an AddressFragment and returns either a chosen address or the
 * list state to the caller. The "manager" extra is passed to the fragment and to the add screen.
 * When not in manager mode, a newly added address has its fields copied into the result and this
 * screen closes. The back button and the back key both report KEY_NO_ADDRESS with RESULT_OK when
 * the list is empty, and otherwise return the fragment's mStatus with RESULT_CANCELED.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.AddressFragment;
import com.bellelin.coral.util.LogUtils;

public class AddressActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_NO_ADDRESS = "no_address"; //没收货地址
    /**
     * Request code for the add-address screen; onActivityResult ignores results that carry any
     * other code.
     */
    public static final int ADDRESS_REQUSET_CODE = 547;
    public static final String INTENT_ATTACHED_ADDRESS_STRING_MANAGER = "manager";
    public static final String INTENT_ATTACHED_ADDRESS_STRING_STATUS = "status";
    private static final String TAG = LogUtils.makeLogTag("AddressActivity");

    public static final String INTENT_ATTACHED_ADDRESS_STRING_DEFAULT = "default";

    //控件
    private AddressFragment mFragment;

    //实体
    private boolean iconCanOnClick;
    /**
     * Read from the intent in init and in onClick, and written to the saved instance state.
     */
    private boolean mIsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        if (savedInstanceState != null) {
            // Restored here, but init runs in onResume and reads the value from the intent again,
            // overwriting it.
            mIsManager = savedInstanceState.getBoolean(INTENT_ATTACHED_ADDRESS_STRING_MANAGER, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init runs on every resume, so after returning from the add screen the fragment is
        // replaced with a fresh list and the add button is enabled again.
        init();
    }

    public void init() {
        iconCanOnClick = true;
        findViewById(R.id.back_left).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.ok).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.address_title);
        mIsManager = getIntent().getBooleanExtra(INTENT_ATTACHED_ADDRESS_STRING_MANAGER, false);
        //创建地址列表
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragment = AddressFragment.get();
        Bundle args = new Bundle();
        args.putBoolean(INTENT_ATTACHED_ADDRESS_STRING_MANAGER, mIsManager);
        mFragment.setArguments(args);
        // commitAllowingStateLoss lets the replace go ahead even after state has been saved, at
        // the cost of the change possibly not being restored.
        fragmentTransaction.replace(R.id.address_container, mFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(INTENT_ATTACHED_ADDRESS_STRING_MANAGER, mIsManager);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In manager mode the result is ignored here; the list is rebuilt by onResume instead.
        if (resultCode == RESULT_OK && requestCode == ADDRESS_REQUSET_CODE && !mIsManager) {
            if (data == null) {
                return;
            }
            // The launching intent is reused as the result, so its own extras go back together
            // with the address fields.
            Intent intent = getIntent();
            intent.putExtra("consignee", data.getStringExtra("consignee"));
            intent.putExtra("phone", data.getStringExtra("phone"));
            intent.putExtra("address", data.getStringExtra("address"));
            // deliverId falls back to 0 when the result does not carry it.
            intent.putExtra("deliverId", data.getIntExtra("deliverId", 0));
            intent.putExtra("province", data.getStringExtra("province"));
            intent.putExtra("provinceId", data.getStringExtra("provinceId"));
            intent.putExtra("cityId", data.getStringExtra("cityId"));
            intent.putExtra("city", data.getStringExtra("city"));
            intent.putExtra("countyId", data.getStringExtra("countyId"));
            intent.putExtra("county", data.getStringExtra("county"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                // The flag stops a second tap from opening another add screen before this one
                // returns; init sets it to true again on resume.
                if (iconCanOnClick) {
                    mIsManager = getIntent().getBooleanExtra(INTENT_ATTACHED_ADDRESS_STRING_MANAGER, false);
                    Intent editAddress = new Intent(this, AddAddressActivity.class);
                    editAddress.putExtra(INTENT_ATTACHED_ADDRESS_STRING_MANAGER, mIsManager);
                    startActivityForResult(editAddress, ADDRESS_REQUSET_CODE);
                    iconCanOnClick = false;
                }

                break;
            case R.id.back_left:
                if (mFragment != null) {
                    // An empty list returns a fresh intent with KEY_NO_ADDRESS and RESULT_OK; the
                    // break skips the second finish below.
                    if (mFragment.getListItemSize() == 0) {
                        Intent it = new Intent();
                        it.putExtra(KEY_NO_ADDRESS, true);
                        setResult(RESULT_OK, it);
                        finish();
                        break;
                    }
                    Intent it = getIntent();
                    it.putExtra(AddressActivity.INTENT_ATTACHED_ADDRESS_STRING_STATUS, mFragment.mStatus);
                    setResult(RESULT_CANCELED, it);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button's result logic, then still passes the key on to the superclass
        // after finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && mFragment != null) {
            if (mFragment.getListItemSize() == 0) {
                Intent it = new Intent();
                it.putExtra(KEY_NO_ADDRESS, true);
                setResult(RESULT_OK, it);
            } else {
                Intent it = getIntent();
                it.putExtra(AddressActivity.INTENT_ATTACHED_ADDRESS_STRING_STATUS, mFragment.mStatus);
                setResult(RESULT_CANCELED, it);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
