package com.torlatro.sdk.feature.tipping.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.livedata.toLiveData
import cardreader.AccessibilityMode
import gratuity.GratuityAmountValidator as AmountValidator
import gratuity.GratuityMode
import keypad.KeypadKey
import keypad.KeypadEvent
import app.logging3.Logger as Log
import state.observable.MutableState
import java.util.Currency
import kotlin.math.pow

private val Log.Companion.tipping: Log by lazy { Log.create("Tipping") }

/**
 * View-model for the tipping screen.
 *
 * It follows base MVI structure.
 */
internal class TippingViewModel : ViewModel() {

    /**
     * This sealed class carries the intents that drive the tipping state machine.
     */
    internal sealed class TippingIntent {

        /**
         * The starting intent with initial values for state
         */
        class StartIntent(
            val amount: Long,
            val currency: Currency,
            val type: GratuityMode,
            val maxPercentage: Long,
            val useCents: Boolean,
            val supportedAccessibilityModes: List<AccessibilityMode>,
            val accessibilityModeType: AccessibilityMode?
        ) : TippingIntent() {
            /**
             * dispatch logs every intent through toString. This one prints only the name, not
             * amount, currency or modes.
             */
            override fun toString() = "Start"
        }

        /**
         * The intent that decline tipping offer and change the state to [TipAmountEnteredState], if current state is [OfferTippingState].
         */
        object DeclineTippingOfferIntent : TippingIntent() {
            override fun toString() = "DeclineTippingOffer"
        }

        /**
         * The intent that accept tipping offer and change the state to [EnteringTipAmountState], if current state is [OfferTippingState].
         */
        object AcceptTippingOfferIntent : TippingIntent() {
            override fun toString() = "AcceptTippingOffer"
        }

        /**
         * The intent of entering digit in gratuity amount and add it to current [EnteringTipAmountState.gratuity] if current state if [EnteringTipAmountState].
         * As result it may update the [EnteringTipAmountState.gratuity] in [EnteringTipAmountState] or stay the same.
         *
         * @property event the pressed keypad event
         */
        class DigitPressedIntent(
            val event: KeypadEvent
        ) : TippingIntent() {
            override fun toString() = "DigitPressed(digit = $event)"
        }

        /**
         * The intent that is invoked when pay button is clicked and it changes state to [TipAmountEnteredState] of it is valid
         * or to [NotValidTipAmountState], [NotValidCustomPercentState] or [NotValidCustomAmountState] if it is not valid.
         */
        object PayButtonClickedIntent : TippingIntent() {
            override fun toString() = "PayButtonClicked"
        }

        /**
         * The intent that is invoked when a predefined tip option has been selected.
         *
         * @property option selected tip option.
         */
        class OptionSelectedIntent(val option: TippingOption) : TippingIntent() {
            override fun toString() = "OptionSelected"
        }

        /**
         * The intent that is invoked when a custom tip option has been clicked.
         * As result it changes the state to [EnteringCustomPercentState] if current state is [ChooseTippingState].
         */
        object CustomOptionIntent : TippingIntent() {
            override fun toString() = "CustomOption"
        }

        /**
         * The intent that is invoked when plus button is clicked. It raises the gratuity by 1%, if current state is [EnteringCustomPercentState] or [NotValidCustomPercentState],
         * and raises [EnteringCustomAmountState.gratuity] and [EnteringCustomAmountState.total] by one currency unit, if current state is [EnteringCustomAmountState] or [NotValidCustomAmountState].
         */
        object PlusButtonClickedIntent : TippingIntent() {
            override fun toString() = "PlusButtonClicked"
        }

        /**
         * The intent that is invoked when minus button is clicked. It lowers the gratuity by 1%, if current state is [EnteringCustomPercentState] or [NotValidCustomPercentState],
         * and lowers [EnteringCustomAmountState.gratuity] and [EnteringCustomAmountState.total] by one currency unit, if current state is [EnteringCustomAmountState] or [NotValidCustomAmountState].
         */
        object MinusButtonClickedIntent : TippingIntent() {
            override fun toString() = "MinusButtonClicked"
        }

        /**
         * The intent that is invoked when the custom tip type had been changed from percentage to an exact amount.
         * As result it changes the state to [EnteringCustomAmountState] from [EnteringCustomPercentState] or [NotValidCustomPercentState].
         */
        object SwitchToAmountIntent : TippingIntent() {
            override fun toString() = "SwitchToAmount"
        }

        /**
         * The intent that is invoked when the custom tip type had been changed from an exact amount to a percentage.
         * As result it changes the state to [EnteringCustomPercentState] from [EnteringCustomAmountState] or [NotValidCustomAmountState].
         */
        object SwitchToPercentIntent : TippingIntent() {
            override fun toString() = "SwitchToPercent"
        }

        /**
         * The intent that cancels the current flow or returns to the previous step.
         */
        object CancelIntent : TippingIntent() {
            override fun toString() = "Cancel"
        }

        /**
         * The continue intent returns from a cancelled or accessibility state to the state it came from.
         */
        object ContinueIntent : TippingIntent() {
            override fun toString() = "Continue"
        }

        /**
         * The show available accessibility modes intent, handled in [ChooseTippingState].
         */
        object ShowAvailableAccessibilityModesIntent : TippingIntent() {
            override fun toString() = "ShowAvailableAccessibilityModes"
        }

        /**
         * The hide available accessibility modes intent, handled in [ShowAccessibilityModeOptionsState].
         */
        object HideAvailableAccessibilityModesIntent : TippingIntent() {
            override fun toString() = "HideAvailableAccessibilityModes"
        }

        /**
         * The select accessibility mode intent is triggered when user select mode.
         */
        class SelectAccessibilityModeIntent(val mode: AccessibilityMode) : TippingIntent() {
            override fun toString() = "SelectAccessibilityMode"
        }

        /**
         * The back intent returns from an accessibility state to [ChooseTippingState].
         */
        class BackIntent protected constructor() : TippingIntent()
    }

