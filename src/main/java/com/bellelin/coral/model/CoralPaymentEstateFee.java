/*
 * Estate fee query response: data holds the order, owner and resident names, total fees, status
 * and error fields. It also holds arrearageList, where each entry describes one outstanding fee
 * with its period, unit price, and payable and paid amounts.
 */
package com.bellelin.coral.model;

import java.util.List;

/**缴费结构返回实体*/
public class CoralPaymentEstateFee extends CoralBase {

    public class Data{

        public class ArrearageList{
            public String resourceOutFeeId;
            public String univalence;
            public String payFee;
            public String paidFee;
            public String resourceOutFeeName;
            public String endTime;
            public String feeUsage;
            public String startTime;
        }

        public String orderId;
        public String ownerName;
        public String residentName;
        public String errorCode;
        public String errorMessage;
        public String totalFees;
        public String phone;
        public String status;
        public List<ArrearageList> arrearageList;
    }

    public Data data;
}
