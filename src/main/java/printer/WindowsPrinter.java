/*
 * Prints the payload as formatted text on the first Bluetooth printer that the ESC/POS library
 * lists. Success or any exception is reported through the optional callback.
 */
package printer;

import com.dantsu.escposprinter.EscPosCharsetEncoding;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;

public class WindowsPrinter implements Printer
{
    @Override
    public void print(byte[] data, PrintCallback callback)
    {
        try
        {
            BluetoothConnection[] printerList = new BluetoothPrintersConnections().getList();
            // An empty list becomes an exception, so it takes the same onFailure path as a
            // connection error.
            if (printerList.length == 0)
            {
                throw new Exception("Aucune imprimante disponible");
            }
            else
            {
                // Only the first listed connection is used; any others are ignored.
                var printer = printerList[0];
                String emulation = "windows-1252";
                // The numbers are the library's resolution, printable width in millimetres and
                // characters per line, with windows-1252 as the text encoding.
                EscPosPrinter pprinter = new EscPosPrinter(printer, 203, 48, 32, new EscPosCharsetEncoding(emulation, 16));

                try
                {
                    // new String decodes the bytes with the platform default charset; 20 is the
                    // paper feed after printing.
                    pprinter.printFormattedText(new String(data), 20);
                }
                finally
                {
                    // Disconnects even when printing throws; that exception then reaches the outer
                    // catch and onFailure, and onSuccess is skipped.
                    pprinter.disconnectPrinter();
                }

                if (callback != null)
                {
                    callback.onSuccess(new PrintResult()
                    {
                        @Override
                        public byte[] getData()
                        {
                            return null;
                        }
                    });
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();

            if (callback != null)
            {
                callback.onFailure(e);
            }
        }


    }
}