    /**
     * There are pre-defined tip options, but it's also possible to enter custom tip percentage or amount.
     *
     * There is a maximal allowed percentage of tips of the sale amount, if the percentage of the tip amount is higher then it's not valid.
     *
     * This sealed class contains following states of this whole flow:
     *
     * * [InitialState]
     * * [OfferTippingState]
     * * [ChooseTippingState]
     * * [EnteringTipAmountState]
     * * [EnteringCustomPercentState]
     * * [NotValidCustomPercentState]
     * * [EnteringCustomAmountState]
     * * [NotValidCustomAmountState]
     * * [TipAmountEnteredState]
     * * [NotValidTipAmountState]
     * * [CancelledState]
     * * [SelectAccessibilityModeState] - represent when state that user select accessibility mode
     * * [AccessibilityModePlaceholderState] - placeholder state that is never created
     * * [HideAccessibilityModeOptionsState] - represent state that user hide available accessibility modes
     * * [ShowAccessibilityModeOptionsState] - represent state that show user available accessibility mode options
     */
    internal sealed class TippingState {

        /** The initial state */
        object InitialState : TippingState() {
            override fun toString() = "Initial"
        }

        /**
         * The state as the result of triggering [TippingIntent.StartIntent] aka set initial values for state when [GratuityMode] is [GratuityMode.ExtraAmountMode]
         */
        class OfferTippingState(
            val amount: Long,
            val currency: Currency,
            val maxPercentage: Long,
            val useCents: Boolean,
            val supportedAccessibilityModes: List<AccessibilityMode>,
            val type: GratuityMode
        ) : TippingState() {

            override fun toString() = "OfferTipping(amount = $amount)"
        }

        /**
         * The state as the result of triggering [TippingIntent.StartIntent] aka set initial values for state when [GratuityMode] is [GratuityMode.PercentageMode].
         */
        class ChooseTippingState(
            val amount: Long,
            val currency: Currency,
            val maxPercentage: Long,
            val useCents: Boolean,
            val type: GratuityMode,
            val options: List<TippingOption>,
            val supportedAccessibilityModes: List<AccessibilityMode>,
            val accessibilityModeType: AccessibilityMode?
        ) : TippingState() {

            override fun toString() = "ChooseTipping(amount = $amount)"
        }

        /**
         * The state as the result of triggering [TippingIntent.StartIntent] aka set initial values for state when [GratuityMode] is [GratuityMode.TotalAmountMode].
         */
        class EnteringTipAmountState(
            val amount: Long,
            val currency: Currency,
            val gratuity: Long,
            val maxPercentage: Long,
            val useCents: Boolean,
            val canSkip: Boolean,
            val currencyFraction: Long,
            val type: GratuityMode,
            val supportedAccessibilityModes: List<AccessibilityMode>
        ) : TippingState() {

            override fun toString() = "EnteringTipAmount(amount = $amount, gratuity = $gratuity)"
        }

        /**
         * The state, after an invalid gratuity amount has been entered and then a [DigitPressedIntent] intent
         * has been triggered followed by [PayButtonClickedIntent] while at the [EnteringTipAmountState] where the newly entered amount
         * is not valid.
         */
        class NotValidTipAmountState(
            val amount: Long,
            val currency: Currency,
            val gratuity: Long,
            val maxPercentage: Long,
            val type: GratuityMode,
            val useCents: Boolean,
            val currencyFraction: Long,
            val validationResult: AmountValidator.ErrorType,
            val supportedAccessibilityModes: List<AccessibilityMode>
        ) : TippingState() {

            override fun toString() = "EnteringTipAmount(amount = $amount, gratuity = $gratuity)"
        }

        /**
         * The state represents tip amount in percentage after ether [SwitchToPercentIntent] from corresponding [TippingState] or [PlusButtonClickedIntent] and [MinusButtonClickedIntent]
         */
        class EnteringCustomPercentState(
            val amount: Long,
            val currency: Currency,
            val gratuity: Long,
            val total: Long,
            val maxPercentage: Long,
            val type: GratuityMode,
            val useCents: Boolean,
            val options: List<TippingOption>,
            val supportedAccessibilityModes: List<AccessibilityMode>,
            val accessibilityModeType: AccessibilityMode?
        ) : TippingState() {

            override fun toString() = "EnteringCustomPercentOption"
        }

        /**
         * Represents state when tip amount in percentage is not valid after [PayButtonClickedIntent]
         */
        class NotValidCustomPercentState(
            val amount: Long,
            val currency: Currency,
            val gratuity: Long,
            val total: Long,
            val maxPercentage: Long,
            val type: GratuityMode,
            val options: List<TippingOption>,
            val useCents: Boolean,
            val validationResult: AmountValidator.ErrorType,
            val supportedAccessibilityModes: List<AccessibilityMode>,
            val accessibilityModeType: AccessibilityMode?
        ) : TippingState() {

            override fun toString() = "NotValidCustomPercentOption"
        }

        /**
         * Represents the state after switching from [EnteringCustomPercentState] emitted by [SwitchToAmountIntent]
         */
        class EnteringCustomAmountState(
            val amount: Long,
            val currency: Currency,
            val gratuity: Long,
            val total: Long,
            val maxPercentage: Long,
            val type: GratuityMode,
            val useCents: Boolean,
            val currencyFraction: Long,
            val options: List<TippingOption>,
            val supportedAccessibilityModes: List<AccessibilityMode>,
            val accessibilityModeType: AccessibilityMode?
        ) : TippingState() {

            override fun toString() = "EnteringCustomAmountOption"
        }

        /**
         * Represents the state when gratuity is not valid.
         */
        class NotValidCustomAmountState(
            val amount: Long,
            val currency: Currency,
            val gratuity: Long,
            val total: Long,
            val maxAmount: Long,
            val maxPercentage: Long,
            val type: GratuityMode,
            val options: List<TippingOption>,
            val useCents: Boolean,
            val currencyFraction: Long,
            val validationResult: AmountValidator.ErrorType,
            val supportedAccessibilityModes: List<AccessibilityMode>,
            val accessibilityModeType: AccessibilityMode?
        ) : TippingState() {

            override fun toString() = "NotValidCustomAmountOption"
        }

        /**
         * The state after gratuity is entered, chosen, skipped or declined.
         * If the gratuity was valid then [gratuity] holds it.
         * If it was skipped or declined then [gratuity] is equal to 0.
         */
        class TipAmountEnteredState(
            val gratuity: Long,
            val type: GratuityMode,
            val isPreset: Boolean
        ) : TippingState() {

            override fun toString() = "TipAmountEntered(gratuity = $gratuity)"
        }

        /**
         * Represents the cancelled flow, keeping [previousState] to return to
         */
        class CancelledState(val previousState: TippingState) : TippingState() {
            override fun toString() = "Cancelled"
        }

