/*
 * Keeps the payment configuration for the logged-in user as a state machine. Connectivity changes
 * from the HTTP client factory and user changes from the profile observable become actions, which
 * action() posts onto the events loop, where reduce() turns each one into the next state.
 * MutableState is given mutate(), which runs the side effects for each change of state: fetching a
 * configuration on entering LoadingState, scheduling a retry on entering WaitingForRetryState,
 * writing a versioned cache file on reaching HasConfigurationState, and saving local tipping edits
 * to the store. fetchConfig() tries the cache first and otherwise posts a request whose
 * ResponseCallback feeds a ConfigDataAction or RequestFailedAction back through the same loop.
 */
package app.payment.config

import app.cardpayment.toLimits
import com.torlatro.android.entities.UserConfig
import com.torlatro.android.entities.UserInfo
import com.torlatro.sdk.feature.cardreader.payment.PaymentTag
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import app.payment.config.TippingStore.Action
import app.payment.config.TippingStore.State
import device.DeviceInfo
import device.Services
import gratuity.GratuityMode
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.util.Currency
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.lifecycle.DefaultScopes
import app.logging3.Logger as Logger2
import app.network.ConnectionType
import app.network.HttpClientFactory
import state.observable.MutableState
import state.observable.Observable
import state.observable.Observer
import app.remote.ApiClient
import app.remote.RemoteService
import app.remote.TransactionType
import ui.EventsLoop

/**
 * Written first in the cache file. readCache() discards any file whose leading int differs, so
 * changing this value makes every older cache unreadable on the next read.
 */
private const val CACHE_VERSION = 2

/**
 * Loads the payment configuration.
 *
 * This is the middleware in MVI terms.
 * This is the place where all actions are being aggregated, and continuously reduces its state.
 * Also, this is the place where the side effects like network calls and caching being triggered from loading state change.
 */
