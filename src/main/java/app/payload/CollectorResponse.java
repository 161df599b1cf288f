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
    public static CollectorResponse parse(JsonStreamReader requestReader)
    {
        // Any field missing from the response stays null.
        CollectorResponse beaconRequest = new CollectorResponse();

        requestReader.beginObject();
        while (requestReader.hasNext()) {
            String name = requestReader.nextName();
            if ("command".equals(name)) {
                beaconRequest.command = requestReader.nextString();
            } else if ("until".equals(name)) {
                // On the wire this field is named "until". A JSON null becomes a null Long.
                beaconRequest.commandUntil = requestReader.nextNullableLong();
            } else if ("mat".equals(name)) {
                beaconRequest.mobileAgentToken = requestReader.nextString();
            } else if ("agentConfig".equals(name)) {
                beaconRequest.agentConfig = AgentConfig.parse(requestReader);
            } else {
                // An unrecognised field is skipped together with its whole value, so the reader
                // lands on the next name.
                requestReader.skipValue();
            }
        }
        // This consumes the closing brace, leaving the reader just past this object.
        requestReader.endObject();

        return beaconRequest;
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
