/*
 * Response holding a single question record, read from the JSON key "doc" rather than "data". The
 * record carries the question text, its state, the answer, rejection and handling details, and add
 * and update times.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralQuestionModel extends CoralBase {

    @SerializedName("doc")
    public CoralQuestion data;

    public class CoralQuestion {
        public String id	;
        public String questionState;
        public String appraiseTime;
        public String issatisfied;
        public String answerInfo;
        public String publishTime;
        public String questionDescribe;
        public String questionTitle;
        public String username;
        public String isReadMsg;
        public String rejectInfo;
        public String rejectTime;
        public String rejectOrganizationName;
        public String handleOrganizationName;
        public String rowAddTime;
        public String rowUpdateTime;
    }
}
