/*
 * Maps reader states to the fragment shown for them and chooses the enter and exit transition
 * resources for each move between two fragment classes. createTarget returns a pair of the
 * fragment class and a factory, or null when a state has no screen. The two transition methods
 * compare from and to by exact class equality against the same set of classes. Any pair not listed
 * falls back to exitDefault or enterDefault. PaymentAmountFragment and ReaderStatusFragment are
 * imported under the aliases InsertCardFragment and ReaderFragment, so every mention of those
 * aliases refers to the aliased classes.
 */
package app.cardreader.flow

import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import app.cardpayment.ui.PaymentAmountFragment as InsertCardFragment
import app.cardpayment.ui.ReaderStatusFragment as ReaderFragment
import app.cardreader.ui.AppLinkFragment
import app.navigation.BluetoothEnableFragment
import app.navigation.TransitionProvider
import applink.parsePairData
import cardreader.ui.impl.TransitionIds
import payment.reader.ReaderStateMachine.ReaderState

class PaymentFlowNavigator : TransitionProvider {

    /**
     * Branches are tested top to bottom, so a state that is an instance of more than one listed
     * type is routed by the earliest branch; reordering the is checks can change which screen a
     * state gets. A bare class name on the right refers to its companion object, which has to be
     * usable as () -> Fragment, as the companions of PaymentErrorFragment and
     * PaymentProgressFragment are. Several states share one fragment class; for example,
     * ReaderReadyState, WaitingState and AppSelectingState all yield CardReaderStatusFragment. Any
     * state not listed gives null, as does a LabeledState whose label fails to parse.
     */
    override fun createTarget(context : Context, state: ReaderState): Pair<Class<out Fragment>, () -> Fragment>? = when (state) {
        is ReaderState.BluetoothDisabledState -> BluetoothEnableFragment::class.java to BluetoothEnableFragment
        is ReaderState.ReaderReadyState -> CardReaderStatusFragment::class.java to CardReaderStatusFragment
        is ReaderState.WaitingState -> CardReaderStatusFragment::class.java to CardReaderStatusFragment
        is ReaderState.AppSelectingState -> CardReaderStatusFragment::class.java to CardReaderStatusFragment
        is ReaderState.ReaderBusyState -> ReaderFragment::class.java to ReaderFragment
        is ReaderState.LabeledState -> state.deepLinkFragment()
        is ReaderState.PreparingState -> TippingFragment::class.java to TippingFragment
        is ReaderState.ReaderCheckingState -> CardReaderFragment::class.java to CardReaderFragment
        is ReaderState.ReaderSettlingState -> TippingFragment::class.java to TippingFragment
        is ReaderState.ReaderProcessingState -> TippingFragment::class.java to TippingFragment
        is ReaderState.SelectingInstallmentState -> TipSelectionFragment::class.java to TipSelectionFragment
        is ReaderState.ReaderUpdatingState -> ProcessingFragment::class.java to ProcessingFragment
        is ReaderState.ReaderReadingState -> ProcessingFragment::class.java to ProcessingFragment
        is ReaderState.ReaderBusySettlingState -> ProcessingFragment::class.java to ProcessingFragment
        is ReaderState.AuthorizingState -> PaymentReaderFragment::class.java to PaymentReaderFragment
        is ReaderState.CardEntryModeState -> PaymentReaderFragment::class.java to PaymentReaderFragment
        is ReaderState.AppListState -> PaymentReaderFragment::class.java to PaymentReaderFragment
        is ReaderState.AuthorizingStateBase -> InsertCardFragment::class.java to InsertCardFragment
        is ReaderState.VerifyingState -> PinEntryFragment::class.java to PinEntryFragment
        is ReaderState.RequireSignatureState -> SignatureFragment2::class.java to SignatureFragment2
        is ReaderState.TransactionState -> PaymentProgressFragment::class.java to PaymentProgressFragment
        is ReaderState.ResultState -> PaymentErrorFragment::class.java to PaymentErrorFragment
        else -> null
    }

