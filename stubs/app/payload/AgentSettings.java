// Stand-in for the monitoring agent's (AppDynamics) internal AgentSettings, which app.payload uses
// but which is not served. Written from its callers.
package app.payload;

/**
 * Who the agent reports for.
 */
public final class AgentSettings {

    public String appKey;
    public String appName;
    public String buildId;
}
