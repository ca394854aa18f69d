/*
 * Lists the command kinds and the label each reports through Token.getValue; Command.parse maps a
 * line's first word to one of these constants.
 */
package command;

import app.protocol2.Token;

public enum CommandType implements Token {
                        COMMAND_NOTIFICATION("*"),
                        COMMAND_SEND_FILE(">"),

                        COMMAND_ECHO("ECHO"),
                        COMMAND_TIME("TIME"),
                        COMMAND_REG("REG"),
                        COMMAND_FILE("FILE"),
                        COMMAND_META("META"),;

    private final String label;

    private CommandType(final String label) {
        this.label = label;
    }

    @Override
    public String getValue() {
        return label;
    }
}
