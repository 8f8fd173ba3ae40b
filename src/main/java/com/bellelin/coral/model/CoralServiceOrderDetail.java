/*
 * Detailed view of one service order. To the fields of the list row it adds the people involved,
 * the user's message, a phone number, the product name and any attached images.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

public class CoralServiceOrderDetail {

    /**
     * 服务详情
     * orderId : 26fd937d93ed4eb16f87e3ad5af9c742
     * status : 1
     * orderType : 1
     * servicePerson : 服务测试人员
     * buyerUserName : 客户测试人员
     * userProblem : 想说的话
     * rowAddTime : 2018-04-02 11:19:35
     * orderEndTime : 2018-04-02 11:19:35
     * productId : ac89031fc9b54b4da9127a41709cab32
     * type : 买家留言
     */
    public String orderId;
    public String orderItemId;
    public String status;
    public String orderType;
    public String servicePerson;
    public String buyerUserName;
    public String userProblem;
    public String phone;
    public String rowAddTime;
    public String orderEndTime;
    public String productId;
    public String type;
    public String productAppraisalStatus;
    public ArrayList<ArrImage> arrImage;
    public String productName;
    public String serviceType;
    /**
     * One attached image, linked back to its order through orderId, with its address and add and
     * update timestamps.
     */
    public class ArrImage{
        public String orderId;
        public String imageAddress;
        public String rowAddTime;
        public String rowUpdateTime;
    }

}
