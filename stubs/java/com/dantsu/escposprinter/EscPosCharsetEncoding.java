package com.dantsu.escposprinter;

/**
 * Stand-in for the ESC/POS printer library's charset setting (the library is not served by a
 * registry): the Java charset name and the printer's code page number.
 */
public class EscPosCharsetEncoding {
    private final String charsetName;
    private final byte[] command;

    public EscPosCharsetEncoding(String charsetName, int escPosCharsetId) {
        this.charsetName = charsetName;
        this.command = new byte[]{0x1B, 0x74, (byte) escPosCharsetId};
    }

    public String getName() {
        return charsetName;
    }

    public byte[] getCommand() {
        return command;
    }
}
