/*
 * Screen states the view model posts: Idle, Loading, a timed Step2 sub-step, consent Toggled, or
 * Failed with an optional reason.
 */
package ui.activation

import qrc.activation.FailureReason2

internal sealed class ActivationState {
    object Idle : ActivationState()
    object Loading : ActivationState()
    object Completed : ActivationState()
    class Step2(val step: Int = 0) : ActivationState()
    class Toggled(val enabled: Boolean) : ActivationState()
    class Failed(val error: FailureReason2?) : ActivationState()
}
