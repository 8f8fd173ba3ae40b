/*
 * Lets the user edit their nickname. It starts from the cached user and asks the server for the
 * nickname when the cached one is blank. A clear icon is shown only while the field has text.
 * save() checks the text against a pattern of one to seven letters before calling the user API's
 * updateUser. On success it updates the cached user and returns the new name as the "nickName"
 * result extra.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;

import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ModifyNicknameActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEdit;
    private ImageView mClearic;
    private CoralUser.User user;
    private static final String TAG = LogUtils.makeLogTag("ModifyNicknameActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_modify_nickname);
        init();
        // Must run after init(), because it reads the field that init() has just filled.
        getEditText();
        setClearIcon();
    }

    private void init() {
        user = getCoralUser().user;
        mEdit = (EditText) this.findViewById(R.id.modify_nickname_edit_text);
        mEdit.setText(user.nickname);
        mClearic = (ImageView) this.findViewById(R.id.modify_nickname_clear_iv);
        mClearic.setOnClickListener(this);
        // The first check trims the text, so a nickname of only spaces hides the icon. Later edits
        // test the untrimmed text instead.
        mClearic.setVisibility(mEdit.getText().toString().trim().isEmpty()?View.GONE:View.VISIBLE);
        findViewById(R.id.back_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.person_information_modify_nickname_title);
        findViewById(R.id.right).setOnClickListener(this);
        TextView sureTv = (TextView) findViewById(R.id.sure);
        sureTv.setVisibility(View.VISIBLE);
        sureTv.setText(R.string.person_information_modify_nickname_ok_title);
    }

    private void setClearIcon(){
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mClearic.setVisibility(mEdit.getText().toString().isEmpty()?View.GONE:View.VISIBLE);
            }
        });
    }

    /**
     * Calls the server only when the cached nickname is blank, and puts the returned nickname into
     * the field.
     */
    private void getEditText(){
        if (mEdit.getText().toString().trim().isEmpty()){
            mCoralApiFactory.getUserApi().getUserInfor(getCoralUser().user.userId, new Callback<CoralUser>() {
                @Override
                public void success(CoralUser coralUser, Response response) {
                    mEdit.setText(coralUser.user.nickname);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isDestroyed()){
                        ErrorFilter.filter(mApp,error);
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right:
                save();
                break;
            case R.id.back_left:
                finish();
                break;
            case R.id.modify_nickname_clear_iv:
                mEdit.setText("");
                break;
            default:
                break;
        }
    }

    private void save() {
        String nickName = mEdit.getText().toString();
        if (nickName.isEmpty()) {
            makeToast(R.string.person_information_toast_put_sth);
        } else {
            Pattern pattern = Pattern.compile("^([a-zA-Z]|[\\u4e00-\\u9fa5]){1,7}$");
            boolean matches = pattern.matcher(nickName).matches();
            if (!matches){
                makeToast(R.string.nick_name_error);
                // After a rejected name the icon is hidden, and the watcher added below shows it
                // again on the next edit that leaves text in the field.
                mClearic.setVisibility(View.GONE);
                mEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        mClearic.setVisibility(mEdit.getText().toString().isEmpty()?View.GONE:View.VISIBLE);
                    }
                });
                return;
            }
            // Sends only the nickname; null is passed for the other updatable field.
            mCoralApiFactory.getUserApi().updateUser(getCoralUser().user.userId, nickName.trim(), null, new Callback<CoralUser>() {
                @Override
                public void success(CoralUser coralUser, Response response) {
                    if (coralUser.isSuccess()) {
                        makeToast(R.string.person_information_toast_save_nick_name_success);
                        // The cached user and the returned "nickName" extra take the field's
                        // current text, not the string that was sent.
                        user.nickname = mEdit.getText().toString();
                        getCoralUser().setUser(user);
                        Intent intent = new Intent();
                        intent.putExtra("nickName",mEdit.getText().toString());
                        setResult(RESULT_OK,intent);
                        finish();
                    } else {
                        makeToast(coralUser.statusMsg);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isDestroyed()){
                        ErrorFilter.filter(mApp,error);
                    }
                }
            });
        }
    }
}
