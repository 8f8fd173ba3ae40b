/*
 * Wraps a service order's complaint and feedback detail: the data object carries the address,
 * status, problem text, attached images and the message-board entries. getData exposes only the
 * message board as the paged list, so paging code never sees the images.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CoralOrderServiceMessageList extends CoralPagedData<CoralOrderServiceMessageList.CoralOrderMessageBoard> {

    @SerializedName("data")
    public CoralOrderServiceMessage data;

    // 服务订单查询返回的Json对象
    public static class CoralOrderServiceMessage { //服务订单实体类

        public String deliveryAddress; //地址

        @SerializedName("orderMessageBoardList")
        // 投反馈留言板信息
        public ArrayList<CoralOrderMessageBoard> orderMessageBoardList;

        @SerializedName("orderServiceImagelist")
        // 投诉反馈图片List
        public ArrayList<CoralOrderServiceImage> orderServiceImagelist;

        public String rawAddTime; //订单添加时间

        public String status; // 投诉状态

        public String buyerUserName; //购买人名字

        public String userProblem; //投诉问题

        public String serviceName; //服务名称

    }

    /**
     * One image attached to the order, linked by orderId.
     */
    public static class CoralOrderServiceImage {
        public String orderId;
        public String imageAddress;
        public String rowAddTime;
        public String rowUpdateTime;
    }

    /**
     * One message-board entry with its poster's user fields and comment text.
     */
    public static class CoralOrderMessageBoard {

        public String username;

        public String count;

        public String start;

        public String orderId;

        public String rowAddTime;

        public String phone;

        public String orderType;

        public String comment;

        public String orderMessageBoardId;

        public String userId;

        public String rowUpdateTime;

        public String userType;

        public String productName;
    }

    /**
     * Returns null rather than throwing when data is missing; a present data object without
     * orderMessageBoardList also yields null.
     */
    @Override
    public ArrayList<CoralOrderMessageBoard> getData() {
        return data == null ? null : data.orderMessageBoardList;
    }
}
