/*
 * Sends a byte payload and reports the outcome through a callback; DefaultPrinterFactory rejects
 * PDF.
 */
package printer;

public interface Printer
{
    void print(byte[] data, PrintCallback callback);

    enum PrinterType
    {
        ESC,
        STAR,
        PDF
    }
}
