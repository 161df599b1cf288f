package preferences;

import android.content.SharedPreferences;

/** The app's preferences: each {@link PreferenceKey} is kept in the store its getStoreName() names. */
public interface PreferenceStore2 {
    SharedPreferences getStore(PreferenceKey key);
}
