/*
 * Builds the text commands sent to the meter: each command renders as its code text, an asterisk,
 * a checksum over that text and a carriage return. Nested subclasses override getCodeText to
 * append a parameter after the code, and toString is final so the checksum always covers the full
 * parameterised text.
 */
package app.command2;

import app.codes2.MeterShiftType;
import app.text.TextChecksum;
import meter.mode.MeterMode;

public class Command {

    /**
     * Parameterless commands are shared constants; their only field is final, so reusing them
     * across callers is fine.
     */
    public static final Command VERSION_COMMAND = new Command(CommandCode.CMD_VERSION);
    public static final Command STATUS_SHORT_COMMAND = new Command(CommandCode.CMD_STATUS_SHORT);
    public static final Command STATUS_CONTINUOUS_SHORT_COMMAND = new Command(CommandCode.CMD_STATUS_CONTINUOUS_SHORT);
    public static final Command STATUS_EXTENDED_COMMAND = new Command(CommandCode.CMD_STATUS_EXTENDED);
    public static final Command STATUS_CONTINUOUS_EXTENDED_COMMAND = new Command(CommandCode.CMD_STATUS_CONTINUOUS_EXTENDED);
    public static final Command PRINT_CLEAR_COMMAND = new Command(CommandCode.CMD_PRINT_CLEAR);
    public static final Command PRINT_COMMIT_COMMAND = new Command(CommandCode.CMD_PRINT_COMMIT);
    public static final Command RECEIPT_DATA_COMMAND = new Command(CommandCode.CMD_RECEIPT_DATA);

    private final CommandCode commandCode;

    public final CommandCode getCommandCode() {
        return commandCode;
    }

    protected String getCodeText() {
        return getCommandCode().getCode();
    }

    @Override
    public final String toString() {
        String codeText = getCodeText();
        // For VERSION_COMMAND the code text is VQ, so the result is VQ, an asterisk, the checksum
        // of VQ, then a carriage return.
        return String.format("%s*%s\r", codeText, TextChecksum.compute(codeText));
    }

    /**
     * Private, so the only instances are the constants above and the nested subclasses.
     */
    private Command(CommandCode commandCode) {
        this.commandCode = commandCode;
    }

    public static final class StateChangeCommand extends Command {

        private final MeterMode state;

        public StateChangeCommand(MeterMode state) {
            super(CommandCode.CMD_STATE_CHANGE);
            this.state = state;
        }

        @Override
        protected String getCodeText() {
            // The state is appended with no separator using string concatenation, which calls
            // MeterMode's toString; a null state becomes the text null.
            return super.getCodeText() + getState();
        }

        public MeterMode getState() {
            return state;
        }
    }

    public static final class GeneralInfoCommand extends Command {

        private final MeterShiftType info;

        public GeneralInfoCommand(MeterShiftType info) {
            super(CommandCode.CMD_GENERAL_INFO);
            this.info = info;
        }

        @Override
        public String getCodeText() {
            // Uses the info's code text; a null info throws NullPointerException when the command
            // is rendered.
            return super.getCodeText() + getInfo().getCode();
        }

        public MeterShiftType getInfo() {
            return info;
        }

    }
}
