/*
 * Prints through WindowsPrinter onto ReceiptPrinterStandIn devices and detaches them all after
 * each test. Success is checked on the devices' received bytes, and failure through the callback.
 */
package printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

import standin.printer.ReceiptPrinterStandIn;

/** The ESC/POS ("Generic") printer prints on the first paired printer, and fails when none is paired. */
public class WindowsPrinterTest {

    @After
    public void detach() {
        ReceiptPrinterStandIn.detachAll();
    }

    @Test
    public void printsOnTheFirstPairedPrinterOnly() {
        ReceiptPrinterStandIn first = ReceiptPrinterStandIn.attach("BT:00:11:22:33:44:01");
        ReceiptPrinterStandIn second = ReceiptPrinterStandIn.attach("BT:00:11:22:33:44:02");

        // A null callback is passed, and success is judged only by what the devices received.
        new WindowsPrinter().print("Total 24.50 EUR\n".getBytes(StandardCharsets.UTF_8), null);

        // Decoded as ISO-8859-1 and matched with contains, so any bytes the printer adds around
        // the text do not matter.
        assertTrue(new String(first.received(), StandardCharsets.ISO_8859_1).contains("Total 24.50 EUR"));
        // The second paired printer must receive nothing at all.
        assertEquals(0, second.received().length);
    }

    @Test
    public void noPairedPrinterFails() {
        AtomicReference<Exception> error = new AtomicReference<>();

        new WindowsPrinter().print("x".getBytes(StandardCharsets.UTF_8), new PrintCallback() {
            @Override
            public void onSuccess(PrintResult result) {
            }

            @Override
            public void onFailure(Exception e) {
                error.set(e);
            }
        });

        // With no device attached the failure arrives through onFailure.
        assertNotNull(error.get());
    }
}
