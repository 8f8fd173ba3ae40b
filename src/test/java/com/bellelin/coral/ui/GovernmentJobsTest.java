/*
 * Robolectric tests that drive the convenience-services hub into government notices, online
 * questions and opinion polls, against the test server reached through CoralTestCase. Each test
 * signs in a distinct mobile number and, where the screen needs one, adds an estate through the
 * real API client first. Screens are then built from the intents their predecessor started, so the
 * chain of activities is followed as a user would walk it. Asynchronous results are awaited with
 * waitForClock conditions rather than fixed waits, and the shared helpers at the bottom are
 * package-visible so other tests can reuse them.
 */
package com.bellelin.coral.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralAddEstate;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.ui.fragment.AnswerOnLineListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Government messages, online questions and polls, from the "便民服务" hub. */
public class GovernmentJobsTest extends CoralTestCase {

    /**
     * Walks from the home menu to the notice list, opens the first two notices in turn and checks
     * that each row's unread marker clears and that a freshly built hub no longer shows the
     * government prompt.
     */
    @Test
    public void governmentMessagesAreListedReadAndMarkedRead() {
        signIn("13800040011");
        addEstate("1001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.menu_gov).performClick();
        ServerForPeopleActivity hub = next(home);
        // The answer prompt settling to invisible is the sign that the hub has loaded; only then
        // is the government prompt checked, and it must be visible because this user has unread
        // notices.
        waitForClock(() -> hub.findViewById(R.id.answer_prompt_ico_img).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.govmernment_prompt_ico_img).getVisibility());

        hub.findViewById(R.id.government_view).performClick();
        GovernmentAffairsActivity list = next(hub);
        waitForClock(() -> texts(list).contains("【龙湖花园】关于开展垃圾分类宣传周的通知"));
        // Pins the order of the list: the insurance reminder is the third text on screen, while
        // the waste-sorting notice only has to appear somewhere.
        assertEquals("【龙湖花园】2024年城乡居民医保缴费提醒", texts(list).get(2));
        ListView rows = list.findViewById(R.id.list);
        String[] from = {"渝北区医保局", "龙溪街道办事处"};
        // Row i must open the detail whose sender is from[i]. Both rows start with
        // bottom_static_view visible (unread), and it turns invisible after the detail is shown.
        for (int i = 0; i < 2; i++) {
            // Copied into an effectively final local because the lambdas below capture it; they
            // cannot capture the loop variable i.
            int row = i;
            assertEquals(View.VISIBLE, rows.getChildAt(row).findViewById(R.id.bottom_static_view).getVisibility());
            rows.performItemClick(rows.getChildAt(row), row, row);
            GovernmentAffairsDetailsActivity detail = next(list);
            waitForClock(() -> texts(detail).contains(from[row]));
            waitForClock(() -> rows.getChildAt(row).findViewById(R.id.bottom_static_view).getVisibility() == View.INVISIBLE);
        }
        // A new hub rather than the old one, so the prompt state must come from stored read state
        // and not from the list screen.
        ServerForPeopleActivity again = Robolectric.buildActivity(ServerForPeopleActivity.class).setup().get();
        waitForClock(() -> again.findViewById(R.id.govmernment_prompt_ico_img).getVisibility() == View.INVISIBLE);
    }

