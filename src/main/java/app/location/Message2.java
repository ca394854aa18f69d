/*
 * Base for outgoing messages: each one gets a fixed type and an id from one synchronized counter
 * shared by all subclasses, starting at 1.
 */
package app.location;

public class Message2 {
    private static long idCounter = 1L;
    private final long id;
    private MessageType type;

    protected Message2(MessageType type) {
        this.type = type;
        this.id = nextId();
    }

    private static synchronized long nextId() {
        return idCounter++;
    }

    public MessageType getType() {
        return type;
    }

    public enum MessageType {TRIP_INFO, METER_INFO, METER_STATUS, COMMAND_SUCCESS, ERROR}
}
