/*
 * Lets the user enter a delivery address (consignee, phone, detail text and a province, city and
 * county region) and submits it to the user API. It saves a new address, or updates an existing
 * one when launched with purpose "edit". Start data comes from the launching intent, or from the
 * saved bundle after recreation, and the region arrives from ChooseRegionActivity through
 * onActivityResult. Pressing confirm runs judgeEntries, which copies the three text fields from
 * their EditTexts and validates everything, and then addAddress or editAddress is called. The
 * editBtnCanOnClick flag blocks a second submit until validation fails or the network callback
 * returns.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralAddAddress;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralChosenRegionModel;
import com.bellelin.coral.util.EmojiFilterUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 用户管理-添加地址
 */
public class AddAddressActivity extends BaseActivity {
    private static final String TAG = LogUtils.makeLogTag("AddAddressActivity");

    /**
     * These keys are shared by the launching intent, the saved-state bundle and the result intent
     * of a successful add; the deliver id is an int and the rest are strings.
     */
    public static final String INTENT_EXTRA_STRING_DELIVER_ID = "deliverId";
    public static final String INTENT_EXTRA_STRING_CONSIGNEE = "consignee";
    public static final String INTENT_EXTRA_STRING_PHONE = "phone";
    public static final String INTENT_EXTRA_STRING_ADDRESS = "address";
    public static final String INTENT_EXTRA_STRING_PROVINCE_ID = "provinceId";
    public static final String INTENT_EXTRA_STRING_PROVINCE = "province";
    public static final String INTENT_EXTRA_STRING_CITY_ID = "cityId";
    public static final String INTENT_EXTRA_STRING_CITY = "city";
    public static final String INTENT_EXTRA_STRING_COUNTY_ID = "countyId";
    public static final String INTENT_EXTRA_STRING_COUNTY = "county";

    /**
     * Boolean extra; when true, a successful add finishes without setting a result for the caller.
     */
    public static final String INTENT_ATTACHED_MANAGER = "manager";
    public static final String INTENT_ATTACHED_PURPOSE = "purpose";
    /**
     * Only this exact value of the purpose extra selects edit mode; null, empty or any other value
     * means add mode.
     */
    public static final String PURPOSE_EDIT = "edit";
    private String purpose;//可能是启动编辑模式，默认模式为添加

    /**
     * Decides whether confirm calls editAddress or addAddress; it is set only in onCreate, so
     * recreation must set it again.
     */
    private boolean isEdit = false;//是否为编辑过，默认是false
    private boolean isManager;//是否需要管理跳转过来的Activity，默认是false

    /**
     * The consignee must be 2 to 15 characters, each in the range U+4E00 to U+9FA5; e.g. a
     * three-character Chinese name passes, while any Latin letter, digit or space fails.
     */
    private static final Pattern consigneePattern = Pattern.compile("^[\\u4e00-\\u9fa5]{2,15}$");
    /**
     * Exactly 11 ASCII digits, with no separators and no leading plus sign.
     */
    private static final Pattern phoneNumberPattern = Pattern.compile("^[0-9]{11}$");

    /**
     * 0x80 is 128 and is passed when ChooseRegionActivity is launched.
     */
    public static final int REQUEST_CODE_CHOOSE_REGION = 0x80;

    private TextView mRegionShowView;//选择地区

    /**
     * Stays 0 when absent from the intent or bundle; only editAddress sends it.
     */
    private int memberDeliverAddressId;//用户的送货地址编号
    private EditText mConsigneeEditView;
    private EditText mAddressEditView;
    private EditText mPhoneEditView;
    /**
     * These hold the intent or bundle values until judgeEntries overwrites them with the current
     * EditText text; the confirm handler and onSaveInstanceState read these fields, not the views.
     */
    private String consignee, phone, address;
    /**
     * All six are set together from the intent, the bundle or a region pick; isRegionModelNull
     * treats the region as unset if any one is null or empty.
     */
    private String provinceId, province, cityId, city, countyId, county;

    private ImageView mConsigneeClearView;
    private ImageView mPhoneClearView;
    private ImageView mAddressClearView;

    //点击开关，防止重复提交
    private boolean editBtnCanOnClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init(), which looks up its views.
        setContentView(R.layout.activity_add_address);

        // init() sets the add-mode title and wires the views; the edit branches below override the
        // title and fill the views init() found, so this call must come first.
        init();

