/*
 * Models one product order in a list: header fields such as id, status and pay amount, plus its
 * line items in arrAPPProductOrderItem.
 */
package com.bellelin.coral.model;

import java.util.List;

/**订单状态*/
public class CoralOrderProduct {

    /**
     * Static nested, so items can be created without an enclosing CoralOrderProduct instance.
     */
    public static class OrderItem{
        public String productId;
        public String activitiesId;
        public String orderItemId;
        public String quantity;
        public String skuCode;
        public String amount;
        public String productName;
        public String skuCodeName;
        public String activitiesType;
        public String productAppraisalStatus;
        public String url;
    }

    public String rowAddTime;

    public List<OrderItem> arrAPPProductOrderItem;

    /**
     * sumNumber is an int, unlike the other numeric-looking fields, which are Strings.
     */
    public int sumNumber;

    public String payAmount;

    public String orderId;

    public String status;

    public String productId;

    public String productName;

    public String appraisalStatus;
}
