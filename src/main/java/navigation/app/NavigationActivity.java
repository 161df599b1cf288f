/*
 * Runs the navigation UI in an AppCompat activity and forwards lifecycle, back, key, intent,
 * activity-result and configuration events to the application's ReactGateway. onCreate sets an
 * empty placeholder view, builds and initializes a Navigator from new context, modal, root and
 * overlay objects, and then notifies the gateway; onPostCreate later gives the navigator the
 * content container. Permission results reach the application first and then the one stored
 * listener.
 */
package navigation.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.reactnativenavigation.react.CommandListenerAdapter;
import com.reactnativenavigation.react.JsDevReloadHandler;
import com.reactnativenavigation.react.ReactGateway;
import com.reactnativenavigation.viewcontrollers.modal.ModalStack;

import controllers.NavigationContext;
import navigator.Navigator;
import overlay.OverlayManager;
import presentation.RootPresenter;

public class NavigationActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity, JsDevReloadHandler.ReloadListener {
    /**
     * Set by requestPermissions and kept until it reports a result as handled; a newer request
     * replaces it.
     */
    private PermissionListener permissionListener;
    protected Navigator navigator;

    /**
     * The cast throws ClassCastException when the running Application is not a
     * NavigationApplication.
     */
    private NavigationApplication getNavigationApplication() {
        return (NavigationApplication) getApplication();
    }

    private void resetNavigator() {
        navigator.reset();
    }

    protected void setPlaceholderContentView() {
        // Gives the window a content view from the start; the navigator receives the content
        // container afterwards, in onPostCreate.
        setContentView(new View(this));
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public ReactGateway getReactGateway() {
        return getNavigationApplication().getReactGateway();
    }

    /**
     * runOnUiThread runs the reset at once when already on the UI thread and posts it otherwise.
     */
    public void resetNavigatorOnUiThread() {
        runOnUiThread(() -> resetNavigator());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is skipped for a finishing activity, leaving navigator null, which is why
        // onDestroy checks it.
        if (isFinishing()) {
            return;
        }
        setPlaceholderContentView();
        navigator = new Navigator(this, new NavigationContext(), new ModalStack(this), new RootPresenter(), new OverlayManager());
        navigator.initialize();
        getReactGateway().onActivityCreated(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the React side first; invokeDefaultOnBackPressed is the
        // DefaultHardwareBackBtnHandler callback through which the press comes back.
        getReactGateway().onBackPressed();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // handleBack returns false when the navigator did not consume the press, and only then
        // does the system default run.
        if (!navigator.handleBack(new CommandListenerAdapter())) {
            super.onBackPressed();
        }
    }

    @Override
    public void onReload() {
        navigator.reset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactGateway().onActivityResumed(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return getReactGateway().onKeyUp(this, keyCode) || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getReactGateway().onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (navigator != null) {
            navigator.destroy();
        }
        getReactGateway().onActivityDestroyed(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Stored before the platform request so onRequestPermissionsResult can reach it; the
        // two-argument overload needs API 23.
        permissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The application is told in every case; the listener is dropped only when it returns
        // true, so one returning false stays for later results.
        NavigationApplication.instance.dispatchPermissionResult(requestCode, permissions, grantResults);
        if (permissionListener != null && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        navigator.setContentLayout(findViewById(android.R.id.content));
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (!getReactGateway().onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getReactGateway().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getReactGateway().onConfigurationChanged(this, newConfig);
        navigator.onConfigurationChanged(newConfig);
    }
}
