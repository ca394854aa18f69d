/*
 * Onboarding progress states; retrievePayment reports its mapped response as one of these.
 */
package payment.qrc

sealed class OnboardState {
    object Idle : OnboardState()
    object Started : OnboardState()
    object Loading : OnboardState()
    object Rejected : OnboardState()
    object OnboardError : OnboardState()
    object Onboarded : OnboardState()
}
