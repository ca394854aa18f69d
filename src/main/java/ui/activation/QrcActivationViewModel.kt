/*
 * Drives the activation screen. submit checks the current activation, startActivation begins it,
 * and toggleConsent changes it, and each of them feeds module states through changeState.
 * changeState maps those states to ActivationState, posts the result, starts or stops the Step2
 * timer, and sends analytics that depend on both the previous and the new state. submit acts only
 * from Idle and toggleConsent only from Toggled, while startActivation has no state guard.
 * openLink and onPageChanged only build intents and report events.
 */
package ui.activation

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lifecycle.asMonitored
import qrc.activation.QrcActivationModule
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import payment.analytics.ActivationReporter
import java.util.UUID
import java.util.concurrent.TimeUnit

internal abstract class QrcActivationViewModel(
    private val activationId: UUID,
    private val reporter: ActivationReporter,
    private val infoProvider: LinkProvider,
    private val module: QrcActivationModule,
) : ViewModel() {

    private val scope = viewModelScope.asMonitored()

    private val state = MutableLiveData<ActivationState>(ActivationState.Idle)
    open fun getState(): LiveData<ActivationState> = state

    /**
     * Emits sub-step 0 at once, 1 after 20 seconds and 2 after 10 more seconds, that is 30 seconds
     * in, and then completes.
     */
    private val activationSteps = flow {
        emit(0)
        delay(TimeUnit.SECONDS.toMillis(20))
        emit(1)
        delay(TimeUnit.SECONDS.toMillis(10))
        emit(2)
    }

    /**
     * The running step timer, kept so it can be cancelled when Step2 is left or restarted when
     * Step2 is entered again.
     */
    private var stepJob: Job? = null
    /**
     * Set once the module reports activating. Failures before that lose their error.
     */
    private var hasStarted = false

    open fun startActivation() {
        reporter.clickActivateButton()
        module.activate()
            .onEach(::changeState)
            .launchIn(scope)
    }

    /**
     * Reads the previous state before building the new one, because several reports below compare
     * the two.
     */
    private fun changeState(activationState: QrcActivationModule.ActivationState) {
        val current = state.value
        val newState = when (activationState) {
            is QrcActivationModule.ActivationState.ActivatingState -> {
                hasStarted = true
                // A repeated ActivatingState keeps the current sub-step, so progress does not
                // restart at 0.
                if (current is ActivationState.Step2) {
                    ActivationState.Step2(current.step)
                } else {
                    ActivationState.Step2()
                }
            }

            is QrcActivationModule.ActivationState.ActivatedState ->
                ActivationState.Toggled(activationState.enabled)

            // Nothing known yet changes nothing.
            is QrcActivationModule.ActivationState.UnknownState -> return

            is QrcActivationModule.ActivationState.NotActivatedState,
            is QrcActivationModule.ActivationState.FeatureNotEnabledState ->
                ActivationState.Failed(null)

            is QrcActivationModule.ActivationState.ActivationFailedState -> {
                // The error is dropped unless activating was seen, so early failures become
                // Failed(null).
                val error = activationState.reason.takeIf { hasStarted }
                ActivationState.Failed(error)
            }
        }

        // Completed is reported only when it arrives directly from Idle or Loading.
        if ((current is ActivationState.Idle || current is ActivationState.Loading)
            && activationState is QrcActivationModule.ActivationState.ActivatedState
        ) {
            reporter.viewActivationCompleted()
        }

        // Entering Step2 from any other state restarts the timer from 0, and the timer then posts
        // Step2(1) and Step2(2) on its own. Leaving Step2 cancels the timer.
        val isCurrentStep2 = current is ActivationState.Step2
        if (!isCurrentStep2 && newState is ActivationState.Step2) {
            stepJob?.cancel()
            stepJob = activationSteps.onEach { state.postValue(ActivationState.Step2(it)) }.launchIn(scope)
        }
        if (isCurrentStep2 && newState !is ActivationState.Step2) {
            stepJob?.cancel()
            stepJob = null
        }
        // Errors are tracked only when a failure arrives while in Step2, so failures during the
        // initial check are not reported.
        if (isCurrentStep2 && activationState is QrcActivationModule.ActivationState.ActivationFailedState) {
            reporter.trackError(activationState.reason)
        }
        if (isCurrentStep2 && newState is ActivationState.Toggled) {
            reporter.viewActivationDetails()
        }
        // For example, a current state of Toggled(true) followed by an ActivatedState with enabled
        // false reports trackToggle(false). Receiving the same value twice reports nothing.
        if (current is ActivationState.Toggled && newState is ActivationState.Toggled) {
            val isConsentChanged = current.enabled != newState.enabled
            if (isConsentChanged) {
                reporter.trackToggle(newState.enabled)
            }
        }
        state.postValue(newState)
    }

    /**
     * Returns null and reports nothing when no link is configured. Otherwise the matching click is
     * reported and the intent is returned for the caller to start.
     */
    open fun openLink(linkType: LinkType): Intent? {
        return buildLinkIntent(linkType)?.also {
            when (linkType) {
                LinkType.READ_MORE -> reporter.clickReadMore()
                LinkType.GENERAL_TERMS -> reporter.clickGeneralTerms()
                LinkType.PAYMENT_TERMS -> reporter.clickPaymentTerms()
                LinkType.PRIVACY_TERMS -> reporter.clickPrivacyPolicy()
            }
        }
    }

    private fun buildLinkIntent(linkType: LinkType): Intent? {
        val uri = infoProvider.getLinks()[linkType]?.let(Uri::parse) ?: return null
        return Intent(Intent.ACTION_VIEW).apply { data = uri }
    }

    open fun onPageChanged(position: Int, isLastPage: Boolean) {
        // Reported every time position 1 is selected, not only the first time.
        if (position == 1) {
            reporter.startCarouselScrolling()
        }
        if (isLastPage) {
            reporter.viewCarouselLastPage()
        }
    }

    open fun submit() {
        // Only a call made from Idle runs; later calls while in Loading, Step2, Toggled or Failed
        // return without effect.
        if (state.value !is ActivationState.Idle) {
            return
        }
        // Set synchronously with value rather than posted, so a second submit right after this
        // sees Loading and returns.
        state.value = ActivationState.Loading
        reporter.viewActivationScreen()
        module.checkActivation()
            .onEach(::changeState)
            .launchIn(scope)
    }

    open fun toggleConsent(enabled: Boolean) {
        if (state.value !is ActivationState.Toggled) {
            return
        }
        // activateForOrganisation returns a module state directly, and that state goes through the
        // same changeState mapping as the flow-based calls.
        changeState(module.activateForOrganisation(enabled))
    }
}
