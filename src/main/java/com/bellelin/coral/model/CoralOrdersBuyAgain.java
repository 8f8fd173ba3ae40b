/*
 * Buy-again result: a result string plus the cart entry's order, user, product and cart ids.
 */
package com.bellelin.coral.model;

/**再次来购买json*/
public class CoralOrdersBuyAgain {

    public class  OrderShoppingCartEntity{
        public String orderId; //订单Id
        public String userId; //用户Id
        public String productId; //产品Id
        public String shoppingCartId; //购物车主键Id
    }

    public String result;

    public OrderShoppingCartEntity orderShoppingCartEntity;

}
