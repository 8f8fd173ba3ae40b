/*
 * Shows a menu of public-service entries with unread badges, and routes each tap by login state
 * and property ownership. onResume turns mCanStartActivity on and refreshes the badges, and
 * onPause turns it off. The flag gates the asynchronous question-list callback, so that callback
 * starts a screen only while this one is in the foreground. Users who are not logged in are sent
 * to LoginActivity. Users without a registered estate are sent to AddEstateActivity for the
 * online-answer and opinion-poll entries.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralQuestionsList;
import com.bellelin.coral.model.MessageSign;
import com.bellelin.coral.util.ErrorFilter;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 服务于民
 */
public class ServerForPeopleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True between onResume and onPause; toAnswerOnLineActivity's success callback checks it
     * before starting a screen.
     */
    private Boolean mCanStartActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_for_the_people);

        TextView mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText(R.string.server_for_people_title);

        findViewById(R.id.government_view).setOnClickListener(this);
        findViewById(R.id.answer_online_view).setOnClickListener(this);
        findViewById(R.id.opinion_polls_view).setOnClickListener(this);
        findViewById(R.id.do_for_people).setOnClickListener(this);
        findViewById(R.id.back_left).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCanStartActivity = true;
        // The badge flags are refetched on every resume, so they reflect reads made on other
        // screens. On failure the badges keep their previous visibility.
        mCoralApiFactory.getGovernmentAffairsApi().getMessgaeSign(getCoralUser().user.userId, new retrofit.Callback<MessageSign>() {
            @Override
            public void success(MessageSign messageSign, Response response) {
                if (messageSign.isSuccess()) {
                    isShowPromptIco(messageSign);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Each of the three flags in sign.sign shows or hides one badge. INVISIBLE keeps the layout
     * space.
     */
    private void isShowPromptIco(MessageSign sign) {
        findViewById(R.id.govmernment_prompt_ico_img).setVisibility(
                sign.sign.govMsg ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.answer_prompt_ico_img).setVisibility(
                sign.sign.question ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.opinion_polls_prompt_ico_img).setVisibility(
                sign.sign.governmentPoll ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.do_for_people:
                // This entry has no screen; it only shows a not-available toast.
                makeToast(R.string.without_this_feature);
                break;
            case R.id.government_view:
            case R.id.answer_online_view:
            case R.id.opinion_polls_view:
                boolean hasUserEstate;
                // All three protected entries fall back to LoginActivity when no one is logged in.
                if(!getCoralUser().isLogin()){
                    intent.setClass(this,LoginActivity.class);
                }else {
                    // Ownership means at least one estate on the user; a count of 0 routes the
                    // estate-dependent entries to AddEstateActivity.
                    if (getCoralUser().getUserEstateCount() > 0) {
                        hasUserEstate = true;
                    } else {
                        hasUserEstate = false;
                    }
                    switch (v.getId()) {
                        case R.id.government_view:
                            intent.setClass(this, GovernmentAffairsActivity.class);
                            break;
                        case R.id.answer_online_view:
                            if (hasUserEstate) {
                                // Returns early because the target screen is chosen asynchronously
                                // after the question list loads. The shared startActivity below
                                // would otherwise launch an empty intent.
                                toAnswerOnLineActivity();
                                return;
                            } else {
                                intent.setClass(this, AddEstateActivity.class);
                            }
                            break;
                        case R.id.opinion_polls_view:
                            if (hasUserEstate) {
                                intent.setClass(this, VoteListActivity.class);
                            } else {
                                intent.setClass(this, AddEstateActivity.class);
                                // Tells AddEstateActivity which screen the user was heading for.
                                intent.putExtra("className", VoteListActivity.class.getSimpleName());
                            }
                            break;
                    }
                }
                startActivity(intent);
                break;
            case R.id.back_left:
                finish();
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mCanStartActivity = false;
    }

    private void toAnswerOnLineActivity(){
        mCoralApiFactory.getGovernmentAffairsApi().getQuestionList(getCoralUser().user.userId, new retrofit.Callback<CoralQuestionsList>() {
            @Override
            public void success(CoralQuestionsList coralQuestionsList, Response response) {
                // Ignores the response when the screen has paused since the request was sent.
                if (mCanStartActivity && coralQuestionsList.isSuccess()) {
                    Intent intent = new Intent();
                    // An empty question list opens AskQuestionsActivity with a "backTo" hint; any
                    // questions open AnswerOnLineActivity.
                    if(coralQuestionsList.data.size()!=0){
                        intent.setClass(ServerForPeopleActivity.this,AnswerOnLineActivity.class);
                    }else {
                        intent.setClass(ServerForPeopleActivity.this,AskQuestionsActivity.class);
                        intent.putExtra("backTo","AnswerOnLineActivity");
                    }
                    startActivity(intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On a network error the error is reported, and AnswerOnLineActivity still opens
                // while the activity is alive; unlike success, this path does not check
                // mCanStartActivity.
                if (!isDestroyed()) {
                    ErrorFilter.filter(mApp, error);
                    Intent intent = new Intent();
                    intent.setClass(ServerForPeopleActivity.this,AnswerOnLineActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
}
