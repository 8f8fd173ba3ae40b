/*
 * Gives every wrapper the one adapter passed to its constructor; the reference never changes
 * afterwards.
 */
package com.bellelin.coral.api;

import retrofit.RestAdapter;

/** Base of the Api wrappers: holds the shared adapter they create their services from. */
public abstract class CoralApi {

    protected final RestAdapter sRestAdapter;

    protected CoralApi(RestAdapter restAdapter) {
        sRestAdapter = restAdapter;
    }
}
