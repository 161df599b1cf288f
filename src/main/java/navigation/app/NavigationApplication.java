/*
 * On creation, publishes itself in the static instance field, initializes SoLoader, and then
 * builds the ReactGateway from the React Native host through the overridable createReactGateway.
 * It also holds a mutable map of component factories and a permission-result hook that is empty
 * here.
 */
package navigation.app;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.soloader.SoLoader;
import com.reactnativenavigation.react.ReactGateway;

import components.ComponentFactory;

import java.util.HashMap;
import java.util.Map;

public abstract class NavigationApplication extends app.ForegroundTrackingApplication implements ReactApplication {
    public static NavigationApplication instance;
    private ReactGateway reactGateway;
    final Map<String, ComponentFactory> componentCache = new HashMap<>();

    protected ReactGateway createReactGateway() {
        return new ReactGateway(getReactNativeHost());
    }

    public final Map<String, ComponentFactory> getComponentCache() {
        return componentCache;
    }

    public ReactGateway getReactGateway() {
        return reactGateway;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SoLoader.init(this, false);
        // Until this line runs, getReactGateway returns null.
        reactGateway = createReactGateway();
    }

    public void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
