package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Stand-in for the ESC/POS printer library's printer (the library is not served by a registry).
 * It sends: initialise (ESC @), the code page (ESC t n), the text in the charset with its
 * formatting tags ("[L]", "[C]", "[R]", "<b>" ...) removed, then a paper feed of the given
 * millimetres.
 */
public class EscPosPrinter {
    private final BluetoothConnection connection;
    private final int printerDpi;
    private final float printerWidthMM;
    private final int printerNbrCharactersPerLine;
    private final EscPosCharsetEncoding charsetEncoding;

    public EscPosPrinter(BluetoothConnection connection, int printerDpi, float printerWidthMM,
                         int printerNbrCharactersPerLine, EscPosCharsetEncoding charsetEncoding) {
        this.connection = connection;
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
        this.charsetEncoding = charsetEncoding;
    }

    public int getPrinterNbrCharactersPerLine() {
        return printerNbrCharactersPerLine;
    }

    public EscPosPrinter printFormattedText(String text, float mmFeedPaper) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write(0x40);
        byte[] cp = charsetEncoding.getCommand();
        out.write(cp, 0, cp.length);
        byte[] body = text.replaceAll("\\[[LCR]\\]", "").replaceAll("</?[a-zA-Z]+[^>]*>", "")
                .getBytes(charsetEncoding.getName());
        out.write(body, 0, body.length);
        int dots = Math.round(mmFeedPaper * printerDpi / 25.4f);
        while (dots > 0) {
            int n = Math.min(dots, 255);
            out.write(0x1B);
            out.write(0x4A);
            out.write(n);
            dots -= n;
        }
        connection.write(out.toByteArray());
        return this;
    }

    /**
     * The library closes the printer's connection here; the stand-in keeps none open.
     */
    public EscPosPrinter disconnectPrinter() {
        return this;
    }
}
