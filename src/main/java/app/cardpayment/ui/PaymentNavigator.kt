/*
 * Picks which payment screen to show for each card reader state, and which animations to play when
 * moving between screens. createTarget turns a ReaderState into a pair of fragment class and
 * factory, and may play a sound on the way. The two transition methods are then given the outgoing
 * and incoming fragment classes and return an inflated Transition or null. Class matching is by
 * exact equality, so a subclass of a listed fragment falls through to the default or null branch.
 * The class keeps no state, so calls may come in any order.
 */
package app.cardpayment.ui

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import app.cardpayment.CardPrompt
import app.cardpayment.EntryMode
import app.cardreader.flow.CardReaderStatusFragment
import app.navigation.TransitionProvider
import hardware.DeviceCapabilities
import cardreader.ui.impl.TransitionIds
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.util.SoundPlayer
import com.torlatro.sdk.feature.cardreader.ui.util.SoundEffect
import payment.reader.ReaderStateMachine.CardReaderInfoHolder
import payment.reader.ReaderStateMachine.ReaderState

internal class PaymentNavigator : TransitionProvider {

    /**
     * The same device check gates the sounds and the ErrorFragment result, so on a non-integrated
     * device a cancel or result state gives no sound and no target.
     */
    private fun isFeatureEnabled(): Boolean = DeviceCapabilities.isIntegratedDevice()

    @Suppress("ReturnCount", "LongMethod")
    override fun createTarget(
        context: Context,
        state: ReaderState
    ): Pair<Class<out BasePaymentFragment>, () -> BasePaymentFragment>? {
        // Returning null tells the caller there is no screen for this state.
        if (state is ReaderState.CancelingState) {
            if (isFeatureEnabled()) SoundPlayer().play(context, SoundEffect.TRANSACTION_CANCELLED, true)
            return null
        }

        if (state is ReaderState.ResultState) {
            if (isFeatureEnabled()) SoundPlayer().play(context, SoundEffect.TRANSACTION_CANCELLED, true)

            // This is the same test as isFeatureEnabled, so the sound and the ErrorFragment target
            // always come together.
            return if (DeviceCapabilities.isIntegratedDevice()) {
                // The bare class name here is its companion object, which the return type requires
                // to be a () -> BasePaymentFragment, so it acts as the factory for that fragment.
                ErrorFragment::class.java to ErrorFragment
            } else {
                null
            }
        }

        // Screen mapping only applies when the state carries reader info for an integrated reader;
        // any other state falls through to the null at the end.
        if (state is CardReaderInfoHolder &&
            state.cardReaderInfo.capabilities.isIntegratedReader
        ) {
            // Each check returns on its first match, so the order of these checks decides the
            // result for any state that is an instance of more than one listed type.
            if (state is ReaderState.ReaderBusyState) {
                return ReaderStatusFragment::class.java to ReaderStatusFragment
            }

            if (state is ReaderState.ReaderReadyState) {
                return ReaderStatusFragment::class.java to ReaderStatusFragment
            }

            if (state is ReaderState.PreparingState) {
                return TippingFragment::class.java to TippingFragment
            }

            if (state is ReaderState.ReaderProcessingState) {
                return TippingFragment::class.java to TippingFragment
            }

            if (state is ReaderState.CancellingState) {
                return ReaderStatusFragment::class.java to ReaderStatusFragment
            }

            if (state is ReaderState.AuthorizingState) {
                // A card prompt takes priority over the generic authorizing screen, e.g.
                // TryAnotherCard shows CardMessageFragment and an unlisted prompt shows
                // PaymentSummaryFragment.
                val cardEntryStatus: CardPrompt = state.info.cardEntryStatus
                return when (cardEntryStatus) {
                    CardPrompt.PresentChip -> PaymentDetailsFragment::class.java to PaymentDetailsFragment
                    CardPrompt.ScaChallenge -> PaymentDetailsFragment::class.java to PaymentDetailsFragment
                    CardPrompt.TryAnotherCard -> CardMessageFragment::class.java to CardMessageFragment
                    CardPrompt.OnDeviceCVMRequired -> ConnectingFragment::class.java to ConnectingFragment
                    else -> PaymentSummaryFragment::class.java to PaymentSummaryFragment
                }
            }

            if (state is ReaderState.CardEntryModeState) {
                // This uses the same prompt mapping as the authorizing branch above, but an
                // unlisted prompt goes by entry mode: Chip shows ReaderStatusFragment and any
                // other mode shows PaymentAmountFragment.
                val cardEntryStatus: CardPrompt = state.info.cardEntryStatus
                return when (cardEntryStatus) {
                    CardPrompt.PresentChip -> PaymentDetailsFragment::class.java to PaymentDetailsFragment
                    CardPrompt.ScaChallenge -> PaymentDetailsFragment::class.java to PaymentDetailsFragment
                    CardPrompt.TryAnotherCard -> CardMessageFragment::class.java to CardMessageFragment
                    CardPrompt.OnDeviceCVMRequired -> ConnectingFragment::class.java to ConnectingFragment
                    else -> if (state.cardEntryMode == EntryMode.Chip) {
                        ReaderStatusFragment::class.java to ReaderStatusFragment
                    } else {
                        PaymentAmountFragment::class.java to PaymentAmountFragment
                    }
                }
            }

            if (state is ReaderState.AppListState) {
                return ReaderStatusFragment::class.java to ReaderStatusFragment
            }

            if (state is ReaderState.VerifyingState) {
                return ReaderStatusFragment::class.java to ReaderStatusFragment
            }

            if (state is ReaderState.TipCheckState) {
                return CardMessageFragment::class.java to CardMessageFragment
            }

            // Only states that were not caught by an earlier check reach this one. It uses the
            // same entry-mode split as the card-entry fallback.
            if (state is ReaderState.AuthorizingStateBase) {
                return if (state.cardEntryMode == EntryMode.Chip) {
                    ReaderStatusFragment::class.java to ReaderStatusFragment
                } else {
                    PaymentAmountFragment::class.java to PaymentAmountFragment
                }
            }

            if (state is ReaderState.TippingDecisionState) {
                return ProcessingIconFragment::class.java to ProcessingIconFragment
            }

            if (state is ReaderState.AccessibilityModesState) {
                return HighContrastFragment::class.java to HighContrastFragment
            }

            // A finished transaction plays the completion sound but still returns null, so no new
            // screen is pushed. This sound is not gated by isFeatureEnabled.
            if (state is ReaderState.TransactionState) {
                SoundPlayer().play(context, SoundEffect.TRANSACTION_COMPLETE, true)
            }
        }

        // This is reached by non-integrated readers, states without reader info, and any unlisted
        // state.
        return null
    }

