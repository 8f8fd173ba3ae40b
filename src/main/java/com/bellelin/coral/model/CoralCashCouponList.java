/*
 * Paged shopping-card list that extends the raw CoralPagedData; the cards sit inside the data body
 * next to the total amount.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralCashCouponList extends CoralPagedData {

    public class Body {
        @SerializedName("shoppingCardTotalAmount")
        public String totalAmount;
        public String userId;
        @SerializedName("shoppingCards")
        public ArrayList<CoralCashCouponItem> cards;
    }

    public Body data;


    @Override
    public ArrayList getData() {
        // Reads through the body, so data must be set before calling.
        return data.cards;
    }
}
