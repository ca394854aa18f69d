package display;

import protocol.S600Codec;

/**
 * Commands of the Centrodyne S700, which shares the S600 framing: the same query, settings and
 * flag frames, plus a display mode frame.
 */
public class DisplayCommands {

    public static byte[] buildInitialize() {
        return S600Codec.buildDataFrame((byte) 'G', new byte[] { (byte) '0' });
    }

    public static byte[] buildStart() {
        return S600Codec.buildDataFrame((byte) 'G', new byte[] { (byte) '1' });
    }

    public static byte[] buildPartOne() {
        return S600Codec.buildFrame((byte) 0xEC);
    }

    public static byte[] buildPartTwo() {
        return S600Codec.buildFrame((byte) '}');
    }

    /**
     * Asks for the statistics report, which carries the distance unit.
     */
    public static byte[] buildPartThree() {
        return S600Codec.buildFrame((byte) 'R');
    }

    /**
     * Asks for the meter information report.
     */
    public static byte[] buildPartFour() {
        return S600Codec.buildFrame((byte) 'v');
    }

    public static byte[] buildPartFive() {
        return S600Codec.buildFrame((byte) 'a');
    }

    public static byte[] buildStatus() {
        return S600Codec.buildFrame((byte) 'I');
    }

    public static byte[] buildData() {
        return S600Codec.buildFrame((byte) 'D');
    }

    /**
     * The three flags as ASCII '1'/'0', then the display mode as one ASCII digit.
     */
    public static byte[] buildDisplayOptions(boolean state1, boolean state2, boolean state3, int displayMode) {
        return S600Codec.buildDataFrame((byte) 'g', new byte[] {
                state1 ? (byte) '1' : (byte) '0',
                state2 ? (byte) '1' : (byte) '0',
                state3 ? (byte) '1' : (byte) '0',
                (byte) ('0' + displayMode),
        });
    }

    public static byte[] buildDisplayMode(int mode) {
        return S600Codec.buildDataFrame((byte) 'm', new byte[] { (byte) ('0' + mode) });
    }
}