        TextView titleView = (TextView) findViewById(R.id.title);
        // After recreation the saved bundle, not the intent, is the source, so a region picked
        // since launch survives. In add mode the saved region is shown again when one was chosen.
        if (savedInstanceState != null) {
            isManager = savedInstanceState.getBoolean(INTENT_ATTACHED_MANAGER, false);
            purpose = savedInstanceState.getString(INTENT_ATTACHED_PURPOSE);

            // Edit mode refills the views from the restored fields and sets isEdit again, because
            // recreation resets that field to false.
            if (!TextUtils.isEmpty(purpose) && purpose.equals(PURPOSE_EDIT)) {//如果是编辑模式,模版数据
                titleView.setText(R.string.edit_address_title);
                extractDataFromSavedInstance(savedInstanceState);
                fillData();

                isEdit = true;//如果是编辑模式，则设置为true
            } else {
                // In add mode the fields are restored, but the views are refilled only when the
                // region is complete, so fillData does not run on a partial region.
                extractDataFromSavedInstance(savedInstanceState);
                if (!isRegionModelNull()) {
                    fillData();
                }
            }
        } else {
            // On first launch a missing manager extra means false; add mode needs no prefill and
            // leaves the fields null.
            isManager = getIntent().getBooleanExtra(INTENT_ATTACHED_MANAGER, false);
            purpose = getIntent().getStringExtra(INTENT_ATTACHED_PURPOSE);

            if (!TextUtils.isEmpty(purpose) && purpose.equals(PURPOSE_EDIT)) {//如果是编辑模式,模版数据
                titleView.setText(R.string.edit_address_title);
                extractData();
                fillData();

                isEdit = true;//如果是编辑模式，则设置为true
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under the same keys as the intent extras, so extractDataFromSavedInstance
            // mirrors extractData.
            outState.putBoolean(INTENT_ATTACHED_MANAGER, isManager);
            outState.putString(INTENT_ATTACHED_PURPOSE, purpose);

            outState.putString(INTENT_EXTRA_STRING_CONSIGNEE, consignee);
            outState.putString(INTENT_EXTRA_STRING_PHONE, phone);
            outState.putString(INTENT_EXTRA_STRING_ADDRESS, address);

            // Stored with putInt to match the getInt in extractDataFromSavedInstance.
            outState.putInt(INTENT_EXTRA_STRING_DELIVER_ID, memberDeliverAddressId);
            outState.putString(INTENT_EXTRA_STRING_PROVINCE_ID, provinceId);
            outState.putString(INTENT_EXTRA_STRING_PROVINCE, province);
            outState.putString(INTENT_EXTRA_STRING_CITY_ID, cityId);
            outState.putString(INTENT_EXTRA_STRING_CITY, city);
            outState.putString(INTENT_EXTRA_STRING_COUNTY_ID, countyId);
            outState.putString(INTENT_EXTRA_STRING_COUNTY, county);
        }
    }

    private void init() {
        // The right-hand header area acts as the confirm button; its id, R.id.right, is the case
        // that triggers submission.
        FrameLayout okLayout = (FrameLayout) findViewById(R.id.right);
        okLayout.setVisibility(View.VISIBLE);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.add_address_title);
        TextView okView = (TextView) findViewById(R.id.sure);
        okView.setVisibility(View.VISIBLE);
        okView.setText(R.string.determine);
        // Starts armed so that the first confirm press goes through.
        editBtnCanOnClick = true;
        // One listener serves every clickable view and dispatches on the view id.
        ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
        findViewById(R.id.back_left).setOnClickListener(viewOnClickListener);
        findViewById(R.id.right).setOnClickListener(viewOnClickListener);
        findViewById(R.id.add_address_location_linear_layout).setOnClickListener
                (viewOnClickListener);

        mConsigneeEditView = (EditText) findViewById(R.id.add_address_consignee_ev);
        // Each watcher is given its own EditText so it can toggle the matching clear icon and
        // strip emoji from that field.
        mConsigneeEditView.addTextChangedListener(new EditChangeListener(mConsigneeEditView));
        mAddressEditView = (EditText) findViewById(R.id.add_address_detail_ev);
        mAddressEditView.addTextChangedListener(new EditChangeListener(mAddressEditView));
        mPhoneEditView = (EditText) findViewById(R.id.add_address_phone_ev);
        mPhoneEditView.addTextChangedListener(new EditChangeListener(mPhoneEditView));

        mConsigneeClearView = (ImageView) findViewById(R.id.add_address_consignee_clear_bt);
        mConsigneeClearView.setOnClickListener(viewOnClickListener);
        mPhoneClearView = (ImageView) findViewById(R.id.add_address_phone_clear_bt);
        mPhoneClearView.setOnClickListener(viewOnClickListener);
        mAddressClearView = (ImageView) findViewById(R.id.add_address_detail_clear_bt);
        mAddressClearView.setOnClickListener(viewOnClickListener);

