package qrc.activation

import qrc.activation.QrcActivationModule.ActivationState

// The states QrcActivationModule emits, by the step that leads to them.

/** No user or organisation, or no provider settings: nothing can be checked. */
internal fun placeholderFailure(): ActivationState = ActivationState.ActivationFailedState(FailureReason2.TechnicalError)

/** The onboarding was accepted and is still going on. */
internal fun unknownError(): ActivationState = ActivationState.ActivatingState

/** Nothing is known yet. */
internal fun unknownFailure(): ActivationState = ActivationState.UnknownState

/** The user's features do not hold the payment type. */
internal fun networkError(): ActivationState = ActivationState.FeatureNotEnabledState

/** The payment type is activated; [enabled] is the organisation's stored choice. */
internal fun backendError(enabled: Boolean): ActivationState = ActivationState.ActivatedState(enabled)

/** The provider settings exist but checkout is not enabled, or the onboarding never finished. */
internal fun technicalError(): ActivationState = ActivationState.NotActivatedState

internal fun locationFetchFailed(reason: FailureReason2): ActivationState = ActivationState.ActivationFailedState(reason)
