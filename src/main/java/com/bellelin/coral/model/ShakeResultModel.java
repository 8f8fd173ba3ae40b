/*
 * Response whose "data" object, matched by field name without an annotation, carries one shake
 * result. It holds trophy and winner ids, product and sku details, counts and several prices, each
 * a String that callers must parse.
 */
package com.bellelin.coral.model;

public class ShakeResultModel extends CoralBase  {
    public Data data;

    public class Data {
        public String trophyType;
        public String winnerId;
        public String productId;
        public String skuCode;
        public String limitSellingNumber;
        public String trophyId;
        public String marketPrice;
        public String productName;
        public String productPrice;
        public String productUrl;
        public String winnerPoints;
        public String allNumber;
        public String userNumber;
        public String groupTradeSellingPrice;
        public String sellingPrice;
        public String groupReferencePrice;
        public String tradePrice;
    }
}
