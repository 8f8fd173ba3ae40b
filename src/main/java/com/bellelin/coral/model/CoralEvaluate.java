/*
 * Order awaiting review, holding its status fields and the list of ordered products, each with its
 * own review status.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

/**
 * 待评价的model
 */
public class CoralEvaluate {
    public String status;
    public String orderId;
    public String appraisalStatus;
    public String orderEndTime;
    public String rowAddTime;
    public String orderType;

    /**
     * Inner class in which quantity is a nullable Integer, so auto-unboxing it without a null
     * check throws when the value is missing.
     */
    public class ProductItem {
        public String indexmobileUrl_tumb;
        public String indextouchUrl_tumb;
        public String productId;
        public String productName;
        public Integer quantity;
        public String skuCode;
        public String skuCodeName;
        public String amount;
        public String orderItemId;
        public String productAppraisalStatus;
    }

    public ArrayList<ProductItem> arrAPPProductOrderItem;

}
