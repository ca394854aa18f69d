package qrc.activation

import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.get
import com.zalsavel.android.core.data.result.onErrorResume
import com.torlatro.android.entities.OrganizationSettings
import com.torlatro.android.entities.UserInfo
import com.torlatro.sdk.core.os.LocationInfo
import com.torlatro.sdk.feature.qrc.model.QrcCoordinates
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.LogTagged
import app.logging3.Logger as Logger2
import okhttp3.OkHttpClient
import payment.qrc.AckState
import payment.qrc.OnboardState
import payment.qrc.QrcPaymentApi
import payment.qrc.createService
import persistence.ActivationStorage
import uuid.UuidFactory
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

/**
 * This module checks payment provider activation for a given [QrcPaymentType] for the user. It will provide user with information whether
 * it has been activated or not.
 *
 * When the activation state could not be determined, use the [ActivationState.ActivationFailedState], where
 *
 * - [FailureReason2.FeatureNotEnabled] and [FailureReason2.BackendError]; mapped from the corresponding backend states.
 * - [FailureReason2.LocationFetchFailed]; when we're unable to get location coordinates.
 * - [FailureReason2.NetworkError]; when we failed to call the activation endpoint.
 * - [FailureReason2.TechnicalError]; when the backend responds with any other state, or when checking the activation status fails.
 */