        mRegionShowView = (TextView) findViewById(R.id.add_address_regionshow_tv);
    }

    /**
     * 校验输入的收货人、电话、地址和地区
     */
    private boolean judgeEntries() {
        // The caller relies on these copies when it passes the fields to addAddress or
        // editAddress.
        consignee = mConsigneeEditView.getText().toString();
        phone = mPhoneEditView.getText().toString();
        address = mAddressEditView.getText().toString();
        // Both matchers run first, but their results are read only after the emptiness checks. The
        // first failing rule, in the order consignee, phone, address and region, picks the single
        // toast shown.
        Matcher consigneeMatcher = consigneePattern.matcher(consignee);
        Boolean consigneeBoolean = consigneeMatcher.matches();
        Matcher phoneNumberMatcher = phoneNumberPattern.matcher(phone);
        Boolean phoneNumberBoolean = phoneNumberMatcher.matches();
        if (TextUtils.isEmpty(consignee)) {
            makeToast(R.string.bill_submit_tips_1);
            editBtnCanOnClick = true;
        } else if (!consigneeBoolean) {
            makeToast(R.string.error_message_ch);
        } else if (TextUtils.isEmpty(phone)) {
            makeToast(R.string.error_message_phone_is_empty);
            editBtnCanOnClick = true;
        } else if (phone.length() != 11) {
            makeToast(R.string.error_message_phone_number_is_error);
            editBtnCanOnClick = true;
        } else if (!phoneNumberBoolean) {
            makeToast(R.string.error_message_phone_number_is_error);
            editBtnCanOnClick = true;
        } else if (TextUtils.isEmpty(address)) {
            makeToast(R.string.error_message_address_is_empty);
            editBtnCanOnClick = true;
        } else if (isRegionModelNull() ||
                getString(R.string.address_location_hint).equals(mRegionShowView.getText()
                        .toString())) {
            makeToast(R.string.error_message_region_null_error);
            editBtnCanOnClick = true;
        } else {
            // Reached only when every check passed; every other path shows one toast and returns
            // false.
            return true;
        }
        return false;
    }

    private boolean isRegionModelNull() {
        // True if any of the six region values is null or empty, e.g. a pick with a county name
        // but no county code.
        return TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(province) ||
                TextUtils.isEmpty(cityId) || TextUtils.isEmpty(city) ||
                TextUtils.isEmpty(countyId) || TextUtils.isEmpty(county);
    }

    //接收选择地区的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, leaves the current region
        // untouched.
        if (resultCode == RESULT_OK) {
            CoralChosenRegionModel crModel = data.getParcelableExtra("chosen_region_back");
            // The region is replaced only when all six names and codes are present; a partial
            // model is ignored and the old region stays.
            if (crModel != null && crModel.chosenProvince != null && crModel.chosenCity != null
                    && crModel.chosenBlock != null && crModel.chosenProvinceCode != null
                    && crModel.chosenCityCode != null && crModel.chosenBlockCode != null) {
                provinceId = crModel.chosenProvinceCode;
                province = crModel.chosenProvince;
                cityId = crModel.chosenCityCode;
                city = crModel.chosenCity;
                countyId = crModel.chosenBlockCode;
                county = crModel.chosenBlock;
                // Same label rule as fillData: for a municipality the city part is skipped. E.g.
                // province "A", city "B" and county "C" show "AC", and otherwise "ABC".
                if (StringUtils.isMunicipality(provinceId)) {
                    mRegionShowView.setText(new StringBuilder(crModel.chosenProvince).append
                            (crModel.chosenBlock));
                } else {
                    mRegionShowView.setText(new StringBuilder(crModel.chosenProvince).append
                            (crModel.chosenCity).append(crModel.chosenBlock));
                }
            }
        }
    }

    /**
     * Reads the edit-mode prefill from the launching intent; absent string extras become null and
     * the id falls back to 0.
     */
    private void extractData() {
        // 从原始Intent数据取出来过来
        memberDeliverAddressId = getIntent().getIntExtra(INTENT_EXTRA_STRING_DELIVER_ID, 0);

        consignee = getIntent().getStringExtra(INTENT_EXTRA_STRING_CONSIGNEE);
        phone = getIntent().getStringExtra(INTENT_EXTRA_STRING_PHONE);
        address = getIntent().getStringExtra(INTENT_EXTRA_STRING_ADDRESS);

        provinceId = getIntent().getStringExtra(INTENT_EXTRA_STRING_PROVINCE_ID);
        province = getIntent().getStringExtra(INTENT_EXTRA_STRING_PROVINCE);
        cityId = getIntent().getStringExtra(INTENT_EXTRA_STRING_CITY_ID);
        city = getIntent().getStringExtra(INTENT_EXTRA_STRING_CITY);
        countyId = getIntent().getStringExtra(INTENT_EXTRA_STRING_COUNTY_ID);
        county = getIntent().getStringExtra(INTENT_EXTRA_STRING_COUNTY);
    }

    /**
     * Bundle counterpart of extractData, reading the keys that onSaveInstanceState wrote.
     */
    private void extractDataFromSavedInstance(Bundle savedInstance) {
        memberDeliverAddressId = savedInstance.getInt(INTENT_EXTRA_STRING_DELIVER_ID, 0);

        consignee = savedInstance.getString(INTENT_EXTRA_STRING_CONSIGNEE);
        phone = savedInstance.getString(INTENT_EXTRA_STRING_PHONE);
        address = savedInstance.getString(INTENT_EXTRA_STRING_ADDRESS);

        provinceId = savedInstance.getString(INTENT_EXTRA_STRING_PROVINCE_ID);
        province = savedInstance.getString(INTENT_EXTRA_STRING_PROVINCE);
        cityId = savedInstance.getString(INTENT_EXTRA_STRING_CITY_ID);
        city = savedInstance.getString(INTENT_EXTRA_STRING_CITY);
        countyId = savedInstance.getString(INTENT_EXTRA_STRING_COUNTY_ID);
        county = savedInstance.getString(INTENT_EXTRA_STRING_COUNTY);
    }

    /**
     * The region label joins the names with no separator, using the same municipality rule as
     * onActivityResult.
     */
    private void fillData() {
        mPhoneEditView.setText(phone);
        mAddressEditView.setText(address);
        mConsigneeEditView.setText(consignee);
        if (StringUtils.isMunicipality(provinceId)) {
            mRegionShowView.setText(new StringBuilder(province).append(county));
        } else {
            mRegionShowView.setText(new StringBuilder(province).append(city).append(county));
        }
    }

    private void addAddress(String address, String phone, String consignee, String provinceId,
                            String province, String cityId, String city, String countyId,
                            String county) {
        // The parameters shadow the fields, so the callback below reports exactly the values that
        // were submitted.
        mCoralApiFactory.getUserApi().addAddress(getCoralUser().user.userId, consignee, phone,
                address, provinceId, province, cityId, city, countyId, county,
                new retrofit.Callback<CoralAddAddress>() {
                    @Override
                    public void success(CoralAddAddress coralAddAddress, Response response) {
                        // A response that parses but reports failure shows the server's statusMsg
                        // and keeps the screen open.
                        if (coralAddAddress.isSuccess()) {
                            AddAddressActivity.this.makeToast(R.string.message_add_success);

                            if (!isManager) {//若Activity不需要管理跳转过来，则将添加的地址数据传递给上一层Activity
                                Intent intent = new Intent();
                                intent.putExtra(INTENT_EXTRA_STRING_CONSIGNEE, consignee);
                                intent.putExtra(INTENT_EXTRA_STRING_PHONE, phone);
                                intent.putExtra(INTENT_EXTRA_STRING_ADDRESS, address);
                                intent.putExtra(INTENT_EXTRA_STRING_PROVINCE_ID, provinceId);
                                intent.putExtra(INTENT_EXTRA_STRING_PROVINCE, province);
                                intent.putExtra(INTENT_EXTRA_STRING_CITY_ID, cityId);
                                intent.putExtra(INTENT_EXTRA_STRING_CITY, city);
                                intent.putExtra(INTENT_EXTRA_STRING_COUNTY_ID, countyId);
                                intent.putExtra(INTENT_EXTRA_STRING_COUNTY, county);
                                // The new address id arrives as a string in the response, is
                                // converted through StringUtils.stringParseLong, and is then
                                // narrowed to int by the cast.
                                intent.putExtra(INTENT_EXTRA_STRING_DELIVER_ID, (int) StringUtils.stringParseLong(coralAddAddress
                                        .data.memberDeliverAddressId));
                                setResult(RESULT_OK, intent);
                            }
                            // The activity finishes in both the manager and non-manager cases;
                            // only the result intent differs.
                            AddAddressActivity.this.finish();
                        } else {
                            makeToast(coralAddAddress.statusMsg);
                        }

                        // Re-arms confirm after either success branch, so a rejected save can be
                        // submitted again.
                        editBtnCanOnClick = true;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Re-arms first, so the button works again even when the error is not
                        // shown.
                        editBtnCanOnClick = true;

                        // ErrorFilter.filter runs only while the activity is not destroyed,
                        // because the response can arrive after the user has left.
                        if (!isDestroyed()) {
                            ErrorFilter.filter(mApp, error);
                        }
                    }
                });
    }

    /**
     * 我的收货地址编辑
     */
    private void editAddress(String address, String phone, String consignee, String provinceId,
                             String province, String cityId, String city, String countyId,
                             String county, int memberDeliverAddressId) {
        // Unlike addAddress, a successful edit sets no result; the caller only sees the activity
        // finish.
        mCoralApiFactory.getUserApi().editAddress(getCoralUser().user.userId,
                memberDeliverAddressId, phone, address, consignee, provinceId, province, cityId,
                city, countyId, county, null, new retrofit.Callback<CoralBase>() {
                    @Override
                    public void success(CoralBase coralBase, Response response) {
                        if (coralBase.isSuccess()) {
                            AddAddressActivity.this.makeToast(R.string.message_edit_success);
                            AddAddressActivity.this.finish();
                        } else {
                            makeToast(coralBase.statusMsg);
                        }

                        editBtnCanOnClick = true;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        editBtnCanOnClick = true;

                        if (!isDestroyed()) {
                            ErrorFilter.filter(mApp, error);
                        }
                    }
                });
    }

    public class ViewOnClickListener implements View.OnClickListener {
        /**
         * Written into a field to empty it; that field's watcher then hides its clear icon.
         */
        String clearText = "";

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.right:
                    // The flag is cleared before validation, so a second tap before the network
                    // reply does nothing until a callback or failed validation sets it back.
                    if(editBtnCanOnClick) {
                        editBtnCanOnClick = false;
                        boolean isNotNull = judgeEntries();// 判断是否为空
                        if (isNotNull) {
                            if (isEdit) {
                                editAddress(address, phone, consignee, provinceId, province, cityId,
                                        city, countyId, county, memberDeliverAddressId);
                            } else {
                                addAddress(address, phone, consignee, provinceId, province, cityId,
                                        city, countyId, county);
                            }
                        } else {
                            // Re-arms after any validation failure, whatever judgeEntries did with
                            // the flag.
                            editBtnCanOnClick = true;
                        }
                    }
                    break;
                case R.id.back_left:
                    AddAddressActivity.this.finish();
                    break;
                case R.id.add_address_consignee_clear_bt:
                    mConsigneeEditView.setText(clearText);
                    break;
                case R.id.add_address_phone_clear_bt:
                    mPhoneEditView.setText(clearText);
                    break;
                case R.id.add_address_location_linear_layout: // 地区
                    // The picked region comes back through onActivityResult under the extra
                    // "chosen_region_back".
                    Intent intent = new Intent(AddAddressActivity.this,
                            ChooseRegionActivity.class);
                    AddAddressActivity.this.startActivityForResult(intent,
                            REQUEST_CODE_CHOOSE_REGION);
                    break;
                case R.id.add_address_detail_clear_bt:
                    mAddressEditView.setText(clearText);
                    break;
            }
        }
    }

    public class EditChangeListener implements TextWatcher {
        EditText editText;

        public EditChangeListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon is updated before emoji filtering, and the nested call caused by
            // setText below updates it again for the filtered text.
            setImageResource(s);
            if(EmojiFilterUtils.containsEmoji(s.toString())) {
                String text = EmojiFilterUtils.filterEmoji(s.toString());
                // setText re-enters afterTextChanged with the filtered text.
                editText.setText(text);
                // setText resets the caret, so it is placed back at the end of the filtered text.
                editText.setSelection(text.length());
            }
        }

        public void setImageResource(Editable s) {
            // The clear drawable is shown only for a non-empty field; a null drawable hides the
            // icon.
            boolean isEmpty = TextUtils.isEmpty(s.toString());
            Drawable db = getResources().getDrawable(R.drawable.icon_clear);
            // An identity comparison picks which clear icon belongs to this watcher's field.
            if (editText == mConsigneeEditView) {
                mConsigneeClearView.setImageDrawable(isEmpty ? null : db);
            } else if (editText == mAddressEditView) {
                mAddressClearView.setImageDrawable(isEmpty ? null : db);
            } else if (editText == mPhoneEditView) {
                mPhoneClearView.setImageDrawable(isEmpty ? null : db);
            }
        }

    }



}
