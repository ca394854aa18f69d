/*
 * A COMMAND_SUCCESS message whose payload copies the type and id of the command it answers, read
 * when the message is built.
 */
package app.location;

public class SuccessMessage extends Message2 {

    SuccessPayload payload;

    public SuccessMessage(Command command) {
        super(MessageType.COMMAND_SUCCESS);
        payload = new SuccessPayload();
        payload.commandType = command.getType();
        payload.commandId = command.getId();
    }

    public static class SuccessPayload {
        private Command.CommandType commandType;
        private long commandId;
    }
}