class QrcActivationModule(
    private val paymentType: QrcPaymentType,
    private val userInfo: UserInfo?,
    private val storage: ActivationStorage,
    okHttpClient: OkHttpClient,
    private val locationInfo: LocationInfo
) : LogTagged {

    /**
     * There is one session id per module. fetchActivation and the polling from activate() both use
     * it.
     */
    private val sessionId = UuidFactory.create()
    private val sessionFactory = SessionFactory(okHttpClient)

    private val organisationId: String? = userInfo?.organizationUUID
    private val featureKey: String = paymentType.featureKey

    /**
     * These are evaluated once, at construction. A null userInfo, feature list or settings object
     * gives false and does not throw.
     */
    private val featureEnabled: Boolean = userInfo?.features?.contains(featureKey) == true
    private val hasQrcSettings: Boolean = userInfo?.organizationSettings?.hasProviderSettings() == true
    private val checkoutEnabled: Boolean = userInfo?.organizationSettings?.isCheckoutEnabledFor() == true

    /**
     * Starts the activation at the current location and follows it until it is finished.
     *
     * @return a flow of [ActivationState] where 'Activated' tells whether the payment type is activated or not.
     * A 'ActivationFailed' state contains a [FailureReason2] why the activation failed.
     */
    fun activate(): Flow<ActivationState> {
        return flow {
            // Nothing is fetched without an organisation, and the flow completes after this single
            // value.
            if (userInfo == null || organisationId == null) {
                // Return gracefully if no userInfo or no organizationUUID.
                emit(placeholderFailure())
                return@flow
            }

            // This is emitted after the user check and before the location lookup, so collectors
            // get a state before the network call starts.
            emit(unknownError())

            val location = locationInfo.location
            if (location == null) {
                emit(locationFetchFailed(FailureReason2.LocationFetchFailed))
                return@flow
            }

            // ack is non-null only for AckState.Acknowledged. Every other result, including a
            // Failure, pairs with null.
            val (state, ack) = fetchActivation(QrcCoordinates(location.latitude, location.longitude))

            emit(state)

            when {
                // Polling runs only when the onboarding answer was ActivatingState and carried an
                // ack. Otherwise the flow ends after the single fetched state.
                state is ActivationState.ActivatingState && ack != null -> emitAll(onCheckActivation(organisationId, sessionId, ack))
            }
        }
    }

    /**
     * Checks the activation state from the user's features, the organisation settings and the
     * value kept in [ActivationStorage], without calling the backend.
     *
     * @return the [ActivationState] derived from the feature flag, the organisation settings and the stored activation value
     */
    fun checkActivation(): Flow<ActivationState> {
        return flow {
            // This is emitted before any check, so collectors always receive two values.
            emit(unknownFailure())

            when {
                // Branch order matters: when checkout is enabled the stored value is read, even if
                // provider settings also exist. Settings without checkout reach the hasQrcSettings
                // branch.
                userInfo == null || organisationId == null -> emit(placeholderFailure()) // Return gracefully if no userInfo or no organizationUUID. The failure reason is irrelevant.
                !featureEnabled -> emit(networkError())
                checkoutEnabled -> emit(backendError(storage.isActivated(organisationId)))
                hasQrcSettings -> emit(technicalError())
                else -> emit(placeholderFailure())
            }
        }
    }

    /**
     * Saves [enabled] for the organisation and returns the resulting activated state.
     */
    fun activateForOrganisation(enabled: Boolean): ActivationState {
        // Without an organisation id nothing is saved.
        val orgId = organisationId ?: return placeholderFailure()
        return backendError(storage.saveActivated(orgId, enabled))
    }

    /**
     * Checks the activation online while it is still activating, at most 20 times:
     *
     * - Every fetched state is emitted, and any state other than 'activating' ends the check.
     * - When it is still activating after the last attempt, a 'not-activated' state is emitted.
     *
     * @param organisationId organisation whose stored activation value is used once onboarding is done
     * @param id identifier for the QRC onboarding session for the user
     * @param ack identifier of the onboarding session
     */
    private fun onCheckActivation(organisationId: String, id: UUID, ack: String): Flow<ActivationState> {
        return flow {
            var handled = false
            // The guard turns the remaining rounds into no-ops once a final state arrives, so no
            // further request is made. Only 'activating' results lead to another call, and nothing
            // waits between calls.
            repeat(20) {
                if (!handled) {
                    val state = checkActivationOnline(organisationId, id, ack)

                    emit(state)

                    // Only ActivatingState keeps the loop going. Every other subtype is listed on
                    // its own, so a new ActivationState subtype must be placed on one side or the
                    // other.
                    when (state) {
                        is ActivationState.ActivatingState -> Unit
                        is ActivationState.ActivatedState,
                        is ActivationState.NotActivatedState,
                        is ActivationState.ActivationFailedState,
                        ActivationState.UnknownState,
                        ActivationState.FeatureNotEnabledState -> handled = true
                    }
                }
            }

            // This is reached only when all 20 results were ActivatingState.
            if (!handled) {
                emit(technicalError())
            }
        }
    }

    private suspend fun fetchActivation(coordinates: QrcCoordinates): Pair<ActivationState, String?> {
        // This suspends until ActivateCallback resumes the continuation. The callback must resume
        // it exactly once, because a second resume throws.
        return suspendCancellableCoroutine { cont ->
            sessionFactory(sessionId, null).onboardSelf(coordinates, ActivateCallback(cont, this))
        }
    }

    private suspend fun checkActivationOnline(organisationId: String, id: UUID, ack: String): ActivationState {
        return suspendCancellableCoroutine { cont ->
            sessionFactory(id, 90).retrievePayment(ack, CheckActivationCallback(cont, this, organisationId))
        }
    }

    private fun OrganizationSettings.hasProviderSettings(): Boolean {
        return when (paymentType) {
            QrcPaymentType.PayPal -> payPalQrcSettings != null
            QrcPaymentType.Venmo -> venmoQrcSettings != null
            QrcPaymentType.Klarna -> false
        }
    }

    private fun OrganizationSettings.isCheckoutEnabledFor(): Boolean {
        return when (paymentType) {
            QrcPaymentType.PayPal -> payPalQrcSettings?.isCheckoutEnabled == true
            QrcPaymentType.Venmo -> venmoQrcSettings?.isCheckoutEnabled == true
            QrcPaymentType.Klarna -> false
        }
    }

    private val QrcPaymentType.featureKey: String
        get() = when (this) {
            QrcPaymentType.PayPal -> "PAYPAL_QRC"
            QrcPaymentType.Venmo -> "VENMO_QRC"
            QrcPaymentType.Klarna -> throw IllegalArgumentException("QrcActivationModule doesn't handle Klarna yet")
        }

    /**
     * AckState.Acknowledged also falls under else, but ActivateCallback handles it before calling
     * this.
     */
    private fun AckState.toActivationState(): FailureReason2 {
        return when (this) {
            is AckState.Completed -> FailureReason2.FeatureNotEnabled
            is AckState.Pending,
            is AckState.Failed -> FailureReason2.TechnicalError

            is AckState.Cancelled -> FailureReason2.BackendError

            // Any other state is reported as a technical error.
            else -> FailureReason2.TechnicalError
        }
    }

    private fun OnboardState.toCheckState(): FailureReason2 {
        return when (this) {
            is OnboardState.Loading -> FailureReason2.FeatureNotEnabled
            is OnboardState.Rejected -> FailureReason2.TechnicalError
            is OnboardState.OnboardError -> FailureReason2.TechnicalError

            is OnboardState.Started -> FailureReason2.BackendError

            // Any other state is reported as a technical error.
            else -> FailureReason2.TechnicalError
        }
    }

    private class ActivateCallback(
        private val continuation: CancellableContinuation<Pair<ActivationState, String?>>,
        private val module: QrcActivationModule
    ) : (Result<AckState, Throwable>) -> Unit {

        override fun invoke(result: Result<AckState, Throwable>) {
            // A Failure is kept as it is and then resolved by ErrorToFeatureNotEnabled, so the
            // caller always receives a pair with a NetworkError reason and a null ack, not the
            // Throwable.
            continuation.resume(
                when (result) {
                    is Success -> Success(
                        when (val value = result.value) {
                            is AckState.Acknowledged -> unknownError() to value.ack
                            else -> locationFetchFailed(module.run { value.toActivationState() }) to null
                        }
                    )
                    is Failure -> result
                }
                    .onErrorResume(ErrorToFeatureNotEnabled)
                    .get()
            )
        }

        private object ErrorToFeatureNotEnabled : (Throwable) -> Pair<ActivationState, String?> {
            override fun invoke(p1: Throwable): Pair<ActivationState, String?> {
                return locationFetchFailed(FailureReason2.NetworkError) to null
            }
        }
    }

    private class CheckActivationCallback(
        private val continuation: CancellableContinuation<ActivationState>,
        private val module: QrcActivationModule,
        private val organisationId: String
    ) : (Result<OnboardState, Throwable>) -> Unit {

        override fun invoke(result: Result<OnboardState, Throwable>) {
            // A Failure is resolved by ErrorToNotActivated into a TechnicalError reason. Idle
            // reads the stored value for this organisation.
            continuation.resume(
                when (result) {
                    is Success -> Success(
                        when (result.value) {
                            is OnboardState.Idle -> backendError(module.storage.isActivated(organisationId))
                            is OnboardState.Onboarded -> unknownError()
                            else -> locationFetchFailed(module.run { result.value.toCheckState() })
                        }
                    )
                    is Failure -> result
                }
                    .onErrorResume(ErrorToNotActivated)
                    .get()
            )
        }

        private object ErrorToNotActivated : (Throwable) -> ActivationState {

            // Failing to retrieve the status is reported as a technical error
            override fun invoke(p1: Throwable): ActivationState {
                return locationFetchFailed(FailureReason2.TechnicalError)
            }
        }
    }

    private class SessionFactory(
        private val httpClient: OkHttpClient
    ) : (UUID, Long?) -> QrcPaymentApi {

        override fun invoke(id: UUID, fastResponse: Long?): QrcPaymentApi {
            val client = httpClient.newBuilder().apply {
                // With null the builder is left as copied from httpClient.
                fastResponse?.let {
                    readTimeout(fastResponse, TimeUnit.SECONDS)
                }
            }.build()

            return QrcPaymentApi.createService(
                QrcPaymentType.PayPal,
                id,
                client,
                Logger2.create("QrcActivationModule")
            )
        }
    }

    /**
     * toString gives only the description, so ActivationFailedState prints without its reason.
     */
    sealed class ActivationState(private val description: String) {

        override fun toString(): String = description

        class ActivatedState(val enabled: Boolean) : ActivationState("Activated($enabled)")

        object NotActivatedState : ActivationState("NotActivated")

        class ActivationFailedState(val reason: FailureReason2) : ActivationState("ActivationFailed")

        object ActivatingState : ActivationState("Activating")

        object FeatureNotEnabledState : ActivationState("FeatureNotEnabled")

        object UnknownState : ActivationState("Unknown")
    }
}
