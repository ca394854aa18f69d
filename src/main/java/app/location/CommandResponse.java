/*
 * Pairs a command type with a result code and a message. The two-argument form uses an empty
 * message, and the exception form takes both code and message from a CommandException, such as the
 * ones Command's getters throw.
 */
package app.location;

import errors.CommandException;

public class CommandResponse {
    private final Command.CommandType commandType;
    private final ResultCode resultCode;
    private final String message;

    public CommandResponse(Command.CommandType commandType, ResultCode resultCode) {
        this.commandType = commandType;
        this.resultCode = resultCode;
        this.message = "";
    }

    public CommandResponse(Command.CommandType commandType, ResultCode resultCode, String message) {
        this.commandType = commandType;
        this.resultCode = resultCode;
        this.message = message;
    }

    public CommandResponse(Command.CommandType commandType, CommandException exception) {
        this.commandType = commandType;
        this.resultCode = exception.resultCode;
        this.message = exception.getMessage();
    }

    public enum ResultCode {OK, UNKNOWN_COMMAND, INVALID_DATA}
}
