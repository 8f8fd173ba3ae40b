/*
 * Request body for placing an order: buyer, invoice, region, a payment split across card, shopping
 * card and points, and a list of line items. Every amount and identifier is a string, so callers
 * format numbers before filling it in. Only isCITICAll is a primitive boolean, so it is false
 * unless set.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

public class CoralAddProductOrderModel {
    public String type;
    public String remark;
    public String payCardAmount;
    public String phone;
    public String buyerUserName;
    public String payAmount;
    public String invoiceHead;
    public String invoiceType;

    public String province;
    public String provinceId;
    public String city;
    public String cityId;
    public String county;
    public String countyId;

    public String memberCommunityId;

    public String channelId;
    public String deliveryAddress;
    public String deliveryCity;

    public String orderCityName;

    public String orderSource;
    public String shakeId;
    public String shoppingCardAmount;//购物卡使用金额
    public String points; // 积分使用数量
    public String cardNumber;//购物卡卡号
    public String trophyId;
    public String winnerId;
    public String trophyType;
    public boolean isCITICAll;

    /**
     * Null until a caller assigns a list; each entry is one product line.
     */
    public ArrayList<Item> products;

    public static class Item {
        /**
         * Fills every field in one call; the last argument is stored as productImageUrl.
         */
        public Item(String productId, String shoppingCartId, String quantity, String productSpecificationsCode
                , String activitiesId, String oomImg) {
            this.productId = productId;
            this.shoppingCartId = shoppingCartId;
            this.quantity = quantity;
            this.productSpecificationsCode = productSpecificationsCode;
            this.activitiesId = activitiesId;
            this.productImageUrl = oomImg;
        }

        /**
         * The no-argument form leaves all fields null, for callers or Gson that set fields one by
         * one.
         */
        public Item(){

        }
        public String productId;
        public String shoppingCartId;
        public String quantity;
        public String productSpecificationsCode;
        public String activitiesId;
        public String productImageUrl;
    }
}
