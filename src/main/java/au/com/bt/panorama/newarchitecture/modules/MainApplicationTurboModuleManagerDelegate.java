/*
 * Links a TurboModule manager delegate to native code: initHybrid and canCreateTurboModule are
 * implemented natively, maybeLoadOtherSoLibraries loads their library, and DelegateFactory is the
 * builder that constructs the delegate from a context and a package list.
 */
package au.com.bt.panorama.newarchitecture.modules;

import com.facebook.jni.HybridData;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import java.util.List;

/**
 * TurboModule manager delegate backed by the panorama_appmodules native library.
 */
public class MainApplicationTurboModuleManagerDelegate extends ReactPackageTurboModuleManagerDelegate {

    /**
     * Shared by all instances; volatile so that a load done on one thread is seen by others.
     */
    private static volatile boolean sIsSoLibraryLoaded;

    protected MainApplicationTurboModuleManagerDelegate(ReactApplicationContext reactApplicationContext, List<ReactPackage> packages) {
        super(reactApplicationContext, packages);
    }

    @Override
    protected native HybridData initHybrid();

    native boolean canCreateTurboModule(String moduleName);

    @Override
    protected synchronized void maybeLoadOtherSoLibraries() {
        // The flag is set only after loadLibrary returns, so a load that throws leaves it false
        // and the next call tries again.
        if (!sIsSoLibraryLoaded) {
            SoLoader.loadLibrary("panorama_appmodules");
            sIsSoLibraryLoaded = true;
        }
    }

    public static class DelegateFactory extends ReactPackageTurboModuleManagerDelegate.Builder {
        @Override
        protected MainApplicationTurboModuleManagerDelegate build(ReactApplicationContext reactApplicationContext, List<ReactPackage> packages) {
            return new MainApplicationTurboModuleManagerDelegate(reactApplicationContext, packages);
        }
    }
}
