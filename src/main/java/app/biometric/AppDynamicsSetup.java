/*
 * Starts the AppDynamics monitoring agent once it is given an Android Context, and reports whether
 * the agent has started. logMessage adds breadcrumbs through the agent's static Instrumentation
 * API.
 */
package app.biometric;

import android.content.Context;

import com.appdynamics.eumagent.runtime.AgentConfiguration;
import com.appdynamics.eumagent.runtime.Instrumentation;

import java.util.HashSet;

import monitoring.MonitoringProvider;

public class AppDynamicsSetup implements MonitoringProvider {
    private boolean initialized;

    public static void logMessage(String message){
        Instrumentation.leaveBreadcrumb(message, 1);
    }

    @Override
    public void initialize(Object... data) {
        // The agent starts only when the first argument is a Context. An empty call, or any other
        // first argument, leaves initialized false, so isEnabled reports false.
        if (data.length > 0 && data[0] instanceof Context) {
            final Context context = (Context) data[0];
            // The agent leaves requests out of network tracking when their URL matches any of
            // these regular expressions.
            HashSet<String> excludedUrlPatterns = new HashSet<String>();

            excludedUrlPatterns.add("https://analytics.example/.*");
            excludedUrlPatterns.add("https://dpm.demdex.net/.*");
            excludedUrlPatterns.add(".*login-outage-notification.advanced.json$");

            AgentConfiguration config = AgentConfiguration.builder()
                    .withJSAgentAjaxEnabled(true)
                    .withContext(context)
                    .withCollectorURL("https://syd-col.eum-appdynamics.com")
                    .withExcludedUrlPatterns(excludedUrlPatterns)
                    .withAppKey("APP_KEY_PLACEHOLDER")
                    .build();

            Instrumentation.start(config);

            // This is set only after Instrumentation.start returns, so a start that throws leaves
            // the provider disabled.
            initialized = true;
        }
    }

    @Override
    public boolean isEnabled() {
        return initialized;
    }

    @Override
    public void onError(String message, String detail, Exception e) {

    }
}
