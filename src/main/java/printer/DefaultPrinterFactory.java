/*
 * Chooses the concrete Printer for a type: ESC gets WindowsPrinter, STAR gets StarPrinter, and any
 * other value, such as PDF, throws.
 */
package printer;

public class DefaultPrinterFactory implements PrinterFactory
{

    @Override
    public Printer createPrinter(Printer.PrinterType type) throws Exception
    {
        switch (type)
        {
            case ESC:
                return new WindowsPrinter();
            case STAR:
                return new StarPrinter();
            default:
                throw new Exception("Unsupported printer type: " + type.toString());
        }
    }
}
