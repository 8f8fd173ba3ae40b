/*
 * Keeps an in-memory cart item count backed by the app's SecurePreferences, and tells registered
 * listeners when the stored value changes. setCountTotal writes the value, and the preference
 * change callback reads it back and notifies listeners. A single instance is shared, and its
 * fields are touched without locking.
 */
package com.bellelin.coral.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellelin.coral.CoralApplication;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartHelper implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String KEY_SHOPPING_CAT_COUNT_TOTAL = "shopping_cat_count_total";

    final SecurePreferences preferences;

    int countTotal;

    /**
     * Registered listeners in order of registration; registering the same listener twice keeps
     * only one entry.
     */
    final List<OnShoppingCatCountTotalChangeListener> listeners;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    static volatile ShoppingCartHelper helper;

    public void registerOnShoppingCatCountTotalChangeListener(OnShoppingCatCountTotalChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterOnShoppingCatCountTotalChangeListener(OnShoppingCatCountTotalChangeListener listener) {
        listeners.remove(listener);
    }

    public static ShoppingCartHelper getInstance(Context context) {
        if (helper == null) {
            synchronized (ShoppingCartHelper.class) {
                if (helper == null) {
                    helper = new ShoppingCartHelper(context);
                }
            }
        }
        return helper;
    }

    private ShoppingCartHelper(Context context) {
        final CoralApplication app = CoralApplication.get(context);
        this.preferences = app.getSecurePreferences();
        // Subscribes before reading the initial count, so writes made through preferences update
        // countTotal from then on.
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        this.countTotal = this.preferences.getInt(KEY_SHOPPING_CAT_COUNT_TOTAL, 0);
        this.listeners = new ArrayList<OnShoppingCatCountTotalChangeListener>();
    }

    /**
     * Unregisters from preferences and drops all listeners, but the same instance stays in helper
     * and no method here registers it again.
     */
    public void reset() {
        countTotal = 0;
        listeners.clear();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public int getCountTotal() {
        return countTotal;
    }

    public void setCountTotal(int countTotal) {
        this.countTotal = countTotal;
        // apply() writes asynchronously; countTotal is updated at once, and listeners are notified
        // later through onSharedPreferenceChanged.
        preferences.edit().putInt(KEY_SHOPPING_CAT_COUNT_TOTAL, this.countTotal).apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // SecurePreferences reports changes under its encrypted key name, so the plain key is
        // encrypted before being compared.
        final String secreteKey = SecurePreferences.encrypt(KEY_SHOPPING_CAT_COUNT_TOTAL);
        if (secreteKey.equals(key)) {
            // Re-reads the stored value, falling back to the current count, then pushes it to
            // every listener.
            countTotal = preferences.getInt(KEY_SHOPPING_CAT_COUNT_TOTAL, countTotal);
            for (OnShoppingCatCountTotalChangeListener listener : listeners) {
                listener.onShoppingCatCountTotalChanged(countTotal);
            }
        }
    }

    public static interface OnShoppingCatCountTotalChangeListener {
        void onShoppingCatCountTotalChanged(int countTotal);
    }
}
