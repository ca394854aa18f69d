/*
 * Maps a PrinterType to a Printer; unsupported types may throw instead.
 */
package printer;

public interface PrinterFactory
{
    Printer createPrinter(Printer.PrinterType printerType) throws Exception;
}
