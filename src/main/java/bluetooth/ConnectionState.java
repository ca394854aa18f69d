package bluetooth;

/**
 * Connection state of an external meter or OBD device, reported to ExternalDevice.StateListener.
 */
public enum ConnectionState {
    STATE_NONE,
    STATE_INITIATING,
    STATE_CONNECTING,
    STATE_CONNECTED,
    STATE_FAILED
}
