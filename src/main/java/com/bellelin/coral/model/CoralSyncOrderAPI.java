/*
 * Order-sync response with a start and end time, plus a Body from the JSON key "data" holding a
 * status and a transaction number.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralSyncOrderAPI extends CoralBase {
    public String startTime;
    public String endTime;
    @SerializedName("data")
    public Body doc;

    public class Body {
        public String status;
        /**
         * 订单ID
         */
        public String unionPayTransNumber;
    }
}
