/*
 * Serializable response whose "data" object becomes a WCGUser. A WCGUser holds start and end times
 * and a list of card records, each with an id, user id, card number, company, owner, type and
 * unit. The nested types implement Serializable as well.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CoralWCGHandler  extends CoralBase implements Serializable{

    public class WCGUser implements Serializable{
        public List<ResultList> resultList;
        public String startTime;
        public String endTime;

        public class ResultList implements Serializable{
            public String _id;
            public String userId;
            public String cardNum;
            public String cardCompany;
            public String cardOwner;
            public String cardType;
            public String cardUnit;
        }
    }

    @SerializedName("data")
    public WCGUser data;

}
