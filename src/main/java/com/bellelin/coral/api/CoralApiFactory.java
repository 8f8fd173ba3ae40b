/*
 * Hands out API wrappers that share the adapter passed in at construction, so they all use
 * whatever endpoint, converter and client that adapter carries. A caller may keep a wrapper or ask
 * again for each request, since both reach the same adapter.
 */
package com.bellelin.coral.api;

import retrofit.RestAdapter;

/** The wrappers are stateless, so each getter hands out a new one over the shared adapter. */
public class CoralApiFactory {

    /**
     * Never reassigned; every wrapper built here except the Vitasphere one shares it.
     */
    private final RestAdapter mRestAdapter;

    public CoralApiFactory(RestAdapter restAdapter) {
        mRestAdapter = restAdapter;
    }

    public CoralUserApi getUserApi() {
        return new CoralUserApi(mRestAdapter);
    }

    public CoralOrderApi getOrderApi() {
        return new CoralOrderApi(mRestAdapter);
    }

    public CoralProductApi getProductApi() {
        return new CoralProductApi(mRestAdapter);
    }

    public CoralLifeCircleApi getLifeCircleApi() {
        return new CoralLifeCircleApi(mRestAdapter);
    }

    public CoralShoppingCartApi getShoppingCartApi() {
        return new CoralShoppingCartApi(mRestAdapter);
    }

    public CoralGovernmentAffairsApi getGovernmentAffairsApi() {
        return new CoralGovernmentAffairsApi(mRestAdapter);
    }

    public CoralPaymentApi getPaymentApi() {
        return new CoralPaymentApi(mRestAdapter);
    }

    public CoralNotificationApi getNotificationApi() {
        return new CoralNotificationApi(mRestAdapter);
    }

    public CoralLifeHelperApi getLifeHelperApi() {
        return new CoralLifeHelperApi(mRestAdapter);
    }

    public CoralVitasphereApi getVitasphereApi() {
        // The one exception: the Vitasphere wrapper is built without the shared adapter, so
        // settings made on that adapter do not reach its calls.
        return new CoralVitasphereApi();
    }

    public CoralAppApi getAppApi() {
        return new CoralAppApi(mRestAdapter);
    }

    public CoralEstateApi getEstateApi() {
        return new CoralEstateApi(mRestAdapter);
    }

    public CoralAdApi getAdApi() {
        return new CoralAdApi(mRestAdapter);
    }

    public CoralFlashCardApi getFlashCardApi() {
        return new CoralFlashCardApi(mRestAdapter);
    }
}
