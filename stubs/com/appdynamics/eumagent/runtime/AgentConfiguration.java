// Stand-in for AppDynamics' AgentConfiguration and its builder.
package com.appdynamics.eumagent.runtime;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

public class AgentConfiguration {
    public final Context context;
    public final String appKey;
    public final String collectorURL;
    public final Set<String> excludedUrlPatterns;
    public final boolean jsAgentAjaxEnabled;

    private AgentConfiguration(Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        collectorURL = builder.collectorURL;
        excludedUrlPatterns = builder.excludedUrlPatterns;
        jsAgentAjaxEnabled = builder.jsAgentAjaxEnabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private String appKey;
        private String collectorURL;
        private Set<String> excludedUrlPatterns = Collections.emptySet();
        private boolean jsAgentAjaxEnabled;

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder withCollectorURL(String collectorURL) {
            this.collectorURL = collectorURL;
            return this;
        }

        public Builder withExcludedUrlPatterns(Set<String> patterns) {
            this.excludedUrlPatterns = patterns;
            return this;
        }

        public Builder withJSAgentAjaxEnabled(boolean enabled) {
            this.jsAgentAjaxEnabled = enabled;
            return this;
        }

        public AgentConfiguration build() {
            if (context == null || appKey == null) {
                throw new IllegalArgumentException("AgentConfiguration needs a context and an app key");
            }
            return new AgentConfiguration(this);
        }
    }
}