internal class PaymentConfigurationManagerImpl(
    private val appInfo: DeviceInfo,
    private val platform: Services,
    private val cacheFile: File,
    private val networkModule: HttpClientFactory,
    private val profile: Observable<UserConfig?>,
    private val storage: TippingStore2,
    private val parser: ConfigurationParser,
    private val loop: EventsLoop = EventsLoop.default(),
    private val reporter: GratuityChangeListener,
    private val debugger: PaymentTag,
) : TippingStore {

    /**
     * The scope runs on the loop's dispatcher, which is also where the connectivity flow started
     * in init is collected.
     */
    private var scope = DefaultScopes.createScope(
        "PaymentConfigurationManager",
        dispatcher = loop.dispatcher
    )

    /**
     * Starts in OfflineState until the connectivity flow reports a connection. It is handed
     * ::mutate, whose parameters are the state before and after an update.
     */
    override val state = MutableState.create<State>(State.OfflineState, ::mutate)

    /**
     * A null config is treated as a logout; any non-null config is sent on as a user update, and
     * the reducers decide whether it is really a different user.
     */
    private val profileObserver = object : Observer<UserConfig?> {
        override fun onChanged(config: UserConfig?) {
            if (config == null) {
                action(Action.UserLogoutAction)
            } else {
                action(Action.UserUpdateAction(config))
            }
        }
    }

    /**
     * Handle of the connectivity collection launched in init.
     */
    private var job: Job? = null

    /**
     * Both subscriptions start at construction. Their events only become actions and never write
     * the state directly.
     */
    init {
        job?.cancel()
        job =
            networkModule.getConnectionTypeFlow().onEach { e ->
                if (e == ConnectionType.Unknown) {
                    action(Action.IsOfflineAction)
                } else {
                    action(Action.IsOnlineAction)
                }
            }.launchIn(scope)

        profile.observe(profileObserver, loop)
    }

    /**
     * Entry point required by TippingStore, sharing action()'s queueing.
     */
    override fun dispatch(action: Action) = this.action(action)

    /**
     * Every action goes through loop.post, so reductions run in posting order on the loop and not
     * on the caller's thread. For example, a ConfigDataAction from the network callback is applied
     * only after the actions queued before it.
     */
    fun action(action: Action) {
        loop.post {
            // reduce() only computes the next state; the side effects are left to mutate().
            state.update { oldState ->
                val newState = reduce(oldState, action)
                Logger2.paymentConfiguration.info("State: $oldState -> $newState. Action: $action")
                newState
            }
        }
    }

    /**
     * Either a different UUID or a different user-info hash counts as a change. For example, the
     * same UUID with a new hash returns true, so edited profile data for the same account still
     * counts as a new user.
     */
    private fun userChanged(oldUser: UserConfig, newUser: UserConfig) =
        oldUser.userInfo.userUUID != newUser.userInfo.userUUID || oldUser.userInfoHash != newUser.userInfoHash

    internal fun mutate(
        before: State,
        after: State,
    ) {
        // Do I need to load the configuration?
        if (after is State.LoadingState) {
            // Staying in LoadingState normally needs no new request. Only a switch to a different
            // user (by UUID or hash) starts a second fetch; a late response for the earlier user
            // is then dropped by reduceLoading because its user no longer matches.
            if (before is State.LoadingState) {
                if (before.user.userInfo.userUUID != after.user.userInfo.userUUID || before.user.userInfoHash != after.user.userInfoHash) {
                    fetchConfig(after.user)
                }
            } else {
                // Any other state entering LoadingState starts one fetch.
                fetchConfig(after.user)
            }
        }

        // Should I load the configuration after some timeouts?
        if (after is State.WaitingForRetryState && before !is State.WaitingForRetryState) {
            // Only the entering transition schedules the timer, so later updates that stay in
            // WaitingForRetryState do not stack retries. After 10 seconds a RetryAction for the
            // captured user is posted. reduceWaitingForRetry ignores it if the UUID has changed,
            // and the loading and configured states ignore it altogether.
            loop.postDelayed(
                "PaymentConfigurationManager::Action::Retry",
                10,
                TimeUnit.SECONDS,
            ) { action(Action.RetryAction(after.user)) }
        }

        // All transition to 'HasConfiguration'
        if (after is State.HasConfigurationState && before !is State.HasConfigurationState) {
            // Runs only on entry into HasConfigurationState, so later edits within that state
            // reach the tipping store instead of the file. It also runs when the data came from
            // the cache itself, which rewrites the file with a fresh timestamp and so restarts its
            // age.
            writeCache(after.user, after.configuration)
        }

        // Nothing is persisted or reported when the state was updated by the API.
        if (after is State.HasConfigurationState && before is State.HasConfigurationState) {
            // Both configurations are compared for the reader recorded in the new state. The first
            // gratuity config whose readerModel matches is used, and null entries in the list are
            // skipped by the safe call.
            if (!after.updatedByApi) {
                val tipBefore = before.configuration.gratuityConfigs.firstOrNull { it?.readerModel == after.readerModel }
                val tipAfter = after.configuration.gratuityConfigs.firstOrNull { it?.readerModel == after.readerModel }
                // tipping enabled
                if (tipAfter != null && (tipBefore == null || tipBefore.isEnabled != tipAfter.isEnabled) && after.readerModel != null) {
                    // Stored when the enabled flag flipped, or when the old configuration had no
                    // entry for this reader. The value is keyed by reader model and user UUID.
                    storage.setTippingEnabled(after.readerModel, after.user.userInfo.userUUID, tipAfter.isEnabled)
                }
                // style
                if (tipAfter != null && (tipBefore == null || tipBefore.settingStyle::class != tipAfter.settingStyle::class) && after.readerModel != null) {
                    storage.setStyle(
                        after.readerModel,
                        after.user.userInfo.userUUID,
                        when (tipAfter.settingStyle) {
                            is GratuityMode.ExtraAmountMode -> 1
                            is GratuityMode.TotalAmountMode -> 2
                            is GratuityMode.PercentageMode -> 3
                        },
                    )
                }
                // percentages
                if (tipAfter != null && tipAfter.settingStyle is GratuityMode.PercentageMode && tipBefore?.settingStyle != tipAfter.settingStyle && after.readerModel != null) {
                    // Runs whenever the new percentage style is unequal to the old style, for
                    // example after a switch from TotalAmountMode to a PercentageMode.
                    storage.setPercentages(
                        after.readerModel,
                        after.user.userInfo.userUUID,
                        (tipAfter.settingStyle as GratuityMode.PercentageMode).percentages
                    )
                }
                // refund
                val isRefundTippingEnabled = after.configuration.gratuityConfigs.any { it?.isRefundEnabled == true }
                // Refund tipping is stored as one flag per user and not per reader. It counts as
                // on if any reader's config has it on, and it is written only when that combined
                // value flips.
                val wasRefundTippingEnabled = before.configuration.gratuityConfigs.any { it?.isRefundEnabled == true }
                if (isRefundTippingEnabled != wasRefundTippingEnabled) {
                    storage.setRefundTippingEnabled(after.user.userInfo.userUUID, isRefundTippingEnabled)
                }
                // style
                after.readerModel?.let {
                    // The reporter is told about every local change for the selected reader,
                    // including ones that saved nothing above.
                    reporter.onStyleChanged(it, before, after)
                }
            }
        }
    }

    /**
     * Returns null on any mismatch so that fetchConfig() falls back to the network: a different
     * version, an entry older than timeout, a non-empty debug tag, or a different user UUID or
     * hash. Fields are read in the same order writeCache() writes them.
     */
    private fun readCache(user: UserConfig): PaymentConfig? {
        try {
            if (!cacheFile.exists()) {
                return null
            }

            return cacheFile.inputStream()
                .use { input ->
                    val stream = DataInputStream(input)
                    val cacheVersion = stream.readInt()
                    if (cacheVersion != CACHE_VERSION) {
                        return null
                    }

                    val cacheTime = stream.readLong()
                    // Age is measured in milliseconds. For example, an entry written at time T and
                    // read at T + timeout + 1 is too old.
                    if (platform.clock.getCurrentTimeMillis() - cacheTime > timeout) {
                        return null
                    }

                    // A set debug tag bypasses the cache, so the tag's content gets parsed in
                    // ResponseCallback instead.
                    if (!debugger.tag.isNullOrEmpty()) {
                        return null
                    }

                    val userUuid = stream.readUTF()
                    if (userUuid != user.userInfo.userUUID) {
                        return null
                    }

                    val userUuidHash = stream.readUTF()
                    if (userUuidHash != user.userInfoHash) {
                        return null
                    }

                    // The remaining bytes are the configuration written by config.write(); the
                    // reader is also given the tipping store.
                    return PaymentConfig.PaymentConfigReader.read(stream, user.userInfo, storage)
                }
        } catch (e: IOException) {
            // Any IOException, including one from a truncated file, is logged and handled as if
            // there were no cache.
            Logger2.paymentConfiguration.error("Error while restoring cache", e)
            return null
        }
    }

    /**
     * Layout: int version, long write time, UTF user UUID, UTF user-info hash, then the
     * configuration. readCache() depends on this order.
     */
    private fun writeCache(user: UserConfig, config: PaymentConfig) {
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile()
            }

            // outputStream() truncates the existing file, so each write replaces the previous
            // cache, whichever user it belonged to.
            return cacheFile.outputStream()
                .use { output ->
                    val stream = DataOutputStream(output)
                    stream.writeInt(CACHE_VERSION)
                    stream.writeLong(platform.clock.getCurrentTimeMillis())
                    stream.writeUTF(user.userInfo.userUUID)
                    stream.writeUTF(user.userInfoHash)
                    config.write(stream)
                }
        } catch (e: IOException) {
            // A failed write is only logged; the state is not affected.
            Logger2.paymentConfiguration.error("Error while saving cache", e)
        }
    }

    /**
     * A cache hit is sent as a ConfigDataAction through the loop instead of being returned, so it
     * reaches HasConfigurationState through reduceLoading, just like a network result.
     */
    private fun fetchConfig(user: UserConfig) {
        val cachedData = readCache(user)
        if (cachedData != null) {
            action(Action.ConfigDataAction(user, cachedData))
            return
        }

        // The request body is built by UserAgentProvider from the device and system info only.
        val body = UserAgentProvider
            .create(appInfo, platform.systemInfo)
            .build()
        Logger2.paymentConfiguration.info("App -> Backend $body")

        // The callback keeps the user this fetch was made for, and reduceLoading compares that
        // user with the current one to drop stale results.
        networkModule.createNetworkClient(
            url = RemoteService.CardPayment,
            scope = TransactionType.Payment,
        ).postJson(
            path = "cardpayment/getconfig",
            body = body,
            callback = ResponseCallback(
                user = user,
                parser = parser,
                tippingSettingsStorage = storage,
                action = ::action,
                debugger = debugger,
            ),
        )
    }

    /**
     * Turns a getconfig response into a ConfigDataAction on success, or into a RequestFailedAction
     * for an HTTP error, a missing body, a non-200 payload code or an IOException. It holds no
     * state beyond its constructor values.
     */
    class ResponseCallback(
        private val user: UserConfig,
        private val parser: ConfigurationParser,
        private val tippingSettingsStorage: TippingStore2,
        private val action: (Action) -> Unit,
        private val debugger: PaymentTag,
    ) : ApiClient.Callback2 {

        override fun onResponse(response: ApiClient.Response2) {
            try {
                if (!response.isSuccessful()) {
                    Logger2.paymentConfiguration.info("App <- Backend http code: ${response.code}")
                    action(Action.RequestFailedAction(user))
                    return
                }

                // A non-blank debug tag replaces the response body, so its content is parsed
                // instead of the server's.
                var body = debugger.tag
                val responseBody = response.body
                if (body == null || body.isBlank()) {
                    body = responseBody
                }
                Logger2.paymentConfiguration.info("App <- Backend $body")

                // No response body
                if (body == null) {
                    action(Action.RequestFailedAction(user))
                    return
                }

                val configResponse = parser.parse(body)

                // Other error codes
                if (configResponse.code != 200) {
                    action(Action.RequestFailedAction(user))
                    if (configResponse.code in 500 until 600) {
                        response.close()
                    }
                    return
                }

                val readers = configResponse.readersPaymentConfiguration
                // Produces one gratuity entry per reader in the response. Readers without a
                // gratuity section give null entries, which the lookups in mutate() skip.
                val gratuities = readers.map { entry -> buildTipConfig(entry.value, entry.key, user.userInfo) }

                // Currency comes from the user's currency name and the limits from the user's
                // transaction config. Only account type selection, installments and gratuities
                // come from the response.
                val config = PaymentConfig(
                    currency = Currency.getInstance(user.userInfo.currency.name),
                    configs = user.transactionConfig.toLimits(),
                    accountTypeSelectionEnabled = configResponse.accountTypeSelectionEnabled,
                    installmentConfig = buildCustomerOption(configResponse.installments),
                    gratuityConfigs = gratuities,
                )

                action(Action.ConfigDataAction(user, config))
            } catch (e: IOException) {
                Logger2.paymentConfiguration.error("Response processing failed", e)
                action(Action.RequestFailedAction(user))
            }
        }

        override fun onFailure(error: IOException) {
            Logger2.paymentConfiguration.error("Request failed", error)
            action(Action.RequestFailedAction(user))
        }

        /**
         * Merges the server's settings for one reader with values the user stored earlier. The
         * stored style code wins, then the first available style, then the server default. For
         * example, a stored 3 gives PERCENTAGE, and an unknown code 7 with available styles
         * [TOTAL_AMOUNT] gives TOTAL_AMOUNT. Returns null when the chosen style is not in
         * availableStyles or has an unknown name.
         */
        private fun buildTipConfig(
            config: TippingConfiguration2.ReaderPaymentConfiguration?,
            readerModel: ReaderModel,
            user: UserInfo,
        ): PaymentConfig.GratuityConfig? {
            if (config?.gratuityConfiguration == null) {
                return null
            }
            val gratuity = config.gratuityConfiguration

            // Stored style codes: 1 = extra amount, 2 = total amount, 3 = percentage
            val selectedMode = when (tippingSettingsStorage.getStyle(readerModel, user.userUUID)) {
                1 -> "EXTRA_AMOUNT"
                2 -> "TOTAL_AMOUNT"
                3 -> "PERCENTAGE"
                else -> null
            } ?: gratuity.availableStyles.firstOrNull()?.style ?: gratuity.style

            val tipModeConfig = findStyle(selectedMode, gratuity.availableStyles) ?: return null
            val tipMode = toTipMode(tipModeConfig, readerModel, user) ?: return null

            // The resolved style is written back, so the stored code matches the selection even
            // when a fallback was used.
            tippingSettingsStorage.setStyle(
                readerModel, user.userUUID,
                when (tipMode) {
                    is GratuityMode.ExtraAmountMode -> 1
                    is GratuityMode.TotalAmountMode -> 2
                    is GratuityMode.PercentageMode -> 3
                }
            )
            // If any available style has an unknown name, the whole reader config is null, because
            // the return inside map exits buildTipConfig().
            val tipStyles = gratuity.availableStyles.map { parseTipMode(it) ?: return null }
            // A missing value, or one that toInt() rejects, gives a limit of 25.
            val buttonLimit = try {
                user.gratuityAmountMaxPercentage?.toInt()
            } catch (_: NumberFormatException) {
                null
            } ?: 25

            // Cents are allowed only when the exponent string is exactly "02".
            val showPaid = gratuity.currencyExponent == "02"

            val style = tippingSettingsStorage.getPercentages(readerModel, user.userUUID)

            return PaymentConfig.GratuityConfig(
                readerModel = readerModel,
                settingStyle = tipMode,
                customPercentages = style,
                availableStyles = tipStyles,
                isAvailable = gratuity.isGratuityAvailable,
                isEnabled = tippingSettingsStorage.isTippingEnabled(readerModel, user.userUUID),
                isRefundAvailable = user.betaFeatures.any { it == "isRefundTippingEnabled" },
                isRefundEnabled = tippingSettingsStorage.isRefundTippingEnabled(user.userUUID),
                maxPercentage = buttonLimit,
                allowCents = showPaid,
            )
        }

        /**
         * Missing installments in the response mean there is no installment option; the minimum is
         * widened to Long.
         */
        private fun buildCustomerOption(
            config: TippingConfiguration2.Installments?,
        ): PaymentConfig.InstallmentConfig? {
            if (config == null) {
                return null
            }

            return PaymentConfig.InstallmentConfig(config.minimum.toLong(), config.options)
        }

        private fun findStyle(
            style: String?,
            availableStyles: List<TippingConfiguration2.TippingStyleConfiguration>,
        ): TippingConfiguration2.TippingStyleConfiguration? {
            return availableStyles.firstOrNull { it.style == style }
        }

        /**
         * Builds the styles a reader offers. Percentages come from the server, or are 15, 20 and
         * 25 when the server gives none.
         */
        private fun parseTipMode(config: TippingConfiguration2.TippingStyleConfiguration): GratuityMode? {
            return when (config.style) {
                "PERCENTAGE" -> GratuityMode.PercentageMode(config.defaultPercentages ?: listOf(15, 20, 25), config.minimumVersion)
                "TOTAL_AMOUNT" -> GratuityMode.TotalAmountMode(config.minimumVersion)
                "EXTRA_AMOUNT" -> GratuityMode.ExtraAmountMode(config.minimumVersion)
                else -> null
            }
        }

        /**
         * Builds the selected style. For percentage mode the store's getPercentagesOrDefault is
         * asked first, and 15, 20 and 25 are used only if it returns null.
         */
        private fun toTipMode(
            config: TippingConfiguration2.TippingStyleConfiguration,
            readerModel: ReaderModel,
            user: UserInfo,
        ): GratuityMode? {
            return when (config.style) {
                "PERCENTAGE" -> GratuityMode.PercentageMode(
                    tippingSettingsStorage.getPercentagesOrDefault(readerModel, user.userUUID, config.defaultPercentages) ?: listOf(15, 20, 25),
                    config.minimumVersion
                )
                "TOTAL_AMOUNT" -> GratuityMode.TotalAmountMode(config.minimumVersion)
                "EXTRA_AMOUNT" -> GratuityMode.ExtraAmountMode(config.minimumVersion)
                else -> null
            }
        }
    }

    /**
     * The when is exhaustive over the six State types, so a new state needs its own branch here.
     */
    internal fun reduce(
        oldState: State,
        action: Action,
    ): State {
        return when (oldState) {
            is State.OfflineState -> reduceOffline(oldState, action)
            is State.WaitingForRetryState -> reduceWaitingForRetry(oldState, action)
            is State.NoConfigurationState -> reduceNoConfiguration(oldState, action)
            is State.WaitingForNetworkState -> reduceWaitingForNetwork(oldState, action)
            is State.LoadingState -> reduceLoading(oldState, action)
            is State.HasConfigurationState -> reduceHasConfiguration(oldState, action)
        }
    }

    /**
     * Offline and without a user: going online waits for a user in NoConfigurationState, while a
     * user who arrives while offline waits for the network.
     */
    private fun reduceOffline(oldState: State.OfflineState, action: Action): State {
        return when (action) {
            is Action.IsOnlineAction -> State.NoConfigurationState
            is Action.UserUpdateAction -> State.WaitingForNetworkState(action.user)
            else -> oldState
        }
    }

    private fun reduceWaitingForRetry(
        oldState: State.WaitingForRetryState,
        action: Action,
    ): State {
        // Going online here reloads at once instead of waiting for the timer. The timer's
        // RetryAction still arrives later and is ignored once the state has left
        // WaitingForRetryState.
        return when (action) {
            is Action.IsOnlineAction -> State.LoadingState(oldState.user)
            is Action.IsOfflineAction -> State.WaitingForNetworkState(oldState.user)
            is Action.RetryAction -> {
                // A retry scheduled for an earlier user is ignored, matched by UUID.
                if (action.user.userInfo.userUUID == oldState.user.userInfo.userUUID) {
                    State.LoadingState(oldState.user)
                } else {
                    oldState
                }
            }
            is Action.UserUpdateAction -> State.LoadingState(action.user)
            is Action.UserLogoutAction -> State.NoConfigurationState
            else -> oldState
        }
    }

    private fun reduceNoConfiguration(
        oldState: State.NoConfigurationState,
        action: Action,
    ): State {
        // Online with no user: only a user update starts loading.
        return when (action) {
            is Action.IsOfflineAction -> State.OfflineState
            is Action.UserUpdateAction -> State.LoadingState(action.user)
            else -> oldState
        }
    }

    private fun reduceWaitingForNetwork(
        oldState: State.WaitingForNetworkState,
        action: Action,
    ): State {
        return when (action) {
            is Action.IsOnlineAction -> State.LoadingState(oldState.user)
            is Action.UserLogoutAction -> State.OfflineState
            is Action.UserUpdateAction -> {
                // A user with the same UUID keeps the existing waiting state and its old user
                // object, so a change of hash alone does not replace the user here.
                if (oldState.user.userInfo.userUUID == action.user.userInfo.userUUID) {
                    oldState
                } else {
                    State.WaitingForNetworkState(action.user)
                }
            }
            else -> oldState
        }
    }

    private fun reduceLoading(
        oldState: State.LoadingState,
        action: Action,
    ): State {
        // Stale results are dropped. Failures must come from the exact same user object (by
        // identity), and data must pass userChanged() against the loading user. Because a
        // same-UUID update keeps the old object, a later failure for that object still matches.
        return when (action) {
            is Action.IsOfflineAction -> State.WaitingForNetworkState(oldState.user)
            is Action.UserLogoutAction -> State.NoConfigurationState
            is Action.UserUpdateAction -> {
                if (oldState.user.userInfo.userUUID != action.user.userInfo.userUUID) {
                    State.LoadingState(action.user)
                } else {
                    oldState
                }
            }
            is Action.RequestFailedAction -> {
                if (oldState.user === action.user) {
                    State.WaitingForRetryState(oldState.user)
                } else {
                    oldState
                }
            }
            is Action.ConfigDataAction -> {
                val userChanged = userChanged(oldState.user, action.user)
                if (!userChanged) {
                    State.HasConfigurationState(oldState.user, action.data, false)
                } else {
                    oldState
                }
            }
            else -> oldState
        }
    }

    /**
     * Connectivity changes only flip the offline flag and keep the configuration. A retry, a late
     * failure or late data leaves the state unchanged. A changed user starts over, in LoadingState
     * when online or WaitingForNetworkState when offline. Tipping edits copy the state with the
     * edited configuration and the affected reader. Only SelectApiTippingStyleAction sets
     * updatedByApi, which mutate() uses to skip saving.
     */
    private fun reduceHasConfiguration(
        oldState: State.HasConfigurationState,
        action: Action,
    ): State {
        when (action) {
            is Action.IsOnlineAction -> {
                if (oldState.offline) {
                    // The third positional argument is offline; readerModel and updatedByApi keep
                    // their default values.
                    return State.HasConfigurationState(oldState.user, oldState.configuration, false)
                }
            }
            is Action.IsOfflineAction -> {
                if (!oldState.offline) {
                    return State.HasConfigurationState(oldState.user, oldState.configuration, true)
                }
            }
            is Action.RetryAction -> {
                return oldState
            }
            is Action.UserLogoutAction -> {
                return if (oldState.offline) {
                    State.OfflineState
                } else {
                    State.NoConfigurationState
                }
            }
            is Action.UserUpdateAction -> {
                if (userChanged(oldState.user, action.user)) {
                    if (oldState.offline) {
                        return State.WaitingForNetworkState(action.user)
                    } else {
                        return State.LoadingState(action.user)
                    }
                }
            }
            is Action.RequestFailedAction -> {
                return oldState
            }
            is Action.ConfigDataAction -> {
                return oldState
            }
            is Action.EnableTippingAction -> {
                return State.HasConfigurationState(
                    user = oldState.user,
                    configuration = oldState.configuration.enableGratuity(action.readerModel),
                    offline = oldState.offline,
                    readerModel = action.readerModel,
                )
            }
            is Action.DisableTippingAction -> {
                return State.HasConfigurationState(
                    user = oldState.user,
                    configuration = oldState.configuration.disableGratuity(action.readerModel),
                    offline = oldState.offline,
                    readerModel = action.readerModel,
                )
            }
            is Action.RefreshAction -> {
                // RefreshAction turns refund tipping on and ResetAction turns it off, for the
                // whole configuration and not one reader.
                return State.HasConfigurationState(
                    user = oldState.user,
                    configuration = oldState.configuration.enableRefundTipping(),
                    offline = oldState.offline,
                    readerModel = oldState.readerModel,
                )
            }
            is Action.ResetAction -> {
                return State.HasConfigurationState(
                    user = oldState.user,
                    configuration = oldState.configuration.disableRefundTipping(),
                    offline = oldState.offline,
                    readerModel = oldState.readerModel,
                )
            }
            is Action.UpdateTippingPresetsAction -> {
                return State.HasConfigurationState(
                    user = oldState.user,
                    configuration = oldState.configuration.withCustomPercentages(action.readerModel, action.percentages),
                    offline = oldState.offline,
                    readerModel = action.readerModel,
                )
            }
            is Action.SelectSettingsTippingStyleAction -> {
                return State.HasConfigurationState(
                    user = oldState.user,
                    configuration = oldState.configuration.withSettingStyle(action.readerModel, action.style),
                    offline = oldState.offline,
                    readerModel = action.readerModel,
                )
            }
            is Action.SelectApiTippingStyleAction -> {
                return State.HasConfigurationState(
                    user = oldState.user,
                    configuration = oldState.configuration.withApiStyle(action.readerModel, action.style),
                    offline = oldState.offline,
                    readerModel = action.readerModel,
                    updatedByApi = true,
                )
            }
        }

        // Reached when a connectivity action matches the current offline flag, or when a user
        // update does not change the user.
        return oldState
    }
}
