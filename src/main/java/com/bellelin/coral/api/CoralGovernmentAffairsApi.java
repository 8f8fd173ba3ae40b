/*
 * Wraps the server's government-affairs endpoints in three groups: government messages, online
 * questions and answers, and garden polls. Each public method builds a Retrofit proxy for one of
 * the nested service interfaces from the inherited sRestAdapter, then forwards its arguments and
 * callback unchanged. Because every interface method returns void and takes a Callback last,
 * Retrofit 1 runs each request asynchronously, and results or errors reach the caller only through
 * that callback. The class keeps no state of its own, and its calls need no particular order.
 */
package com.bellelin.coral.api;

import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralGovernmentMessageItem;
import com.bellelin.coral.model.CoralGovernmentMessageList;
import com.bellelin.coral.model.CoralQuestionModel;
import com.bellelin.coral.model.CoralQuestionsList;
import com.bellelin.coral.model.CoralQuestionsTypeList;
import com.bellelin.coral.model.CoralVoteDetail;
import com.bellelin.coral.model.CoralVoteList;
import com.bellelin.coral.model.MessageSign;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Adds no fields; every method reads the adapter inherited from CoralApi.
 */
public final class CoralGovernmentAffairsApi extends CoralApi {

    /**
     * Hands the adapter to CoralApi; the methods below reach it through the inherited
     * sRestAdapter.
     */
    public CoralGovernmentAffairsApi(RestAdapter restAdapter) {
        super(restAdapter);
    }

    /**
     * 政务信息
     */
    public void getAllGovernmentMessageByuserId(String userId, String start, String count, Callback<CoralGovernmentMessageList> cb) {
        // RestAdapter.create returns a fresh proxy on each call; it is not cached between
        // requests.
        GovernmentMessageService service = sRestAdapter.create(GovernmentMessageService.class);
        // Paging values travel as strings into the query, so start "0" and count "10" give
        // ?userId=…&start=0&count=10.
        service.getAllGovernmentMessageByuserId(userId, start, count, cb);
    }

    public void getGovernmentMessageBymessageId(String messageId, Callback<CoralGovernmentMessageItem> cb) {
        GovernmentMessageService service = sRestAdapter.create(GovernmentMessageService.class);
        service.getGovernmentMessageBymessageId(messageId, cb);
    }

    /**
     * The read mark is sent as three query parameters on a GET, not a POST, and the reply is a
     * bare CoralBase status.
     */
    public void userReadGovernmentMessage(String userId, String IsreadMsgId, String mumberCommunityId, Callback<CoralBase> cb) {
        GovernmentMessageService service = sRestAdapter.create(GovernmentMessageService.class);
        service.userReadGovernmentMessage(userId, IsreadMsgId, mumberCommunityId, cb);
    }

    /**
     * 在线答疑
     */
    public void getQuestionTypeList(Callback<CoralQuestionsTypeList> cb) {
        AnswerOnlineService service = sRestAdapter.create(AnswerOnlineService.class);
        service.getQuestionsTypeList(cb);
    }

    public void pushQuestion(String questionTitle, String questionDescribe, String questionTypeId, String userId, Callback<CoralBase> cb) {
        AnswerOnlineService service = sRestAdapter.create(AnswerOnlineService.class);
        service.pushQuestion(questionTitle, questionDescribe, questionTypeId, userId, cb);
    }

    /**
     * The userId is sent under the query name EQ_userId, not userId.
     */
    public void getQuestionList(String userId, Callback<CoralQuestionsList> cb) {
        AnswerOnlineService service = sRestAdapter.create(AnswerOnlineService.class);
        service.getQuestionList(userId, cb);
    }

    /**
     * The question id goes out as the query parameter "id".
     */
    public void getQuestionInfo(String questionId, Callback<CoralQuestionModel> cb) {
        AnswerOnlineService service = sRestAdapter.create(AnswerOnlineService.class);
        service.getQuestionInfo(questionId, cb);
    }

    /**
     * Id becomes form field "id"; isSatisfied is passed through as a string with no checking here.
     */
    public void pushSatisFied(String Id, String isSatisfied, Callback<CoralBase> cb) {
        AnswerOnlineService service = sRestAdapter.create(AnswerOnlineService.class);
        service.pushSatisFied(Id, isSatisfied, cb);
    }

    /**
     * 园林投票
     */

    public void getPollInfo(String pollId, String userId, Callback<CoralVoteDetail> cb) {
        // pollId is sent under the query name basicInfoId.
        OrnamentPollService service = sRestAdapter.create(OrnamentPollService.class);
        service.getPollInfo(pollId, userId, cb);
    }

    /**
     * Unlike the message list, start and count are ints here; Retrofit turns them into text, so 0
     * and 20 give start=0&count=20.
     */
    public void getPollList(String userId, int start , int count, Callback<CoralVoteList> cb) {
        OrnamentPollService service = sRestAdapter.create(OrnamentPollService.class);
        service.getOrnamentPollList(userId,start,count,cb);
    }

