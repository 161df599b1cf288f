/*
 * Exposes sign-in operations to JavaScript: reporting auth state, registering and unlocking with
 * biometrics, PIN or password, updating stored secrets, and clearing stored logon data. Most
 * methods read fields from the params map and pass them, with a PromiseCallback wrapping the JS
 * promise, to the PanoLogonHelper singleton, which settles the promise later. A failed-PIN counter
 * lives in PreferenceStore under INVALID_PIN_ATTEMPTS_KEY. Failed passcode unlocks increment it,
 * and the get and reset methods read it or set it to zero. The lifecycle listener is only
 * registered in initialize, so the pause and destroy hooks fire only after that call.
 */
package au.com.bt.panorama.reactnative.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appdynamics.eumagent.runtime.InfoPoint;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import preferences.PreferenceKey;

import app.auth.model.BiometricGateway;
import app.auth.model.SecurityType;
import app.auth.model.SecurityTypeManager;

import errors.BiometryError;
import errors.ReportableError;
import errors.SecureEnclaveError;

import app.biometric.AppDynamicsSetup;
import app.biometric.PanoLogonHelper;
import app.biometric.KeystoreCipher;
import app.biometric.PromiseCallback;
import app.biometric.BiometricsHelper;
import app.biometric.LoginMode;
import app.biometric.SecurePreferences;

import restriction.RestrictionChecker;

import storage.PreferenceStore;

/**
 * React Native bridge for simplified sign-in. Every method settles its promise through this module
 * or a PromiseCallback, and the lifecycle hooks cancel any biometric prompt when the host pauses or
 * is destroyed.
 */
@ReactModule(name = SimplifiedSignInService.NAME)
public class SimplifiedSignInService extends ReactContextBaseJavaModule implements LifecycleEventListener {
  /**
   * The annotation and getName both use this one constant, so the name JavaScript sees cannot
   * drift between them.
   */
  static final String NAME = "SimplifiedSignInService";
  /**
   * Keys read from the params maps sent by JavaScript; LOGIN_OPTION is also the key written into
   * the getAuthState response.
   */
  private static final String USERNAME = "username";
  private static final String PASSWORD = "password";
  private static final String SECRET = "secret";
  private static final String PIN = "pin";
  private static final String LOGIN_OPTION = "loginOption";

