/*
 * Holds the list of product items in the field content.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

/**商品清单*/
public class CoralProduct{

    public ArrayList<CoralProductItem> content; //产品列表

}
