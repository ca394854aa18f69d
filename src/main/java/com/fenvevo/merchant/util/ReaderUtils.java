package com.fenvevo.merchant.util;

/**
 * Reader names: a reader's Bluetooth name ends with the last four characters of its serial number.
 */
public final class ReaderUtils {
    private static final int SERIAL_SUFFIX_LENGTH = 4;

    private ReaderUtils() {
    }

    /** The serial number's last four characters from the Bluetooth name; empty for no name. */
    public static String getSerialSuffix(String bluetoothName) {
        if (bluetoothName == null) {
            return "";
        }
        String name = bluetoothName.trim();
        return name.length() <= SERIAL_SUFFIX_LENGTH ? name : name.substring(name.length() - SERIAL_SUFFIX_LENGTH);
    }
}
