package errors;

import app.location.CommandResponse;

/**
 * A meter command that could not be carried out; CommandResponse takes its code and message.
 */
public class CommandException extends Exception {
    public final CommandResponse.ResultCode resultCode;

    public CommandException(CommandResponse.ResultCode resultCode, String message) {
        super(message);
        this.resultCode = resultCode;
    }
}
