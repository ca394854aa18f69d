/*
 * Tests two troubleshooting view models: where ReaderTroubleshootingViewModel first sends the
 * user, and how BtResetOptionViewModel guards a Bluetooth reset that is under way. The navigate
 * helper starts troubleshooting, drains the main looper, and runs the one-shot navigation event
 * against a Navigation that records each call as text. The reset tests observe the reset-state
 * LiveData and count the ViewState values it emits across taps, results and re-subscriptions.
 */
package com.fenvevo.merchant.reader.troubleshooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.fenvevo.base.common.config.AppConfigProvider;
import com.fenvevo.base.common.config.BuildConfiguration;
import com.fenvevo.base.common.util.Event;
import com.fenvevo.base.common.util.ViewState;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.models.Reader;
import com.fenvevo.merchant.reader.troubleshooting.model.BtResetOption;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingCaller;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingStep;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetOptionViewModel;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBtResetOptionUiModelUseCase;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TroubleshootingNavigationTest {

    /**
     * A Solo reader shared by the tests. Its string form is part of the expected navigation text.
     */
    private static final TroubleshootedReader SOLO = new TroubleshootedReader(Reader.Type.SOLO, "s1a2");

    @Test
    public void theRequestedStepOpensForAKnownReader() {
        List<String> shown = navigate(TroubleshootingStep.BT_CONNECTION_FAILURE, SOLO);

        // With a reader given, exactly one navigation call is expected: the requested step with
        // that same reader.
        assertEquals(List.of("connection failure " + SOLO), shown);
    }

    @Test
    public void withoutAReaderTroubleshootingStartsAtReaderSelection() {
        // With a null reader, the requested reset step is skipped and reader selection opens
        // instead, carrying the CHECKOUT caller.
        List<String> shown = navigate(TroubleshootingStep.BT_RESET_OPTION, null);

        assertEquals(List.of("selection CHECKOUT"), shown);
    }

    @Test
    public void aSecondTapWhileBluetoothIsBeingResetIsIgnored() {
        // A real BluetoothHelper on a merchant configuration backs the view model, so no fake
        // decides the outcome.
        BtResetOptionViewModel viewModel = new BtResetOptionViewModel(new GetBtResetOptionUiModelUseCase(),
                new BluetoothHelper(RuntimeEnvironment.getApplication(), new AppConfigProvider(
                        new BuildConfiguration("com.example.merchant", false, false, "live", false, false))));
        List<ViewState<Unit>> states = new ArrayList<>();
        // observeForever needs no lifecycle, so every emitted state is recorded until the test
        // ends.
        viewModel.getResetBluetoothOnDeviceState().observeForever(states::add);

        // The second tap comes while the first is still Loading, so only one state is expected
        // from the two identical taps.
        viewModel.onBtResetOptionClicked(new BtResetOption.Phone(false));
        ShadowLooper.idleMainLooper();
        viewModel.onBtResetOptionClicked(new BtResetOption.Phone(false));
        ShadowLooper.idleMainLooper();
        assertEquals(1, states.size());
        assertTrue(states.get(0) instanceof ViewState.Loading);

        // A failed toggle result ends Loading with Error and leaves the UI model showing that
        // Bluetooth on the device has not been reset.
        viewModel.onToggleBluetoothResult(false, SOLO, false);
        ShadowLooper.idleMainLooper();
        assertTrue(states.get(1) instanceof ViewState.Error);
        assertEquals(false, viewModel.getUiState().getValue().getBtResetOptionUiModel().getHasBluetoothOnDeviceBeenReset());

        // Once the error has ended the reset, a new tap is accepted again and a third state
        // follows.
        viewModel.onBtResetOptionClicked(new BtResetOption.Phone(false));
        ShadowLooper.idleMainLooper();
        assertEquals(3, states.size());
    }

    @Test
    public void aResetUnderWayIsNotStartedAgainWhenTheScreenIsMadeAgain() {
        BtResetOptionViewModel viewModel = new BtResetOptionViewModel(new GetBtResetOptionUiModelUseCase(),
                new BluetoothHelper(RuntimeEnvironment.getApplication(), new AppConfigProvider(
                        new BuildConfiguration("com.example.merchant", false, false, "live", false, false))));
        // The activity is set up into a resumed lifecycle so that observe delivers values to it.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<ViewState<Unit>> states = new ArrayList<>();
        // Observes the reset state through the activity's lifecycle so the observer can be removed
        // and added again, as a rotation would do.
        viewModel.getResetBluetoothOnDeviceState().observe(screen, states::add);
        viewModel.onBtResetOptionClicked(new BtResetOption.Phone(false));
        ShadowLooper.idleMainLooper();
        assertEquals(1, states.size());

        // A rotation: the old view stops observing and the new one starts.
        viewModel.getResetBluetoothOnDeviceState().removeObservers(screen);
        // Re-observing brings no further state, so Loading is not handed to the new observer and
        // no second reset is started.
        viewModel.getResetBluetoothOnDeviceState().observe(screen, states::add);
        ShadowLooper.idleMainLooper();
        assertEquals(1, states.size());
    }

    /**
     * Builds a fresh view model for each call and returns a label for each Navigation method
     * invoked, in order.
     */
    private static List<String> navigate(TroubleshootingStep step, TroubleshootedReader reader) {
        ReaderTroubleshootingViewModel viewModel = new ReaderTroubleshootingViewModel();
        viewModel.initTroubleshooting(step, TroubleshootingCaller.CHECKOUT, reader);
        ShadowLooper.idleMainLooper();
        // The looper is idled first so that a value posted to the main thread has arrived before
        // it is read.
        Event<Function1<Navigation, Unit>> event = viewModel.getNavigationCommand().getValue();
        List<String> shown = new ArrayList<>();
        // Each method appends a label followed by its arguments, so an assertion shows both which
        // step opened and with what.
        event.getContentIfNotHandled().invoke(new Navigation() {
            @Override public void showReaderSelectionStep(TroubleshootingCaller caller) { shown.add("selection " + caller); }
            @Override public void showReaderNotFoundStep(TroubleshootingCaller caller, TroubleshootedReader r) { shown.add("not found " + r); }
            @Override public void showBtResetOptionStep(TroubleshootedReader r) { shown.add("reset option " + r); }
            @Override public void showBtConnectionFailureStep(TroubleshootedReader r) { shown.add("connection failure " + r); }
        });
        // Event content is handed out only once. A second read must return null, so a redelivered
        // command cannot navigate twice.
        assertNull(event.getContentIfNotHandled());
        return shown;
    }
}
