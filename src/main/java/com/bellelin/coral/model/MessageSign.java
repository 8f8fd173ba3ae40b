/*
 * Response whose "doc" object becomes a Sign with three nullable Boolean flags. getDoc returns
 * that object, which stays null when "doc" is absent.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class MessageSign extends CoralBase {
    @SerializedName("doc")
    public Sign sign;

    public class Sign {
        public Boolean govMsg;
        public Boolean question;
        public Boolean governmentPoll;
    }

    public Sign getDoc(){
        return sign;
    }
}
