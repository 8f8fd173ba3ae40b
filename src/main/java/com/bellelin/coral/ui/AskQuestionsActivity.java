/*
 * Lets the user submit a question with a title, a body and a type chosen from a list fetched from
 * the server. onCreate fetches the types without showing them. The fetch callbacks post message 1
 * or 2 to MyHandler, which either makes the type row clickable or opens the chooser dialog (or
 * shows a toast when the list is empty). Tapping the row shows the dialog if types are loaded and
 * otherwise fetches again with the dialog requested. Both text fields strip emoji as typed, and
 * the body also shows how many of 1000 characters remain. A submit needs all three values and, on
 * success, opens AnswerOnLineActivity or returns RESULT_OK, depending on the backTo extra.
 */
package com.bellelin.coral.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralQuestionsType;
import com.bellelin.coral.model.CoralQuestionsTypeList;
import com.bellelin.coral.util.EmojiFilterUtils;
import com.bellelin.coral.util.ErrorFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 提问页
 */
public class AskQuestionsActivity extends com.bellelin.coral.ui.BaseActivity implements View.OnClickListener {
    private EditText mQuestionsTitleEdit;
    private EditText mQuestionsIntoEdit;
    private TextView mQuestionNameTv;//提问题目的名字
    private TextView mQuestionIntoLength;
    /**
     * Parallel lists filled in the same loop: entry i of this list is the name shown in the
     * dialog, and entry i of mQuestionsTypeIdList is its id.
     */
    private ArrayList<String> mQuestionTypeList;//请求下来的title集合
    private ArrayList<String> mQuestionsTypeIdList;//请求下来标题对应的id
    private LinearLayout mQuestionType;//题目布局
    private QuestionTypeChooseDialog mTypeDialog;

    private String mQuestionsTitle;
    private String mQuestionsInto;
    /**
     * Stays null until a dialog item is picked, and verificationData refuses to submit until then.
     */
    private String mSelectedTypeId;//选择的题目的id

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive; once the
     * activity is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        final WeakReference<AskQuestionsActivity> weakReference;

