/*
 * Polling response whose data holds a business type, description and switch value, all as Strings.
 */
package com.bellelin.coral.model;

/**轮询接口返回的数据实体*/
public class CoralPaymentStatus extends CoralBase {

    public class Data{
        public String businessType;
        public String businessDescription;
        public String businessSwitch;
    }

    public Data data;
}
