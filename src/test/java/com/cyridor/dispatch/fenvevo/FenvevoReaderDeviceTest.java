/*
 * Drives the SDK's reader classes end to end under Robolectric, against a recording UsbManager
 * shadow, a FenPinPlusStandIn backend on a local DispatchServer, and a SoloUsbReaderStandIn
 * plugged into the context. Each test wires its controllers and use cases by hand through the
 * helpers below. These helpers share the per-test ReaderCoreManager, ReaderConfigurationModel and
 * event bus, so a connection made through one helper is visible to the next. Asynchronous work is
 * awaited with waitFor, which pumps the main looper while polling. Results are then read from the
 * backend's recorded JSON requests, the bytes the reader received, toasts and the reader
 * configuration. Feature toggles and the reader type live in shared preferences that the helpers
 * write.
 */
package com.cyridor.dispatch.fenvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.FenPinPlusStandIn;
import com.cyridor.dispatch.standin.SoloUsbReaderStandIn;
import com.fasterxml.jackson.databind.JsonNode;
import com.fenvevo.base.CoroutinesDispatcherProvider;
import com.fenvevo.base.common.config.AppConfigProvider;
import com.fenvevo.base.common.config.BuildConfiguration;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.featureflag.FeatureFlagPreferenceManager;
import com.fenvevo.base.common.featureflag.FeatureFlagProvider;
import com.fenvevo.base.common.featureflag.FeatureUtils;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController;
import com.fenvevo.merchant.reader.controllers.SoloPrinterController;
import com.fenvevo.merchant.reader.controllers.UsbDiscoveryController;
import com.fenvevo.merchant.reader.controllers.usecase.GetIsSoloPrinterConnectedUseCase;
import com.fenvevo.merchant.reader.controllers.usecase.PrintWithSoloPrinterUseCase;
import com.fenvevo.merchant.reader.controllers.usecase.WakeupCardReaderUseCase;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.FeatureSetting;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.monitoring.reader.stub.ReaderObservabilityAdapterStub;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.plugandplay.CheckUsbPermissionsUseCase;
import com.fenvevo.merchant.reader.plugandplay.ConnectUSBCardReaderUseCase;
import com.fenvevo.merchant.reader.plugandplay.EnableCardReaderPaymentOptionUseCase;
import com.fenvevo.merchant.reader.plugandplay.ToggleSoloUsbModeUseCase;
import com.fenvevo.merchant.reader.plugandplay.UsbPlugAndPlayController;
import com.fenvevo.merchant.reader.plugandplay.UsbPlugAndPlayToastHelper;
import com.fenvevo.merchant.reader.util.ReaderOSUtils;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.ConnectionMode;
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResult;
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResultErrorCode;
import com.fenvevo.reader.core.utils.HexUtils;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.future.FutureKt;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK's reader device layer over a USB cable. A Solo plugged in to a register app is taken
 * through plug-and-play: card reader payments are turned on at the SDK backend, the reader is
 * switched to USB mode and connected; asking it what it is (its device info) is not in the code, so
 * the connection is reported failed. A reader connected and awake needs no waking; with none set
 * up there is none to wake. Plug-and-play is for the register app only: in another app a Solo
 * plugged in is left alone. The Solo's printer is used over Bluetooth Smart only: with the Solo
 * plugged in over USB nothing is printed; its printer's status is asked for over the link the
 * reader is connected by, and no answer being read, printing times out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SoloUsbReaderStandIn.RecordingUsbManager.class)
