// Stand-in for AppDynamics' CollectorChannelFactory.
package com.appdynamics.eumagent.runtime;

public interface CollectorChannelFactory {
    CollectorChannel newCollectorChannel();
}