        /**
         * State that carry information about show available accessibility modes and back navigation - [chooseTipping].
         * Triggered by intent [TippingIntent.ShowAvailableAccessibilityModesIntent]
         */
        data class ShowAccessibilityModeOptionsState(
            val supportedAccessibilityModes: List<AccessibilityMode>,
            val chooseTipping: ChooseTippingState
        ) : TippingState() {
            /**
             * Overriding the data class toString keeps the nested ChooseTippingState and mode list
             * out of the state log line.
             */
            override fun toString() = "ShowAccessibilityModeOptions"
        }

        /**
         * Represent state when user select accessibility mode by triggering intent [TippingIntent.SelectAccessibilityModeIntent]
         *
         * @property chooseTipping is [ChooseTippingState] and use for carry information about choosen amount and validation
         * @property accessibilityModeType is type of available accessibility modes
         */
        data class SelectAccessibilityModeState(
            val chooseTipping: ChooseTippingState,
            val accessibilityModeType: AccessibilityMode
        ) : TippingState() {
            override fun toString() = "SelectAccessibilityMode"
        }

        /**
         * Placeholder state that is never created; reading [chooseTipping] throws.
         */
        class AccessibilityModePlaceholderState protected constructor() : TippingState() {
            val chooseTipping: ChooseTippingState get() = throw NullPointerException()
        }

        /**
         * State that carry information about [chooseTipping] and is triggered by intent - [TippingIntent.HideAvailableAccessibilityModesIntent]
         */
        data class HideAccessibilityModeOptionsState(
            val chooseTipping: ChooseTippingState
        ) : TippingState() {
            override fun toString() = "HideAccessibilityModeOptions"
        }
    }

    /**
     * Represents a selectable tip option.
     *
     * @property title the label of the option that should be displayed.
     * @property amount the sale amount with [gratuity] percentages of it added.
     * @property gratuity Number of percentages of the sale amount, that should be added.
     */
    data class TippingOption(val title: String, val amount: Long, val gratuity: Long)

    /**
     * Holds the current [TippingState]
     * */
    private val stateFlow: MutableState<TippingState> = MutableState.create(TippingState.InitialState)

    /** Containing observable state of view-model */
    val state: LiveData<TippingState> = stateFlow.toLiveData()

    /** Validator used to validate gratuity amounts */
    private val validator = AmountValidator.create()

    /**
     * Receives an intent and changes state of view-model
     * */
    fun dispatch(intent: TippingIntent) {
        Log.tipping.info("Intent: $intent")
        /**
         * The log line is written inside the update lambda, so the "from" state it shows is the
         * one reduce actually received.
         */
        stateFlow.update {
            val newState = reduce(it, intent)
            Log.tipping.info("State: $it -> $newState. Action: $intent")
            newState
        }
    }

    /** Returns [percentage] percentages of [amount]. */
    private fun percentOf(
        percentage: Long,
        amount: Long
    ): Long {
        // Integer division truncates toward zero. Example: 15% of 2000 is 300, and 15% of 1999 is
        // 29985 / 100 = 299.
        return percentage * amount / 100
    }

    /**
     * Returns a list of filtered out valid options.
     *
     * It will filter out 'zero' and 'negative' values of [percentages].
     */
    private fun buildOptions(percentages: List<Int>, amount: Long): List<TippingOption> {
        // Order of the input percentages is kept. Zero and negative entries are dropped. Example:
        // [10, 0, -5, 15] on 2000 gives "10%" with amount 2200 and "15%" with amount 2300. An
        // empty or all-non-positive list yields no options.
        return percentages
            .filter { it > 0 }
            .map { it.toLong() }
            .map { option -> TippingOption(option.toString() + "%", amount + (amount * option) / 100, option) }
    }

    /**
     * Adds [percent] cents percentages to [amount], and converts to cents.
     *
     * @param amount the amount of cents.
     * @param percent the percentages to be added to cents, if it is 50, then it will return [amount] + 50% of [amount] cents.
     * @return [amount] incremented with [percent] percentages of [amount] cents.
     */
    private fun addPercent(amount: Long, percent: Long): Long {
        // The result is the total, not the tip. Example: 2000 with 15 gives 2000 + 300 = 2300.
        // Division truncates, so 1999 with 15 gives 2298.
        return (amount + (amount * percent) / 100)
    }

    /**
     * Increments [gratuity] by [multiplier], if the result is not above 999999
     *
     * @param gratuity Number of gratuity cents.
     * @return will return [gratuity] + [multiplier] or the same if incremented is bigger than 999999
     */
    private fun addClamped(gratuity: Long, multiplier: Long = 1L): Long {
        // The cap is on the raw value, not scaled by multiplier. Example: 999_998 + 1 = 999_999 is
        // kept, but 999_999 + 1 returns 999_999. In the percent states, an unchanged result makes
        // the caller return the same state.
        return (gratuity + multiplier).takeIf { it <= 999_999L }
            ?: gratuity
    }

    /**
     * Decrements [gratuity].
     *
     * @param gratuity Number of gratuity cents.
     * @return [gratuity] - [multiplier] or zero, if it goes below that.
     */
    private fun subtractClamped(gratuity: Long, multiplier: Long = 1L): Long {
        // It never goes below zero. Example: 50 - 100 gives 0. The minus handlers compare the
        // result with the old value, so at 0 an entering state stays the same instance.
        return (gratuity - multiplier).coerceAtLeast(0)
    }

    /**
     * Applies the keypad [event] to [currentAmount], so it should imitate the real keyboard typing.
     */
    private fun applyInputMode(currentAmount: Long, event: KeypadEvent, multiplier: Long = 1L): Long =
        when (event.key) {
            // Each typed digit is scaled by multiplier, so with multiplier 100 a digit adds a
            // whole currency unit. Example: 500 with digit 3 gives 500 * 10 + 3 * 100 = 5300. Any
            // result above multiplier * 999_999 is dropped and currentAmount is returned
            // unchanged. Callers detect that case by comparing with the old value.
            KeypadKey.RAW -> currentAmount * 10 + event.digit * multiplier
            // Example: 500 becomes 50000. Like the other keys, it is capped at multiplier *
            // 999_999. Any other key returns currentAmount as it was.
            KeypadKey.DOUBLE_ZERO -> currentAmount * 100
            // BACK drops the last whole digit at the entry's scale and keeps the result a multiple
            // of multiplier. Example: with multiplier 100, 5300 / 1000 * 100 = 500. With
            // multiplier 1, 125 becomes 12.
            KeypadKey.BACK -> currentAmount / (10 * multiplier) * multiplier
            else -> currentAmount
        }
            .takeIf { it <= multiplier * 999_999 }
            ?: currentAmount

