/*
 * Routes biometric checks and authentication through a handler obtained from the
 * FingerprintProvider in ServiceRegistry. Each public call asks the provider for a fresh
 * BiometricHandler and treats a null handler as no biometric support. BaseBiometricHandler does
 * the work by forwarding to a FingerprintDialogBase delegate chosen by its subclass.
 * Authentication results come back through AuthCallback, with dialog result codes mapped to
 * BiometricError values.
 */
package app.auth.model;

import android.content.Context;

import app.fingerprint.base.FingerprintDialogBase;
import app.fingerprint.base.FingerprintProvider;
import app.fingerprint.base.SupportFingerprintDialog;

import com.dorrifen.banking.android.logon.commons.FingerprintAuthenticator;

import authoptions.AuthOptions;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import services.ServiceRegistry;

/**
 * Wrapper around the biometric functionality
 */
public enum BiometricGateway {
	INSTANCE;

	/**
	 * Looked up once, when the enum constant is created; a null lookup would make every method
	 * below throw NullPointerException.
	 */
	private final FingerprintProvider biometricProvider;

	private BiometricGateway() {
		biometricProvider = ServiceRegistry.INSTANCE
				.get(FingerprintProvider.class);
	}

	/**
	 * Returns false when the provider yields no handler; otherwise defers to the handler, which in
	 * BaseBiometricHandler checks for enrolled fingerprints.
	 */
	public boolean isBiometricAvailable(Context context,
			BiometricType biometricType) {

		BiometricHandler dialog = biometricProvider
				.createDialog(context);
		if (dialog == null) {
			return false;
		}
		return dialog.isAvailable(context);
	}

	/**
	 * In BaseBiometricHandler this answers whether fingerprint hardware is present, via the
	 * delegate's isHardwareAvailable; false when there is no handler.
	 */
	public boolean isRegistered(Context context) {
		BiometricHandler dialog = biometricProvider
				.createDialog(context);
		if (dialog == null) {
			return false;
		}
		return dialog.isRegistered(context);
	}

	/**
	 * Cancels the currently running authentication process.
	 */
	public void cancelAuthentication(Context context) {
		// Stops whatever handler the provider returns for this context; when the provider returns
		// null the call does nothing.
		BiometricHandler dialog = biometricProvider
				.createDialog(context);
		if (dialog != null) {
			dialog.stop();
		}
	}

	public void authenticate(final FingerprintManagerCompat.CryptoObject cryptoObject, final Context context,
			BiometricType type, final AuthCallback callback, AuthOptions options) {
		BiometricHandler dialog = biometricProvider
				.createDialog(context);
		// Checked before delegating, so NOT_AVAILABLE reaches the callback at once, and the
		// handler's own NOT_REGISTERED check runs only when fingerprints are enrolled.
		if ((dialog == null) || (!dialog.isAvailable(context))) {
			callback.onError(BiometricError.NOT_AVAILABLE);
			return;
		}

		dialog.authenticate(cryptoObject, context, callback, options);
	}

	public static enum BiometricError {
		NOT_AVAILABLE, NOT_REGISTERED, DETECTION_ERROR, CANCELLED, API_FAILURE, OPTED_PASSWORD, FAILURE_TRY_AGAIN;

	}

	public static interface BiometricHandler {

		public boolean isEnabled();

		public boolean isAvailable(Context context);

		public boolean isRegistered(Context context);


		public void authenticate(final FingerprintManagerCompat.CryptoObject cryptoObject, final Context context, final AuthCallback callback, AuthOptions dialogOptions);

		public void stop();
	}

	public static abstract class BaseBiometricHandler implements
			BiometricHandler {

		protected FingerprintDialogBase delegate;

		/**
		 * createDelegate runs from this constructor, before a subclass's own fields are
		 * initialised, so an override must not depend on them.
		 */
		public BaseBiometricHandler() {
			this.delegate = createDelegate();
		}

		public abstract FingerprintDialogBase createDelegate();

		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public boolean isAvailable(Context context) {
			return delegate.hasEnrolledFingerprints(context);
		}

		@Override
		public void stop() {
			delegate.cancelAuthentication();
		}

		@Override
		public boolean isRegistered(Context context) {
			return delegate.isHardwareAvailable(context);
		}

		@Override
		public void authenticate(final FingerprintManagerCompat.CryptoObject cryptoObject, final Context context,
				final AuthCallback callback, AuthOptions dialogOptions) {
			// A missing sensor is reported as NOT_REGISTERED without showing the dialog.
			if (!isRegistered(context)) {
				callback.onError(BiometricError.NOT_REGISTERED);
			} else {

				delegate.showDialog(cryptoObject, context,
						new FingerprintDialogBase.DismissCallback() {
							@Override
							public void onDialogClosed(int result) {
								// 0: authenticated, 4: user chose password, 16: detection error
								switch (result) {
								case 0: {
									callback.onSuccess();
									break;
								}
								case 4: {

									callback.onError(BiometricError.OPTED_PASSWORD);
									break;
								}
								case 16: {
									callback.onError(BiometricError.DETECTION_ERROR);
									break;
								}
								// Any result other than the three listed codes is treated as the
								// user cancelling.
								default: {
									callback.onError(BiometricError.CANCELLED);
									break;
								}
								}
							}
						}, dialogOptions);
			}
		}
	}

	public static class LogonBiometricHandler extends BaseBiometricHandler {
		@Override
		public FingerprintDialogBase createDelegate() {
			return new FingerprintAuthenticator();
		}
	}

	public static class FallbackBiometricHandler extends BaseBiometricHandler {
		@Override
		public FingerprintDialogBase createDelegate() {
			return new SupportFingerprintDialog();
		}
	}

	/**
	 * Results arrive either at once, for NOT_AVAILABLE and NOT_REGISTERED, or later when the
	 * dialog's DismissCallback fires.
	 */
	public static interface AuthCallback {
		public void onSuccess();

		public void onError(BiometricError error);
	}
}
