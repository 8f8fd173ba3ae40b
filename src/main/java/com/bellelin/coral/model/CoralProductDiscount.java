/*
 * Discounted product list, nested as data.content.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

/**
 * 已优惠商品信息
 * */
public class CoralProductDiscount extends CoralPagedData<CoralProductPreView> {

    public CoralDiscount data;

    /**
     * Requires data to be present, because it is dereferenced without a check.
     */
    @Override
    public ArrayList<CoralProductPreView> getData() {
        return data.content;
    }

    public class CoralDiscount{

        public ArrayList<CoralProductPreView> content;

    }
}
