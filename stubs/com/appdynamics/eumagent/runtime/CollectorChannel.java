// Stand-in for AppDynamics' CollectorChannel: the settings of one request to the collector, kept to be read back.
package com.appdynamics.eumagent.runtime;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class CollectorChannel {
    private URL url;
    private String requestMethod = "GET";
    private int connectTimeout;
    private int readTimeout;
    private final Map<String, String> requestProperties = new LinkedHashMap<>();

    public void setURL(URL url) {
        this.url = url;
    }

    public void setRequestMethod(String method) {
        this.requestMethod = method;
    }

    public void setConnectTimeout(int timeoutMillis) {
        this.connectTimeout = timeoutMillis;
    }

    public void setReadTimeout(int timeoutMillis) {
        this.readTimeout = timeoutMillis;
    }

    public void addRequestProperty(String key, String value) {
        requestProperties.put(key, value);
    }

    public URL getURL() {
        return url;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }
}
