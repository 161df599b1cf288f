/*
 * Saves and reads recent-search text for JavaScript in the private RECENT_SEARCHES shared
 * preferences, storing each value under a SHA-256 hash of the caller's key rather than the key
 * itself; store and fetch hash the same way, so a value saved under a key is found again with that
 * key.
 */
package au.com.bt.panorama.reactnative.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RecentSearches extends ReactContextBaseJavaModule {
  public static final String PREFERENCES_NAME = "RECENT_SEARCHES";

  public RecentSearches(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName(){
    return "RecentSearches";
  }

  /**
   * Hashes the key's bytes in the platform default charset and Base64-encodes the 32-byte digest;
   * the DEFAULT flag gives 44 characters plus a trailing newline. If SHA-256 is unavailable it
   * logs and returns null.
   */
  private String getHashedKey(String key) {
    String hashedKey = null;

    try {
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
      messageDigest.update(key.getBytes());
      hashedKey = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
    } catch (NoSuchAlgorithmException e) {
      Log.e(Build.MODEL, "Failed to encrypt the key");
    }
    return hashedKey;
  }

  @ReactMethod
  public void storeRecentSearches( String key, String values){
    SharedPreferences.Editor sharedPreferencesEditor = this.getReactApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
    sharedPreferencesEditor.putString(getHashedKey(key), values);
    // apply writes to disk in the background but updates the in-memory preferences at once, so a
    // fetch right after sees the new value.
    sharedPreferencesEditor.apply();
  }

  @ReactMethod
  public void fetchRecentSearches(String key, Promise promise){
    SharedPreferences sharedPreferences = this.getReactApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    String hashedKey = getHashedKey(key);

    // A key that was never stored gives an empty string, not null.
    String recentSearches= sharedPreferences.getString(hashedKey,"");
    final WritableMap resultMap = Arguments.createMap();
    resultMap.putString("searches", recentSearches);

    promise.resolve(resultMap);
  }

}