    /**
     * Gets the default currency fraction
     *
     * @return the default currency fraction
     */
    private fun fractionMultiplier(currency: Currency) = 10.0.pow(currency.defaultFractionDigits.toDouble()).toLong()

    /**
     * The function that makes state machine works and handle all posible states and switching them.
     *
     * @param state current state of the state machine that should be reduced.
     * @param intent the trigger that should be evaluated and caused switching to some new state.
     * @return new state after reducing <[state], [intent]> -> [TippingState].
     */
    fun reduce(state: TippingState, intent: TippingIntent): TippingState = when (intent) {
        is TippingIntent.StartIntent -> onStart(state, intent)
        is TippingIntent.AcceptTippingOfferIntent -> onAcceptTippingOffer(state, intent)
        is TippingIntent.DeclineTippingOfferIntent -> onDeclineTippingOffer(state, intent)
        is TippingIntent.DigitPressedIntent -> onDigitPressed(state, intent)
        is TippingIntent.PayButtonClickedIntent -> reducePayButton(state, intent)
        is TippingIntent.OptionSelectedIntent -> onOptionSelected(state, intent)
        is TippingIntent.CustomOptionIntent -> onCustomOption(state, intent)
        is TippingIntent.PlusButtonClickedIntent -> onPlusClicked(state, intent)
        is TippingIntent.MinusButtonClickedIntent -> onMinusClicked(state, intent)
        is TippingIntent.SwitchToAmountIntent -> onSwitchToAmount(state, intent)
        is TippingIntent.SwitchToPercentIntent -> onSwitchToPercent(state, intent)
        is TippingIntent.CancelIntent -> onCancel(state, intent)
        is TippingIntent.ContinueIntent -> onContinue(state, intent)
        is TippingIntent.BackIntent -> onBack(state, intent)
        is TippingIntent.HideAvailableAccessibilityModesIntent -> onHideAccessibilityModes(state, intent)
        is TippingIntent.SelectAccessibilityModeIntent -> onSelectAccessibilityMode(state, intent)
        is TippingIntent.ShowAvailableAccessibilityModesIntent -> onShowAccessibilityModes(state, intent)
    }

    /**
     * Only the three entering states validate. InitialState throws AssertionError. Every other
     * state, including the NotValid ones, ignores the pay button until an edit returns it to an
     * entering state. Skipped always finishes with a gratuity of 0.
     */
    private fun reducePayButton(
        state: TippingState,
        @Suppress("UNUSED_PARAMETER") intent: TippingIntent.PayButtonClickedIntent,
    ): TippingState = when (state) {

        is TippingState.InitialState -> throw AssertionError()

        is TippingState.EnteringTipAmountState -> {
            val errorType = validator.validate(
                gratuityMode = state.type,
                gratuity = state.gratuity,
                amount = state.amount,
                maxPercentage = state.maxPercentage
            )
            when (errorType) {
                AmountValidator.ErrorType.Valid -> TippingState.TipAmountEnteredState(
                    state.gratuity,
                    state.type,
                    false
                )
                // Skipped finishes the flow with a zero gratuity and no error state, whatever the
                // entered value.
                AmountValidator.ErrorType.Skipped -> TippingState.TipAmountEnteredState(0, state.type, false)
                AmountValidator.ErrorType.TooHigh,
                AmountValidator.ErrorType.TooLow -> TippingState.NotValidTipAmountState(
                    amount = state.amount,
                    currency = state.currency,
                    gratuity = state.gratuity,
                    maxPercentage = state.maxPercentage,
                    type = state.type,
                    useCents = state.useCents,
                    currencyFraction = state.currencyFraction,
                    validationResult = errorType,
                    supportedAccessibilityModes = state.supportedAccessibilityModes
                )
            }
        }

        is TippingState.EnteringCustomPercentState -> {
            // In this state gratuity is a whole percent, so it is turned into minor units before
            // validation. The validator always sees the same unit as in the custom amount state.
            val errorType = validator.validate(
                gratuityMode = state.type,
                gratuity = percentOf(state.gratuity, state.amount),
                amount = state.amount,
                maxPercentage = state.maxPercentage,
            )

            when (errorType) {

                AmountValidator.ErrorType.Valid -> {
                    // The entered state receives minor units, not the percent. Example: 15% of
                    // 2000 gives 300. An invalid result keeps the percent in
                    // NotValidCustomPercentState so the user can edit it.
                    val gratuity = percentOf(state.gratuity, state.amount)
                    TippingState.TipAmountEnteredState(gratuity, state.type, false)
                }

                AmountValidator.ErrorType.Skipped -> TippingState.TipAmountEnteredState(0, state.type, false)

                AmountValidator.ErrorType.TooHigh,
                AmountValidator.ErrorType.TooLow -> TippingState.NotValidCustomPercentState(
                    amount = state.amount,
                    currency = state.currency,
                    gratuity = state.gratuity,
                    total = state.total,
                    maxPercentage = state.maxPercentage,
                    type = state.type,
                    options = state.options,
                    useCents = state.useCents,
                    validationResult = errorType,
                    supportedAccessibilityModes = state.supportedAccessibilityModes,
                    accessibilityModeType = state.accessibilityModeType
                )
            }
        }

        is TippingState.EnteringCustomAmountState -> {
            val errorType = validator.validate(
                gratuityMode = state.type,
                gratuity = state.gratuity,
                amount = state.amount,
                maxPercentage = state.maxPercentage
            )

            when (errorType) {

                AmountValidator.ErrorType.Valid -> TippingState.TipAmountEnteredState(
                    state.gratuity,
                    state.type,
                    false
                )

                AmountValidator.ErrorType.Skipped -> TippingState.TipAmountEnteredState(0, state.type, false)

                AmountValidator.ErrorType.TooHigh,
                AmountValidator.ErrorType.TooLow -> {
                    // This is the upper limit shown with the error, in minor units. Example:
                    // maxPercentage 20 on amount 2000 gives 400. It is computed for TooLow as well
                    // as TooHigh.
                    val percentageLimitedGratuity = state.maxPercentage * state.amount / 100
                    TippingState.NotValidCustomAmountState(
                        amount = state.amount,
                        currency = state.currency,
                        gratuity = state.gratuity,
                        total = state.total,
                        maxAmount = percentageLimitedGratuity,
                        maxPercentage = state.maxPercentage,
                        type = state.type,
                        options = state.options,
                        useCents = state.useCents,
                        currencyFraction = state.currencyFraction,
                        validationResult = errorType,
                        supportedAccessibilityModes = state.supportedAccessibilityModes,
                        accessibilityModeType = state.accessibilityModeType
                    )
                }
            }
        }

        else -> state
    }

