/*
 * Builds meter commands as byte arrays: each builder wraps a Command for a fixed mode, shift type
 * or status, and encodeCommand turns its text form into bytes.
 */
package app.meter4;

import app.codes2.MeterShiftType;
import app.command2.Command;
import meter.mode.MeterMode;

import java.io.UnsupportedEncodingException;

public final class Mi400Commands {

    public static byte[] buildInitCommand() {
        return encodeCommand(new Command.StateChangeCommand(MeterMode.OFF_MODE));
    }

    public static byte[] buildMeterShiftCommand() {
        return encodeCommand(new Command.GeneralInfoCommand(MeterShiftType.GQ_METER_SHIFT));
    }

    public static byte[] buildResetCommand() {
        return encodeCommand(new Command.StateChangeCommand(new MeterMode.PaymentMode.HiredTariff(1)));
    }

    public static byte[] buildSetValueCommand(int setId) {
        return encodeCommand(new Command.StateChangeCommand(new MeterMode.StartShiftMode(setId)));
    }

    /**
     * isSet chooses the continuous extended status command; false chooses the plain extended one.
     */
    public static byte[] buildFlagCommand(boolean isSet) {
        return encodeCommand(isSet ? Command.STATUS_CONTINUOUS_EXTENDED_COMMAND : Command.STATUS_EXTENDED_COMMAND);
    }

    public static byte[] buildQueryCommand() {
        return encodeCommand(Command.VERSION_COMMAND);
    }

    /**
     * The bytes hold only the command's toString text, encoded as ISO-8859-15; if that charset is
     * unsupported, the platform default charset is used.
     */
    private static byte[] encodeCommand(Command cmd) {
        String msg = cmd.toString();

        try {
            return msg.getBytes("ISO-8859-15");
        } catch (UnsupportedEncodingException e) {
            return msg.getBytes();
        }
    }
}
