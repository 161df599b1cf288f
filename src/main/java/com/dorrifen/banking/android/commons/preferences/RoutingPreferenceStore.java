/*
 * Opens a private SharedPreferences file for each key, named by the key's store name, so keys that
 * share a store name read and write the same file.
 */
package com.dorrifen.banking.android.commons.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import preferences.PreferenceKey;
import preferences.PreferenceStore2;

/** Routes each key to the SharedPreferences file that its store name names. */
public class RoutingPreferenceStore implements PreferenceStore2 {

    private final Context context;

    public RoutingPreferenceStore(Context context) {
        // Keeps the application context rather than the one passed in, so a given activity is not
        // held by the store.
        this.context = context.getApplicationContext();
    }

    @Override
    public SharedPreferences getStore(PreferenceKey key) {
        return context.getSharedPreferences(key.getStoreName(), Context.MODE_PRIVATE);
    }
}
