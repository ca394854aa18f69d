/*
 * Declares the tipping configuration store: callers send Action values through dispatch and watch
 * State values through state. The factory passes its dependencies, a parser from
 * ConfigurationParser.create() and the analytics listener to PaymentConfigurationManagerImpl. It
 * is internal, so only this module can build a store. Actions cover connectivity, the signed-in
 * user, request results, per-reader tipping edits, refresh and reset. States run from offline or
 * no configuration, through waiting and loading, to a loaded configuration.
 */
package app.payment.config

import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.payment.PaymentTag
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import app.network.HttpClientFactory
import device.DeviceInfo
import device.Services
import gratuity.GratuityMode
import state.observable.Observable
import java.io.File

interface TippingStore {
    companion object TippingStoreFactory {
        internal fun create(
            appInfo: DeviceInfo,
            platform: Services,
            cacheFile: File,
            networkModule: HttpClientFactory,
            profile: Observable<UserConfig?>,
            storage: TippingStore2,
            paymentConfigurationAnalyticsReporter: GratuityChangeListener,
            debugger: PaymentTag,
        ): TippingStore =
            PaymentConfigurationManagerImpl(
                appInfo,
                platform,
                cacheFile,
                networkModule,
                profile,
                storage,
                ConfigurationParser.create(),
                reporter = paymentConfigurationAnalyticsReporter,
                debugger = debugger
            )
    }

    /**
     * Actions that carry a user log only the user's UUID and info hash, not the whole UserConfig.
     * Objects and plain classes compare by identity, while the data classes below compare by their
     * fields.
     */
    sealed class Action {
        object IsOnlineAction : Action() {
            override fun toString(): String = "IsOnline"
        }

        object IsOfflineAction : Action() {
            override fun toString(): String = "IsOffline"
        }

        /**
         * Unlike the other user actions, its toString leaves the user out.
         */
        class RetryAction(val user: UserConfig) : Action() {
            override fun toString(): String = "Retry"
        }

        class UserUpdateAction(val user: UserConfig) : Action() {
            override fun toString(): String = "UserUpdate(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
        }

        object UserLogoutAction : Action() {
            override fun toString(): String = "UserLogout"
        }

        class RequestFailedAction(val user: UserConfig) : Action() {
            override fun toString(): String = "RequestFailed(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
        }

        class ConfigDataAction(val user: UserConfig, val data: PaymentConfig) : Action() {
            override fun toString(): String = "ConfigData(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
        }

        /**
         * Two of these actions with the same reader and values are equal, and their generated
         * toString prints every field, the reader included.
         */
        data class EnableTippingAction(val readerModel: ReaderModel) : Action()
        data class DisableTippingAction(val readerModel: ReaderModel) : Action()
        /**
         * The API variant accepts a null style, while the settings variant always requires one.
         */
        data class SelectApiTippingStyleAction(val readerModel: ReaderModel, val style: GratuityMode?) : Action()
        data class SelectSettingsTippingStyleAction(val readerModel: ReaderModel, val style: GratuityMode) : Action()
        data class UpdateTippingPresetsAction(val readerModel: ReaderModel, val percentages: List<Int>) : Action()

        /**
         * These have no toString override, so they log as the default Object text of class name
         * and hash.
         */
        object RefreshAction : Action()
        object ResetAction : Action()
    }

    sealed class State {
        object OfflineState : State() {
            override fun toString(): String = "Offline"
        }

        object NoConfigurationState : State() {
            override fun toString(): String = "NoConfiguration"
        }

        /**
         * Like the user actions, these states log just the UUID and info hash.
         */
        class WaitingForNetworkState(val user: UserConfig) : State() {
            override fun toString(): String = "WaitingForNetwork(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
        }

        class LoadingState(val user: UserConfig) : State() {
            override fun toString(): String = "Loading(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
        }

        class WaitingForRetryState(val user: UserConfig) : State() {
            override fun toString(): String = "WaitingForRetry(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
        }

        /**
         * readerModel and updatedByApi default to null and false when not passed.
         */
        class HasConfigurationState(
            val user: UserConfig,
            val configuration: PaymentConfig,
            val offline: Boolean,

            val readerModel: ReaderModel? = null,
            val updatedByApi: Boolean =false,
        ) : State() {
            /**
             * Leaves out configuration, readerModel and updatedByApi, so two states can print the
             * same yet differ.
             */
            override fun toString(): String = "HasConfiguration(user = (${user.userInfo.userUUID}, ${user.userInfoHash}), offline = ${offline})"
        }
    }

    /**
     * Stream of store states for observers.
     */
    val state: Observable<State>

    fun dispatch(action: Action)
}
