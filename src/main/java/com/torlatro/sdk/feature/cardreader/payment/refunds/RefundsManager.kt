package com.torlatro.sdk.feature.cardreader.payment.refunds

import app.network.HttpClientFactory
import auth2.UserConfigProvider
import cardreader.Translations
import com.torlatro.sdk.core.os.LocationInfo
import device.DeviceInfo
import device.Services
import state.observable.Observable
import java.util.UUID

/**
 * Each scheduled refund gets its own RealRefund from the factory in create. It shares the network
 * module and translations, and reads Services.systemInfo when the refund is made.
 */
interface RefundsManager {
    /**
     * Represents an action that can be performed on this component.
     */
    sealed class Action {
        /**
         * Schedules a refund from the specified ([RefundInfo.cardPaymentPayload]).
         */
        class ScheduleRefund(val refundInfo: RefundInfo) : Action() {
            /**
             * Every dispatched action is logged, so this prints only the card type rather than the
             * whole refund info.
             */
            override fun toString() = "ScheduleRefund[${refundInfo.cardPayment.cardType}]"
        }
        /**
         * The manager sends this itself when a refund fails or completes. An id not among the
         * active refunds leaves the state unchanged.
         */
        sealed class CancelRefundAction : Action() {
            class CancelRefund(val refundId: UUID) : CancelRefundAction()
        }
    }

    /**
     * Represents the state of this component.
     */
    sealed class State {
        /**
         * [HasRefunds] state is used when is a refund present.
         */
        class HasRefunds(val activeRefunds: List<Refund>, val finishedRefunds: List<Refund>) : State() {
            /**
             * States are logged on every dispatch, and the refund lists are left out of that text.
             */
            override fun toString() = "HasRefunds"
        }

        /**
         * [Empty] state is used when no refund is present.
         */
        object Empty : State() {
            /**
             * Only the initial state. Once a refund is scheduled the manager stays in HasRefunds,
             * even when no refund is active.
             */
            override fun toString() = "Empty"
        }
    }

    interface Callback<T, E> {
        /**
         * Will be invoked when the request finished with success
         */
        fun onSuccess(payload: T)

        /**
         * Will be invoked when the request failed.
         * @param reason the reason which caused the failure
         */
        fun onFailure(reason: E)
    }

    /**
     * Will be invoked when the bloc dispatches action's.
     * @param action action to dispatch
     */
    fun dispatch(action: Action)


    /**
     * Will be invoked when the system wants to observe the state of the bloc.
     */
    val state: Observable<State>


    /**
     * Retrieve information about the card payment payload needed for refund.
     *
     * @param referenceId the reference id to retrieve
     */
    fun retrieve(referenceId: String, callback: Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>)

    /**
     * Factory which handles initialization of [RefundsManager] implementation.
     */
    companion object Factory {
        /**
         * Creates an instance of the refund bloc
         *
         * @param merchantConfig provides a callback for obtaining merchant's config.
         * @param networkModule allows usage of HTTP/REST services.
         * @param appInfo provides access to the information of the application.
         * @param locationInfo provides access to the information about this device location.
         * @param translations handles loading translations.
         */
        fun create(
            merchantConfig: UserConfigProvider,
            networkModule: HttpClientFactory,
            appInfo: DeviceInfo,
            locationInfo: LocationInfo,
            translations: Translations
        ): RefundsManager = RefundsManagerImpl(
            merchantConfig,
            networkModule,
            translations,
            { RealRefund(networkModule, translations, it, appInfo, Services.systemInfo, locationInfo) }
        )
    }
}
