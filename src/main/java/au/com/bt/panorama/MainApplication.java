/*
 * Sets up the process at start: onCreate turns turbo modules off, registers service
 * implementations in the shared registry, starts MobileCore with its extensions, runs start-up
 * tasks, checks secure hardware on a background thread, then initializes the updates controller
 * and tells the Expo lifecycle dispatcher. The React Native host defined here takes its JavaScript
 * bundle from the updates controller and builds its package list from the autolinked packages plus
 * three added by hand.
 */
package au.com.bt.panorama;

import android.content.res.Configuration;

import apphost.ApplicationHost;

import com.BV.LinearGradient.LinearGradientPackage;
import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.Audience;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.Signal;
import com.adobe.marketing.mobile.UserProfile;
import com.airbnb.android.react.lottie.LottiePackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.config.ReactFeatureFlags;
import com.reactnativenavigation.react.NavigationReactNativeHost;
import com.dorrifen.banking.android.commons.preferences.RoutingPreferenceStore;

import app.security.RootDetector;

import expo.modules.ApplicationLifecycleDispatcher;
import expo.modules.ReactNativeHostWrapper;
import expo.modules.updates.UpdatesController;

import app.fingerprint.base.FingerprintProvider;

import java.util.ArrayList;
import java.util.List;

import logging.LogWriter;
import logging.Logger;

import logs.DefaultLogWriter;

import navigation.app.NavigationApplication;

import platform.Platform;
import platform.PlatformService;

import preferences.PreferenceStore2;

import reactpackage.AppReactPackage;

import check.SecurityCheck;

import services.ServiceRegistry;

import app.biometric.BiometricProviderFactory;
import support.PlatformServiceImpl;
import app.biometric.KeystoreCipher;
import support.StartupTasks;

public class MainApplication extends NavigationApplication {

  private static final String TAG = android.app.Application.class.getSimpleName();

  /**
   * Developer support is off, so the bundle is loaded from the file or asset the updates
   * controller names rather than from a dev server.
   */
  private final ReactNativeHost reactNativeHost =
          new NavigationReactNativeHost(this) {
            @Override
            protected String getJSBundleFile() {
              return UpdatesController.getInstance().getLaunchAssetFile();
            }

            @Override
            protected String getBundleAssetName() {
              return UpdatesController.getInstance().getBundleAssetName();
            }

            @Override
            public boolean getUseDeveloperSupport() {
              return false;
            }

            @Override
            @SuppressWarnings("UnnecessaryLocalVariable")
            public List<ReactPackage> getPackages() {
              // The updates controller is initialized with the application context before the list
              // is built; onCreate initializes it as well.
              UpdatesController.initialize(MainApplication.this.getApplicationContext());
              // Autolinked packages come first, then the app's own package and the gradient and
              // animation packages, appended in that order.
              ArrayList<ReactPackage> packages = new PackageList(this).getPackages();
              packages.add(new AppReactPackage());
              packages.add(new LinearGradientPackage());
              packages.add(new LottiePackage());
              return packages;
            }

            @Override
            protected String getJSMainModuleName() {
              return "index";
            }
          };

  public MainApplication() {
    // The wrapper is built with this application and an ApplicationHost and is not kept in a
    // field.
    new ReactNativeHostWrapper(this, new ApplicationHost(this));
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  /**
   * Runs once, from initServices. MobileCore.setApplication(this) sits outside the try, so a failure there
   * reaches onCreate. Failures in the registrations below are only logged, and start-up carries
   * on.
   */
  private void registerExtensions() {
    MobileCore.setApplication(this);
    try {
      Audience.registerExtension();
      Analytics.registerExtension();
      Identity.registerExtension();
      Lifecycle.registerExtension();
      Signal.registerExtension();
      UserProfile.registerExtension();

      // Once MobileCore has started, its callback sets the app ID.
      MobileCore.start(event -> configureAppId(event));
    } catch (Exception ex) {
      Logger.error(TAG, "Failed to register extensions", ex);
    }
  }

  /**
   * Ignores the start event and configures MobileCore with a fixed app ID string.
   */
  private static void configureAppId(Object event) {
    MobileCore.configureWithAppID("ADOBE_APP_ID_PLACEHOLDER");
  }

  private void initServices() {
    ServiceRegistry serviceRegistry = ServiceRegistry.INSTANCE;
    // Each implementation is registered under its interface class, and all five are in place
    // before Platform.init and registerExtensions run.
    serviceRegistry.register(FingerprintProvider.class, new BiometricProviderFactory());
    serviceRegistry.register(LogWriter.class, new DefaultLogWriter());
    serviceRegistry.register(PreferenceStore2.class, new RoutingPreferenceStore(this));
    serviceRegistry.register(SecurityCheck.class, new RootDetector(this));
    serviceRegistry.register(PlatformService.class, new PlatformServiceImpl());
    Platform.init(this);
    registerExtensions();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Configuration changes go to the Expo lifecycle dispatcher after the framework has handled
    // them.
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Turbo modules are switched off before services, start-up tasks and the updates controller
    // are set up.
    ReactFeatureFlags.useTurboModules = false;
    initServices();

    // Start-up tasks run after the services and MobileCore have been registered, so they can look
    // services up in the registry.
    StartupTasks.run(this);

    // Check for secure hardware in secondary thread.
    new Thread(KeystoreCipher::supportsSecureHardware, "check-secure-hardware").start();

    // The dispatcher is told about creation last, after the updates controller is initialized.
    UpdatesController.initialize(this);
    ApplicationLifecycleDispatcher.onApplicationCreate(this);
  }
}
