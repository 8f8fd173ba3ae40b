/*
 * Bill query response: startTime and endTime sit at the top level, while the bill's serial number,
 * balance, status and error fields are read from JSON key data.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

/** 账单查询请求返回实体*/

public class CoralPaymentBill extends CoralBase {

    public class BillInfo{
        public String serialNumber;
        public String balance;
        public String userName;
        public String status;
        public String queryStatus;

        public String errorCode;
        public String errorMessage;
        public String message;

    }

    public String startTime;
    public String endTime;

    @SerializedName("data")
    public BillInfo data;
}
