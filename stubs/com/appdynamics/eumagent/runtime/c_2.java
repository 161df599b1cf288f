// Stand-in for AppDynamics' instrumented View.setOnClickListener (renamed c_2.x): sets the listener.
package com.appdynamics.eumagent.runtime;

import android.view.View;

public class c_2 {
    public static void x(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
