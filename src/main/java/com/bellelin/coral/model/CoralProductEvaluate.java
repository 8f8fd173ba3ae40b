/*
 * Product review response: data holds int totals of good, middle and bad reviews, plus
 * appraisalList, the reviews that getData exposes for paging. Each review item repeats those
 * counts as Strings, along with its user, order, SKU, comment and reply fields.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralProductEvaluate extends CoralPagedData<CoralProductEvaluate.ProductCommentItems> {

    @SerializedName("requestId")
    public String requestId;

    @SerializedName("data")
    public Comment data;

    /**
     * Reads data.appraisalList directly, so data must be non-null when this is called.
     */
    @Override
    public ArrayList<ProductCommentItems> getData() {
        return data.appraisalList;
    }


    // 带有分页的字段
    public static class ProductCommentItems {

        public String userName;

        public String middleNum;

        public String skuName;

        public String headImg;

        public String replyUserName;

        public String badNum;

        public String count;

        public String orderId;

        public String productName;

        public String appraisalStatus;

        public String rowAddTime;

        public String description;

        public String orderAppraisalId;

        public String orderItemId;

        public String goodNum;

        public String comment;

        public String start;

        public String productId;

        public String appraisalTime;
    }

    /**
     * The counts here are ints, so Gson leaves them at 0 when a key is absent.
     */
    public static class Comment {

        public int badNum;

        public int middleNum;

        public int goodNum;

        public ArrayList<ProductCommentItems> appraisalList;
    }
}
