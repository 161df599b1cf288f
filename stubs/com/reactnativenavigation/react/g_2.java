// Stand-in for react-native-navigation's JsDevReloadHandler: with developer support on, pressing R twice
// within half a second reloads (tells the reload listener); otherwise keys are not taken.
package com.reactnativenavigation.react;

import android.view.KeyEvent;

import com.facebook.react.ReactNativeHost;

public class g_2 {
    private final ReactNativeHost host;
    private b_2 reloadListener;
    private long lastRPress;

    /** ReloadListener */
    public interface b_2 {
        /** onReload */
        void e();
    }

    public g_2(ReactNativeHost host) {
        this.host = host;
    }

    public void setReloadListener(b_2 listener) {
        reloadListener = listener;
    }

    public boolean onKeyUp(int keyCode) {
        if (!host.e() || keyCode != KeyEvent.KEYCODE_R) {
            return false;
        }
        long now = System.currentTimeMillis();
        boolean doublePress = now - lastRPress < 500;
        lastRPress = doublePress ? 0 : now;
        if (doublePress && reloadListener != null) {
            reloadListener.e();
        }
        return doublePress;
    }
}
