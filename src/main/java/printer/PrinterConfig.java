/*
 * Port settings: StarPrinter opens its port with the prefix and type.
 */
package printer;

public interface PrinterConfig
{
    String getEmulation();

    String getPortType();

    String getPortPrefix();
}
