/*
 * One row of a service-order list: order and item ids, service type, status, add and end times,
 * and the product's appraisal status.
 */
package com.bellelin.coral.model;

public class CoralServiceOrder {

    /**
     * 服务列表
     * orderId : 7023
     * serviceType : 预约上门
     * status : 待处理
     * rowAddTime : 2017-04-03 00:00:00
     * orderEndTime : 2017-04-03 00:00:00
     */
    public String orderId;
    public String serviceType;
    public String status;
    public String rowAddTime;
    public String orderEndTime;
    public String productId;
    public String productAppraisalStatus;
    public String orderItemId;
}
