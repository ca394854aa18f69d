/*
 * Builds receipt text one line at a time, centering lines that fit the paper's characters per line
 * and hard-wrapping longer ones. getData renders all the collected text at 24 px in a monospaced
 * font as a single bitmap and returns the Star printer command bytes for it.
 */
package app.printing;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import app.receipt.printer.PrinterOutput;
import app.receipt.printer.ReceiptBuilder;
import com.google.common.base.Strings;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;
import printer.StarPrinter;

import java.nio.charset.Charset;

public class StarReceipt implements ReceiptBuilder {
    public static Charset UTF8 = Charset.forName("UTF-8");
    final StarPrinterSettings.PaperWidth paperSize;
    StringBuilder text = new StringBuilder();
    final ICommandBuilder document;
    final PrinterOutput settings;

    public StarReceipt(PrinterOutput settings, StarPrinterSettings.PaperWidth paperSize) {
        this.paperSize = paperSize;
        this.document = StarIoExt.createCommandBuilder(StarPrinter.toEmulation(StarPrinter.emulationName));
        this.settings = settings;
    }

    /**
     * Writes a line that fits in full and returns "". Otherwise it writes exactly maxLen
     * characters and returns the rest. Example at 32 chars per line: a centered 20-char line gets
     * 6 spaces left and 6 right, and a 40-char line writes 32 and returns 8.
     */
    private String appendWrapped(String line, boolean center) {
        int lineLen = line.length();
        int maxLen = paperSize.getCharsPerLine();
        int lenDelta = maxLen - lineLen;
        String remainder = "";

        if (lenDelta >= 0) {
            int leftSpaces = 0;
            int rightSpaces = 0;
            if (center) {
                leftSpaces = lenDelta / 2;
                rightSpaces = lenDelta - leftSpaces;
            }

            text.append(Strings.repeat(" ", leftSpaces));
            text.append(line);
            text.append(Strings.repeat(" ", rightSpaces));
            text.append("\n");
        }
        else {
            String next = line.substring(0, maxLen);
            remainder = line.substring(maxLen);
            line = next;
            text.append(line).append("\n");
        }
        return remainder;
    }

    /**
     * Loops until appendWrapped returns an empty remainder. Full-width chunks get no padding, so
     * only the last piece is centered, and an empty line writes a full row of spaces.
     */
    @Override
    public StarReceipt addLine(String line) {
        while (!(line = appendWrapped(line.toString(), true)).isEmpty());
        return this;
    }

    @Override
    public byte[] getData() {
        document.beginDocument();
        final Typeface tf = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        // The monospaced font at 24 px is what makes charsPerLine characters fill widthPx.
        Bitmap bmp = StarPrinterSettings.renderText(text.toString(), 24, paperSize.getWidthPx(), tf);
        document.appendBitmap(bmp, false);
        document.endDocument();
        return document.getCommands();
    }
}
