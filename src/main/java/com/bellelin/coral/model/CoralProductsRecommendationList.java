/*
 * Paged list of recommended products; getData exposes the data field directly, so it returns null
 * when no list was set.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

/**
 * 产品推荐列表 运用在实体店列表，产品列表等等
 */
public class CoralProductsRecommendationList extends CoralPagedData<CoralProductsRecommendation> {
    @Override
    public ArrayList<CoralProductsRecommendation> getData() {
        return data;
    }

    public ArrayList<CoralProductsRecommendation> data;
}
