/*
 * Tests that a finished job's receipt leaves the app either as bytes at a printer or as a PDF
 * mail. They run under Robolectric against a dispatch server started anew for each test. Setup
 * installs a receipt template on the server, points the app at it and makes the session service
 * bindable. It then logs in and waits for the session. Each test drives the job controller or the
 * receipt printer, then polls with waitFor until an effect can be seen: bytes at an attached
 * printer, a toast, or a mail recorded by the devices helper. Attached printers are static state,
 * so they are detached both before and after each test.
 */
package com.cyridor.dispatch.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.common.data.payment.PaymentReport;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DevicesStandIn;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.driver.app.DriverApp;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.jobs.JobController;
import standin.printer.ReceiptPrinterStandIn;

/**
 * A finished job's receipt, rendered from the server's template, reaches the receipt printer chosen in the
 * settings, or goes to the passenger as a PDF through the server's relay mail.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {
    DispatchServer server;
    JobsStandIn jobs;
    DevicesStandIn devices;
    DriverApp app;

    @Before
    public void signIn() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        jobs = new JobsStandIn(server);
        // The template's two placeholders are what turn into the "24.50 EUR" that the first test
        // looks for in the printed bytes.
        devices = new DevicesStandIn(server).receiptTemplate("TAXI RECEIPT\nTotal {{formatted.total}} {{receipt.fare.currency}}\n");
        Context context = RuntimeEnvironment.getApplication();
        // The app is pointed at the local server before login, so the session opens against it.
        StartApp.pointAtStandIn(context, server);
        android.provider.Settings.Secure.putString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3c9a2e71d04b68");
        StartApp.bindableService(context, "com.cyridor.dispatch.service.SessionService");
        app = (DriverApp) context;
        app.getSessionManager().loginWithCompany(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD);
        // Login completes asynchronously, so setup blocks here until the session manager reports
        // it.
        waitFor(() -> app.getSessionManager().isLoggedIn());
        // Detaching here as well as in stop() clears printers left by any earlier test class
        // sharing the static registry.
        ReceiptPrinterStandIn.detachAll();
    }

    @After
    public void stop() {
        server.stop();
        ReceiptPrinterStandIn.detachAll();
    }

    @Test
    public void finishedJobsReceiptIsPrinted() throws Exception {
        // commit() writes synchronously, so the printer type is stored before the job completes.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_main_printer_type", "ESC").commit();
        // A printer attached at this Bluetooth address collects every byte the app sends to it.
        ReceiptPrinterStandIn printer = ReceiptPrinterStandIn.attach("BT:00:11:22:33:44:55");
        JobsStandIn.Job job = jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        JobController controller = app.getJobController();
        controller.startTripWithInspection(1, 0, null);
        // The active job is set asynchronously after the trip starts, so completing it before this
        // wait could find no job.
        waitFor(() -> controller.getActiveJob() != null);

        // amounts are thousandths: 24.50 EUR
        controller.completeJob(job.id, 24500, 1, "EUR", 0, "T1", receipt(job.id, 24500));

        waitFor(() -> printer.received().length > 0);
        // ISO-8859-1 maps each byte to exactly one char, so any byte sequence decodes without
        // loss. The assertion message is the whole printout, shown on failure.
        String printed = new String(printer.received(), StandardCharsets.ISO_8859_1);
        assertTrue(printed, printed.contains("24.50 EUR"));
    }

    @Test
    public void receiptNoPrinterTakesIsReported() throws Exception {
        // A printer type is chosen but none is attached, so the print finds no target and the
        // failure surfaces only as a toast.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_main_printer_type", "ESC").commit();
        // no printer attached
        app.getReceiptPrinter().printReceipt("TAXI RECEIPT\nTotal 24.50 EUR");

        waitFor(() -> app.getString(R.string.Error_sending_receipt).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void finishedJobsReceiptIsMailedAsPdf() throws Exception {
        JobsStandIn.Job job = jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        JobController controller = app.getJobController();
        controller.startTripWithInspection(1, 0, null);
        waitFor(() -> controller.getActiveJob() != null);
        controller.completeJob(job.id, 24500, 1, "EUR", 0, "T1", receipt(job.id, 24500));
        // emailReceipt needs a transaction from the history, which fills only after completion is
        // processed.
        waitFor(() -> !app.getReceiptHistory().getTransactions().isEmpty());

        app.getReceiptPrinter().emailReceipt(app.getReceiptHistory().getTransactions().get(0), "anna@example.com");

        waitFor(() -> !devices.mails().isEmpty());
        JsonNode mail = devices.mails().get(0);
        assertEquals("anna@example.com", mail.path("recipient").asText());
        JsonNode attachment = mail.path("attachments").get(0);
        assertEquals("application/pdf", attachment.path("content_type").asText());
        // A decoded attachment shorter than 5 bytes makes new String throw before the assertion
        // runs.
        byte[] pdf = Base64.getDecoder().decode(attachment.path("data").asText());
        assertTrue(new String(pdf, 0, 5, StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
    }

    /**
     * Builds a receipt with one fare component whose total and subtotal are both the given amount,
     * in thousandths: 24500 gives 24.50. The payment report is empty.
     */
    static FareReceipt receipt(long jobId, long total) {
        FareReceipt receipt = new FareReceipt();
        receipt.job_id = jobId;
        receipt.ts = System.currentTimeMillis();
        receipt.fare = new Fare();
        receipt.fare.currency = "EUR";
        receipt.fare.tariff_id = "T1";
        FareComponent comp = new FareComponent();
        comp.tot = total;
        comp.sub = total;
        receipt.fare.comps.add(comp);
        receipt.payment = new PaymentReport();
        return receipt;
    }

    /**
     * Runs up to 200 rounds of about 50 ms each, about 10 s in all. Each round first runs the main
     * looper's pending tasks so that results posted by background threads land. It then checks the
     * condition, and sleeps only if the check fails. Otherwise it throws AssertionError.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }
}
