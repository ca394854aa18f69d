/*
 * Holds one command of a fixed type with string parameters and an id from a process-wide counter.
 * The typed getters read those parameters and turn a missing or unparsable value into a
 * CommandException carrying INVALID_DATA.
 */
package app.location;

import errors.CommandException;
import lombok.SneakyThrows;

import java.util.Map;

public class Command {
    private static long idCounter = 1L;
    Map<String, String> params;
    private CommandType type;
    /**
     * Ids start at 1 and rise by one per Command built; the synchronized nextId keeps two threads
     * from getting the same id.
     */
    private long id = nextId();

    public Command(CommandType type) {
        this.type = type;
    }

    private static synchronized long nextId() {
        return idCounter++;
    }

    public CommandType getType() {
        return type;
    }

    @SneakyThrows
    public String getValue(String key) {
        String value = params.get(key);
        if (value != null) return value;

        throw new CommandException(CommandResponse.ResultCode.INVALID_DATA, "no value for key: " + key);
    }

    /**
     * A missing key rethrows the original "no value" error unchanged, while a value such as "12a"
     * fails Integer.parseInt and becomes the parse error.
     */
    @SneakyThrows
    public int getIntValue(String key) {
        try {
            return Integer.parseInt(getValue(key));
        } catch (Exception e) {
            // command errors pass through unchanged, anything else is reported as invalid data
            if (e instanceof CommandException) {
                throw e;
            }
            throw new CommandException(CommandResponse.ResultCode.INVALID_DATA, "Failed to parse int value for key: " + key);
        }
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        String value = params.get(key);
        // Boolean.parseBoolean is true only for "true" in any letter case, so "yes" or "1" give
        // false rather than the default.
        if (value != null) return Boolean.parseBoolean(value);
        return defaultValue;
    }

    public long getId() {
        return id;
    }

    public enum CommandType {
        GO_HIRED,
        GO_TIME_OFF,
        GO_VACANT,
        REQUEST_STATUS,
        REQUEST_TRIP_INFO,
        REQUEST_METER_INFO,
        ENABLE,
        DISABLE,
        START_SHIFT,
        END_SHIFT,
        EMPTY_SHIFTS,
        PRINT,
        SET_TARIFF
    }
}