    /**
     * In percent states, plus adds one percent and total is recomputed from amount. In amount
     * states, plus adds one whole currency unit and total is amount + gratuity. From a NotValid
     * state a new entering state is always produced, which clears the error even if the cap kept
     * the value.
     */
    private fun onPlusClicked(
        state: TippingState,
        @Suppress("UNUSED_PARAMETER") intent: TippingIntent.PlusButtonClickedIntent,
    ): TippingState = when (state) {
        is TippingState.EnteringCustomPercentState -> {
            // An unchanged value (already at 999_999) returns the same instance instead of an
            // equal copy.
            val modifiedGratuity = addClamped(state.gratuity)
            if (modifiedGratuity != state.gratuity) {
                TippingState.EnteringCustomPercentState(
                    state.amount,
                    state.currency,
                    modifiedGratuity,
                    addPercent(state.amount, modifiedGratuity),
                    state.maxPercentage,
                    state.type,
                    state.useCents,
                    state.options,
                    state.supportedAccessibilityModes,
                    state.accessibilityModeType
                )
            } else {
                state
            }
        }

        is TippingState.NotValidCustomPercentState -> {
            // No equality check here: leaving the error state is the point, even when the value
            // did not change.
            val modifiedGratuity = addClamped(state.gratuity)
            TippingState.EnteringCustomPercentState(
                state.amount,
                state.currency,
                modifiedGratuity,
                addPercent(state.amount, modifiedGratuity),
                state.maxPercentage,
                state.type,
                state.useCents,
                state.options,
                state.supportedAccessibilityModes,
                state.accessibilityModeType
            )
        }

        is TippingState.EnteringCustomAmountState -> {
            // The step is one whole currency unit from the currency's default fraction digits.
            // That is 100 for a two-digit currency and 1 for a zero-digit one. It ignores useCents
            // and currencyFraction, unlike digit entry. addClamped caps at 999_999 minor units
            // whatever the step, so 999_950 + 100 leaves the value unchanged.
            val newGratuity = addClamped(state.gratuity, fractionMultiplier(state.currency))
            if (newGratuity != state.gratuity) {
                TippingState.EnteringCustomAmountState(
                    state.amount,
                    state.currency,
                    newGratuity,
                    state.amount + newGratuity,
                    state.maxPercentage,
                    state.type,
                    state.useCents,
                    state.currencyFraction,
                    state.options,
                    state.supportedAccessibilityModes,
                    state.accessibilityModeType
                )
            } else {
                state
            }
        }

        is TippingState.NotValidCustomAmountState -> {
            val newGratuity = addClamped(state.gratuity, fractionMultiplier(state.currency))
            TippingState.EnteringCustomAmountState(
                state.amount,
                state.currency,
                newGratuity,
                state.amount + newGratuity,
                state.maxPercentage,
                state.type,
                state.useCents,
                state.currencyFraction,
                state.options,
                state.supportedAccessibilityModes,
                state.accessibilityModeType
            )
        }

        else -> state
    }

    /**
     * The chosen mode is stored next to the ChooseTippingState. A later StartIntent from this
     * state rebuilds the flow; ContinueIntent or BackIntent return to the stored
     * ChooseTippingState.
     */
    private fun onSelectAccessibilityMode(
        state: TippingState,
        @Suppress("UNUSED_PARAMETER") intent: TippingIntent.SelectAccessibilityModeIntent
    ): TippingState = when (state) {
        is TippingState.ShowAccessibilityModeOptionsState -> TippingState.SelectAccessibilityModeState(
            state.chooseTipping, intent.mode
        )

        else -> state
    }

    /**
     * The whole ChooseTippingState is kept so Back, Hide and Continue can return to it without
     * rebuilding the options.
     */
    private fun onShowAccessibilityModes(
        state: TippingState,
        @Suppress("UNUSED_PARAMETER") intent: TippingIntent.ShowAvailableAccessibilityModesIntent
    ): TippingState = when (state) {
        is TippingState.ChooseTippingState -> TippingState.ShowAccessibilityModeOptionsState(
            state.supportedAccessibilityModes, state
        )
        else -> state
    }

    /**
     * Start only acts from InitialState or SelectAccessibilityModeState. A StartIntent in any
     * other state is ignored, so a repeated start does not reset entry in progress. From
     * SelectAccessibilityModeState the whole state is rebuilt from the intent, and the intent's
     * accessibilityModeType is used.
     */
    private fun onStart(
        state: TippingState,
        intent: TippingIntent.StartIntent
    ): TippingState = when (state) {

        is TippingState.InitialState,
        is TippingState.SelectAccessibilityModeState -> when (val type = intent.type) {

            is GratuityMode.TotalAmountMode -> {
                // With useCents each typed digit is one minor unit (multiplier 1). Without it,
                // each digit is a whole unit: a two-digit currency gives 100, so typing 5 yields
                // 500. canSkip starts true because the gratuity is still 0.
                TippingState.EnteringTipAmountState(
                    amount = intent.amount,
                    currency = intent.currency,
                    gratuity = 0,
                    maxPercentage = intent.maxPercentage,
                    useCents = intent.useCents,
                    canSkip = true,
                    currencyFraction = if (intent.useCents) 1 else fractionMultiplier(intent.currency),
                    type = intent.type,
                    supportedAccessibilityModes = intent.supportedAccessibilityModes
                )
            }

            is GratuityMode.ExtraAmountMode -> {
                TippingState.OfferTippingState(
                    amount = intent.amount,
                    currency = intent.currency,
                    maxPercentage = intent.maxPercentage,
                    useCents = intent.useCents,
                    supportedAccessibilityModes = intent.supportedAccessibilityModes,
                    type = intent.type
                )
            }

            is GratuityMode.PercentageMode -> {
                TippingState.ChooseTippingState(
                    amount = intent.amount,
                    currency = intent.currency,
                    maxPercentage = intent.maxPercentage,
                    useCents = intent.useCents,
                    type = intent.type,
                    options = buildOptions(type.percentages, intent.amount),
                    supportedAccessibilityModes = intent.supportedAccessibilityModes,
                    accessibilityModeType = intent.accessibilityModeType
                )
            }
        }

        else -> state
    }

