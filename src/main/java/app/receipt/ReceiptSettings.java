/*
 * Holds the process-wide receipt output format in a static field, starting as ESC. Setting it to
 * null makes printReceipt skip printing.
 */
package app.receipt;

import printer.Printer;

public class ReceiptSettings {
    static Printer.PrinterType defaultFormat = Printer.PrinterType.ESC;

    public static Printer.PrinterType getDefaultFormat() {
        return defaultFormat;
    }

    public static void setDefaultFormat(Printer.PrinterType format) {
        defaultFormat = format;
    }
}
