/*
 * Builds the command frames for the meter through S600Codec, each with a one-letter type and, for
 * some, a payload of ASCII digit bytes.
 */
package rentenex;

import protocol.S600Codec;

public class MeterCommands
{
    public static byte[] inquiryCommand()
    {
        // getBytes()[0] takes the single byte of the letter; inquiry and data frames carry no
        // payload.
        return S600Codec.buildFrame("I".getBytes()[0]);
    }

    public static byte[] dataCommand()
    {
        return S600Codec.buildFrame("D".getBytes()[0]);
    }

    public static byte[] gateCommand(boolean siteA, boolean siteB)
    {
        byte[] command = new byte[2];
        // 0x31 and 0x30 are ASCII '1' and '0', so gateCommand(true, false) sends the payload
        // {0x31, 0x30}.
        command[0] = siteA ? (byte) 0x31 : (byte) 0x30;
        command[1] = siteB ? (byte) 0x31 : (byte) 0x30;

        return S600Codec.buildDataFrame("g".getBytes()[0], command);
    }

    public static byte[] closeGateCommand()
    {
        var data = new byte[]{(byte) 0x30};
        return S600Codec.buildDataFrame("G".getBytes()[0], data);
    }

    public static byte[] openGateCommand()
    {
        byte[] data = new byte[]{(byte) 0x31};
        return S600Codec.buildDataFrame("G".getBytes()[0], data);
    }

    public static byte[] shiftCommand(DriverStatus status)
    {
        byte[] data = new byte[1];
        data[0] = status.getCode();
        return S600Codec.buildDataFrame("s".getBytes()[0], data);
    }

    public enum DriverStatus
    {
        /**
         * Codes 48, 49 and 50 are ASCII '0', '1' and '2', the same digit form as the gate
         * payloads.
         */
        VACANT(48),
        HIRED(49),
        TIME_OFF(50);

        byte code;

        DriverStatus(int code)
        {
            this.code = (byte) code;
        }

        public byte getCode()
        {
            return code;
        }
    }
}
