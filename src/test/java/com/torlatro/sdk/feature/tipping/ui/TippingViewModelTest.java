/*
 * Drives TippingViewModel through reduce alone. start builds the first state from InitialState and
 * a start intent, and type folds keypad presses in one at a time. The pay intent then turns the
 * entering state into either an accepted state or a not-valid one. Every test starts in total
 * amount mode with "1.0" and 1000 in EUR, and with these values 1200 passes while 1300 does not.
 */
package com.torlatro.sdk.feature.tipping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cardreader.AccessibilityMode;
import gratuity.GratuityMode;
import java.util.Collections;
import java.util.Currency;
import keypad.KeypadEvent;
import keypad.KeypadKey;
import org.junit.Test;

/** The buyer types a tip on the keypad and the pay button checks it against the limit. */
public class TippingViewModelTest {

    private final TippingViewModel viewModel = new TippingViewModel();

    /**
     * Starts from InitialState on every call, so each test gets a fresh entering state.
     */
    private TippingViewModel.TippingState start(GratuityMode mode) {
        return viewModel.reduce(TippingViewModel.TippingState.InitialState.INSTANCE,
                new TippingViewModel.TippingIntent.StartIntent(1000L, Currency.getInstance("EUR"), mode, 25L, true,
                        Collections.<AccessibilityMode>emptyList(), AccessibilityMode.HighContrast));
    }

    /**
     * Each press is reduced against the state left by the previous press, so presses apply in
     * order.
     */
    private TippingViewModel.TippingState type(TippingViewModel.TippingState state, KeypadEvent... events) {
        for (KeypadEvent event : events) {
            state = viewModel.reduce(state, new TippingViewModel.TippingIntent.DigitPressedIntent(event));
        }
        return state;
    }

    @Test
    public void typedTotalWithinTheLimitIsEntered() {
        TippingViewModel.TippingState state = type(start(new GratuityMode.TotalAmountMode("1.0")),
                new KeypadEvent(1), new KeypadEvent(2), new KeypadEvent(KeypadKey.DOUBLE_ZERO));
        // 1, 2, then DOUBLE_ZERO, which appends two zeros: 1, 12, 1200.
        assertEquals(1200L, ((TippingViewModel.TippingState.EnteringTipAmountState) state).getGratuity());

        TippingViewModel.TippingState paid = viewModel.reduce(state, TippingViewModel.TippingIntent.PayButtonClickedIntent.INSTANCE);

        TippingViewModel.TippingState.TipAmountEnteredState entered = (TippingViewModel.TippingState.TipAmountEnteredState) paid;
        assertEquals(1200L, entered.getGratuity());
        // A typed tip is not a preset.
        assertFalse(entered.isPreset());
    }

    @Test
    public void backRemovesTheLastDigit() {
        TippingViewModel.TippingState state = type(start(new GratuityMode.TotalAmountMode("1.0")),
                new KeypadEvent(1), new KeypadEvent(2), new KeypadEvent(5), new KeypadEvent(KeypadKey.BACK));

        // 1, 2, 5 gives 125; BACK drops the last digit, leaving 12.
        assertEquals(12L, ((TippingViewModel.TippingState.EnteringTipAmountState) state).getGratuity());
    }

    @Test
    public void totalAboveTheLimitIsNotValid() {
        TippingViewModel.TippingState state = type(start(new GratuityMode.TotalAmountMode("1.0")),
                new KeypadEvent(1), new KeypadEvent(3), new KeypadEvent(KeypadKey.DOUBLE_ZERO));

        // 1, 3, DOUBLE_ZERO gives 1300, which the pay intent refuses where it accepted 1200.
        TippingViewModel.TippingState paid = viewModel.reduce(state, TippingViewModel.TippingIntent.PayButtonClickedIntent.INSTANCE);

        // The state's toString is the failure message, so a wrong state is named in the report.
        assertTrue(paid.toString(), paid instanceof TippingViewModel.TippingState.NotValidTipAmountState);
    }
}
