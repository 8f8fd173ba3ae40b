/*
 * Payment type options held as a data list of entries, each with a name and a type string.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

/**支付接口参数对象*/
public class CoralPayTypeModel extends CoralBase {

    public class Body{
        public String name;
        public String type;
    }

    /**传递键 data*/
    public ArrayList<Body> data;
}
