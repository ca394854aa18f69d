/*
 * Builds the byte frames sent to the S600 meter. Each method passes a fixed type byte to
 * S600Codec: buildFrame sends the type alone, and buildDataFrame sends the type with a payload of
 * ASCII characters.
 */
package meter.s600;

import protocol.S600Codec;

/**
 * Factory class for all S600 commands.
 */
public class S600Commands {

    /**
     * The two query builders use the same type byte and differ only in the digit they send as
     * payload.
     */
    public static byte[] buildQueryFlag0() {
        return S600Codec.buildDataFrame((byte) 'G', new byte[] { (byte) '0' });
    }

    public static byte[] buildQueryFlag1() {
        return S600Codec.buildDataFrame((byte) 'G', new byte[] { (byte) '1' });
    }

    public static byte[] buildCommandEC() {
        return S600Codec.buildFrame((byte) 0xEC);
    }

    public static byte[] buildCommandLetterA() {
        return S600Codec.buildFrame((byte) 'a');
    }

    public static byte[] buildCommandI() {
        return S600Codec.buildFrame((byte) 'I');
    }

    public static byte[] buildCommandR() {
        return S600Codec.buildFrame((byte) 'R');
    }

    public static byte[] buildCommandClose() {
        return S600Codec.buildFrame((byte) '}');
    }

    public static byte[] buildCommandD() {
        return S600Codec.buildFrame((byte) 'D');
    }

    public static byte[] buildCommandV() {
        return S600Codec.buildFrame((byte) 'v');
    }

    /**
     * Sends three ASCII digits in argument order, '1' for true and '0' for false. For example,
     * (true, false, true) sends "101".
     */
    public static byte[] buildFlagsCommand(boolean zoneRoundR2, boolean zoneRoundOn, boolean trip1Trip2Rounding) {
        return S600Codec.buildDataFrame((byte) 'g', new byte[] {
                zoneRoundR2 ? (byte) '1' : (byte) '0',
                zoneRoundOn ? (byte) '1' : (byte) '0',
                trip1Trip2Rounding ? (byte) '1' : (byte) '0',
        });
    }
}