    @Suppress("ComplexMethod", "ReturnCount")
    override fun createExitTransition(
        context: Context,
        from: Class<out Fragment>?,
        to: Class<out Fragment>?
    ): Transition? {
        // The exit animation is chosen by destination first and then by source. For example,
        // leaving PaymentDetailsFragment for PaymentSummaryFragment gives exitFromDetails.
        val transitionId: Int? = when (to) {
            PaymentSummaryFragment::class.java -> when (from) {
                PaymentDetailsFragment::class.java -> TransitionIds.exitFromDetails
                PaymentAmountFragment::class.java -> TransitionIds.exitFromAmount
                else -> TransitionIds.exitDefault
            }
            PaymentDetailsFragment::class.java -> when (from) {
                PaymentSummaryFragment::class.java -> TransitionIds.exitFromSummary
                PaymentAmountFragment::class.java -> TransitionIds.exitFromAmount
                else -> TransitionIds.exitDefault
            }
            PaymentAmountFragment::class.java -> when (from) {
                PaymentSummaryFragment::class.java -> TransitionIds.exitFromSummary
                PaymentDetailsFragment::class.java -> TransitionIds.exitFromDetails
                else -> TransitionIds.exitDefault
            }
            // Moving to the error screen always uses exitToError, whatever the source, including a
            // null source.
            ErrorFragment::class.java -> TransitionIds.exitToError
            else -> when (from) {
                ReaderStatusFragment::class.java -> TransitionIds.exitDefault
                PaymentSummaryFragment::class.java -> TransitionIds.exitDefault
                PaymentAmountFragment::class.java -> TransitionIds.exitDefault
                PaymentDetailsFragment::class.java -> TransitionIds.exitDefault
                CardMessageFragment::class.java -> TransitionIds.exitDefault
                ConnectingFragment::class.java -> TransitionIds.exitDefault
                TippingFragment::class.java -> TransitionIds.exitDefault
                HighContrastFragment::class.java -> TransitionIds.exitDefault
                else -> null
            }
        }

        // The id is inflated only after selection, so a null id returns null without touching the
        // inflater.
        return if (transitionId != null) {
            TransitionInflater.from(context).inflateTransition(transitionId)
        } else {
            null
        }
    }

