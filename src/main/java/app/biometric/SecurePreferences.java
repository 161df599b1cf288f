/*
 * Holds the app's secret settings in one EncryptedSharedPreferences file, keyed by SecurityKeys
 * enum names. init must run with a Context before any read or write, because every method uses the
 * static prefs field it sets.
 */
package app.biometric;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;

import au.com.bt.panorama.reactnative.modules.SecurityKeys;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

public class SecurePreferences {

    private static final String logTag = "i";
    private static SharedPreferences prefs;

    @SuppressLint("CommitPrefEdits")
    public static void remove(SecurityKeys key) {
        prefs.edit()
                .remove(key.name())
                .apply();
    }

    public static String getValue(SecurityKeys key) {
        return getValueOrDefault(key, null);
    }

    public static String getValueOrDefault(SecurityKeys key, String defaultValue) {
        return prefs.getString(key.name(), defaultValue);
    }

    /**
     * Key names are encrypted deterministically with AES-SIV so lookups by name still work, and
     * values with AES-GCM, under a master key kept in the Android keystore. A failure is only
     * logged, and prefs keeps its previous value.
     */
    public static void init(Context context) {
        try {
            prefs = EncryptedSharedPreferences.create(
                    "secure_user_prefs",
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            Log.e(logTag, "Error initializing preferences", e);
        }
    }

    /**
     * apply updates the in-memory copy at once and writes to disk in the background, so a
     * following getValue already sees the new value.
     */
    @SuppressLint("CommitPrefEdits")
    public static void putString(SecurityKeys key, String value) {
        prefs.edit()
                .putString(key.name(), value)
                .apply();
    }
}
