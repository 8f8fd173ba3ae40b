/*
 * Paged list of price-activity products held in a wrapper that carries two alternative lists.
 */
package com.bellelin.coral.model;

import java.util.ArrayList;

/**
 * 合理价
 */
public class CoralReasonablePriceList extends CoralPagedData<CoralReasonPrice> {

    public CoralReasonablePriceListImpl data;

    @Override
    public ArrayList<CoralReasonPrice> getData() {
        // Prefers activitiesCommodityResultList and falls back to productAcitvitiesInfoList only
        // when the first is null. An empty first list is still returned even if the second has
        // items, and data must be set before this call.
        return data.activitiesCommodityResultList == null ?
                data.productAcitvitiesInfoList : data.activitiesCommodityResultList;
    }

    public static class CoralReasonablePriceListImpl {
        public ArrayList<CoralReasonPrice> activitiesCommodityResultList;
        public ArrayList<CoralReasonPrice> productAcitvitiesInfoList;
        public String merchantId;
    }
}
