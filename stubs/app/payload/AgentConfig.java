// Stand-in for the monitoring agent's (AppDynamics) internal AgentConfig, which app.payload uses but
// which is not served. Written from its callers.
package app.payload;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The agent settings object of a collector reply, each setting kept as its text.
 */
public final class AgentConfig {

    final Map<String, String> settings = new LinkedHashMap<String, String>();

    /**
     * Reads one JSON object of string or number values.
     */
    public static AgentConfig parse(JsonStreamReader reader) {
        AgentConfig config = new AgentConfig();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            config.settings.put(name, reader.nextString());
        }
        reader.endObject();
        return config;
    }

    @Override
    public String toString() {
        return "AgentConfig" + settings;
    }
}