    override fun createExitTransition(context : Context, from: Class<out Fragment>?, to: Class<out Fragment>?): Transition? {
        // A move to the error screen uses exitToError whatever the source is, because this check
        // runs before the source table is consulted.
        if (to == PaymentErrorFragment::class.java) {
            return TransitionInflater.from(context).inflateTransition(TransitionIds.exitToError)
        }
        // The outer when selects on the source class and, for some sources, an inner when selects
        // on the destination. A null or unlisted from, such as AppLinkFragment or
        // PaymentProgressFragment, gets exitDefault.
        return TransitionInflater.from(context).inflateTransition(when (from) {
            BluetoothEnableFragment::class.java -> TransitionIds.exitFromBluetooth
            CardReaderStatusFragment::class.java -> when (to) {
                ReaderFragment::class.java -> TransitionIds.exitStatusToReader
                TippingFragment::class.java -> TransitionIds.exitStatusToReader
                PaymentReaderFragment::class.java -> TransitionIds.exitStatusToReader
                TipSelectionFragment::class.java -> TransitionIds.exitStatusToTipSelection
                ProcessingFragment::class.java -> TransitionIds.exitStatusToTipSelection
                else -> TransitionIds.exitDefault
            }
            // Example: from ReaderFragment to ReaderPromptFragment gives exitReaderToPrompt, while
            // from ReaderFragment to PaymentProgressFragment has no inner match and gives
            // exitDefault.
            ReaderFragment::class.java -> when (to) {
                CardReaderStatusFragment::class.java -> TransitionIds.exitReaderToStatus
                TippingFragment::class.java -> TransitionIds.exitReaderToStatus
                CardReaderFragment::class.java -> TransitionIds.exitReaderToStatus
                PaymentReaderFragment::class.java -> TransitionIds.exitReaderToStatus
                ReaderPromptFragment::class.java -> TransitionIds.exitReaderToPrompt
                TipSelectionFragment::class.java -> TransitionIds.exitReaderToTipSelection
                ProcessingFragment::class.java -> TransitionIds.exitReaderToTipSelection
                else -> TransitionIds.exitDefault
            }
            // ReaderPromptFragment, ProcessingFragment, TipSelectionFragment, PinEntryFragment,
            // SignatureFragment2 and BluetoothEnableFragment each use one exit resource for every
            // destination other than the error screen.
            ReaderPromptFragment::class.java -> TransitionIds.exitFromPrompt
            ProcessingFragment::class.java -> TransitionIds.exitFromProcessing
            TippingFragment::class.java -> when (to) {
                CardReaderStatusFragment::class.java -> TransitionIds.exitTippingToStatus
                PaymentReaderFragment::class.java -> TransitionIds.exitTippingToStatus
                TipSelectionFragment::class.java -> TransitionIds.exitTippingToTipSelection
                else -> TransitionIds.exitDefault
            }
            CardReaderFragment::class.java -> when (to) {
                CardReaderStatusFragment::class.java -> TransitionIds.exitCardReaderToStatus
                PaymentReaderFragment::class.java -> TransitionIds.exitCardReaderToStatus
                TipSelectionFragment::class.java -> TransitionIds.exitCardReaderToTipSelection
                else -> TransitionIds.exitDefault
            }
            TipSelectionFragment::class.java -> TransitionIds.exitFromTipSelection
            // Moves from PaymentReaderFragment to ReaderPromptFragment, InsertCardFragment or
            // PinEntryFragment all share exitPaymentReaderToPrompt.
            PaymentReaderFragment::class.java -> when (to) {
                CardReaderStatusFragment::class.java -> TransitionIds.exitPaymentReaderToStatus
                ReaderPromptFragment::class.java -> TransitionIds.exitPaymentReaderToPrompt
                InsertCardFragment::class.java -> TransitionIds.exitPaymentReaderToPrompt
                PinEntryFragment::class.java -> TransitionIds.exitPaymentReaderToPrompt
                else -> TransitionIds.exitDefault
            }
            InsertCardFragment::class.java -> when (to) {
                PaymentReaderFragment::class.java -> TransitionIds.exitInsertCardToPaymentReader
                PinEntryFragment::class.java -> TransitionIds.exitInsertCardToPaymentReader
                SignatureFragment2::class.java -> TransitionIds.exitInsertCardToSignature
                else -> TransitionIds.exitDefault
            }
            PinEntryFragment::class.java -> TransitionIds.exitFromPinEntry
            SignatureFragment2::class.java -> TransitionIds.exitFromSignature
            else -> TransitionIds.exitDefault
        })
    }