    /**
     * Calls the one-field overload, so the whole vote travels as a single pollVote form field.
     */
    public void pushVoteDetail(String pollVote, Callback<CoralBase> cb) {
        OrnamentPollService service = sRestAdapter.create(OrnamentPollService.class);
        service.pushVoteDetail(pollVote, cb);
    }

    /**
     * Sits beside the poll methods but goes through the message service, asking for the user's
     * read-state sign.
     */
    public void getMessgaeSign(String userId, Callback<MessageSign> callback) {
        GovernmentMessageService governmentMessageService = sRestAdapter.create(GovernmentMessageService.class);
        governmentMessageService.getGovermentForIsRead(userId,callback);
    }

    /**
     * Retrofit builds its requests from these annotations; paths are resolved against the base URL
     * set on the adapter.
     */
    interface GovernmentMessageService {
        /**
         * 根据用户社区查询政务消息
         *
         * @param userId
         * @param start
         * @param count
         * @param cb
         */
        @GET("/government/getAllGovernmentMessageByuserId")
        public void getAllGovernmentMessageByuserId(@Query("userId") String userId, @Query("start") String start, @Query("count") String count, Callback<CoralGovernmentMessageList> cb);

        /**
         * 判断是否有新的政务
         * @param userId
         * @param cb
         */
        @GET("/government/getGovermentForIsRead")
        public void getGovermentForIsRead(@Query("userId") String userId,  Callback<MessageSign> cb);
        /**
         * 根据政务消息id查询政务消息的详细内容
         *
         * @param messageId
         * @param cb
         */
        @GET("/government/getGovernmentMessageBymessageId")
        public void getGovernmentMessageBymessageId(@Query("messageId") String messageId, Callback<CoralGovernmentMessageItem> cb);

        /**
         * 标记已经阅读了某条政务
         *
         * @param userId
         * @param IsreadMsgId
         * @param cb
         */
        @GET("/V3.0.0/government/userReadGovernmentMessage")
        public void userReadGovernmentMessage(@Query("userId") String userId, @Query("IsreadMsgId") String IsreadMsgId, @Query("mumberCommunityId") String mumberCommunityId, Callback<CoralBase> cb);
    }

    /**
     * All of these endpoints sit under the versioned government path; the two POSTs send form
     * bodies.
     */
    interface AnswerOnlineService {
        /**
         * 获取问题类型列表
         *
         * @param cb
         */
        @GET("/V3.0.0/government/getQuestionType")
        public void getQuestionsTypeList(Callback<CoralQuestionsTypeList> cb);


        /**
         * 提交问题
         *
         * @param questionTitle
         * @param questionDescribe
         * @param questionTypeId
         * @param userId
         * @param cb
         */
        @FormUrlEncoded
        @POST("/V3.0.0/government/addQuestion")
        public void pushQuestion(@Field("questionTitle") String questionTitle, @Field("questionDescribe") String questionDescribe, @Field("questionTypeId") String questionTypeId, @Field("userId") String userId, Callback<CoralBase> cb);

        /**
         * 查看问题列表
         *
         * @param userId
         * @param cb
         */
        @GET("/V3.0.0/government/getUserQuestionInfo")
        public void getQuestionList(@Query("EQ_userId") String userId, Callback<CoralQuestionsList> cb);


        /**
         * 获取问题详情
         *
         * @param questionId
         * @param cb
         */
        @GET("/V3.0.0/government/getQuestionInfo")
        public void getQuestionInfo(@Query("id") String questionId, Callback<CoralQuestionModel> cb);


        /**
         * 提交是否满意
         *
         * @param Id
         * @param isSatisfied
         * @param cb
         */
        @FormUrlEncoded
        @POST("/V3.0.0/government/updateSatisfiedById")
        public void pushSatisFied(@Field("id") String Id, @Field("isSatisfied") String isSatisfied, Callback<CoralBase> cb);
    }

    /**
     * Poll endpoints sit under /government with no version prefix, like the message list.
     */
    interface OrnamentPollService {
        /**
         * 园林投票
         */
        @GET("/government/getOvernmentPollBasicInfo")
        public void getPollInfo(@Query("basicInfoId") String pollId, @Query("userId") String userId, Callback<CoralVoteDetail> cb);
        /**
         * 园林投票
         */
        @GET("/government/getgOvernmentPollBasicInfoViewAll")
        public void getOrnamentPollList(@Query("userId") String userId, @Query("start") int start, @Query("count") int count, Callback<CoralVoteList> cb);

        /**
         * Shares its path with the overload below but sends basicInfoId, userId, userName and
         * votes as separate form fields.
         */
        @FormUrlEncoded
        @POST("/government/overnmentPollBasicInfoVote")
        public void pushVoteDetail(@Field("basicInfoId") String basicInfoId, @Field("userId") String userId, @Field("userName") String userName, @Field("votes")  String votes, Callback<CoralBase> cb);

        /**
         * Java overload resolution at the call site decides which of the two same-path POSTs is
         * sent; the wrapper above uses this one.
         */
        @FormUrlEncoded
        @POST("/government/overnmentPollBasicInfoVote")
        public void pushVoteDetail(@Field("pollVote") String pollVote, Callback<CoralBase> cb);
    }
}