    /**
     * Switching resets the gratuity to 0 and total to the sale amount; a typed percentage is not
     * converted. currencyFraction is derived the same way as at start: 1 with useCents, otherwise
     * from the currency's default fraction digits.
     */
    private fun onSwitchToAmount(
        state: TippingState,
        @Suppress("UNUSED_PARAMETER") intent: TippingIntent.SwitchToAmountIntent
    ): TippingState = when (state) {
        is TippingState.EnteringCustomPercentState -> TippingState.EnteringCustomAmountState(
            amount = state.amount,
            currency = state.currency,
            gratuity = 0,
            total = state.amount,
            maxPercentage = state.maxPercentage,
            type = state.type,
            useCents = state.useCents,
            currencyFraction = if (state.useCents) 1 else fractionMultiplier(state.currency),
            options = state.options,
            supportedAccessibilityModes = state.supportedAccessibilityModes,
            accessibilityModeType = state.accessibilityModeType
        )
        is TippingState.NotValidCustomPercentState -> TippingState.EnteringCustomAmountState(
            amount = state.amount,
            currency = state.currency,
            gratuity = 0,
            total = state.amount,
            maxPercentage = state.maxPercentage,
            type = state.type,
            useCents = state.useCents,
            currencyFraction = if (state.useCents) 1 else fractionMultiplier(state.currency),
            options = state.options,
            supportedAccessibilityModes = state.supportedAccessibilityModes,
            accessibilityModeType = state.accessibilityModeType
        )
        else -> state
    }

    /**
     * Switching back resets the gratuity to 0 percent and total to amount. A typed amount is not
     * converted, and currencyFraction is dropped because percent states do not use it.
     */
    private fun onSwitchToPercent(
        state: TippingState,
        @Suppress("UNUSED_PARAMETER") intent: TippingIntent.SwitchToPercentIntent
    ): TippingState = when (state) {

        is TippingState.EnteringCustomAmountState -> TippingState.EnteringCustomPercentState(
            amount = state.amount,
            currency = state.currency,
            gratuity = 0,
            total = state.amount,
            maxPercentage = state.maxPercentage,
            type = state.type,
            useCents = state.useCents,
            options = state.options,
            supportedAccessibilityModes = state.supportedAccessibilityModes,
            accessibilityModeType = state.accessibilityModeType
        )

        is TippingState.NotValidCustomAmountState -> TippingState.EnteringCustomPercentState(
            amount = state.amount,
            currency = state.currency,
            gratuity = 0,
            total = state.amount,
            maxPercentage = state.maxPercentage,
            type = state.type,
            useCents = state.useCents,
            options = state.options,
            supportedAccessibilityModes = state.supportedAccessibilityModes,
            accessibilityModeType = state.accessibilityModeType
        )

        else -> state
    }

    /**
     * The when covers every state without an else, so a new TippingState fails to compile here
     * until it is handled. In ExtraAmountMode, cancelling manual entry returns to the offer screen
     * instead of cancelling. The custom percent and amount states return to ChooseTippingState and
     * drop the typed gratuity. CancelledState keeps the state it came from so ContinueIntent can
     * restore it.
     */
    private fun onCancel(
        state: TippingState,
        intent: TippingIntent.CancelIntent
    ): TippingState = when (state) {

        is TippingState.InitialState -> TippingState.CancelledState(state)

        is TippingState.OfferTippingState -> TippingState.CancelledState(state)

        is TippingState.EnteringTipAmountState -> when (state.type) {

            is GratuityMode.TotalAmountMode -> TippingState.CancelledState(state)

            is GratuityMode.ExtraAmountMode -> TippingState.OfferTippingState(
                amount = state.amount,
                currency = state.currency,
                maxPercentage = state.maxPercentage,
                useCents = state.useCents,
                supportedAccessibilityModes = state.supportedAccessibilityModes,
                type = state.type,
            )

            is GratuityMode.PercentageMode -> TippingState.CancelledState(state)
        }

        is TippingState.NotValidTipAmountState -> when (state.type) {

            is GratuityMode.TotalAmountMode -> TippingState.CancelledState(state)

            is GratuityMode.ExtraAmountMode -> TippingState.OfferTippingState(
                amount = state.amount,
                currency = state.currency,
                maxPercentage = state.maxPercentage,
                useCents = state.useCents,
                supportedAccessibilityModes = state.supportedAccessibilityModes,
                type = state.type,
            )

            is GratuityMode.PercentageMode -> TippingState.CancelledState(state)
        }

        is TippingState.ChooseTippingState -> TippingState.CancelledState(state)

        is TippingState.EnteringCustomPercentState -> TippingState.ChooseTippingState(
            amount = state.amount,
            currency = state.currency,
            maxPercentage = state.maxPercentage,
            useCents = state.useCents,
            type = state.type,
            options = state.options,
            supportedAccessibilityModes = state.supportedAccessibilityModes,
            accessibilityModeType = state.accessibilityModeType
        )

        is TippingState.NotValidCustomPercentState -> TippingState.ChooseTippingState(
            amount = state.amount,
            currency = state.currency,
            maxPercentage = state.maxPercentage,
            useCents = state.useCents,
            type = state.type,
            options = state.options,
            supportedAccessibilityModes = state.supportedAccessibilityModes,
            accessibilityModeType = state.accessibilityModeType
        )

        is TippingState.EnteringCustomAmountState -> TippingState.ChooseTippingState(
            amount = state.amount,
            currency = state.currency,
            maxPercentage = state.maxPercentage,
            useCents = state.useCents,
            type = state.type,
            options = state.options,
            supportedAccessibilityModes = state.supportedAccessibilityModes,
            accessibilityModeType = state.accessibilityModeType
        )

        is TippingState.NotValidCustomAmountState -> TippingState.ChooseTippingState(
            amount = state.amount,
            currency = state.currency,
            maxPercentage = state.maxPercentage,
            useCents = state.useCents,
            type = state.type,
            options = state.options,
            supportedAccessibilityModes = state.supportedAccessibilityModes,
            accessibilityModeType = state.accessibilityModeType
        )

        is TippingState.SelectAccessibilityModeState -> TippingState.CancelledState(state)
        is TippingState.HideAccessibilityModeOptionsState,
        is TippingState.ShowAccessibilityModeOptionsState,
        is TippingState.AccessibilityModePlaceholderState,
        is TippingState.TipAmountEnteredState,
        is TippingState.CancelledState -> state
    }

