/*
 * Shows one survey fetched by its id, lets the user answer each question, and submits the chosen
 * options. onCreate reads the vote id, builds the views and calls getDate. The response callback
 * stores the questions and posts LOAD_OVER to MyHandler, which fills the header through initHead
 * and attaches MyAdapter. The adapter's listeners write each choice straight into the shared
 * Question and Option objects and record answered question ids in questionIds, which setState uses
 * to enable the submit button. Submitting gathers the options marked "Y" into a PollVote and sends
 * it as JSON; on success it marks the vote as answered in the content provider and closes.
 */
package com.bellelin.coral.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralVoteDetail;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VoteDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_VOTE_ID = "vote_id";
    public static final int LOAD_OVER = 1;
    /**
     * Failure status code for which getDate shows the empty layout instead of the tappable network
     * error layout.
     */
    private static final String REJECT = "30004";

    private LinearLayout mHeadTimeView;
    private TextView mStaticTextView;
    private TextView mVoteTitle;
    private TextView mStaticTextView2;
    private FrameLayout otherViewLayout;
    private TextView otherView;

    /**
     * Set from voteState "Y"; together with mIsVote it disables every option control that
     * MyAdapter builds.
     */
    private boolean mIsEnd;
    private boolean mIsVote;
    private String mVoteId;
    private ListView mListView;
    private CoralLoadDialog mLoadDialog;
    private RelativeLayout mNetworkErrorLayout;
    /**
     * Holds the RadioButtons that MyAdapter creates for single-choice questions, across all
     * questions. Each button sits inside its own inflated option layout, so MyOnClickListener
     * scans this list to uncheck the other buttons of the same question.
     */
    private ArrayList<RadioButton> radioButtons;
    private ArrayList<CoralVoteDetail.Question> mQuestionList;
    /**
     * Ids of the questions the user has answered at least once, with no duplicates. Its size
     * compared with the question count decides whether the submit button is enabled.
     */
    private final ArrayList<String> questionIds = new ArrayList<>();
    private RelativeLayout mEmptyLayout;
    private CoralVoteDetail mVoteDetail;

    /**
     * Delivers LOAD_OVER on the main thread and holds the activity only weakly.
     */
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_detail);
        mNetworkErrorLayout = (RelativeLayout) findViewById(R.id.network_error);
        mLoadDialog = new CoralLoadDialog(this);

        // Tapping the error view retries the whole load.
        mNetworkErrorLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDate();
                    }
                });
        mEmptyLayout = (RelativeLayout) findViewById(R.id.empty);

        // A recreated activity takes the id from its saved state, because the launching intent may
        // no longer be the source of truth.
        if (savedInstanceState != null) {
            mVoteId = savedInstanceState.getString(KEY_VOTE_ID);
        } else {
            mVoteId = this.getIntent().getStringExtra(KEY_VOTE_ID);
        }
        initView();
        getDate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the vote id across recreation so that getDate can reload the same vote.
        outState.putString(KEY_VOTE_ID, mVoteId);
        super.onSaveInstanceState(outState);
    }

    /**
     * The guard stops show from being called twice when a second request starts before the first
     * finishes.
     */
    private void loadDialogShow() {
        if (!mLoadDialog.isShowing()) {
            mLoadDialog.show();
        }
    }

    private void loadDialogDismiss() {
        if (mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
    }

    private void initView() {
        // The header is inflated with no parent and added to the list, so it scrolls with the
        // questions. It must be added before any adapter is set.
        View headView = LayoutInflater.from(this).inflate(R.layout.vote_detail_head, null);
        mHeadTimeView = (LinearLayout) headView.findViewById(R.id.vote_detail_head_time_layout);
        mStaticTextView = (TextView) headView.findViewById(R.id.top_statc_text);
        mVoteTitle = (TextView) headView.findViewById(R.id.vote_detail_title);
        mStaticTextView2 = (TextView) headView.findViewById(R.id.top_statc_text_2);
        mListView = (ListView) findViewById(R.id.vote_detail_list_view);
        mListView.addHeaderView(headView);
        mListView.setClickable(false);
        mListView.setDividerHeight(0);
        radioButtons = new ArrayList<>();
        ((TextView) findViewById(R.id.title)).setText(R.string.vote_detail_title);
        // The submit button stays hidden until initHead or setState decides whether the vote can
        // still be answered.
        otherViewLayout = (FrameLayout) findViewById(R.id.right);
        otherViewLayout.setOnClickListener(this);
        otherViewLayout.setVisibility(View.GONE);
        otherView = ((TextView) findViewById(R.id.sure));
        otherView.setText(R.string.vote_detail_ok_title);
        otherView.setTextColor(getResources().getColor(R.color.push_text_color));
        otherView.setVisibility(View.VISIBLE);
        findViewById(R.id.back_left).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending LOAD_OVER so that initHead does not run on a destroyed activity.
        this.myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Picks one of three header states. An already-voted state wins over an ended one; only a vote
     * that is neither voted on nor ended shows the end time and a submit button, which starts out
     * disabled.
     */
    private void initHead() {
        if ("Y".equals(mVoteDetail.ifVote)) {
            mStaticTextView2.setText(getString(R.string.has_vote_title));
            mStaticTextView.setVisibility(View.GONE);
            otherViewLayout.setVisibility(View.GONE);
        } else if (!"N".equals(mVoteDetail.voteState)) {
            mHeadTimeView.setBackgroundColor(getResources().getColor(R.color.no_gray));
            mStaticTextView2.setText(getString(R.string.end_vote_title));
            mStaticTextView.setVisibility(View.GONE);
            otherViewLayout.setVisibility(View.GONE);
        } else {
            otherViewLayout.setVisibility(View.VISIBLE);
            otherViewLayout.setEnabled(false);
            mStaticTextView.setVisibility(View.VISIBLE);
            // Reformats the end time from a seconds pattern to a minutes pattern before showing it
            // after the label.
            mStaticTextView.setText(getString(R.string.vote_detail_end_time) + "  " + StringUtils.formatTime(mVoteDetail.endTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
            mStaticTextView2.setVisibility(View.GONE);
        }
        mVoteTitle.setText(mVoteDetail.title);
    }

    private void getDate() {
        // Each call, including a retry from the error view, refetches the vote for the current
        // user.
        loadDialogShow();
        mCoralApiFactory.getGovernmentAffairsApi().getPollInfo(mVoteId, getCoralUser().user.userId, new Callback<CoralVoteDetail>() {
            @Override
            public void success(CoralVoteDetail coralVoteDetail, Response response) {
                if (coralVoteDetail.isSuccess()) {
                    mNetworkErrorLayout.setVisibility(View.GONE);
                    mVoteDetail = coralVoteDetail.data;
                    // A successful reply with no data leaves the screen as it is.
                    if (mVoteDetail == null) {
                        return;
                    }
                    mIsEnd = "Y".equals(mVoteDetail.voteState);
                    mIsVote = "Y".equals(mVoteDetail.ifVote);
                    mQuestionList = mVoteDetail.question;
                    // The UI work is handed to MyHandler rather than done here; the weakly held
                    // handler skips it if the activity is gone.
                    Message msg = new Message();
                    msg.what = LOAD_OVER;
                    myHandler.sendMessage(msg);
                } else {
                    // Only this status code counts as an empty result; any other failure code
                    // shows the retryable network error view.
                    if (REJECT.equals(coralVoteDetail.getStatusCode())) {
                        otherViewLayout.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mNetworkErrorLayout.setVisibility(View.GONE);
                    } else {
                        mEmptyLayout.setVisibility(View.GONE);
                        mNetworkErrorLayout.setVisibility(View.VISIBLE);
                    }
                }
                loadDialogDismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                loadDialogDismiss();
                mNetworkErrorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                // Submission reads the choices back from the option models, which the list
                // listeners have already updated. Each option marked "Y" becomes one Results
                // entry, so a multiple-choice question can add several entries.
                ArrayList<Results> votes = new ArrayList<>();
                // When no questions have been loaded, the click sends nothing.
                if (mQuestionList != null) {
                    for (CoralVoteDetail.Question question : mQuestionList) {
                        for (CoralVoteDetail.Option option : question.options) {
                            if ("Y".equals(option.ifVote)) {
                                Results results = new Results();
                                results.questionId = question.id;
                                results.optionId = option.optionId;
                                votes.add(results);
                            }
                        }
                    }
                    PollVote pollVote = new PollVote();
                    pollVote.basicInfoId = mVoteId;
                    pollVote.userId = getCoralUser().user.userId;
                    pollVote.userName = getCoralUser().user.username;
                    pollVote.votes = votes;
                    loadDialogShow();
                    // Gson turns PollVote into JSON, so its field names become the request's keys.
                    mCoralApiFactory.getGovernmentAffairsApi().pushVoteDetail(new Gson().toJson(pollVote), new Callback<CoralBase>() {
                        @Override
                        public void success(CoralBase coralBase, Response response) {
                            loadDialogDismiss();
                            makeToast(coralBase.statusMsg);
                            // The server message is shown in every case, but the local state is
                            // updated and the screen closed only when the server reports success.
                            if (coralBase.isSuccess()) {
                                updateVoteState();
                                finish();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            loadDialogDismiss();
                            // The error is reported only while the activity still exists, because
                            // the reply may arrive after the user has left.
                            if (!isDestroyed()) {
                                ErrorFilter.filter(mApp, error);
                            }
                        }
                    });
                }
                break;
            case R.id.back_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Marks this vote's row as voted through the content provider so that other screens reading it
     * see the new state. Any failure of the update is swallowed, and the submission still counts
     * as done.
     */
    private void updateVoteState() {
        ContentResolver resolver = getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("if_vote", "Y");
        try {
            resolver.update(CoralContract.Vote.buidId(mVoteId), contentValues, null, null);
        } catch (Exception e) {
            //ignored
        }
    }

    /**
     * Builds one row per question. Rows for multiple-choice questions hold CheckBoxes; rows for
     * single-choice questions hold inflated radio option layouts. All rows write choices into the
     * shared models.
     */
    class MyAdapter extends BaseAdapter {
        private LinearLayout.LayoutParams layoutParam;

        public MyAdapter() {
            // Makes each radio button a square 70% as wide as the checked drawable. For example,
            // an intrinsic width of 40 gives 28, with the fractional part truncated.
            int radioWidth = (int) (getResources().getDrawable(R.drawable.radio_checked).getIntrinsicWidth() * 0.7);
            layoutParam = new LinearLayout.LayoutParams(radioWidth, radioWidth);
            layoutParam.setMargins(5, 8, 5, 0);
        }

        @Override
        public int getCount() {
            return mQuestionList.size();
        }

        @Override
        public Object getItem(int position) {
            return mQuestionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CoralVoteDetail.Question question = mQuestionList.get(position);
            ArrayList<CoralVoteDetail.Option> optionList = question.options;

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(VoteDetailActivity.this).inflate(R.layout.list_item_vote, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Questions are numbered from 1, so position 0 shows "1." before its text.
            viewHolder.titleTv.setText((position + 1) + "." + question.question);
            viewHolder.radioGroup.setTag(position);
            // A recycled row may still hold another question's options, so they are cleared before
            // new ones are added.
            viewHolder.radioGroup.removeAllViews();
            int size = optionList.size();
            // Every value except "N" is treated as multiple choice, so a missing flag also gets
            // CheckBoxes.
            if (!"N".equals(question.ifMultipleChoice)) {  // 是否多选 N:单选 Y:多选
                for (int i = 0; i < size; i++) {
                    CoralVoteDetail.Option option = optionList.get(i);
                    CheckBox checkBoxView = new CheckBox(VoteDetailActivity.this);
                    checkBoxView.setText(option.option + "." + option.optionInfo);
                    checkBoxView.setTag(option.optionId);
                    // Controls become read-only once the vote has ended or the user has voted;
                    // their checked state still shows the saved answers.
                    checkBoxView.setEnabled(!mIsEnd && !mIsVote);
                    checkBoxView.setChecked("Y".equals(option.ifVote));
                    checkBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // A cleared box stores an empty string, not "N"; the submit loop looks
                            // only for "Y", so a cleared option is left out.
                            option.ifVote = isChecked ? "Y" : "";
                            if (!questionIds.contains(question.id)) {
                                questionIds.add(question.id);
                            }
                            setState();
                        }
                    });
                    viewHolder.radioGroup.addView(checkBoxView);
                }
            } else {
                for (int i = 0; i < size; i++) {
                    CoralVoteDetail.Option option = optionList.get(i);
                    View optionView = LayoutInflater.from(VoteDetailActivity.this).inflate(R.layout.option_item, null);
                    LinearLayout radioLayout = (LinearLayout) optionView.findViewById(R.id.opinion_radio_layout);
                    RadioButton radioButton = (RadioButton) optionView.findViewById(R.id.opinion_radio);
                    TextView into = (TextView) optionView.findViewById(R.id.opinion_into);
                    radioButton.setEnabled(!mIsEnd && !mIsVote);
                    radioLayout.setClickable(!mIsEnd && !mIsVote);
                    radioLayout.setEnabled(!mIsEnd && !mIsVote);
                    radioButton.setLayoutParams(layoutParam);
                    // Encodes the question id, option id, row position and option index, separated
                    // by commas. MyOnClickListener splits this string back into those four parts.
                    radioButton.setTag(question.id + "," + option.optionId + "," + position + "," + i);
                    radioButtons.add(radioButton);
                    into.setText(option.option + "." + option.optionInfo);
                    // Gives each button its option index as view id, so the ids repeat between
                    // questions.
                    radioButton.setId(i);
                    radioButton.setChecked("Y".equals(option.ifVote));
                    // One listener serves both the button and its surrounding layout, so a tap
                    // anywhere on the option selects it.
                    MyOnClickListener myOnClickListener = new MyOnClickListener(radioButton);
                    radioLayout.setOnClickListener(myOnClickListener);
                    radioButton.setOnClickListener(myOnClickListener);
                    viewHolder.radioGroup.addView(optionView);
                }
            }
            return convertView;
        }

        /**
         * Shows the submit button and enables it, with white text, only when the number of
         * answered questions reaches the number of questions. For example, with 3 questions and 2
         * answered it stays disabled and grey.
         */
        private void setState() {
            otherViewLayout.setVisibility(View.VISIBLE);
            if (mQuestionList == null) {
                otherViewLayout.setEnabled(false);
                otherView.setTextColor(getResources().getColor(R.color.push_text_color));
            } else {
                if (questionIds.size() >= mQuestionList.size()) {  // 每个问题至少选择一个选项
                    otherViewLayout.setEnabled(true);
                    otherView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    otherViewLayout.setEnabled(false);
                    otherView.setTextColor(getResources().getColor(R.color.push_text_color));
                }
            }
        }

        class ViewHolder {
            TextView titleTv;
            RadioGroup radioGroup;

            public ViewHolder(View view) {
                titleTv = (TextView) view.findViewById(R.id.vote_detail_question_title);
                radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
            }
        }

        class MyOnClickListener implements View.OnClickListener {
            RadioButton radioButton;

            public MyOnClickListener(RadioButton radioButton) {
                this.radioButton = radioButton;
            }

            @Override
            public void onClick(View v) {
                // For a tag of "q1,o2,0,1", the loop checks the q1 button for option o2 and
                // unchecks every other q1 button, leaving other questions alone.
                String[] tag = radioButton.getTag().toString().split(",");
                for (RadioButton radioButton1 : radioButtons) {
                    String[] temp = radioButton1.getTag().toString().split(",");
                    if (tag[0].equals(temp[0])) {
                        radioButton1.setChecked(tag[1].equals(temp[1]));
                    }
                }
                // Uses the row position from the tag to find the question model, because the
                // tapped view carries no other link to it.
                int position = Integer.valueOf(tag[2]);
                CoralVoteDetail.Question question = mQuestionList.get(position);
                // For a single-choice question, exactly the option at the tapped index is marked
                // "Y" and all the others are cleared.
                if ("N".equals(question.ifMultipleChoice)) {  //单选题处理
                    int i = 0;
                    for (CoralVoteDetail.Option option : question.options) {
                        if (Integer.valueOf(tag[3]) == i) {
                            option.ifVote = "Y";
                        } else {
                            option.ifVote = "";
                        }
                        i++;
                    }
                } else {  //多选题处理
                    question.options.get(Integer.valueOf(tag[1])).ifVote = "Y";
                }
                // Counts the question as answered once, whichever option was picked.
                if (!questionIds.contains(question.id)) {
                    questionIds.add(question.id);
                }
                setState();
            }
        }
    }

    /**
     * Static, with a weak reference, so that a queued message does not keep a finished activity in
     * memory.
     */
    static class MyHandler extends Handler {
        final WeakReference<VoteDetailActivity> weakReference;

        MyHandler(VoteDetailActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VoteDetailActivity activity = weakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case LOAD_OVER:
                        activity.initHead();
                        ArrayList<CoralVoteDetail.Question> questions = activity.mQuestionList;
                        // The adapter is attached only when there is at least one question, so an
                        // empty vote shows just the header.
                        if (questions != null && questions.size() > 0) {
                            activity.mListView.setAdapter(activity.new MyAdapter());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Serialized by Gson as one chosen option of one question.
     */
    class Results {
        public String questionId;
        public String optionId;
    }

    /**
     * The request body for a submission: the vote id, the user, and every chosen option.
     */
    class PollVote {
        public String basicInfoId;
        public String userId;
        public String userName;
        public ArrayList<Results> votes;
    }
}
