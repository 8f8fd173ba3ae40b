/*
 * Paged usage history for one shopping card: the body holds the card details and the list of usage
 * records that getData returns.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

public class CoralCashCouponUseList extends CoralPagedData<CoralCashCouponUseListItem> {
    public class Body {
        public String url;
        public String start;
        public String total;
        public String remainder;
        public String cardNumber;
        public String cardName;
        public ArrayList<CoralCashCouponUseListItem> apiShoppingCardUseInfoList;
    }

    public Body data;


    @Override
    public ArrayList<CoralCashCouponUseListItem> getData() {
        // Requires data to be set; the list comes from the body's usage field, not from data
        // itself.
        return data.apiShoppingCardUseInfoList;
    }
}
