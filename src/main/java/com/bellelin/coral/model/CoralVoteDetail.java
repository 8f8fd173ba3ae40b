/*
 * Vote model that serves both as the response and as a single vote. Gson reads the nested "doc"
 * member into data, itself a CoralVoteDetail, while the top-level fields describe one vote. Each
 * vote holds Questions from the "question" array, and each Question holds Options. Flags such as
 * ifVote and ifMultipleChoice are strings, not booleans.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralVoteDetail extends CoralBase {
    public String accountId;
    public String amount;
    public String auditTime;
    public String auditorId;
    public String auditorName;
    public String auditorOrganization;
    public String content;
    public String editTime;
    public String editorId;
    public String editorName;
    public String editorOrganization;
    public String endTime;
    public String id;
    public String memberCommunityName;
    public String publishScope;
    public String publishStatus;
    public String publishTime;
    public String publishTimeRule;
    public String publisherId;
    public String publisherName;
    public String publisherOrganization;
    public String rawAddTime;
    public String rawUpdateTime;
    public String rejectTime;
    public String rejecterId;
    public String rejecterName;
    public String rejecterOrganization;
    public String title;
    public String voteState;
    public String ifVote;
    @SerializedName("question")
    public ArrayList<Question> question;
    public String publisherPassTime;
    /**
     * Self-typed, so in a response the vote's own fields are read from data rather than from the
     * outer object.
     */
    @SerializedName("doc")
    public CoralVoteDetail data;

    public class Question {
        @SerializedName("options")
        public ArrayList<Option> options;
        public String question;
        public String ifMultipleChoice;
        public String id;
    }

    public class Option {
        public String ifVote;
        public String option;
        public String optionId;
        public String optionInfo;
    }
}
