/*
 * Service-order placement response whose result string comes from JSON key data and is stored in
 * doc.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

/**下服务订单时候返回的信息*/
public class CoralOrderServiceBack extends CoralBase {

    public class Body {
        public String result;
    }

    @SerializedName("data")
    public Body doc;
}
