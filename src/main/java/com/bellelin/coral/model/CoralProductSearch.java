/*
 * Describes a product search reply: a request id plus a data wrapper whose content list holds one
 * ProductContent per hit, with city, pricing, image, timing, activity and sales fields.
 */
package com.bellelin.coral.model;

import java.util.List;

public class CoralProductSearch extends CoralBase {

    public String requestId;
    public Data data;


    public class Data {
        public List<ProductContent> content;
        public class ProductContent {
            public String cityId;
            public String cityName;
            public String productId;
            public String productName;
            public String productSubtitle;
            public String label;
            public String productPrice;
            public String activitiesPrice;
            public String marketPrice;
            public String indexmobileUrl_tumb;
            public String rowAddTime;
            public String rowUpdateTime;
            public String keyword;
            public String productTypeCode;
            public String productTypeName;
            /**
             * stock is the only numeric field here. Every other value, including prices and
             * monthly sales, stays a String and must be parsed before any arithmetic.
             */
            public int stock;
            public String monthlySales;	//销售
            public String productStatus;
            public String activitiesId;
            public String indextouchUrl_tumb;
            public String activitiesProductName;
            public String activitiesType;
        }
    }
}
