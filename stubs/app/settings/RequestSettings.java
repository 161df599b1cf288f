// Stand-in for the monitoring agent's (AppDynamics) internal RequestSettings, which only the agent
// copy app.payload.ViewDetails names (as a field type). Nothing reads it.
package app.settings;

public final class RequestSettings {
}