    /**
     * Continue from CancelledState restores the exact previous state with its typed values. The
     * accessibility states return to the ChooseTippingState they carry. Reading chooseTipping on
     * AccessibilityModePlaceholderState throws, as its own comment says.
     */
    private fun onContinue(
        state: TippingState,
        @Suppress("UNUSED_PARAMETER") intent: TippingIntent.ContinueIntent
    ): TippingState = when (state) {
        is TippingState.CancelledState -> state.previousState
        is TippingState.SelectAccessibilityModeState -> state.chooseTipping
        is TippingState.AccessibilityModePlaceholderState -> state.chooseTipping
        is TippingState.HideAccessibilityModeOptionsState -> state.chooseTipping
        else -> state
    }

    /**
     * Custom entry starts at 0 percent with total equal to amount, and keeps the options so cancel
     * can rebuild ChooseTippingState.
     */
    private fun onCustomOption(
        state: TippingState,
        @Suppress("UNUSED_PARAMETER") intent: TippingIntent.CustomOptionIntent
    ): TippingState = when (state) {
        is TippingState.ChooseTippingState -> TippingState.EnteringCustomPercentState(
            amount = state.amount,
            currency = state.currency,
            gratuity = 0,
            total = state.amount,
            maxPercentage = state.maxPercentage,
            type = state.type,
            useCents = state.useCents,
            options = state.options,
            supportedAccessibilityModes = state.supportedAccessibilityModes,
            accessibilityModeType = state.accessibilityModeType
        )
        else -> state
    }

    /**
     * Only ChooseTippingState accepts an option; other states ignore it. A valid choice finishes
     * with isPreset true.
     */
    private fun onOptionSelected(
        state: TippingState,
        intent: TippingIntent.OptionSelectedIntent
    ): TippingState = when (state) {
        is TippingState.ChooseTippingState -> {
            // Validation uses the option's percentage applied to the sale amount, not
            // TippingOption.amount, which already includes the sale amount.
            val errorType = validator.validate(
                gratuityMode = state.type,
                gratuity = percentOf(intent.option.gratuity, state.amount),
                amount = state.amount,
                maxPercentage = state.maxPercentage
            )
            when (errorType) {
                AmountValidator.ErrorType.Valid -> TippingState.TipAmountEnteredState(
                    gratuity = percentOf(intent.option.gratuity, state.amount),
                    type = state.type,
                    isPreset = true
                )
                // A TooLow result for a preset option throws AssertionError instead of producing
                // an error state.
                AmountValidator.ErrorType.TooLow -> throw AssertionError()
                // TooHigh keeps the same ChooseTippingState, so the options stay on screen and no
                // error state is produced.
                AmountValidator.ErrorType.TooHigh -> state
                AmountValidator.ErrorType.Skipped -> TippingState.TipAmountEnteredState(0, state.type, true)
            }
        }
        else -> state
    }

    /**
     * Declining from ChooseTippingState finishes with isPreset true. From OfferTippingState it
     * finishes with isPreset false. Both give a gratuity of 0.
     */
    private fun onDeclineTippingOffer(
        state: TippingState,
        @Suppress("UNUSED_PARAMETER") intent: TippingIntent.DeclineTippingOfferIntent
    ): TippingState = when (state) {
        is TippingState.OfferTippingState -> TippingState.TipAmountEnteredState(0, state.type, false)
        is TippingState.ChooseTippingState -> TippingState.TipAmountEnteredState(0, state.type, true)
        else -> state
    }

    /**
     * Accepting starts manual entry at 0 with the same currencyFraction rule as StartIntent.
     * InitialState is listed separately but is a no-op, like every state other than
     * OfferTippingState.
     */
    private fun onAcceptTippingOffer(
        state: TippingState,
        @Suppress("UNUSED_PARAMETER") intent: TippingIntent.AcceptTippingOfferIntent
    ): TippingState = when (state) {
        is TippingState.InitialState -> state
        is TippingState.OfferTippingState -> TippingState.EnteringTipAmountState(
            amount = state.amount,
            currency = state.currency,
            gratuity = 0,
            maxPercentage = state.maxPercentage,
            useCents = state.useCents,
            canSkip = true,
            currencyFraction = if (state.useCents) 1 else fractionMultiplier(state.currency),
            type = state.type,
            supportedAccessibilityModes = state.supportedAccessibilityModes
        )
        else -> state
    }

