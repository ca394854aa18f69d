package spec;

import app.device.protocol.Transport;

/**
 * The channel a connection runs over. A spec of type TYPE carries a transport the app opens
 * itself (a BLE link, for one); other types name a channel the connection opens from the spec.
 */
public class ChannelSpec {

    public static final String TYPE = "channel";

    private final String type;
    private final Transport transport;

    public ChannelSpec(Transport transport) {
        this(TYPE, transport);
    }

    protected ChannelSpec(String type, Transport transport) {
        this.type = type;
        this.transport = transport;
    }

    public String getType() {
        return type;
    }

    public Transport getTransport() {
        return transport;
    }
}