        MyHandler(AskQuestionsActivity activity) {
            weakReference = new WeakReference<AskQuestionsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final AskQuestionsActivity activity = weakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    // Message 1 comes from the first fetch: the type row becomes clickable only
                    // after that fetch answers, whether it succeeded or failed.
                    case 1:
                        activity.mQuestionType.setOnClickListener(activity);
                        break;
                    case 2:
                        // Message 2 follows a fetch the user asked for; an empty list shows the
                        // no-type toast only when the network did not fail, because failures are
                        // already reported through ErrorFilter.
                        if (activity.mQuestionTypeList.size() == 0) {
                            if (!activity.networkError) {
                                activity.makeToast(activity.getString(R.string.no_question_type));
                            }
                        } else {
                            activity.typeDialogShow();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Set by getQuestionList's callbacks before they post to MyHandler, which reads it to decide
     * whether to show a toast.
     */
    private boolean networkError = false;
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Extra that decides where a successful submit goes; the value "AnswerOnLineActivity" opens
     * that screen, and anything else returns a result.
     */
    public static final String BACK_TO = "backTo";
    private String mBackTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_questions);
        mBackTo = getIntent().getStringExtra(BACK_TO);

        mQuestionTypeList = new ArrayList<>();
        mQuestionsTypeIdList = new ArrayList<>();

        initView();
        // Preloads the types without a dialog, so the first tap on the row can open it at once.
        getQuestionList(false);
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages so handleMessage does not run after the activity is gone.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        mQuestionsTitleEdit = (EditText) findViewById(R.id.questions_title);
        mQuestionsIntoEdit = (EditText) findViewById(R.id.question_into);
        mQuestionType = (LinearLayout) findViewById(R.id.ask_question_type_view);
        mQuestionNameTv = (TextView) findViewById(R.id.ask_question_type_name);
        mQuestionsTitleEdit.addTextChangedListener(new FilterEmojiWatcher(mQuestionsTitleEdit));
        mQuestionsIntoEdit.addTextChangedListener(new MyTextWatcher(mQuestionsIntoEdit));
        mQuestionIntoLength = (TextView) findViewById(R.id.question_into_length);

        findViewById(R.id.right).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.question_title);
        TextView otherView = (TextView) findViewById(R.id.sure);
        otherView.setText(R.string.vote_detail_ok_title);
        otherView.setVisibility(View.VISIBLE);
        findViewById(R.id.back_left).setOnClickListener(this);

    }

    /**
     * True only when the title, the body and the selected type id are all non-empty, and only then
     * are the texts copied for commit; a filled title and body with no type chosen returns false
     * and copies nothing.
     */
    private boolean verificationData() {
        boolean dataBoolean = false;
        if (!TextUtils.isEmpty(mQuestionsTitleEdit.getText()) && !TextUtils.isEmpty(mQuestionsIntoEdit.getText()) && !TextUtils.isEmpty(mSelectedTypeId)) {
            mQuestionsTitle = mQuestionsTitleEdit.getText().toString();
            mQuestionsInto = mQuestionsIntoEdit.getText().toString();
            dataBoolean = true;
        }
        return dataBoolean;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                commit();
                break;
            case R.id.back_left:
                finish();
                break;
            case R.id.ask_question_type_view:
                // If types are loaded the dialog opens now; if not, a new fetch runs and MyHandler
                // opens the dialog when it answers.
                if (mQuestionTypeList.size() > 0) {
                    typeDialogShow();
                } else {
                    getQuestionList(true);
                }
                break;
        }
    }

    private void commit() {
        if (!verificationData()) {
            makeToast(getString(R.string.please_write_all));
        } else {
            // Sends the title, body, type id and current user id.
            mCoralApiFactory.getGovernmentAffairsApi().pushQuestion(mQuestionsTitle, mQuestionsInto, mSelectedTypeId, getCoralUser().user.userId, new Callback<CoralBase>() {
                @Override
                public void success(CoralBase coralBase, Response response) {
                    if (coralBase.isSuccess()) {
                        makeToast(getString(R.string.submit_question_succeed));

                        // With no backTo value, RESULT_OK lets the caller, for example
                        // AnswerOnLineActivity.onActivityResult, refresh its list.
                        if ("AnswerOnLineActivity".equals(mBackTo)) {
                            startActivity(new Intent(AskQuestionsActivity.this, AnswerOnLineActivity.class));
                        } else {
                            setResult(RESULT_OK);
                        }
                        finish();
                    } else {
                        makeToast(getString(R.string.submit_question_fail));
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * Watcher for the body field: it strips emoji and updates the remaining-character counter.
     */
    class MyTextWatcher implements TextWatcher {
        private EditText mEditText;

        MyTextWatcher(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // setText with the filtered text fires afterTextChanged again, and setSelection moves
            // the cursor to the end, because setText resets it.
            if (EmojiFilterUtils.containsEmoji(s.toString())) {

                String text = EmojiFilterUtils.filterEmoji(s.toString());
                mEditText.setText(text);
                mEditText.setSelection(text.length());
            } else {
                // Remaining count is 1000 minus the current length; for example, 240 characters
                // typed shows 760.
                int length = 1000 - s.length();
                mQuestionIntoLength.setText(getResources().getString(R.string.you_can_input) + String.valueOf(length) + getResources().getString(R.string.words));
            }
        }
    }

    /**
     * Watcher for the title field: it strips emoji the same way but shows no counter.
     */
    private class FilterEmojiWatcher implements TextWatcher {
        EditText mEditText;

        FilterEmojiWatcher(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (EmojiFilterUtils.containsEmoji(s.toString())) {

                String text = EmojiFilterUtils.filterEmoji(s.toString());
                mEditText.setText(text);
                mEditText.setSelection(text.length());
            }
        }
    }

    /**
     * 选择题目行的对话框
     */
    class QuestionTypeChooseDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
        /**
         * requestWindowFeature must come before setContentView, which runs in onCreate when the
         * dialog is first shown.
         */
        public QuestionTypeChooseDialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            mContext = context;
        }

        private ListView mListView;
        private Context mContext;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_acticity_question_type_choose);
            mListView = (ListView) findViewById(R.id.question_type_choose_list);
            findViewById(R.id.choose_cancel).setOnClickListener(this);

            // The adapter reads the activity's lists directly, so it shows whatever
            // getQuestionList has appended by the time the dialog is created.
            mListView.setAdapter(new MyAdapter());
            mListView.setOnItemClickListener(this);
        }

        class MyAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return mQuestionTypeList.size();
            }

            @Override
            public Object getItem(int position) {
                return mQuestionTypeList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv;
                // The row's TextView is stored as the view tag, so recycled rows skip
                // findViewById.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.question_type_chooser, parent, false);
                    tv = (TextView) convertView.findViewById(R.id.pay_item);
                    convertView.setTag(tv);
                } else {
                    tv = (TextView) convertView.getTag();
                }
                tv.setText(mQuestionTypeList.get(position));
                tv.setTextColor(mContext.getResources().getColor(R.color.black));

                return convertView;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dismiss();
            // Takes the id and the name from the same position in the parallel lists, so the
            // submitted id matches the label shown.
            mSelectedTypeId = mQuestionsTypeIdList.get(position);
            mQuestionNameTv.setText(mQuestionTypeList.get(position));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.choose_cancel:
                    dismiss();
                    break;
            }
        }
    }

    /**
     * 对话框展示
     */
    private void typeDialogShow() {
        // The dialog is created once and reused; the isShowing check stops a second show when a
        // tap and MyHandler both ask for it.
        if (mTypeDialog == null) {
            mTypeDialog = new QuestionTypeChooseDialog(this);
        }
        if (!mTypeDialog.isShowing()) {
            mTypeDialog.show();
        }

    }

    /**
     * 获取问题类型列表，
     *
     * @param isShowDialog :是否显示对话框
     */
    private void getQuestionList(final boolean isShowDialog) {

        // Appends every returned type to both lists; onClick fetches again only while the lists
        // are empty, so entries are not duplicated.
        mCoralApiFactory.getGovernmentAffairsApi().getQuestionTypeList(new Callback<CoralQuestionsTypeList>() {
            @Override
            public void success(CoralQuestionsTypeList coralQuestionsTypeList, Response response) {
                networkError = false;
                if (coralQuestionsTypeList.isSuccess()) {
                    for (CoralQuestionsType questionsType : coralQuestionsTypeList.getData()) {
                        mQuestionTypeList.add(questionsType.questionTypeName);
                        mQuestionsTypeIdList.add(questionsType.questionTypeId);
                    }
                    Message msg = new Message();
                    // What = 2 asks MyHandler to open the dialog, 1 only enables the row; failure
                    // posts the same way.
                    msg.what = isShowDialog ? 2 : 1;
                    myHandler.sendMessage(msg);
                } else {
                    makeToast(coralQuestionsTypeList.statusMsg);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                networkError = true;
                Message msg = new Message();
                msg.what = isShowDialog ? 2 : 1;
                myHandler.sendMessage(msg);
                // ErrorFilter reports the error only while the activity has not been destroyed.
                if (!isDestroyed()) {
                    ErrorFilter.filter(mApp,error);
                }
            }
        });
    }
}