    /**
     * A guest is sent to login by the notices entry, while the unfinished service entry only shows
     * a toast; a signed-in user with no estate is sent to add one.
     */
    @Test
    public void hubSendsGuestsToLoginAndUsersWithoutEstateToAddOne() {
        ServerForPeopleActivity hub = Robolectric.buildActivity(ServerForPeopleActivity.class).setup().get();
        hub.findViewById(R.id.government_view).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.do_for_people).performClick();
        assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast());

        signIn("13800040012");
        hub.findViewById(R.id.opinion_polls_view).performClick();
        // The estate screen gets the poll list's simple class name in className, which tells it
        // where to continue once an estate exists.
        Intent toEstate = shadowOf(hub).getNextStartedActivity();
        assertEquals(AddEstateActivity.class.getName(), toEstate.getComponent().getClassName());
        assertEquals("VoteListActivity", toEstate.getStringExtra("className"));
        // Unlike polls, the notice list opens without an estate and shows its empty-state text.
        hub.findViewById(R.id.government_view).performClick();
        GovernmentAffairsActivity list = next(hub);
        waitForClock(() -> texts(list).contains("暂无政务公告"));
    }

    /**
     * Covers the first question of a user who has none, including validation, type choice and the
     * list that follows; then asks a second question from that list and checks it is added on
     * result.
     */
    @Test
    public void firstQuestionIsAskedThenListedWithTheNext() {
        signIn("13800040013");
        addEstate("1001");
        ServerForPeopleActivity hub = Robolectric.buildActivity(ServerForPeopleActivity.class).setup().get();
        hub.findViewById(R.id.answer_online_view).performClick();
        // The hub starts its next screen only after an asynchronous check, so the test waits until
        // some intent has been started; for a user with no questions that screen is the ask form.
        waitForClock(() -> shadowOf(hub).peekNextStartedActivity() != null);
        AskQuestionsActivity ask = next(hub);
        ask.findViewById(R.id.right).performClick();
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());

        // The title carries an escaped surrogate pair, and the next assertion expects it stripped
        // from the shown title; type index 1 is the complaint/suggestion category.
        ask(ask, "停车位\uD83D\uDE00问题", 1);
        assertTrue(texts(ask).contains("停车位问题"));
        assertTrue(texts(ask).contains("投诉建议"));
        submit(ask);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        AnswerOnLineActivity answers = next(ask);
        // List rows prefix the title with two spaces, so the match must include them.
        waitForClock(() -> texts(answers).contains("  停车位问题"));
        assertTrue(texts(answers).contains("未回复"));

        // The list's right button starts the ask form for a result, so the form is built from that
        // exact intent and its result is handed back by hand.
        answers.findViewById(R.id.right).performClick();
        Intent second = shadowOf(answers).getNextStartedActivityForResult().intent;
        AskQuestionsActivity ask2 = Robolectric.buildActivity(AskQuestionsActivity.class, second).setup().get();
        ask(ask2, "垃圾分类", 0);
        submit(ask2);
        assertEquals(Activity.RESULT_OK, shadowOf(ask2).getResultCode());
        // Robolectric does not deliver the result itself; receiveResult runs the list's
        // onActivityResult, which must reload to show the new title.
        shadowOf(answers).receiveResult(second, Activity.RESULT_OK, null);
        waitForClock(() -> texts(answers).contains("  垃圾分类"));
    }

    /**
     * An unanswered question hides the rating area; once the server answers and the list
     * refreshes, the detail shows the reply and its sender and accepts a single satisfied rating.
     */
    @Test
    public void answerIsShownAndRatedOnceAnswered() {
        signIn("13800040014");
        addEstate("1001");
        AskQuestionsActivity ask = Robolectric.buildActivity(AskQuestionsActivity.class).setup().get();
        ask(ask, "电梯维修", 2);
        submit(ask);
        AnswerOnLineActivity answers = Robolectric.buildActivity(AnswerOnLineActivity.class).setup().get();
        ListView rows = answers.findViewById(R.id.list);
        waitForClock(() -> rows.getChildCount() == 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        QuestionDetailActivity waiting = next(answers);
        waitForClock(() -> texts(waiting).contains("【电梯维修】"));
        assertEquals(View.INVISIBLE, waiting.findViewById(R.id.evaluation_layout).getVisibility());

        // The question id comes from the detail screen's intent extra, so the answer lands on the
        // question just asked; answerQuestion returns false for an unknown id.
        assertTrue(server.answerQuestion(waiting.getIntent().getStringExtra(QuestionDetailActivity.KEY_QUESTION_ID),
                "龙溪街道办事处", "已通知物业本周内完成维修"));
        ((AnswerOnLineListFragment) answers.getSupportFragmentManager().findFragmentById(R.id.answer_online_content)).onRefresh();
        // onRefresh is called directly on the list fragment because nothing else triggers a reload
        // while the screen stays open.
        waitForClock(() -> texts(answers).contains("已回复"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        QuestionDetailActivity answered = next(answers);
        waitForClock(() -> texts(answered).contains("已通知物业本周内完成维修"));
        assertTrue(texts(answered).contains("龙溪街道办事处"));
        // After rating, the chosen rating is shown as text and the rating buttons are hidden
        // again, so a question is rated at most once.
        answered.findViewById(R.id.satisfied_btn).performClick();
        waitForClock(() -> texts(answered).contains("评价：满意"));
        assertEquals(View.INVISIBLE, answered.findViewById(R.id.evaluation_layout).getVisibility());
    }

    /**
     * Submit stays disabled until every question has a choice; after voting, the list marks the
     * poll as voted and reopening it shows results with one vote per chosen option.
     */
    @Test
    public void pollIsVotedOnceEveryQuestionIsAnswered() {
        signIn("13800040015");
        addEstate("1001");
        ServerForPeopleActivity hub = Robolectric.buildActivity(ServerForPeopleActivity.class).setup().get();
        hub.findViewById(R.id.opinion_polls_view).performClick();
        VoteListActivity list = next(hub);
        waitForClock(() -> texts(list).contains("春节社区活动满意度调查"));
        // The list mixes unvoted and ended polls, and row 0 is the unvoted one used below.
        assertTrue(texts(list).contains("未投票") && texts(list).contains("已结束"));
        ListView rows = list.findViewById(R.id.list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        VoteDetailActivity poll = next(list);
        // Waits for the second question's text, since options() needs both question rows laid out.
        waitForClock(() -> texts(poll).contains("2.您希望充电桩设在哪里？（可多选）"));
        View submit = poll.findViewById(R.id.right);
        ((ViewGroup) options(poll, 0).getChildAt(0)).getChildAt(1).performClick();
        // Only question 0 is answered here, so submit must still be off.
        assertFalse(submit.isEnabled());
        options(poll, 1).getChildAt(1).performClick();
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitForClock(poll::isFinishing);
        assertEquals("投票成功，感谢您的参与", ShadowToast.getTextOfLatestToast());
        // The still-open list picks up the new state without being rebuilt.
        waitForClock(() -> texts(list).contains("已投票"));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        VoteDetailActivity voted = next(list);
        waitForClock(() -> texts(voted).contains("您已投票"));
        assertTrue(texts(voted).contains("A.支持（1票）"));
        assertTrue(texts(voted).contains("B.地面停车场（1票）"));
    }

    /**
     * Opening an ended poll directly by its vote_id extra shows it read-only: no submit button and
     * disabled options.
     */
    @Test
    public void endedPollIsOnlyShown() {
        signIn("13800040016");
        VoteDetailActivity poll = Robolectric.buildActivity(VoteDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoteDetailActivity.class).putExtra("vote_id", "V2")).setup().get();
        waitForClock(() -> texts(poll).contains("投票已结束"));
        assertEquals(View.GONE, poll.findViewById(R.id.right).getVisibility());
        assertFalse(((ViewGroup) options(poll, 0).getChildAt(0)).getChildAt(1).isEnabled());
    }

    /**
     * Returns a question's option group. Child 0 of the detail list is not a question, so question
     * n is child n + 1; getChildAt only sees laid-out rows, so the question must be on screen.
     */
    private static ViewGroup options(VoteDetailActivity poll, int question) {
        return ((ViewGroup) ((ListView) poll.findViewById(R.id.vote_detail_list_view)).getChildAt(question + 1))
                .findViewById(R.id.radio_group);
    }

    /**
     * Fills the title and a fixed description, then picks the type at the given adapter index from
     * the type dialog.
     */
    private static void ask(AskQuestionsActivity ask, String title, int type) {
        ((EditText) ask.findViewById(R.id.questions_title)).setText(title);
        ((EditText) ask.findViewById(R.id.question_into)).setText("请尽快处理");
        // The type view gets its click listener only after the types load, so clicking earlier
        // would open no dialog.
        View typeView = ask.findViewById(R.id.ask_question_type_view);
        waitForClock(typeView::hasOnClickListeners);
        typeView.performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.question_type_choose_list);
        // performItemClick needs a view, so one is made from the dialog's adapter instead of
        // relying on a laid-out child.
        types.performItemClick(types.getAdapter().getView(type, null, types), type, type);
    }

    /**
     * Callers read the result toast or result code only after this returns, when the form has
     * finished.
     */
    private static void submit(AskQuestionsActivity ask) {
        ask.findViewById(R.id.right).performClick();
        waitForClock(ask::isFinishing);
    }

    /** Adds an estate as AddEstateActivity does (the server call, then the user's estate count). */
    static void addEstate(String communityId) {
        // The app's current user must already be signed in; user.user.userId is read without a
        // null check.
        CoralApplication app = CoralApplication.get(RuntimeEnvironment.getApplication());
        CoralUser user = app.getCoralUser();
        // One-element array so the anonymous callback can set a flag the waiting lambda reads.
        boolean[] done = {false};
        app.getCoralClient().getCoralApiFactory().getLifeCircleApi().addEstate("张三", "1-101", communityId, "",
                user.user.userId, "", new Callback<CoralAddEstate>() {
                    @Override
                    public void success(CoralAddEstate result, Response response) {
                        // Set only on a successful result; a server refusal or a failure leaves it
                        // false.
                        done[0] = result.isSuccess();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
        waitForClock(() -> done[0]);
        // Without this local increment, screens that check the estate count would keep sending the
        // user to add an estate, as happens for the user without one in the hub test.
        user.setUserEstateCount(user.getUserEstateCount() + 1);
    }

    /** Opens the screen that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each started
        // intent can be followed only once, and a second call sees the next one or null.
        return next(from, shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Intent intent) {
        // The class comes from the intent's component name; the unchecked cast to T is checked
        // only when the caller assigns the result, where a wrong screen type fails with
        // ClassCastException.
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // Rethrown as an assertion error so a bad component fails the test without every
            // caller declaring the checked exception.
            throw new AssertionError(e);
        }
    }

}
