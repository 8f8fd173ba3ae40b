/*
 * Shows one question together with its reply, reloaded by id from a remote API every time the
 * screen resumes. A successful load always fills the asker's block; the reply block and the
 * evaluation blocks are filled only when the question state is direct rejection or a published
 * answer. An answered question that has no satisfaction value gets satisfied and dissatisfied
 * buttons; tapping one posts the rating and reloads the details. A successful load also updates
 * the local content provider row for questions opened with state 2. A failed load shows a
 * network-error layout that retries when tapped.
 */
package com.bellelin.coral.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralQuestionModel;
import com.bellelin.coral.provider.CoralContract;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class QuestionDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extras: the question id as a string and the state as an int, which falls back to -1
     * when absent.
     */
    public final static String KEY_QUESTION_ID = "question_id";
    public final static String KEY_QUESTION_STATE = "question_state";

    /**
     * Server questionState values that mean the question has a reply, either a rejection or a
     * published answer.
     */
    private final String DIRECT_REJECT = "directReject";
    private final String ANSWER_PUBLISH = "answerPublish";

    private String mQuestion_id;

    private LinearLayout mMemberLayout;
    private LinearLayout mSeatsLayout;
    private LinearLayout mEvaluationLayout;
    private LinearLayout mMemberEvaluationLayout;
    private int mQuestionState;
    private RelativeLayout mNetworkErrorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail_message);
        mMemberLayout = (LinearLayout) findViewById(R.id.member_layout);
        mSeatsLayout = (LinearLayout) findViewById(R.id.seats_layout);
        mEvaluationLayout = (LinearLayout) findViewById(R.id.evaluation_layout);
        mMemberEvaluationLayout = (LinearLayout) findViewById(R.id.member_evaluation_layout);
        mQuestion_id = getIntent().getStringExtra(KEY_QUESTION_ID);
        mQuestionState = getIntent().getIntExtra(KEY_QUESTION_STATE, -1);
        mNetworkErrorLayout = (RelativeLayout) findViewById(R.id.network_error);
        mNetworkErrorLayout.setOnClickListener(this);

        ((TextView) findViewById(R.id.title)).setText(R.string.answer_detail);
        findViewById(R.id.back_left).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the screen current after returning to it.
        getDetail();

    }

    // QUESTION_DETAIL
    private void getDetail() {
         mCoralApiFactory.getGovernmentAffairsApi().getQuestionInfo(mQuestion_id, new Callback<CoralQuestionModel>() {
            @Override
            public void success(CoralQuestionModel coralQuestionModel, Response response) {
                // The error layout is hidden on any HTTP success, even when the body's isSuccess
                // is false.
                mNetworkErrorLayout.setVisibility(View.GONE);
                if (coralQuestionModel.isSuccess()) {
                    messageRead();
                    final CoralQuestionModel.CoralQuestion question = coralQuestionModel.data;
                    initMemberDate(question);
                    // isRejectOrDeail is true for both reply states and gates the reply blocks;
                    // isReject is true only for direct rejection and picks which fields fill the
                    // reply block.
                    boolean isRejectOrDeail = false;
                    boolean isReject = false;
                    if (DIRECT_REJECT.equals(question.questionState)) {
                        isRejectOrDeail = true;
                        isReject = true;

                    } else if (ANSWER_PUBLISH.equals(question.questionState)) {
                        isRejectOrDeail = true;

                    }
                    if (isRejectOrDeail) {

                        initSeatsData(question, isReject);
                        // True when issatisfied is empty, meaning the asker has not rated yet.
                        boolean isEvaluation = TextUtils.isEmpty(question.issatisfied);
                        // initSeatsData has just made the seats layout visible, so here the
                        // buttons are hidden for rejections and otherwise shown only while no
                        // rating exists.
                        if (mSeatsLayout.getVisibility() == View.INVISIBLE || isReject) {
                            mEvaluationLayout.setVisibility(View.INVISIBLE);
                        } else {
                            mEvaluationLayout.setVisibility(isEvaluation ? View.VISIBLE : View.INVISIBLE);
                        }

                        // The rating block appears exactly when a rating exists, so it and the
                        // rating buttons are never visible together.
                        mMemberEvaluationLayout.setVisibility(isEvaluation ? View.INVISIBLE : View.VISIBLE);
                        if (!isEvaluation) {
                            initMemberEvaluationDate(question);
                        }
                        // Button listeners are attached only when the buttons are shown.
                        if (mEvaluationLayout.getVisibility() == View.VISIBLE) {
                            initEvaluationLayout();
                        }
                    }

                }

            }

            @Override
            public void failure(RetrofitError error) {
                // The error layout has a click listener that calls getDetail again.
                mNetworkErrorLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    private void initMemberDate(CoralQuestionModel.CoralQuestion question) {
        mMemberLayout.setVisibility(View.VISIBLE);
        ImageView mMemberImg = (ImageView) findViewById(R.id.member_img);
        TextView mMemberNameTv = (TextView) findViewById(R.id.member_name);
        TextView mMemberTimeTv = (TextView) findViewById(R.id.member_time);
        TextView mMemberMessage = (TextView) findViewById(R.id.member_message);
        TextView memberTitle = ((TextView) findViewById(R.id.member_message_title));
        // The question title is wrapped in corner brackets.
        memberTitle.setText("【" + question.questionTitle + "】");
        mMemberTimeTv.setText(question.rowAddTime);
        mMemberMessage.setText(question.questionDescribe);
        mMemberNameTv.setText(question.username);
        // 公用用户头像
        mPicasso.load("http://images.shop.example"+getCoralUser().user.headImg).resizeDimen(R.dimen.question_head_image_size, R.dimen.question_head_image_size).centerCrop()
                .placeholder(R.drawable.person_info_default_avatar)
                .error(R.drawable.person_info_default_avatar)
                .tag(this).into(mMemberImg);
    }

    private void initMemberEvaluationDate(CoralQuestionModel.CoralQuestion question) {
        ImageView mMemberEvaluationImg = (ImageView) findViewById(R.id.member_evaluation_img);
        TextView mMemberEvaluationNameTv = (TextView) findViewById(R.id.member_evaluation_name);
        TextView mMemberEvaluationTimeTv = (TextView) findViewById(R.id.member_evaluation_time);
        TextView mMemberEvaluationMessage = (TextView) findViewById(R.id.member_evaluation_message);
        mMemberEvaluationTimeTv.setText(question.appraiseTime);
        // Builds the evaluation label followed by the satisfied text when issatisfied is "Y", and
        // the dissatisfied text for any other value.
        mMemberEvaluationMessage.setText(getString(R.string.evaluation_msg) + ("Y".equals(question.issatisfied) ? getString(R.string.satisfaction_str) : getString(R.string
                .dis_satisfaction_str)));
        mMemberEvaluationNameTv.setText(question.username);
        // 公用用户头像
        mPicasso.load("http://images.shop.example"+getCoralUser().user.headImg).resizeDimen(R.dimen.question_head_image_size, R.dimen.question_head_image_size).centerCrop()
                .placeholder(R.drawable.person_info_default_avatar)
                .error(R.drawable.person_info_default_avatar)
                .tag(this).into(mMemberEvaluationImg);

    }

    private void initSeatsData(CoralQuestionModel.CoralQuestion question, boolean isReject) {
        mSeatsLayout.setVisibility(View.VISIBLE);
        TextView mSeatsTimeTv = (TextView) findViewById(R.id.seats_time);
        TextView mSeatsMessage = (TextView) findViewById(R.id.seats_message);
        TextView mSeatsNameTv = (TextView) findViewById(R.id.seats_name);
        // A rejection shows the reject info, the rejecting organization and the reject time;
        // otherwise the answer, the handling organization and the publish time.
        mSeatsMessage.setText(isReject ? question.rejectInfo : question.answerInfo);
        mSeatsNameTv.setText(isReject ? question.rejectOrganizationName : question.handleOrganizationName);
        mSeatsTimeTv.setText(isReject ? question.rejectTime : question.publishTime);
    }

    private void initEvaluationLayout() {
        Button mSatisfiedBtn = (Button) findViewById(R.id.satisfied_btn);
        Button mDisSatisfiedBtn = (Button) findViewById(R.id.dis_satisfied_btn);
        mSatisfiedBtn.setOnClickListener(this);
        mDisSatisfiedBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.network_error:
                getDetail();
                break;
            case R.id.back_left:
                finish();
                break;
            case R.id.satisfied_btn:
                // 0 means satisfied and 1 dissatisfied; pushEvaluation sends "Y" for 0 and "N" for
                // any other value.
                pushEvaluation(0);
                break;
            case R.id.dis_satisfied_btn:
                pushEvaluation(1);
                break;
            default:
                break;
        }
    }

    //MESSAGE_READ
    private void messageRead() {
        // Only for questions opened with state 2, sets isTop to 0 on that question's provider row;
        // any exception from update is swallowed so rendering still goes on.
        if(2==mQuestionState){
            ContentResolver cr = getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put("isTop", 0);
            try {
                cr.update(CoralContract.QuestionTable.buildQuestionId(mQuestion_id), cv, null, null);
            } catch (Exception e){}
        }

    }


    //PUSH_EVALUATION
    private void pushEvaluation(final int isSarisFed) {
        //noinspection all
        mCoralApiFactory.getGovernmentAffairsApi().pushSatisFied(mQuestion_id, isSarisFed == 0 ? "Y" : "N", new Callback<CoralBase>() {
            @Override
            public void success(CoralBase coralBase, Response response) {
                // On success the details are reloaded, which hides the buttons and shows the new
                // rating; otherwise the server's statusMsg is shown as a toast. Network failures
                // are ignored.
                if (coralBase.isSuccess()) {
                    getDetail();
                } else {
                    makeToast(coralBase.statusMsg);
                }

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

}
