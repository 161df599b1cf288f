package support;

import android.app.Application;

import app.auth.model.DeviceRegistrar;
import app.biometric.AppDynamicsSetup;
import app.biometric.SecurePreferences;

import org.dorrifen.silverfuel.SilverFuel;

/**
 * Starts what nothing else starts: the secure preferences, the monitoring agent and the SilverFuel
 * client that DeviceRegistrar uses. The client's host can be set with the system property
 * silverfuel.host.
 */
public final class StartupTasks {
    public static final String SILVER_FUEL_HOST_PROPERTY = "silverfuel.host";
    private static final String SILVER_FUEL_ENVIRONMENT = "pro";

    private StartupTasks() {
    }

    public static void run(Application application) {
        SecurePreferences.init(application);
        new AppDynamicsSetup().initialize(application);

        SilverFuel silverFuel = SilverFuel.getInstance(application, false, SILVER_FUEL_ENVIRONMENT);
        String host = System.getProperty(SILVER_FUEL_HOST_PROPERTY);
        if (host != null) {
            silverFuel.setHost(host);
        }
        DeviceRegistrar.INSTANCE.setSilverFuel(silverFuel);
    }
}