    /**
     * A subjectless when picks the first true condition. from == null is tested first, so the
     * first screen always gets enterInitial, even when it is BluetoothEnableFragment or
     * PaymentErrorFragment. Every later branch keys on the destination and then, where needed, on
     * the source.
     */
    override fun createEnterTransition(context : Context, from: Class<out Fragment>?, to: Class<out Fragment>?): Transition? =
        TransitionInflater.from(context).inflateTransition(when {
            from == null -> TransitionIds.enterInitial
            // BluetoothEnableFragment, ProcessingFragment, PaymentProgressFragment and
            // PaymentErrorFragment each get one enter resource for any non-null source.
            to == BluetoothEnableFragment::class.java -> TransitionIds.enterBluetooth
            to == CardReaderStatusFragment::class.java -> when (from) {
                ReaderFragment::class.java -> TransitionIds.enterStatusFromReader
                ProcessingFragment::class.java -> TransitionIds.enterStatusFromProcessing
                ReaderPromptFragment::class.java -> TransitionIds.enterStatusFromPrompt
                TippingFragment::class.java -> TransitionIds.enterStatusFromTipping
                PaymentReaderFragment::class.java -> TransitionIds.enterStatusFromPaymentReader
                else -> TransitionIds.enterDefault
            }
            to == ReaderFragment::class.java -> when (from) {
                CardReaderStatusFragment::class.java -> TransitionIds.enterReaderFromStatus
                ReaderPromptFragment::class.java -> TransitionIds.enterReaderFromPrompt
                else -> TransitionIds.enterDefault
            }
            to == ReaderPromptFragment::class.java -> when (from) {
                ReaderFragment::class.java -> TransitionIds.enterPrompt
                PaymentReaderFragment::class.java -> TransitionIds.enterPrompt
                else -> TransitionIds.enterDefault
            }
            to == ProcessingFragment::class.java -> TransitionIds.enterProcessing
            to == TippingFragment::class.java -> when (from) {
                CardReaderStatusFragment::class.java -> TransitionIds.enterTipping
                ReaderFragment::class.java -> TransitionIds.enterTipping
                ReaderPromptFragment::class.java -> TransitionIds.enterTipping
                ProcessingFragment::class.java -> TransitionIds.enterTippingFromProcessing
                else -> TransitionIds.enterDefault
            }
            to == CardReaderFragment::class.java -> when (from) {
                CardReaderStatusFragment::class.java -> TransitionIds.enterCardReader
                ReaderFragment::class.java -> TransitionIds.enterCardReader
                ReaderPromptFragment::class.java -> TransitionIds.enterCardReader
                ProcessingFragment::class.java -> TransitionIds.enterCardReaderFromProcessing
                else -> TransitionIds.enterDefault
            }
            to == TipSelectionFragment::class.java -> when (from) {
                CardReaderStatusFragment::class.java -> TransitionIds.enterTipSelection
                ReaderFragment::class.java -> TransitionIds.enterTipSelection
                ReaderPromptFragment::class.java -> TransitionIds.enterTipSelection
                TippingFragment::class.java -> TransitionIds.enterTipSelection
                CardReaderFragment::class.java -> TransitionIds.enterTipSelection
                else -> TransitionIds.enterDefault
            }
            // PaymentReaderFragment has the most distinct sources. CardReaderFragment shares the
            // tipping variant with TippingFragment, and ProcessingFragment shares the
            // tip-selection variant with TipSelectionFragment.
            to == PaymentReaderFragment::class.java -> when (from) {
                CardReaderStatusFragment::class.java -> TransitionIds.enterPaymentReader
                ReaderFragment::class.java -> TransitionIds.enterPaymentReader
                ReaderPromptFragment::class.java -> TransitionIds.enterPaymentReaderFromPrompt
                TippingFragment::class.java -> TransitionIds.enterPaymentReaderFromTipping
                CardReaderFragment::class.java -> TransitionIds.enterPaymentReaderFromTipping
                TipSelectionFragment::class.java -> TransitionIds.enterPaymentReaderFromTipSelection
                InsertCardFragment::class.java -> TransitionIds.enterPaymentReaderFromInsertCard
                ProcessingFragment::class.java -> TransitionIds.enterPaymentReaderFromTipSelection
                else -> TransitionIds.enterDefault
            }
            // Example: into InsertCardFragment from TipSelectionFragment gives
            // enterInsertCardFromPrompt, and from PaymentReaderFragment gives enterInsertCard.
            to == InsertCardFragment::class.java -> when (from) {
                CardReaderStatusFragment::class.java -> TransitionIds.enterInsertCard
                ReaderFragment::class.java -> TransitionIds.enterInsertCard
                ReaderPromptFragment::class.java -> TransitionIds.enterInsertCardFromPrompt
                TippingFragment::class.java -> TransitionIds.enterInsertCard
                CardReaderFragment::class.java -> TransitionIds.enterInsertCard
                TipSelectionFragment::class.java -> TransitionIds.enterInsertCardFromPrompt
                PinEntryFragment::class.java -> TransitionIds.enterInsertCardFromPrompt
                PaymentReaderFragment::class.java -> TransitionIds.enterInsertCard
                else -> TransitionIds.enterDefault
            }
            to == PinEntryFragment::class.java -> when (from) {
                ReaderPromptFragment::class.java -> TransitionIds.enterPinEntry
                PaymentReaderFragment::class.java -> TransitionIds.enterPinEntry
                InsertCardFragment::class.java -> TransitionIds.enterPinEntry
                else -> TransitionIds.enterDefault
            }
            to == SignatureFragment2::class.java -> when (from) {
                ReaderPromptFragment::class.java -> TransitionIds.enterSignature
                InsertCardFragment::class.java -> TransitionIds.enterSignature
                else -> TransitionIds.enterDefault
            }
            to == PaymentProgressFragment::class.java -> TransitionIds.enterProgress
            // AppLinkFragment is not listed as a destination, so it receives enterDefault unless
            // it is the first screen.
            to == PaymentErrorFragment::class.java -> TransitionIds.enterError
            else -> TransitionIds.enterDefault
        })

    // A label that cannot be parsed as app link pair data yields no target
    private fun ReaderState.LabeledState.deepLinkFragment(): Pair<Class<out Fragment>, () -> Fragment>? {
        // A non-null label goes through Uri.parse and parsePairData. A parse result of null makes
        // the whole createTarget call return null rather than fall back to the prompt screen. A
        // null label selects ReaderPromptFragment.
        if (label != null) {
            val data = Uri.parse(label).parsePairData() ?: return null
            // AppLinkFragment needs the parsed data to be built, so its factory is a lambda that
            // captures data instead of a companion object.
            return AppLinkFragment::class.java to { AppLinkFragment.newInstance(data) }
        }
        return ReaderPromptFragment::class.java to ReaderPromptFragment
    }
}
