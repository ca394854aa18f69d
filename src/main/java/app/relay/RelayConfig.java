/*
 * Holds a Bluetooth relay's settings as Jackson builds them from JSON. These are the command
 * bytes, decoded from hex or taken as platform-default bytes, a repeat interval, and four service
 * UUIDs whose short forms are expanded onto the Bluetooth base UUID.
 */
package app.relay;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public final class RelayConfig {
    /**
     * Has empty command data, so a bluetooth_relay using it reports success without sending. Each
     * 0000 expands to 00000000-0000-1000-8000-00805f9b34fb.
     */
    public static final RelayConfig DEFAULT = new RelayConfig("", false, 0L, new SerialUuids("00001101-0000-1000-8000-00805f9b34fb", "0000", "0000", "0000"));

    public static final class SerialUuids {
        private final UUID classic;
        private final UUID serial;
        private final UUID tx;
        private final UUID rx;

        @JsonCreator
        public SerialUuids(@JsonProperty("classic") String classic, @JsonProperty("serial") String serial,
                           @JsonProperty("tx") String tx, @JsonProperty("rx") String rx) {
            // A null classic, serial or tx string throws NullPointerException in parseUuid, and a
            // malformed one throws IllegalArgumentException; only rx is tolerated.
            this.classic = parseUuid(classic);
            this.serial = parseUuid(serial);
            this.tx = parseUuid(tx);
            // rx is optional; an unparsable value is treated as absent
            UUID rxUuid = null;
            if (rx != null) {
                try {
                    rxUuid = parseUuid(rx);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            this.rx = rxUuid;
        }

        // Expands shortened Bluetooth UUIDs onto the Bluetooth base UUID
        private static UUID parseUuid(String str) {
            // Chooses by length: ffe1 gives 0000ffe1-0000-1000-8000-00805f9b34fb, and an
            // 8-character value gets the tail after its first group. An 18-character value gets
            // -8000-00805f9b34fb appended, and anything else must already be a full UUID.
            switch (str.length()) {
                case 4:
                    return UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", str));
                case 8:
                    return UUID.fromString(String.format("%s-0000-1000-8000-00805f9b34fb", str));
                case 18:
                    return UUID.fromString(String.format("%s-8000-00805f9b34fb", str));
                default:
                    return UUID.fromString(str);
            }
        }

        public UUID getClassic() {
            return this.classic;
        }

        public UUID getRx() {
            return this.rx;
        }

        public UUID getSerial() {
            return this.serial;
        }

        public UUID getTx() {
            return this.tx;
        }
    }

    private final byte[] commandData;
    private final long repeatInterval;
    private final SerialUuids serial;

    @JsonCreator
    public RelayConfig(@JsonProperty("command_data") String commandData,
                       @JsonProperty("is_hex_encoded") boolean isHexEncoded,
                       @JsonProperty("repeat_interval") long repeatInterval,
                       @JsonProperty("serial") SerialUuids serial) {
        if (isHexEncoded) {
            // Decode two hex digits per byte
            byte[] cmdData = new byte[commandData.length() / 2];
            for (int i = 0; i < cmdData.length; i++) {
                try {
                    cmdData[i] = (byte) Integer.parseInt(commandData.substring(i * 2, i * 2 + 2), 16);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            this.commandData = cmdData;
        } else {
            // A null commandData throws NullPointerException in either branch.
            this.commandData = commandData.getBytes();
        }
        this.repeatInterval = repeatInterval;
        this.serial = serial;
    }

    /**
     * Returns the stored array itself, so callers must not write into it.
     */
    public byte[] getCommandData() {
        return commandData;
    }

    public SerialUuids getSerial() {
        return serial;
    }
}
