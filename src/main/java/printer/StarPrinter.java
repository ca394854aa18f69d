/*
 * Prints raw bytes on a Star printer through StarIO. print opens a port named by the fixed
 * settings through openPortWithRetry. It writes the data inside a checked block, so the printer's
 * status at the end decides success. It then releases any port it opened. Failures from opening,
 * writing or an offline status are passed to the optional callback and are not thrown. retryCount,
 * timeoutMs and emulationName are static, so changing them affects every instance.
 */
package printer;

import android.util.Log;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.StarIoExt;

public class StarPrinter implements Printer
{
    /**
     * <pre>
     * The number of attempts made to open the printer port.
     * </pre>
     */
    static int retryCount = 5;

    /**
     * Passed to getPort as its timeout on every attempt; the checked block's end waits three times
     * as long, 30000 ms.
     */
    private static int timeoutMs = 10000;

    /**
     * Read at call time by settings.getEmulation, so reassigning it changes every StarPrinter;
     * toEmulation matches it case-insensitively.
     */
    public static String emulationName = "starprnt";

    /**
     * Fixed settings used by print: the prefix and port type are constants, and only the emulation
     * follows emulationName.
     */
    PrinterConfig settings = new PrinterConfig()
    {
        @Override
        public String getEmulation()
        {
            return emulationName;
        }

        @Override
        public String getPortType()
        {
            return "Portable";
        }

        @Override
        public String getPortPrefix()
        {
            return "BT:";
        }
    };


    /**
     * <pre>
     * Convert string to emulation type. Unknown strings map to None.
     * </pre>
     */
    public static StarIoExt.Emulation toEmulation(String value)
    {
        // Lowercasing makes the match case-insensitive, so "StarPRNT" maps to StarPRNT; a null
        // value throws here.
        switch (value.toLowerCase()) {
            case "starprnt":
                return StarIoExt.Emulation.StarPRNT;
            case "starprntl":
                return StarIoExt.Emulation.StarPRNTL;
            case "starline":
                return StarIoExt.Emulation.StarLine;
            case "stargraphic":
                return StarIoExt.Emulation.StarGraphic;
            case "escpos":
                return StarIoExt.Emulation.EscPos;
            case "escposmobile":
                return StarIoExt.Emulation.EscPosMobile;
            case "stardotimpact":
                return StarIoExt.Emulation.StarDotImpact;
            case "none":
                return StarIoExt.Emulation.None;
            // An unknown name and an explicit "none" give the same result; only this log line
            // tells them apart.
            default:
                Log.e("stringToEmulation", "unknown emulation string");

                return StarIoExt.Emulation.None;
        }
    }

    /**
     * With retryCount 5, each failure pauses, then raises loop to 1, 2, 3, 4 and 5. The throw
     * comes when loop reaches 5, after the fifth attempt and its pause. A success at any attempt
     * returns at once.
     */
    static StarIOPort openPortWithRetry(PrinterConfig portSetting) throws StarIOPortException, InterruptedException
    {
        StarIOPort port = null;
        int loop = 0;
        // The number of attempts is limited to retryCount.
        while (true)
        {
            try
            {
                port = StarIOPort.getPort(portSetting.getPortPrefix(), portSetting
                        .getPortType(), timeoutMs);
                break;
            }
            catch (Exception exception)
            {
                // Pause 1 second and then try to open the port again.
                Thread.sleep(1000);
                loop++;
                // The increment has already counted the attempt that just failed, hence retryCount
                // - 1; a retryCount of 1 or less allows a single attempt.
                if (loop > retryCount - 1) {
                    // Exceeds the retry limit, pass the error on.
                    throw exception;
                }
            }

        }

        return port;
    }

    @Override
    public void print(byte[] data, PrintCallback callback)
    {
        toEmulation(settings.getEmulation());

        StarIOPort port = null;

        try
        {
            port = openPortWithRetry(settings);

            // Set before the block begins, so endCheckedBlock waits up to 3 × 10000 = 30000 ms for
            // the printer's status.
            port.setEndCheckedBlockTimeoutMillis(timeoutMs * 3);

            // The status returned by endCheckedBlock covers everything written between begin and
            // end.
            port.beginCheckedBlock();

            port.writePort(data, 0, data.length);

            StarPrinterStatus printerStatus = port.endCheckedBlock();

            // An offline status becomes an exception, so it reaches onFailure through the catch
            // below and gets the same warning log as a connection error.
            if (printerStatus.offline)
            {
                Log.e("printOnPrinter", "FAIL");
                throw new Exception("Failed to print");
            }
            else
            {
                Log.d("printOnPrinter", "OK");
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
        catch (Exception exception)
        {
            // Open, write and offline failures all end here; the callback is optional and skipped
            // when null.
            Log.w("printOnPrinter", "Error connecting to printer. Is it present?\n" + exception.getMessage());
            if (callback != null)
            {
                callback.onFailure(exception);
            }
        }
        finally
        {
            // Runs on success and on failure. port is still null when opening failed, so nothing
            // is released then. A release error is only logged and does not change the outcome
            // already reported.
            try
            {
                if (port != null)
                    StarIOPort.releasePort(port);
            }
            catch (StarIOPortException exception)
            {
                Log.e("printOnPrinter", "Failed to close printer port, ", exception);
            }
        }
    }
}
