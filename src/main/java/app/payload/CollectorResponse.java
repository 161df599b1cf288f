/*
 * Builds a collector response by walking a streamed JSON object member by member and assigning
 * each recognised member to a public field. Fields whose members are absent stay null.
 */
package app.payload;

/**
 * Models the response from the collector in a value object
 */
public final class CollectorResponse
{
    public String command;
    public Long commandUntil;
    public String mobileAgentToken;
    public AgentConfig agentConfig;


    /*
        Reads the response object field by field; unknown fields are skipped.
     */
    public static CollectorResponse parse(JsonStreamReader reader)
    {
        CollectorResponse response = new CollectorResponse();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("command".equals(name)) {
                response.command = reader.nextString();
            } else if ("until".equals(name)) {
                // The until member is read through nextNullableLong into a Long, so commandUntil
                // can remain null.
                response.commandUntil = reader.nextNullableLong();
            } else if ("mat".equals(name)) {
                response.mobileAgentToken = reader.nextString();
            } else if ("agentConfig".equals(name)) {
                // The nested object is parsed on the same reader, which it must fully consume so
                // the loop resumes at the next member name.
                response.agentConfig = AgentConfig.parse(reader);
            } else {
                // Skipping the whole value keeps the reader aligned on the next name.
                reader.skipValue();
            }
        }
        reader.endObject();

        return response;
    }

    @Override
    public String toString()
    {
        return "CollectorResponse" +
               "{command='" + command + '\''
               + ", commandUntil=" + commandUntil
               + ", mobileAgentToken='" + mobileAgentToken + '\''
               + ", agentConfig=" + agentConfig + '\'' + '}';
    }


}
