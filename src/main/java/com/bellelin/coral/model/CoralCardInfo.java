/*
 * Response envelope listing the user's bank cards; each nested Card holds the bank name, card
 * number, type and status as strings.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralCardInfo extends CoralBase {

    @SerializedName("data")
    public ArrayList<Card> card;

    /**
     * Non-static inner class, so each instance is tied to an enclosing CoralCardInfo.
     */
    public  class Card{
        public String rowAddTime;
        public String id;
        public String rowUpdateTime;
        public String status;
        public String userId;
        public String bankName;
        public String cardNumber;
        public String cardType;
        public String issAbb;
    }
}