    /**
     * In manual and custom amount states, digits are scaled by currencyFraction. In percent states
     * they are not. Digits in InitialState throw AssertionError. States without an input field
     * ignore the key.
     */
    private fun onDigitPressed(
        state: TippingState,
        intent: TippingIntent.DigitPressedIntent
    ): TippingState = when (state) {

        is TippingState.InitialState -> throw AssertionError()

        is TippingState.EnteringTipAmountState -> {
            val newGratuity = applyInputMode(
                currentAmount = state.gratuity,
                event = intent.event,
                multiplier = state.currencyFraction,
            )
            // When the key had no effect, such as a capped digit or BACK at 0, the same instance
            // is returned. canSkip is then only recomputed when the value really changes.
            if (newGratuity != state.gratuity) {
                TippingState.EnteringTipAmountState(
                    amount = state.amount,
                    currency = state.currency,
                    gratuity = newGratuity,
                    maxPercentage = state.maxPercentage,
                    useCents = state.useCents,
                    // Manual entry with empty value, could mean skip.
                    canSkip = newGratuity == 0L,
                    currencyFraction = state.currencyFraction,
                    type = state.type,
                    supportedAccessibilityModes = state.supportedAccessibilityModes
                )
            } else {
                state
            }
        }

        is TippingState.NotValidTipAmountState -> {
            val newGratuity = applyInputMode(
                currentAmount = state.gratuity,
                event = intent.event,
                multiplier = state.currencyFraction,
            )
            // Any key leaves the error state, even when the value is unchanged. The validation
            // error is dropped and only the pay button validates again. canSkip is true only when
            // the gratuity is back to 0.
            TippingState.EnteringTipAmountState(
                amount = state.amount,
                currency = state.currency,
                gratuity = newGratuity,
                maxPercentage = state.maxPercentage,
                useCents = state.useCents,
                // Manual entry with empty value, could mean skip.
                canSkip = newGratuity == 0L,
                currencyFraction = state.currencyFraction,
                type = state.type,
                supportedAccessibilityModes = state.supportedAccessibilityModes
            )
        }

        is TippingState.EnteringCustomPercentState -> {
            // Percent entry uses the default multiplier of 1, so the digits build a whole
            // percentage. Example: 1 then 5 gives 15. The cap is 999_999 percent; the validator
            // decides whether the value is allowed.
            val newGratuity = applyInputMode(state.gratuity, intent.event)

            if (newGratuity != state.gratuity) {
                TippingState.EnteringCustomPercentState(
                    amount = state.amount,
                    currency = state.currency,
                    gratuity = newGratuity,
                    total = addPercent(state.amount, newGratuity),
                    maxPercentage = state.maxPercentage,
                    type = state.type,
                    useCents = state.useCents,
                    options = state.options,
                    supportedAccessibilityModes = state.supportedAccessibilityModes,
                    accessibilityModeType = state.accessibilityModeType
                )
            } else {
                state
            }
        }

        is TippingState.NotValidCustomPercentState -> {
            val newGratuity = applyInputMode(state.gratuity, intent.event)

            TippingState.EnteringCustomPercentState(
                amount = state.amount,
                currency = state.currency,
                gratuity = newGratuity,
                total = addPercent(state.amount, newGratuity),
                maxPercentage = state.maxPercentage,
                type = state.type,
                useCents = state.useCents,
                options = state.options,
                supportedAccessibilityModes = state.supportedAccessibilityModes,
                accessibilityModeType = state.accessibilityModeType
            )
        }

        is TippingState.EnteringCustomAmountState -> {
            val newGratuity = applyInputMode(
                currentAmount = state.gratuity,
                event = intent.event,
                multiplier = state.currencyFraction,
            )
            if (newGratuity != state.gratuity) {
                TippingState.EnteringCustomAmountState(
                    amount = state.amount,
                    currency = state.currency,
                    gratuity = newGratuity,
                    total = state.amount + newGratuity,
                    maxPercentage = state.maxPercentage,
                    type = state.type,
                    useCents = state.useCents,
                    currencyFraction = state.currencyFraction,
                    options = state.options,
                    supportedAccessibilityModes = state.supportedAccessibilityModes,
                    accessibilityModeType = state.accessibilityModeType
                )
            } else {
                state
            }
        }

        is TippingState.NotValidCustomAmountState -> {
            val newGratuity = applyInputMode(
                currentAmount = state.gratuity,
                event = intent.event,
                multiplier = state.currencyFraction,
            )
            TippingState.EnteringCustomAmountState(
                amount = state.amount,
                currency = state.currency,
                gratuity = newGratuity,
                total = state.amount + newGratuity,
                maxPercentage = state.maxPercentage,
                type = state.type,
                useCents = state.useCents,
                currencyFraction = state.currencyFraction,
                options = state.options,
                supportedAccessibilityModes = state.supportedAccessibilityModes,
                accessibilityModeType = state.accessibilityModeType
            )
        }

        else -> state
    }

    /**
     * Minus mirrors plus with a floor of 0 instead of a cap. The amount states step by one whole
     * currency unit from the currency, not by currencyFraction.
     */
    private fun onMinusClicked(
        state: TippingState,
        @Suppress("UNUSED_PARAMETER") intent: TippingIntent.MinusButtonClickedIntent
    ): TippingState = when (state) {
        is TippingState.EnteringCustomPercentState -> {
            val modifiedGratuity = subtractClamped(state.gratuity)
            if (modifiedGratuity != state.gratuity) {
                TippingState.EnteringCustomPercentState(
                    state.amount,
                    state.currency,
                    modifiedGratuity,
                    addPercent(state.amount, modifiedGratuity),
                    state.maxPercentage,
                    state.type,
                    state.useCents,
                    state.options,
                    state.supportedAccessibilityModes,
                    state.accessibilityModeType
                )
            } else {
                state
            }
        }
        is TippingState.NotValidCustomPercentState -> {
            val modifiedGratuity = subtractClamped(state.gratuity)
            TippingState.EnteringCustomPercentState(
                state.amount,
                state.currency,
                modifiedGratuity,
                addPercent(state.amount, modifiedGratuity),
                state.maxPercentage,
                state.type,
                state.useCents,
                state.options,
                state.supportedAccessibilityModes,
                state.accessibilityModeType
            )
        }
        is TippingState.EnteringCustomAmountState -> {
            // Example: a gratuity of 50 in a two-digit currency minus 100 goes to 0, and total
            // becomes amount.
            val newGratuity = subtractClamped(state.gratuity, fractionMultiplier(state.currency))
            if (newGratuity != state.gratuity) {
                TippingState.EnteringCustomAmountState(
                    state.amount,
                    state.currency,
                    newGratuity,
                    state.amount + newGratuity,
                    state.maxPercentage,
                    state.type,
                    state.useCents,
                    state.currencyFraction,
                    state.options,
                    state.supportedAccessibilityModes,
                    state.accessibilityModeType
                )
            } else {
                state
            }
        }
        is TippingState.NotValidCustomAmountState -> {
            val newGratuity = subtractClamped(state.gratuity, fractionMultiplier(state.currency))
            TippingState.EnteringCustomAmountState(
                state.amount,
                state.currency,
                newGratuity,
                state.amount + newGratuity,
                state.maxPercentage,
                state.type,
                state.useCents,
                state.currencyFraction,
                state.options,
                state.supportedAccessibilityModes,
                state.accessibilityModeType
            )
        }
        else -> state
    }

    /**
     * Hide keeps the ChooseTippingState so ContinueIntent can return to it.
     */
    private fun onHideAccessibilityModes(
        state: TippingState,
        @Suppress("UNUSED_PARAMETER") intent: TippingIntent.HideAvailableAccessibilityModesIntent
    ): TippingState = when (state) {
        is TippingState.ShowAccessibilityModeOptionsState -> TippingState.HideAccessibilityModeOptionsState(
            state.chooseTipping
        )
        else -> state
    }

    /**
     * Back returns the stored ChooseTippingState unchanged, so options and amounts are the same as
     * before the accessibility screens.
     */
    private fun onBack(
        state: TippingState,
        @Suppress("UNUSED_PARAMETER") intent: TippingIntent.BackIntent
    ): TippingState = when (state) {
        is TippingState.SelectAccessibilityModeState -> state.chooseTipping
        is TippingState.ShowAccessibilityModeOptionsState -> state.chooseTipping
        is TippingState.AccessibilityModePlaceholderState -> state.chooseTipping
        else -> state
    }
}
