/*
 * Runs the transaction success fragment inside a Robolectric activity, with a hand-built Dagger
 * component so that the screen uses an in-test printer and a private event bus. showScreen
 * installs the component before it adds the fragment. waitFor pumps the main looper until
 * asynchronous work has settled. PrinterStandIn records each print and posts its result from a
 * background thread on the same bus the screen was given. The tests then check the amount texts,
 * the print round trip, the failure toast and the dismissal event.
 */
package com.fenvevo.txresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.base.CoroutinesDispatcherProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.print.contract.ReceiptPrintingHelperApi;
import com.fenvevo.print.contract.event.ReceiptPrintingFailedEvent;
import com.fenvevo.print.contract.event.ReceiptPrintingSucceededEvent;
import com.fenvevo.merchant.reader.print.PrintFailureReasonMessageMapper;
import com.fenvevo.print.contract.helper.FailureReasonStringMapper;
import com.fenvevo.print.contract.model.FailureReason;
import com.fenvevo.print.contract.model.FiscalPrinterReceiptType;
import com.fenvevo.print.contract.model.ReceiptDownloaderListener;
import com.fenvevo.txresult.api.TxResultApi;
import com.fenvevo.txresult.api.TxResultScreenEvent;
import com.fenvevo.txresult.api.di.dagger.TxResultComponent;
import com.fenvevo.txresult.api.di.dagger.TxResultDaggerHandler;
import com.fenvevo.txresult.api.model.TipAdditionalTransactionDetails;
import com.fenvevo.txresult.api.model.TransactionMetaData;
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.Continuation;

