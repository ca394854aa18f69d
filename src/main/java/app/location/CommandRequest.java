/*
 * Describes a command to send: its type plus an ordered list of named parameters, each with a
 * boolean flag.
 */
package app.location;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {

    final List<CommandParam> entries = new ArrayList<>();
    final Command.CommandType type;

    public CommandRequest(Command.CommandType type) {
        this.type = type;
    }

    public Command.CommandType getType() {
        return type;
    }

    public CommandRequest(Command.CommandType type, List<CommandParam> params) {
        this.type = type;
        // Copies the given items into this request's own list, so later changes to the caller's
        // list don't reach it.
        this.entries.addAll(params);
    }

    public static class CommandParam {
        public final String name;
        public final boolean flag;

        public CommandParam(String name, boolean flag) {
            this.name = name;
            this.flag = flag;
        }

        public String getName() {
            return name;
        }
    }
}
