/*
 * Product list, nested as data.content.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

/**带分页的产品列表*/
public class CoralProductList extends CoralPagedData<CoralProductItem>{

    public CoralProduct data; //产品

    /**
     * Dereferences data without a check, so data must be present.
     */
    @Override
    public ArrayList<CoralProductItem> getData() {
        return data.content;
    }
}
