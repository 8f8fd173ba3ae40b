/*
 * Buy-again response whose data object holds the result list under key content, together with an
 * int shoppingCartNum.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**再次来购买类*/
public class CoralOrdersBuyAgainListNum extends CoralBase {

    public class CoralOrdersBuyAgainInner{

        @SerializedName("content")
        public ArrayList<CoralOrdersBuyAgain> info;

        public int shoppingCartNum;
    }

    @SerializedName("data")
    public CoralOrdersBuyAgainInner data;

}