public class FenvevoReaderDeviceTest {
    /**
     * Captured at construction so tearDown can restore the default that setUp overrides.
     */
    private final Locale locale = Locale.getDefault();
    private Context context;
    private DispatchServer server;
    private FenPinPlusStandIn backend;
    private EventBusWrapper bus;
    private ReaderCoreManager readerCoreManager;
    private ReaderConfigurationModel readerConfiguration;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The language tag sent to the reader follows the default locale; UK fixes it to en-GB, as
        // the expected bytes require.
        Locale.setDefault(Locale.UK);
        // Started before the backend, which is built on top of it.
        server = new DispatchServer().start();
        CoreState.init(context);
        backend = new FenPinPlusStandIn(server);
        bus = new EventBusWrapper(EventBus.builder().build());
        // Built for the register app, with its own EventBus, separate from the wrapped bus that
        // the controllers share.
        readerCoreManager = new ReaderCoreManager(bus, new CardReaderManager(context, EventBus.builder().build(), null,
                config("com.example.register")));
        // Shared with plug-and-play's payments use case, so tests can read back the reader payment
        // setting it stores.
        readerConfiguration = new ReaderConfigurationModel();
    }

    @After
    public void tearDown() {
        server.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void soloPluggedInToRegisterIsEnabledSwitchedAndConnectedButCannotBeAskedWhatItIs() throws Exception {
        SoloUsbReaderStandIn reader = SoloUsbReaderStandIn.plugIn(context);
        // Plugging in registers the device with the shadow USB manager, and the controller is then
        // handed that device directly.
        plugAndPlay("com.example.register").startSoloUsbConnection(reader.device());

        // The flow runs asynchronously, and its toast marks that it has finished; in both register
        // tests that toast is the failure message.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        List<JsonNode> requests = backend.requests();
        assertEquals(1, requests.size());
        // path never returns null. A missing key gives a missing node whose text is empty, so a
        // request with the wrong shape fails on the value.
        assertEquals("ON", requests.get(0).path("params").path("feature_settings").path("reader_payment").asText());
        assertEquals(FeatureSetting.ON, readerConfiguration.getReaderPaymentFeatureSetting());
        // The reader got exactly the USB-mode toggle command, carrying the language tag fixed in
        // setUp.
        assertEquals("TOGGLE_USB:lang=en-GB", new String(reader.received(), StandardCharsets.US_ASCII));
        assertTrue(readerCoreManager.isCardReaderConnected());
        assertTrue(texts(ShadowToast.getLatestToast().getView())
                .contains(context.getString(R.string.sumup_solo_plug_and_play_connection_failure_message)));
    }

    @Test
    public void paymentsTheBackendWillNotTurnOnLeaveTheReaderAlone() throws Exception {
        // Makes the backend refuse the settings call, so card reader payments are never turned on.
        backend.refuseSettings();
        SoloUsbReaderStandIn reader = SoloUsbReaderStandIn.plugIn(context);
        plugAndPlay("com.example.register").startSoloUsbConnection(reader.device());

        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(1, backend.requests().size());
        // The reader payment setting stays unset after the refusal.
        assertEquals(null, readerConfiguration.getReaderPaymentFeatureSetting());
        // No byte was sent to the reader and it never connected: the flow stopped at the backend's
        // refusal.
        assertEquals(0, reader.received().length);
        assertFalse(readerCoreManager.isCardReaderConnected());
        assertTrue(texts(ShadowToast.getLatestToast().getView())
                .contains(context.getString(R.string.sumup_solo_plug_and_play_connection_failure_message)));
    }

    @Test
    public void soloPluggedInToAnotherAppIsLeftAlone() throws Exception {
        SoloUsbReaderStandIn reader = SoloUsbReaderStandIn.plugIn(context);
        // The app is checked before anything is started: nothing runs after this call.
        plugAndPlay("com.example.pos").startSoloUsbConnection(reader.device());

        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(backend.requests().isEmpty());
        assertEquals(0, reader.received().length);
        assertFalse(readerCoreManager.isCardReaderConnected());
    }

    @Test
    public void readerConnectedNeedsNoWakingAndNoneSetUpCannotBeWoken() throws Exception {
        // The use case works on the same ReaderCoreManager that the scan below connects.
        WakeupCardReaderUseCase wakeUp = new WakeupCardReaderUseCase(readerCoreManager, bus, new CoroutinesDispatcherProvider());
        // With no reader set up, the result is a Failure whose text starts with the connection
        // error.
        assertTrue(wakeUp(wakeUp).startsWith("Failure(java.lang.Exception: Card reader connection failed"));

        SoloUsbReaderStandIn.plugIn(context);
        // A cable scan connects the plugged-in reader into the shared ReaderCoreManager.
        setupController("com.example.register").startDeviceScan(ConnectionMode.CABLE, false);
        waitFor(readerCoreManager::isCardReaderConnected);
        // A reader that is already connected counts as awake, so the result is Success(true).
        assertEquals("Success(true)", wakeUp(wakeUp));
    }

    @Test
    public void soloPrinterIsForBluetoothOnlyAndItsStatusRequestGetsNoAnswer() throws Exception {
        SoloUsbReaderStandIn reader = SoloUsbReaderStandIn.plugIn(context);
        setupController("com.example.register").startDeviceScan(ConnectionMode.CABLE, false);
        waitFor(readerCoreManager::isCardReaderConnected);
        // Marks the connected reader as a Solo in the preferences that the printer classes read.
        context.getSharedPreferences("reader", Context.MODE_PRIVATE).edit().putString("reader_type", "SOLO").commit();
        // Bluetooth is switched on through Robolectric's shadow, so a disabled adapter is not why
        // printing is refused.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Built while "Solo over USB" is on; every helper call turns that toggle on again through
        // featureUtils.
        SoloPrinterController printer = soloPrinter("com.example.register");
        byte[] receipt = "Fare 12.34".getBytes(StandardCharsets.US_ASCII);

        // With Solo over USB on, printing is refused before anything is sent, and no byte reaches
        // the reader.
        assertEquals(SoloPrinterResultErrorCode.INCOMPATIBLE_CARD_READER_SETUP, print(printer, receipt).getErrorCode());
        assertEquals(0, reader.received().length);

        // With Solo over USB turned off the reader counts as reached over Bluetooth.
        new FeatureFlagPreferenceManager(context.getSharedPreferences("flags", Context.MODE_PRIVATE),
                new FeatureFlagProvider(config("com.example.register"))).setEnabled("Solo over USB", false);
        // The toggle was turned off after the printer was built. Now the printer sends a status
        // request over the reader's connection, reads no reply and times out, and the recorded
        // bytes are that request.
        assertEquals(SoloPrinterResultErrorCode.TIMEOUT_ERROR, print(printer, receipt).getErrorCode());
        assertEquals("000801011EABAB00020301", HexUtils.bsToString(reader.received(), false));
    }

    /**
     * Runs the suspend print call as a CompletableFuture and polls it with waitFor, so the main
     * looper keeps moving, then casts the result. Both calls in the test expect an Error, and a
     * success would fail the cast.
     */
    private static SoloPrinterResult.Error print(SoloPrinterController printer, byte[] receipt) throws Exception {
        CompletableFuture<Object> printed = FutureKt.future(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, continuation) -> printer.printWithSoloPrinter(receipt, continuation));
        waitFor(printed::isDone);
        return (SoloPrinterResult.Error) printed.get();
    }

    private SoloPrinterController soloPrinter(String applicationId) {
        ReaderPreferencesManager preferences = new ReaderPreferencesManager(
                context.getSharedPreferences("reader", Context.MODE_PRIVATE));
        CardReaderHelper cardReaderHelper = new CardReaderHelper(soloUsbIdentifier(applicationId), preferences,
                new ReaderObservabilityAdapterStub());
        GetIsSoloPrinterConnectedUseCase connected = new GetIsSoloPrinterConnectedUseCase(readerCoreManager, preferences,
                cardReaderHelper, new BluetoothHelper(context, config(applicationId)),
                new WakeupCardReaderUseCase(readerCoreManager, bus, new CoroutinesDispatcherProvider()));
        return new SoloPrinterController(connected, new PrintWithSoloPrinterUseCase(readerCoreManager, connected),
                config(applicationId));
    }

    /**
     * The use case's result, as it prints. Its invoke returns a Result, so its JVM name is mangled:
     * it is found by reflection.
     */
    private String wakeUp(WakeupCardReaderUseCase wakeUp) throws Exception {
        // If several methods match, the last one in getMethods order is used.
        Method invoke = null;
        for (Method method : WakeupCardReaderUseCase.class.getMethods()) {
            // The single parameter is the Continuation that a suspend function takes on the JVM.
            if (method.getName().startsWith("invoke") && method.getParameterCount() == 1) {
                invoke = method;
            }
        }
        // Effectively final copy, so the lambda below can capture it.
        Method suspendInvoke = invoke;
        CompletableFuture<Object> woken = FutureKt.future(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, continuation) -> {
                    try {
                        // Returns either the result or the suspended marker, in which case future
                        // waits for the continuation to resume.
                        return suspendInvoke.invoke(wakeUp, continuation);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
        // Polled rather than blocked on with get, so work posted to the main looper can still run
        // while waiting.
        waitFor(woken::isDone);
        // Kotlin's Result prints as Success(value) or Failure(exception), which is the text the
        // test compares.
        return String.valueOf(woken.get());
    }

    /**
     * Wires the plug-and-play controller for the given app id. Its connect use case gets a fresh
     * setup controller, the USB-mode toggle, and a payments use case that writes into the shared
     * readerConfiguration. One dispatcher provider serves both the toast helper and the
     * controller.
     */
    private UsbPlugAndPlayController plugAndPlay(String applicationId) {
        SoloUsbIdentifier identifier = soloUsbIdentifier(applicationId);
        CoroutinesDispatcherProvider dispatchers = new CoroutinesDispatcherProvider();
        ConnectUSBCardReaderUseCase connect = new ConnectUSBCardReaderUseCase(setupController(applicationId),
                new ToggleSoloUsbModeUseCase(context),
                new EnableCardReaderPaymentOptionUseCase(readerConfiguration, new rpcReaderManager()), bus);
        return new UsbPlugAndPlayController(featureUtils(applicationId), config(applicationId), identifier,
                new UsbPlugAndPlayToastHelper(context, dispatchers), connect,
                new CheckUsbPermissionsUseCase(context, identifier), dispatchers);
    }

    /**
     * Each call makes a fresh discovery controller, but every one connects into the shared
     * readerCoreManager, so isCardReaderConnected sees the result.
     */
    private CardReaderSetupController setupController(String applicationId) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        SoloUsbIdentifier identifier = soloUsbIdentifier(applicationId);
        UsbDiscoveryController discovery = new UsbDiscoveryController(context, usbManager, bus,
                new ReaderOSUtils(readerConfiguration), identifier, new CheckUsbPermissionsUseCase(context, identifier),
                new CoroutinesDispatcherProvider());
        return new CardReaderSetupController(readerCoreManager, discovery);
    }

    /**
     * Goes through featureUtils, so building an identifier also turns both Solo toggles on.
     */
    private SoloUsbIdentifier soloUsbIdentifier(String applicationId) {
        return new SoloUsbIdentifier(context, (UsbManager) context.getSystemService(Context.USB_SERVICE),
                featureUtils(applicationId));
    }

    /** A testing build of the given app, with the Solo over USB and Solo plug-and-play toggles on. */
    private FeatureUtils featureUtils(String applicationId) {
        // Every call writes both toggles into the "flags" preferences, overwriting any earlier
        // change, such as the one the printer test makes.
        FeatureFlagProvider flags = new FeatureFlagProvider(config(applicationId));
        FeatureFlagPreferenceManager toggles = new FeatureFlagPreferenceManager(
                context.getSharedPreferences("flags", Context.MODE_PRIVATE), flags);
        toggles.setEnabled("Solo over USB", true);
        toggles.setEnabled("Solo Plug and Play", true);
        return new FeatureUtils(toggles, flags);
    }

    private static AppConfigProvider config(String applicationId) {
        // Each helper builds its own provider from the same app id with ".kiwi" appended, so all
        // parts of one test see the same app.
        return new AppConfigProvider(new BuildConfiguration(applicationId + ".kiwi", false, false, "live", false, false));
    }

    /**
     * Gathers visible text. A TextView gives its own text; a group joins its children's texts,
     * each followed by a newline; anything else gives "". A group holding one TextView "Failed"
     * gives "Failed\n", which is why tests use contains.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return all.toString();
    }

    /**
     * The condition is checked first, so one that is already true returns at once. Otherwise each
     * round advances the main looper by 100 ms and sleeps 20 ms of real time so background threads
     * can progress, and the wait gives up after about 40 s of wall-clock time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 40_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