  public SimplifiedSignInService(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   *
   * @return The native module name to be used in JavaScript
   */
  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Get the auth state for the current user.
   */
  @ReactMethod
  @InfoPoint
  public void getAuthState(final Promise promise) {

    final WritableMap response = Arguments.createMap();

    // The restriction check runs first, so a restricted device has its stored logon data wiped and
    // resolves RESTRICTED without any hardware probing.
    if (RestrictionChecker.isRestricted()) {

      // These are the same two clearing steps that clearSimplifedLogon performs.
      clearSilverFuelLogonDetails();
      PanoLogonHelper.INSTANCE.clearStoredCredentials();

      response.putBoolean("success", true);
      response.putString(LOGIN_OPTION, LoginMode.RESTRICTED.name());
      promise.resolve(response);

      return;
    }

    final ReactApplicationContext context = getReactApplicationContext();
    final PanoLogonHelper authService = PanoLogonHelper.INSTANCE;
    // Fingerprint and face are only probed when secure hardware is supported, so without it both
    // flags stay false.
    final boolean supported = KeystoreCipher.supportsSecureHardware();
    String loginOption;
    boolean touchIdAvailable = false;
    boolean faceIdAvailable = false;

    if (supported) {
      touchIdAvailable = authService.supportsFingerprint(context);
      faceIdAvailable = authService.supportsFace(context);
    }

    // The SilverFuel architecture takes the login option from SecurityTypeManager; any other
    // architecture takes it from the helper's own security type.
    if (authService.isSilverFuel()) {
      final SecurityType enabledType = SecurityTypeManager.INSTANCE.getEnabledSecurityType();
      // app.biometric.SecurityType.valueOf maps by enum constant name; it holds every
      // app.auth.model.SecurityType name. No enabled type falls back to DEFAULT.
      final LoginMode loginOptionEnum = enabledType != null ? LoginMode.fromSecurityType(app.biometric.SecurityType.valueOf(enabledType.name())) : LoginMode.DEFAULT;
      loginOption = loginOptionEnum.name();
    } else {
      loginOption = LoginMode.fromSecurityType(authService.getSecurityType()).name();
    }

    response.putBoolean("success", true);
    response.putString("simplifiedSignInArchitecture", authService.getArchitecture().name());
    response.putBoolean("touchIdAvailable", touchIdAvailable);
    response.putBoolean("faceIdAvailable", faceIdAvailable);
    // True if either flag is true; for example, fingerprint present and face absent gives true.
    response.putBoolean("biometricsAvailable", touchIdAvailable || faceIdAvailable);
    response.putString(LOGIN_OPTION, loginOption);

    promise.resolve(response);
  }

  /**
   * Do a biometrics logon with secret.
   */
  @ReactMethod
  @InfoPoint
  public void biometricsLogonWithSecret(final Promise promise) {

    final ReactApplicationContext context = getReactApplicationContext();
    // The null second argument goes straight to startBiometricAuth, and the promise is settled by
    // the callback when authentication finishes.
    final PromiseCallback callback = new PromiseCallback(promise);

    BiometricsHelper.instance.startBiometricAuth(context, null, callback);
  }

  /**
   * Register biometrics logon with secret data.
   * Rejects when biometrics are not available on the device.
   */
  @ReactMethod
  @InfoPoint
  public void registerBiometricsLogonWithSecret(final ReadableMap params, final Promise promise) {

    final ReactApplicationContext context = getReactApplicationContext();
    final PanoLogonHelper authService = PanoLogonHelper.INSTANCE;
    // Unlike getAuthState, both probes run before the hardware check. Registration still proceeds
    // only with secure hardware and at least one biometric type.
    final boolean touchAvailable = authService.supportsFingerprint(context);
    final boolean faceAvailable = authService.supportsFace(context);
    final boolean supported = KeystoreCipher.supportsSecureHardware();

    if (supported && (touchAvailable || faceAvailable)) {

      final String username = params.getString(USERNAME);
      final String secret = params.getString(SECRET);

      authService.registerBiometric(username, secret, new PromiseCallback(promise));

    } else {

      // Rejects with code "500" and the error enum's name as the message.
      promise.reject("500", BiometryError.BIOMETRY_NOT_AVAILABLE.name());
    }
  }

  /**
   * Clear the current user's simplified logon details.
   */
  @ReactMethod
  @InfoPoint
  public void clearSimplifedLogon(final Promise promise) {

    // Stored preferences are cleared before the helper's credentials, and the promise resolves
    // with success without checking either step.
    clearSilverFuelLogonDetails();
    PanoLogonHelper.INSTANCE.clearStoredCredentials();

    final WritableMap response = Arguments.createMap();
    response.putBoolean("success", true);

    promise.resolve(response);
  }

  /**
   * Perform a passcode logon with secret data.
   */
  @ReactMethod
  @InfoPoint
  public void passcodeLogonWithSecret(final ReadableMap params, final Promise promise) {
    final String pin = params.getString(PIN);

    // Only onError is overridden, so a successful unlock is settled by PromiseCallback's own
    // handling.
    PanoLogonHelper.INSTANCE.unlockWithPassword(pin, new PromiseCallback(promise) {
      @Override
      public void onError(String message, ReportableError failure) {
        // Count the failed attempt
        PasscodeServiceKeys key = PasscodeServiceKeys.INVALID_PIN_ATTEMPTS_KEY;
        // A missing value counts as 0, so the first failure stores 1; a stored 2 becomes 3.
        int count = PreferenceStore.getInt(key, 0) + 1;
        PreferenceStore.putInt(key, count);
        // A failed PIN resolves with an empty map instead of rejecting, so the counter is the only
        // record of the failure.
        promise.resolve(new WritableNativeMap());
      }
    });
  }

  /**
   * Get the number of verify passcode attempts.
   */
  @ReactMethod
  @InfoPoint
  public void getVerifyPinAttempts(final Promise promise) {

    final PasscodeServiceKeys key = PasscodeServiceKeys.INVALID_PIN_ATTEMPTS_KEY;
    // Resolves with 0 when no failure has ever been counted.
    final int count = PreferenceStore.getInt(key, 0);

    promise.resolve(count);
  }

  /**
   * Same as getVerifyPinAttempts.
   */
  @ReactMethod
  @InfoPoint
  public void getVerifyPinAttemptsWithSecret(final Promise promise) {

    getVerifyPinAttempts(promise);
  }

  /**
   * Reset the number of verify passcode attempts.
   */
  @ReactMethod
  @InfoPoint
  public void resetVerifyPinAttempts(final Promise promise) {

    final PasscodeServiceKeys key = PasscodeServiceKeys.INVALID_PIN_ATTEMPTS_KEY;
    // Looks the key up again by its name through fromKey before writing zero to it.
    final PasscodeServiceKeys resolvedKey = PasscodeServiceKeys.fromKey(key.getName());

    PreferenceStore.putInt(resolvedKey, 0);

    promise.resolve(true);
  }

  /**
   * Same as resetVerifyPinAttempts.
   */
  @ReactMethod
  @InfoPoint
  public void resetVerifyPinAttemptsWithSecret(final Promise promise) {

    resetVerifyPinAttempts(promise);
  }

  /**
   * Register passcode logon with secret data.
   */
  @ReactMethod
  @InfoPoint
  public void registerPasscodeLogonWithSecret(final ReadableMap params, final Promise promise) {
    final String username = params.getString(USERNAME);
    final String secret = params.getString(SECRET);
    final String pin = params.getString(PIN);

    // The username, secret and PIN are all passed straight through, with no check for missing
    // values.
    PanoLogonHelper.INSTANCE.registerPin(username, secret, pin, new PromiseCallback(promise));
  }

  /**
   * Register password logon for the given username.
   */
  @ReactMethod
  @InfoPoint
  public void registerPasswordLogonWithSecret(final ReadableMap params, final Promise promise) {

    final String username = params.getString(USERNAME);

    // Only the username is read, and no secret is stored for password logon.
    PanoLogonHelper.INSTANCE.registerPassword(username, new PromiseCallback(promise));
  }

  /**
   * Update the stored secret for the biometrics or PIN login option. Any other option rejects.
   */
  @ReactMethod
  @InfoPoint
  public void updateSecret(final ReadableMap params, final Promise promise) {

    final String loginOption = params.getString(LOGIN_OPTION);

    // Matching ignores case, so "pin" or "Biometrics" match. A missing option gives null, and
    // equalsIgnoreCase(null) is false, so it falls through to the rejection.
    if (LoginMode.BIOMETRICS.name().equalsIgnoreCase(loginOption)) {

      final String username = params.getString(USERNAME);
      final String secret = params.getString(SECRET);

      // Unlike registerBiometricsLogonWithSecret, this path re-registers without checking secure
      // hardware or biometric availability.
      PanoLogonHelper.INSTANCE.registerBiometric(username, secret, new PromiseCallback(promise));

    } else if (LoginMode.PIN.name().equalsIgnoreCase(loginOption)) {

      final String username = params.getString(USERNAME);
      final String secret = params.getString(SECRET);
      final String pin = params.getString(PIN);

      PanoLogonHelper.INSTANCE.registerPin(username, secret, pin, new PromiseCallback(promise));
    } else {

      promise.reject("500", SecureEnclaveError.SE_REGISTRATION_FAILED.name());
    }
  }

  /**
   * Get the active customer number.
   */
  @ReactMethod
  @InfoPoint
  public void getCustomerNumber(final Promise promise) {

    // Reads from SecurePreferences, not PreferenceStore, so clearSilverFuelLogonDetails does not
    // remove this value.
    final String customerNumber = SecurePreferences.getValue(SecurityKeys.CUSTOMER_ID);

    promise.resolve(customerNumber);
  }

  /**
   * Clears the saved user details used for simplified logon.
   */
  private void clearSilverFuelLogonDetails() {

    logVerbose("Clearing SF details");

    // Removes the customer id and temporary credentials, the chosen security and biometric types,
    // and SilverFuel registration state. It then removes the salt, iterations, IV and AES length
    // for both the password and customer id encryption, and finally the simple-login and upgrade
    // flags.
    PreferenceStore.remove(PreferenceKey.CUSTOMER_ID);
    PreferenceStore.remove(PreferenceKey.OLD_CUSTOMER_ID_SAVED);
    PreferenceStore.remove(PreferenceKey.CUSTOMER_ID_TEMP);
    PreferenceStore.remove(PreferenceKey.CUSTOMER_PASSWORD_TEMP);
    PreferenceStore.remove(PreferenceKey.PREF_SECURITY_TYPE);
    PreferenceStore.remove(PreferenceKey.PREF_BIOMETRIC_TYPE);
    PreferenceStore.remove(PreferenceKey.SILVER_FUEL_PASSWORD_UUID);
    PreferenceStore.remove(PreferenceKey.SILVER_FUEL_UNREGISTER_OUTSTANDING);

    PreferenceStore.remove(PreferenceKey.PASSWORD_ENCRYPTION_SALT);
    PreferenceStore.remove(PreferenceKey.PASSWORD_ENCRYPTION_ITERATIONS);
    PreferenceStore.remove(PreferenceKey.PASSWORD_ENCRYPTION_IV);
    PreferenceStore.remove(PreferenceKey.PASSWORD_ENCRYPTION_AES_LENGTH);

    PreferenceStore.remove(PreferenceKey.CUSTOMER_ID_ENCRYPTION_SALT);
    PreferenceStore.remove(PreferenceKey.CUSTOMER_ID_ENCRYPTION_ITERATIONS);
    PreferenceStore.remove(PreferenceKey.CUSTOMER_ID_ENCRYPTION_IV);
    PreferenceStore.remove(PreferenceKey.CUSTOMER_ID_ENCRYPTION_AES_LENGTH);

    PreferenceStore.remove(PreferenceKey.PREF_SIMPLE_LOGIN_SHOWN);
    PreferenceStore.remove(PreferenceKey.PREF_SHOULD_RESET_SIMPLE_LOGIN);
    PreferenceStore.remove(PreferenceKey.NEW_ENCRYPTION);
    PreferenceStore.remove(PreferenceKey.FINGERPRINT_ENCRYPTION);

    PreferenceStore.remove(PreferenceKey.FINGERPRINT_PASSCODE);

    PreferenceStore.remove(PreferenceKey.IS_SILVERFUEL_UPGRADED);

    // The file is cleared with commit, which writes synchronously, so it is empty before the
    // final log line.
    SharedPreferences preference = getReactApplicationContext().getSharedPreferences("SilverFuelPreference", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preference.edit();
    editor.clear();
    editor.commit();

    logVerbose("SF details cleared");
  }

  /**
   * Writes at error level to logcat and sends the same text to AppDynamics.
   */
  private void logError(final String errorMessage) {
    Log.e("SimplifiedSignInService", errorMessage);
    AppDynamicsSetup.logMessage(errorMessage);
  }

  /**
   * Verbose-level counterpart of logError, also forwarded to AppDynamics.
   */
  private void logVerbose(final String message) {
    Log.v("SimplifiedSignInService", message);
    AppDynamicsSetup.logMessage(message);
  }

  @Override
  public void initialize() {
    super.initialize();
    // Registers this module for host lifecycle events; without this call, the pause and destroy
    // cancellation below never runs.
    getReactApplicationContext().addLifecycleEventListener(this);
  }

  /**
   * Does nothing, so an authentication cancelled on pause is not restarted.
   */
  @Override
  public void onHostResume() {
  }

  @Override
  public void onHostPause() {
    // Cancels any running biometric authentication when the host pauses; onHostDestroy does the
    // same.
    BiometricGateway.INSTANCE.cancelAuthentication(getReactApplicationContext());
  }

  @Override
  public void onHostDestroy() {
    BiometricGateway.INSTANCE.cancelAuthentication(getReactApplicationContext());
  }
}
