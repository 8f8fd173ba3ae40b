/*
 * Collects an estate, a house number and an owner name, validates them, and submits them through
 * the life-circle API. Tapping the estate field opens EstateNoLoginActivity with request code
 * FOR_ESTATE. If that result carries imported data, the house number becomes read-only, and
 * tapping it opens ChooseEstateInfoActivity with FOR_BUILDING. A result code of 17 makes the field
 * editable again. The ids taken from these results are stored in fields and sent with the add
 * request. On success the cached user's estate count is updated, and the activity either starts
 * the screen named by the "className" extra or returns the new estate to its caller.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralAddEstate;
import com.bellelin.coral.model.CoralMyEstate;
import com.bellelin.coral.util.EmojiFilterUtils;
import com.bellelin.coral.util.ErrorFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 用户添加住所
 */
public class AddEstateActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AddEstateActivity.class.getSimpleName();

    /**
     * Clear buttons for the two text fields. EditChangeListener hides them when their field is
     * empty. Once the house number comes from a building pick, the house-number button shows an
     * arrow and is disabled.
     */
    private ImageView houseNumberIV;
    private ImageView houseOwnerIV;

    private TextView mMyEstate;
    private EditText mHouseNumber;
    private EditText mHouseOwner;

    /**
     * Community id sent with the add request. It is written by every RESULT_OK result and by
     * result code 17. For an estate result without imported data, it is then replaced by the
     * launching intent's "memberCommunityId" extra.
     */
    private String memberCommunityId;
    /**
     * Only set by an estate result that carries imported data. Otherwise it keeps its previous
     * value, which is null if it was never set, when addEstate sends it.
     */
    private String memberCommunityEstatesId;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int FOR_ESTATE = 0x01;// 添加小区
    public static final int FOR_BUILDING = 0x02;// 小区导入之后，选择楼座

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_estate);

        init();
    }

    private void init() {
        findViewById(R.id.back_left).setOnClickListener(this);
        ( (TextView) findViewById(R.id.title) ).setText(R.string.add_estate_title);

        houseNumberIV = ( (ImageView) this.findViewById(R.id.add_estate_house_num_bt) );
        houseNumberIV.setOnClickListener(this);
        houseOwnerIV = ( (ImageView) this.findViewById(R.id.add_estate_house_owner_bt) );
        houseOwnerIV.setOnClickListener(this);

        mMyEstate = ( (TextView) this.findViewById(R.id.add_estate_my_estate_ev) );
        mMyEstate.setOnClickListener(this);
        mHouseNumber = ( (EditText) this.findViewById(R.id.add_estate_house_num_ev) );
        // Each field gets two watchers: this one toggles its clear icon, and the one registered
        // below strips emoji.
        mHouseNumber.addTextChangedListener(new EditChangeListener(mHouseNumber));
        mHouseOwner = ( (EditText) this.findViewById(R.id.add_estate_house_owner_ev) );
        mHouseOwner.addTextChangedListener(new EditChangeListener(mHouseOwner));
        findViewById(R.id.add_estate_determine_add_bt).setOnClickListener(this);

        // 过滤输入中的emoji
        mHouseNumber.addTextChangedListener(new TextWatcher() {

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // setText fires every watcher on the field again, so the clear icon is also
                // refreshed for the filtered text. setSelection then puts the cursor at the end of
                // the shortened text.
                if (EmojiFilterUtils.containsEmoji(s.toString())) {

                    String text = EmojiFilterUtils.filterEmoji(s.toString());
                    mHouseNumber.setText(text);
                    mHouseNumber.setSelection(text.length());

                }

            }
        });

        mHouseOwner.addTextChangedListener(new TextWatcher() {

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                if (EmojiFilterUtils.containsEmoji(s.toString())) {

                    String text = EmojiFilterUtils.filterEmoji(s.toString());
                    mHouseOwner.setText(text);
                    mHouseOwner.setSelection(text.length());

                }

            }
        });
    }

    /**
     * 判断EditText是否为空
     */
    private void editIsEmpty() {
        // Checks run in order: estate, then house number, then owner. The first empty one shows a
        // toast, and for the two edit fields it also takes focus. Emptiness is tested on untrimmed
        // text, while submission trims it.
        if (TextUtils.isEmpty(mMyEstate.getText().toString())) {
            makeToast(R.string.add_estate_toast_no_estate);
        } else if (TextUtils.isEmpty(mHouseNumber.getText().toString())) {
            makeToast(R.string.add_estate_error_please_set_house_number);
            mHouseNumber.requestFocus();
        } else if (TextUtils.isEmpty(mHouseOwner.getText().toString())) {
            makeToast(R.string.add_estate_error_please_set_house_owner_name);
            mHouseOwner.requestFocus();
        } else {
            // The whole owner name must be 2 to 20 characters from the bracketed class. For
            // example, a one-ideograph name fails, and a three-ideograph name passes.
            String houseOwnerMatch = "^[\\u4e00-\\u9fa5|\\s]{2,20}$";
            Pattern houseOwnerPattern = Pattern.compile(houseOwnerMatch);
            Matcher houseOwnerMatcher = houseOwnerPattern.matcher(mHouseOwner.getText().toString());
            if (!houseOwnerMatcher.matches()) {
                makeToast(R.string.add_estate_error_please_set_house_owner_name_format);
            } else {
                // Reached only when all three fields are filled and the owner name matches.
                addEstate();
            }
        }

    }

    /**
     * 添加住所
     */
    private void addEstate() {
        // Arguments in order: owner, house number, community id, estates id, user id, estate name.
        // The three text values are trimmed.
        mCoralApiFactory.getLifeCircleApi().addEstate(
                mHouseOwner.getText().toString().trim(),
                mHouseNumber.getText().toString().trim(), memberCommunityId,
                memberCommunityEstatesId, getCoralUser().user.userId, mMyEstate.getText().toString().trim(), new retrofit.Callback<CoralAddEstate>() {
                    @Override
                    public void success(CoralAddEstate coralBase, Response response) {
                        // If the response reports no success, nothing is shown and the activity
                        // stays open.
                        if (coralBase.isSuccess()) {
                            // The first estate becomes the default. With a count of 0, a
                            // CoralMyEstate marked "Y" is stored before the count becomes 1. With
                            // a count of 2, the default is untouched and the count becomes 3.
                            int count = getCoralUser().getUserEstateCount();
                            if (count == 0) {

                                CoralMyEstate myEstate = new CoralMyEstate();
                                myEstate.isDefault = "Y";
                                myEstate.houseOwner = mHouseOwner.getText().toString().trim();
                                myEstate.houseNumber = mHouseNumber.getText().toString().trim();
                                myEstate.address = coralBase.myEstate.address;
                                myEstate.memberCommunityName = coralBase.myEstate.address;
                                myEstate.userId = getCoralUser().user.userId;
                                myEstate.memberCommunityId = coralBase.myEstate.memberCommunityId;
                                myEstate.memberEstatesId = coralBase.myEstate.memberEstatesId;
                                getCoralUser().setUserDefaultEstate(myEstate);
                            }
                            getCoralUser().setUserEstateCount(count + 1);


                            // If the launcher passed a class name, that screen is started under
                            // the com.bellelin.coral.ui package: "Foo" starts
                            // com.bellelin.coral.ui.Foo with the new community id. Otherwise the
                            // estate details are returned with RESULT_OK.
                            String className = getIntent().getStringExtra("className");
                            Intent it = new Intent();
                            if (!TextUtils.isEmpty(className)) {
                                it.setClassName(getPackageName(), "com.bellelin.coral.ui." + className);
                                it.putExtra("memberCommunityId", coralBase.myEstate.memberCommunityId);
                                startActivity(it);
                            } else {
                                it.putExtra("member_community_id", coralBase.myEstate.memberCommunityId);
                                it.putExtra("myEstate", coralBase.myEstate.address);
                                it.putExtra("houseOwner", mHouseOwner.getText().toString().trim());
                                it.putExtra("memberEstateId", coralBase.myEstate.memberEstatesId);
                                it.putExtra("houseNumber", mHouseNumber.getText().toString().trim());
                                // The returned estate object carries the displayed estate text as
                                // its community name.
                                coralBase.myEstate.memberCommunityName = mMyEstate.getText().toString();
                                it.putExtra("estate", coralBase.myEstate);
                                setResult(RESULT_OK, it);
                            }
                            // The activity finishes in both branches; the success toast is shown
                            // after finish is requested.
                            finish();
                            makeToast(R.string.add_estate_success);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The callback can arrive after the activity is destroyed; in that case
                        // the error is not reported.
                        if (!isDestroyed()) {
                            ErrorFilter.filter(mApp, error);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                // Finishes without setting a result.
                super.finish();
                break;
            case R.id.add_estate_my_estate_ev:
                // 跳入到小区列表
                Intent searchEstate = new Intent(this, EstateNoLoginActivity.class);
                searchEstate.putExtra("isAddEstate", true);
                searchEstate.putExtra("className", "AddEstateActivity");
                searchEstate.putExtra("flag", "VISIBLE");
                startActivityForResult(searchEstate,FOR_ESTATE);
                break;
            case R.id.add_estate_house_num_bt:
                // Emptying the field makes EditChangeListener hide the icon. While the field is
                // read-only, the button is disabled, so this click does not arrive.
                mHouseNumber.setText("");
                break;
            case R.id.add_estate_house_owner_bt:
                mHouseOwner.setText("");
                break;
            case R.id.add_estate_determine_add_bt:
                editIsEmpty();  // 判断EditText是否为空
                break;
            default:
                break;
        }
    }

    /**
     * 控制输入框后面的清除图标是否显示
     */
    public class EditChangeListener implements TextWatcher {

        /**
         * The field this watcher is attached to, compared by reference to pick which clear button
         * to update.
         */
        EditText et;

        public EditChangeListener(EditText et) {
            this.et = et;
        }

        /**
         * Empty text sets a null drawable, which hides the icon; any other text shows icon_clear.
         * A field that is neither tracked field is ignored.
         */
        public void setImageResource(Editable s) {
            boolean isEmpty = TextUtils.isEmpty(s.toString());
            Drawable db = getResources().getDrawable(R.drawable.icon_clear);
            if (et == mHouseNumber) {
                houseNumberIV.setImageDrawable(isEmpty ? null : db);
            } else if (et == mHouseOwner) {
                houseOwnerIV.setImageDrawable(isEmpty ? null : db);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            setImageResource(s);
        }
    }

    /**
     * Tip: 两步操作
     1.选中小区之后，数据清空，将住址修改为可编辑
     2.选择完小区之后，选择楼座/房号
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK and 17 are ignored.
        if (resultCode == RESULT_OK) {
            // Both the field and this final local are set. The local is captured by the click
            // listeners below, so each listener keeps the id from this result.
            final String memberCommunityId = data.getStringExtra("memberCommunityId");
            this.memberCommunityId = memberCommunityId;
            // 区分请求代码
            switch (requestCode) {
                // 选择小区：需要判断是否做到导入
                case FOR_ESTATE:

                    // 住所
                    mMyEstate.setText(data.getStringExtra("myEstate"));
                    // 如果存在导入数据之后
                    if (data.getBooleanExtra("isImportData", false)) {

                        // 楼座，房号
                        mHouseNumber.setText(data.getStringExtra("houseNumber"));
                        // With focus disabled, a tap on the field goes to the click listener below
                        // instead of opening the keyboard.
                        mHouseNumber.setFocusable(false);
                        mHouseNumber.setFocusableInTouchMode(false);
                        // Set after setText, because setText fires EditChangeListener, which would
                        // otherwise leave the clear icon in place of the arrow.
                        houseNumberIV.setImageResource(R.drawable.profile_fn_right_arrow);
                        houseNumberIV.setEnabled(false);

                        // The only place memberCommunityEstatesId is assigned.
                        memberCommunityEstatesId = data.getStringExtra("memberCommunityEstatesId");

                        // 重新选择楼座
                        mHouseNumber.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent searchEstate = new Intent(AddEstateActivity.this, ChooseEstateInfoActivity.class);
                                searchEstate.putExtra("memberCommunityId", memberCommunityId);
                                startActivityForResult(searchEstate, FOR_BUILDING);
                            }
                        });

                    } else {

                        // Without imported data, the id from the result is replaced by the one
                        // this activity was launched with.
                        this.memberCommunityId = getIntent().getStringExtra("memberCommunityId");// 小区ID

                    }
                    break;

                // 选择楼座，房号
                case FOR_BUILDING:

                    // Only the house number text and the read-only state are refreshed here; the
                    // estate and its ids are kept.
                    mHouseNumber.setText(data.getStringExtra("houseNumber"));
                    mHouseNumber.setFocusableInTouchMode(false);
                    houseNumberIV.setEnabled(false);
                    // Again set after setText so the arrow, not the clear icon, stays visible.
                    houseNumberIV.setImageResource(R.drawable.profile_fn_right_arrow);

                    // 重新选择楼座
                    mHouseNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent searchEstate = new Intent(AddEstateActivity.this, ChooseEstateInfoActivity.class);
                            searchEstate.putExtra("memberCommunityId", memberCommunityId);
                            startActivityForResult(searchEstate, FOR_BUILDING);
                        }
                    });

                    break;
            }

        } else if (resultCode == 17) {

            // Result code 17 resets the house number to a blank, editable field under the newly
            // returned estate.
            memberCommunityId = data.getStringExtra("memberCommunityId");
            // 住所
            mMyEstate.setText(data.getStringExtra("myEstate"));
            // Blank text makes EditChangeListener hide the icon. The button is re-enabled below,
            // and the listener removal stops taps from opening the building chooser.
            mHouseNumber.setText("");
            // clear all
            mHouseNumber.setEnabled(true);
            mHouseNumber.setFocusable(true);
            mHouseNumber.setFocusableInTouchMode(true);
            houseNumberIV.setEnabled(true);
            mHouseNumber.setOnClickListener(null);
        }

    }

}
