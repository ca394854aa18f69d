/*
 * Prints through StarPrinter onto ReceiptPrinterStandIn devices and records the outcome in an
 * Outcome callback. StarPrinter.retryCount is a static shared by all tests, so setUp saves it and
 * sets it to 1 and tearDown puts it back. Attached devices are detached before and after each
 * test. The assertions follow print directly, so the callback has already run when print returns.
 */
package printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import standin.printer.ReceiptPrinterStandIn;

/** A receipt sent to the Star printer reaches the paired printer; a missing or offline printer fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StarPrinterTest {
    private int savedRetryCount;

    /**
     * Holds whichever of result or error the printer reported. The other stays null.
     */
    static class Outcome implements PrintCallback {
        PrintResult result;
        Exception error;

        @Override
        public void onSuccess(PrintResult result) {
            this.result = result;
        }

        @Override
        public void onFailure(Exception e) {
            this.error = e;
        }
    }

    @Before
    public void setUp() {
        savedRetryCount = StarPrinter.retryCount;
        // With a single attempt, the failure cases report without retrying.
        StarPrinter.retryCount = 1;
        ReceiptPrinterStandIn.detachAll();
    }

    @After
    public void tearDown() {
        StarPrinter.retryCount = savedRetryCount;
        ReceiptPrinterStandIn.detachAll();
    }

    @Test
    public void receiptBytesReachThePairedPrinter() {
        ReceiptPrinterStandIn device = ReceiptPrinterStandIn.attach("BT:");
        byte[] receipt = "Fare 12.50 EUR\n".getBytes(StandardCharsets.UTF_8);
        Outcome outcome = new Outcome();

        new StarPrinter().print(receipt, outcome);

        assertNull(outcome.error);
        assertNotNull(outcome.result);
        // The device gets exactly the receipt bytes.
        assertArrayEquals(receipt, device.received());
    }

    @Test
    public void noPairedPrinterReportsFailure() {
        Outcome outcome = new Outcome();

        // Nothing is attached, so there is no printer to pair with.
        new StarPrinter().print("x".getBytes(StandardCharsets.UTF_8), outcome);

        assertNull(outcome.result);
        assertNotNull(outcome.error);
    }

    @Test
    public void offlinePrinterAfterWritingReportsFailure() {
        ReceiptPrinterStandIn device = ReceiptPrinterStandIn.attach("BT:");
        // The bytes are sent but the device reports offline, which turns into a failure with the
        // message "Failed to print".
        device.setOffline(true);
        Outcome outcome = new Outcome();

        new StarPrinter().print("y".getBytes(StandardCharsets.UTF_8), outcome);

        assertNull(outcome.result);
        assertEquals("Failed to print", outcome.error.getMessage());
    }
}
