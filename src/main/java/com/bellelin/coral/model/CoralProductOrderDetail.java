/*
 * Product order detail read from JSON key data into order: an optional invoice, the ordered items
 * in arrAPPProductOrderItem, and order-level delivery, payment, card and status fields. All values
 * are Strings, including sumNumber, which CoralOrderProduct holds as an int.
 */
package com.bellelin.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**产品订单详情*/
public class CoralProductOrderDetail extends CoralBase {

    @SerializedName("data")
    public CoralProductOrder order;

    public static class CoralProductOrder {

        /**
         * Static nested, so it can be created without an enclosing order instance; it holds the
         * invoice's header, amount, type, serial and print flags.
         */
        public static class Invoice {
            public String rowAddTime;
            public String rowUpdateTime;
            public String invoiceSource;
            public String invoiceAmount;
            public String userId;
            public String invoiceId;
            public String isprint;
            public String canprint;
            public String invoiceHead;
            public String ticketingTime;
            public String invoiceName;
            public String invoiceType;
            public String invoiceSerial;
        }

        /**
         * One ordered line: product, activity, SKU, quantity, amount, image URL and appraisal
         * status.
         */
        public static class Products {

            public String productId;
            public String activitiesId;
            public String activitiesType;
            public String productName;
            public String url;
            public String quantity;
            public String amount;
            public String skuCode;
            public String productAppraisalStatus;
            public String orderItemId;
            public String skuCodeName;
        }


        public Invoice invoice;
        /**
         * The field name matches JSON key arrAPPProductOrderItem, as in CoralOrderProduct.
         */
        public List<Products> arrAPPProductOrderItem;

        public String provinceId;
        public String deliveryAddress;
        public String exchangeAmount;
        public String sumNumber;
        public String allAmount;
        public String buyerUserId;
        public String orderEndTime;
        public String cityId;
        public String shoppingCardAmount;
        public String orderId;
        public String orderCityName;
        public String countyId;
        public String province;
        public String payCardNumber;
        public String payCardAmount;
        public String rowAddTime;
        public String city;
        public String deliveryStatus;
        public String phone;
        /**
         * productList is a String here, separate from the parsed arrAPPProductOrderItem list.
         */
        public String productList;
        public String payAmount;
        public String orderSource;
        public String payTime;
        public String buyerUserName;
        public String remark;
        public String status;
        public String county;
    }
}
