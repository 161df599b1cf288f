package navigation.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.reactnativenavigation.react.c_2;
import com.reactnativenavigation.react.g0_2;
import com.reactnativenavigation.react.g_2;
import com.reactnativenavigation.viewcontrollers.modal.f_2;

import controllers.NavigationContext;
import navigator.Navigator;
import overlay.OverlayManager;
import presentation.RootPresenter;

public class NavigationActivity extends AppCompatActivity implements com.facebook.react.modules.core.b_2, PermissionAwareActivity, g_2.b_2 {
    private PermissionListener permissionListener;
    protected Navigator navigator;

    private NavigationApplication getNavigationApplication() {
        return (NavigationApplication) getApplication();
    }

    private void resumeNavigator() {
        navigator.reset();
    }

    protected void setPlaceholderContentView() {
        setContentView(new View(this));
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public g0_2 getReactGateway() {
        return getNavigationApplication().getReactGateway();
    }

    public void resumeNavigatorOnUiThread() {
        // Runs the reset through runOnUiThread, so it happens on the UI thread whichever thread
        // calls this.
        runOnUiThread(() -> resumeNavigator());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity that is already finishing gets no navigator, and navigator stays null.
        if (isFinishing()) {
            return;
        }
        // A placeholder view is set before the navigator exists. onPostCreate later hands
        // android.R.id.content to the navigator.
        setPlaceholderContentView();
        navigator = new Navigator(this, new NavigationContext(), new f_2(this), new RootPresenter(), new OverlayManager());
        navigator.initialize();
        getReactGateway().a(this);
    }

    @Override
    public void onBackPressed() {
        // Back presses are not handled here but passed to the gateway.
        getReactGateway().f();
    }

    @Override
    public void d() {
        // Platform back behaviour runs only when the navigator does not handle the press.
        if (!navigator.handleBack(new c_2())) {
            super.onBackPressed();
        }
    }

    @Override
    public void e() {
        navigator.reset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactGateway().e(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The gateway gets the first claim on key-up. The superclass sees the event only if the
        // gateway returns false.
        return getReactGateway().h(this, keyCode) || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getReactGateway().c(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // navigator is null when onCreate returned early for a finishing activity.
        if (navigator != null) {
            navigator.destroy();
        }
        getReactGateway().b(this);
    }

    @Override
    @TargetApi(23)
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener _listener) {
        // Only the latest listener is kept, so a new request replaces one still waiting for its
        // result.
        permissionListener = _listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The application sees every result, before the listener does.
        NavigationApplication.instance.dispatchPermissionResult(requestCode, permissions, grantResults);
        // The listener stays registered until it returns true for a result.
        if (permissionListener != null && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        navigator.setContentLayout((ViewGroup) findViewById(android.R.id.content));
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents the gateway accepts never reach the superclass.
        if (!getReactGateway().i(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getReactGateway().d(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getReactGateway().g(this, newConfig);
        navigator.onConfigurationChanged(newConfig);
    }
}
