// Stand-in for react-native-navigation's JsDevReloadHandler: with developer support on, pressing R twice
// within half a second reloads (tells the reload listener); otherwise keys are not taken.
package com.reactnativenavigation.react;

import android.view.KeyEvent;

import com.facebook.react.ReactNativeHost;

public class JsDevReloadHandler {
    private final ReactNativeHost host;
    private ReloadListener reloadListener;
    private long lastRPress;

    public interface ReloadListener {
        void onReload();
    }

    public JsDevReloadHandler(ReactNativeHost host) {
        this.host = host;
    }

    public void setReloadListener(ReloadListener listener) {
        reloadListener = listener;
    }

    public boolean onKeyUp(int keyCode) {
        if (!host.getUseDeveloperSupport() || keyCode != KeyEvent.KEYCODE_R) {
            return false;
        }
        long now = System.currentTimeMillis();
        boolean doublePress = now - lastRPress < 500;
        lastRPress = doublePress ? 0 : now;
        if (doublePress && reloadListener != null) {
            reloadListener.onReload();
        }
        return doublePress;
    }
}
