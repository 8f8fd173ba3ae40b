/*
 * Models one service order as the server returns it: order, buyer, payment and amount fields, plus
 * a list of estate fee items. Each item covers one fee's period, unit price, and payable and paid
 * amounts. All values are Strings, so numeric and date fields must be parsed by callers.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

/** 服务订单状态*/
public class CoralOrderService {

    /**
     * Non-static inner class; each item carries its own orderId and orderItemId alongside the fee
     * fields.
     */
    public class EstatesItems{

        public String resourceOutFeeName;
        public String rowUpdateTime;
        public String univalence;
        public String orderItemId;
        public String startTime;
        public String endTime;
        public String rowAddTime;
        public String orderEstatesItemId;
        public String orderId;
        public String resourceOutFeeId;
        public String residenceId;
        public String feeUsage;
        public String payFee;
        public String paidFee;

    }

    /**
     * Null when the response has no estatesItems key.
     */
    public ArrayList<EstatesItems> estatesItems;

    public String phone;

    public String orderEndTime;

    public String orderId;

    public String rowAddTime;

    public String  residentNum;

    public String cardAmount;

    public String paymentNum;

    public String buyerUserId;

    public String endTime;

    public String exchangeAmount;

    public String indexmobileUrl_tumb;

    public String indextouchUrl_tumb;

    public String productName;

    public String status;

    public String paymentType;

    public String quantity;

    public String productId;

    public String username;

    public String allAmount;

    public String buyerUserName;

    public String payTime;

    public String orderType;

    public String amount;

    public String start;

    public String orderItemId;

    public String payAmount;

    public String count;

    public String appraisalStatus;

}
