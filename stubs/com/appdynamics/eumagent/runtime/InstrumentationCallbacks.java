// Stand-in for AppDynamics' InstrumentationCallbacks: the instrumented setOnClickListener sets the listener.
package com.appdynamics.eumagent.runtime;

import android.view.View;

public class InstrumentationCallbacks {
    public static void setOnClickListenerCalled(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
