// Stand-in for react-native-navigation's ModalStack: modals are shown by JavaScript, which does not run here.
package com.reactnativenavigation.viewcontrollers.modal;

import android.app.Activity;

public class ModalStack {
    private final Activity activity;

    public ModalStack(Activity activity) {
        this.activity = activity;
    }
}