/**
 * The transaction success screen, as the SDK creates it through TxResultApi: it shows the amount and
 * the tip, prints the receipt on a configured printer and reports its dismissal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransactionSuccessScreenTest {

    /**
     * A bus built fresh for each test instance instead of the default one, so no other test's
     * events reach this screen; the printer and the component share this instance.
     */
    private final EventBusWrapper eventBus = new EventBusWrapper(EventBus.builder().build());
    /**
     * The same TxResultApi creates the fragment and takes the event callback, which is how the
     * dismissal reaches the list in the first test.
     */
    private final TxResultApi txResultApi = new TxResultApi();
    private final PrinterStandIn printer = new PrinterStandIn(eventBus);
    private final Map<String, String> receiptUrls = Collections.singletonMap("png", "http://127.0.0.1/receipts/TX42.png");

    @Test
    public void showsAmountPrintsReceiptAndReportsDismissal() {
        // The callback is registered after the screen is shown; the list is read only after the
        // Done click.
        AppCompatActivity activity = showScreen();
        List<TxResultScreenEvent> events = new ArrayList<>();
        txResultApi.registerEventCallback(activity, events::add);

        View print = activity.findViewById(R.id.btn_print);
        // Visibility is awaited rather than asserted at once, because the button may appear only
        // after queued work runs.
        waitFor(() -> print.getVisibility() == View.VISIBLE);
        // Locale.US, set in showScreen, puts the euro sign before the amount and uses a dot as the
        // separator, so 12.50 EUR reads €12.50.
        assertEquals("€12.50", ((TextView) activity.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("Including tip of €1.50", ((TextView) activity.findViewById(R.id.tv_details)).getText().toString());

        print.performClick();
        // Waiting for both means the result has been posted and the button is enabled again before
        // the prints are counted.
        waitFor(() -> printer.resultPosted && print.isEnabled());
        assertEquals(1, printer.printed.size());
        assertEquals(receiptUrls, printer.printed.get(0));

        // Done must produce TxSuccessScreenDismissedEvent through the callback registered above.
        activity.findViewById(R.id.btn_done).performClick();
        waitFor(() -> !events.isEmpty());
        assertEquals(TxResultScreenEvent.TxSuccessScreenDismissedEvent.INSTANCE, events.get(0));
    }

    /** A failed print shows the title and message the SDK's failure mapper gives the printer's reason. */
    @Test
    public void failedPrintShowsTheReasonAsTheSdkWordsIt() {
        printer.failure = FailureReason.SoloPrinterOffline.INSTANCE;
        AppCompatActivity activity = showScreen();
        View print = activity.findViewById(R.id.btn_print);
        waitFor(() -> print.getVisibility() == View.VISIBLE);

        print.performClick();
        // The toast views belong to another module, so their ids come from that module's R class.
        TextView message = activity.findViewById(com.cyridor.dispatch.R.id.tv_notification_toast_description);
        waitFor(() -> message.isShown());
        assertEquals("Turn the printer on and try again.", message.getText().toString());
        assertEquals("Printer not found", ((TextView) activity.findViewById(
                com.cyridor.dispatch.R.id.tv_notification_toast_title)).getText().toString());
    }

    private AppCompatActivity showScreen() {
        // Fixes the number and currency format that the amount assertions expect.
        Locale.setDefault(Locale.US);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup() drives it through create, start and
        // resume, so views inflate with that theme.
        controller.get().setTheme(com.fenvevo.designlib.circuitui.R.style.CircuitUITheme);
        AppCompatActivity activity = controller.setup().get();
        // Installed before the fragment is created and added, so the screen is built with these
        // test dependencies.
        TxResultDaggerHandler.INSTANCE.setupDaggerHandler(activity, new Component(txResultApi, printer, eventBus));

        // The metadata carries the receipt URLs that the print click later hands to the printer;
        // 12.50 is the amount shown and 1.50 the tip in the details line.
        TransactionSuccessScreenData screenData = new TransactionSuccessScreenData(
                new TransactionMetaData("TX42", null, receiptUrls),
                new BigDecimal("12.50"), "EUR", new TipAdditionalTransactionDetails(new BigDecimal("1.50")));
        // commitNow adds the fragment synchronously, so its views exist when showScreen returns.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, txResultApi.createTransactionSuccessScreen(screenData))
                .commitNow();
        return activity;
    }

    /**
     * Polls up to 250 times, idling the main looper and then sleeping 20 ms each round, about 5
     * seconds at most. Real sleeping is needed because the printer posts from a real thread. A
     * final idle delivers anything posted during the last sleep, and the assertion fails the test
     * if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than cutting the wait short unnoticed.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Replaces the app's graph: each dependency the screen asks for is either a test instance or a
     * plain production object.
     */
    private static final class Component implements TxResultComponent {
        private final TxResultApi txResultApi;
        private final ReceiptPrintingHelperApi printer;
        private final EventBusWrapper eventBus;

        Component(TxResultApi txResultApi, ReceiptPrintingHelperApi printer, EventBusWrapper eventBus) {
            this.txResultApi = txResultApi;
            this.printer = printer;
            this.eventBus = eventBus;
        }

        @Override public TxResultApi txResultApi() { return txResultApi; }
        @Override public ReceiptPrintingHelperApi printerApi() { return printer; }
        /**
         * Answers true for any context, so every permission check passes.
         */
        @Override public PermissionUtils permissionUtils() { return context -> true; }
        @Override public EventBusWrapper eventBusWrapper() { return eventBus; }
        @Override public CoroutinesDispatcherProvider coroutinesDispatcherProvider() { return new CoroutinesDispatcherProvider(); }
        /**
         * The production mapper, so the second test checks the real wording for a failure reason.
         */
        @Override public FailureReasonStringMapper failureReasonStringMapper() { return new PrintFailureReasonMessageMapper(); }
    }

    /**
     * Stand-in for a configured receipt printer: it prints what it is given and, like a printer,
     * reports the result on the event bus a moment later.
     */
    private static final class PrinterStandIn implements ReceiptPrintingHelperApi {
        /**
         * Synchronized list and volatile fields, because the test thread, the screen and the
         * worker thread all touch this object.
         */
        final List<Map<String, String>> printed = Collections.synchronizedList(new ArrayList<>());
        volatile boolean resultPosted;
        /** The reason the next print fails for; null: it succeeds. */
        volatile FailureReason failure;
        private final EventBusWrapper eventBus;

        PrinterStandIn(EventBusWrapper eventBus) {
            this.eventBus = eventBus;
        }

        /**
         * Answers as a configured and selected printer that is neither fiscal nor Solo, with auto
         * printing and the cash drawer off.
         */
        @Override public boolean isPrintingFeatureEnabled() { return true; }
        @Override public boolean isReceiptPrintingConfigured() { return true; }
        @Override public boolean isFiscalPrinterInstalled() { return false; }
        @Override public boolean isPrintingEnabled() { return true; }
        @Override public boolean isAutoPrintingEnabled() { return false; }
        @Override public boolean isCashDrawerEnabled() { return false; }
        @Override public boolean isPrinterSelected() { return true; }
        @Override public boolean isSoloPrinterConfiguredPrinter() { return false; }
        /**
         * A suspend function seen from Java: returning the value directly completes it without
         * suspending.
         */
        @Override public Object isSoloPrinterConnected(Continuation<? super Boolean> continuation) { return false; }
        @Override public boolean shouldShowFiscalPrinterNotConnectedDialog() { return false; }
        @Override public void printWithFiscalPrinter(Context context, String transactionCode, String saleIdentifier,
                FiscalPrinterReceiptType receiptType) { }
        @Override public void openCashDrawer(Context context) { }
        @Override public void printWithSoloPrinter(String transactionId) { }

        @Override
        public void printReceiptForTxSuccess(Context context, Map<String, String> receiptUrls) {
            printed.add(receiptUrls);
            // The result is posted from a new thread after 100 ms, so the screen has to handle the
            // bus event asynchronously.
            new Thread(() -> {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
                // failure is read when the thread fires, not when printing was requested;
                // resultPosted is set only after postEvent returns.
                eventBus.postEvent(failure == null ? new ReceiptPrintingSucceededEvent() : new ReceiptPrintingFailedEvent(failure));
                resultPosted = true;
            }).start();
        }

        @Override public void printReceiptForTxHistory(Context context, String transactionCode, String saleId) { }
        @Override public void cacheReceiptImageForTxSuccess(Context context, Map<String, String> receiptUrls) { }
        @Override public void cacheReceiptImageForTxFailed(Context context, String transactionCode) { }
        @Override public void cacheReceiptImageForTxHistory(Context context, String transactionCode, String saleId) { }
        @Override public void downloadReceiptAsPdfForTxSuccess(String transactionCode, Map<String, String> receiptUrls,
                ReceiptDownloaderListener listener) { }
        @Override public void downloadReceiptAsPdfForTxHistory(String transactionCode, String saleId,
                ReceiptDownloaderListener listener) { }
        @Override public void clearCache(Context context) { }
    }
}
