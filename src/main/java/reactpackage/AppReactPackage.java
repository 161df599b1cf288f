/*
 * Tells React Native which native modules and view managers the app adds to the bridge. Both
 * methods build new instances bound to the ReactApplicationContext passed in, so nothing is shared
 * between contexts. The SearchBar manager is the only view manager returned.
 */
package reactpackage;

import au.com.bt.panorama.reactnative.modules.AnalyticsService;
import au.com.bt.panorama.reactnative.modules.ClearSessionCookies;
import au.com.bt.panorama.reactnative.modules.ConfigService;
import au.com.bt.panorama.reactnative.modules.NetworkInfo;
import au.com.bt.panorama.reactnative.modules.ProgressIndicator;
import au.com.bt.panorama.reactnative.modules.RecentSearches;
import au.com.bt.panorama.reactnative.modules.SimplifiedSignInService;
import au.com.bt.panorama.reactnative.modules.SnackbarModule;
import au.com.bt.panorama.reactnative.modules.SplashScreen;
import au.com.bt.panorama.reactnative.modules.WebBrowser;
import au.com.bt.panorama.reactnative.searchbar.SearchBarManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own native modules and the SearchBar view manager.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new list and new module objects are made on each call, so each module lives in the
        // context it was built for.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new AnalyticsService(reactContext));
        modules.add(new ClearSessionCookies(reactContext));
        modules.add(new ConfigService(reactContext));
        modules.add(new NetworkInfo(reactContext));
        modules.add(new ProgressIndicator(reactContext));
        modules.add(new RecentSearches(reactContext));
        modules.add(new SimplifiedSignInService(reactContext));
        modules.add(new SnackbarModule(reactContext));
        modules.add(new SplashScreen(reactContext));
        modules.add(new WebBrowser(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> viewManagers = new ArrayList<>();
        // SearchBarManager is the only UI component exposed. The remaining classes are modules
        // with no view.
        viewManagers.add(new SearchBarManager(reactContext));
        return viewManagers;
    }
}