    @Suppress("ComplexMethod")
    override fun createEnterTransition(
        context: Context,
        from: Class<out Fragment>?,
        to: Class<out Fragment>?
    ): Transition? {
        // The error screen is handled first, so it gets enterError from every source, including a
        // null source.
        if (to == ErrorFragment::class.java) {
            return TransitionInflater.from(context).inflateTransition(TransitionIds.enterError)
        }

        // A null source means there is no previous screen. Only the summary and tipping screens
        // animate in then, e.g. a first screen of ReaderStatusFragment gets no enter transition.
        val transitionId: Int? = if (from == null) {
            when (to) {
                PaymentSummaryFragment::class.java -> TransitionIds.enterSummary
                TippingFragment::class.java -> TransitionIds.enterTipping
                else -> null
            }
        } else {
            when (from) {
                // This is CardReaderStatusFragment from the flow package, not
                // ReaderStatusFragment. It maps to the same two targets as the null-source case.
                CardReaderStatusFragment::class.java -> when (to) {
                    PaymentSummaryFragment::class.java -> TransitionIds.enterSummary
                    TippingFragment::class.java -> TransitionIds.enterTipping
                    else -> null
                }
                TippingFragment::class.java -> when (to) {
                    ReaderStatusFragment::class.java -> TransitionIds.enterReaderStatusFromTipping
                    PaymentSummaryFragment::class.java -> TransitionIds.enterSummary
                    else -> null
                }
                ReaderStatusFragment::class.java -> when (to) {
                    TippingFragment::class.java -> TransitionIds.enterTipping
                    PaymentSummaryFragment::class.java -> TransitionIds.enterSummary
                    PaymentDetailsFragment::class.java -> TransitionIds.enterDetails
                    PaymentAmountFragment::class.java -> TransitionIds.enterAmountFromReaderStatus
                    ProcessingIconFragment::class.java -> TransitionIds.enterProcessingIcon
                    else -> null
                }
                PaymentSummaryFragment::class.java -> when (to) {
                    ReaderStatusFragment::class.java -> TransitionIds.enterReaderStatus
                    HighContrastFragment::class.java -> TransitionIds.enterHighContrast
                    // The summary and amount sources share the enterDetailsFromSummaryOrAmount id
                    // when moving to the details screen.
                    PaymentDetailsFragment::class.java -> TransitionIds.enterDetailsFromSummaryOrAmount
                    CardMessageFragment::class.java -> TransitionIds.enterCardMessage
                    ConnectingFragment::class.java -> TransitionIds.enterConnecting
                    PaymentAmountFragment::class.java -> TransitionIds.enterAmountFromSummary
                    ProcessingIconFragment::class.java -> TransitionIds.enterProcessingIcon
                    else -> null
                }
                CardMessageFragment::class.java -> when (to) {
                    PaymentAmountFragment::class.java -> TransitionIds.enterAmount
                    PaymentDetailsFragment::class.java -> TransitionIds.enterDetails
                    ReaderStatusFragment::class.java -> TransitionIds.enterReaderStatus
                    ConnectingFragment::class.java -> TransitionIds.enterConnecting
                    else -> null
                }
                PaymentDetailsFragment::class.java -> when (to) {
                    HighContrastFragment::class.java -> TransitionIds.enterHighContrast
                    ReaderStatusFragment::class.java -> TransitionIds.enterReaderStatus
                    PaymentSummaryFragment::class.java -> TransitionIds.enterSummaryFromDetailsOrAmount
                    ProcessingIconFragment::class.java -> TransitionIds.enterProcessingIcon
                    else -> null
                }
                HighContrastFragment::class.java -> when (to) {
                    PaymentSummaryFragment::class.java -> TransitionIds.enterSummary
                    PaymentDetailsFragment::class.java -> TransitionIds.enterDetails
                    else -> null
                }
                PaymentAmountFragment::class.java -> when (to) {
                    ReaderStatusFragment::class.java -> TransitionIds.enterReaderStatus
                    PaymentSummaryFragment::class.java -> TransitionIds.enterSummaryFromDetailsOrAmount
                    PaymentDetailsFragment::class.java -> TransitionIds.enterDetailsFromSummaryOrAmount
                    ProcessingIconFragment::class.java -> TransitionIds.enterProcessingIcon
                    CardMessageFragment::class.java -> TransitionIds.enterCardMessage
                    ConnectingFragment::class.java -> TransitionIds.enterConnecting
                    else -> null
                }
                ConnectingFragment::class.java -> when (to) {
                    CardMessageFragment::class.java -> TransitionIds.enterCardMessage
                    PaymentDetailsFragment::class.java -> TransitionIds.enterDetails
                    ReaderStatusFragment::class.java -> TransitionIds.enterReaderStatus
                    PaymentAmountFragment::class.java -> TransitionIds.enterAmount
                    else -> null
                }
                else -> when (to) {
                    ProcessingIconFragment::class.java -> TransitionIds.enterProcessingIcon
                    else -> null
                }
            }
        }

        return if (transitionId != null) {
            TransitionInflater.from(context).inflateTransition(transitionId)
        } else {
            null
        }
    }
}
