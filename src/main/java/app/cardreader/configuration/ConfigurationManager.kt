/*
 * Runs one configuration session per detected card reader, driving a conversation between the
 * reader and a backend. ConfigurationManager creates a Session when a tag appears and stops it
 * when the tag is lost. Each Session observes the user config and the reader's event stream on the
 * events loop. It reduces every event into a SessionState holding the current user and a session
 * token. Reader events lead to commands sent back through reader.handle, to configuration read
 * from storage, or to JSON posts whose ResponseCallback turns the backend's answer into further
 * reader commands. A response is acted on only while the token it was sent under is still current.
 */
package app.cardreader.configuration

import app.logging3.Logger as Logger2
import app.network.ConnectionType
import app.network.HttpClientFactory
import app.remote.ApiClient
import app.remote.ClientType
import app.remote.ResponseParserFactory
import app.remote.TransactionType
import app.storage.ConfigurationDao
import asn1.TranslationKeys
import cardreader.CardReaderInfo
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import cardreader.Translations
import com.torlatro.android.entities.CurrencyId
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.core.os.LocationInfo
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import device.DeviceInfo
import device.Services
import reader.ReaderInfo
import state.observable.MutableState
import state.observable.Observable
import state.observable.Observer
import ui.EventsLoop
import java.io.IOException

/**
 * The sessions map keyed by tag is the only mutable state here, and it is guarded by synchronizing
 * on this instance.
 */
class ConfigurationManager(
    private val storage: ConfigurationDao,
    private val networkModule: HttpClientFactory,
    private val appInfo: DeviceInfo,
    private val platform: Services,
    private val locationInfo: LocationInfo,
    private val userConfig: Observable<UserConfig?>,
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderListener {

    /**
     * Holds at most one Session per tag. Entries are added in onTagDetected and removed in
     * onTagLost.
     */
    private val sessions = mutableMapOf<String, Session>()

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        // Checking and registering happen under the same lock, so two detections of one tag cannot
        // both pass containsKey. A second detection without an onTagLost in between throws
        // AssertionError.
        val session = synchronized(this) {
            if (sessions.containsKey(tag)) {
                throw AssertionError(
                    "Reader with tag '${tag}' already registered"
                )
            }
            Session(
                tag,
                reader,
                storage,
                networkModule,
                appInfo,
                platform,
                locationInfo,
                userConfig,
                translations,
                PayloadFilter.FilterFactory::create
            ).also { sessions[tag] = it }
        }
        // start runs after the lock is released, so observers are registered without holding the
        // map lock.
        session.start(
            eventsLoop
        )
    }

    override fun onTagLost(tag: String) {
        // Removal is locked, but stop runs on the removed session after the lock is released. A
        // tag that was never registered yields null, and nothing is stopped.
        synchronized(this) { sessions.remove(tag) }?.stop()
    }

    /**
     * Holds all configuration logic for one tag. The reader's CommandHandler is the only place its
     * results and failures are sent.
     */
    class Session(
        private val tag: String,
        private val reader: CommandHandler,
        private val storage: ConfigurationDao,
        private val networkModule: HttpClientFactory,
        private val appInfo: DeviceInfo,
        private val platform: Services,
        private val locationInfo: LocationInfo,
        private val userConfig: Observable<UserConfig?>,
        private val translations: Translations,
        private val configurationValidatorFactory: (CardReaderInfo) -> PayloadFilter,
        private val responseParser: ResponseParserFactory = ResponseParserFactory.create()
    ) {
        /**
         * session is a token taken from the elapsed-realtime clock when a reader start event is
         * reduced, and 0 means no active conversation. userInfo stays null until a complete user
         * config has been seen.
         */
        sealed class SessionState(val userInfo: UserData?, val session: Long) {
            class Ready(userInfo: UserData?, session: Long) : SessionState(userInfo, session)
        }

        class UserData(
            val userUuid: String,
            val userInfoHash: String,
            val currency: CurrencyId
        )

        /**
         * Starts with no user and token 0, so callbacks compare against 0 until the first start
         * event.
         */
        private val stateStore: MutableState<SessionState> =
            MutableState.Factory.create(SessionState.Ready(null, 0L))

        /**
         * Events are matched in this order and the first match wins, so an event implementing
         * several of these interfaces goes to the earliest branch. Any unmatched event resets the
         * token, which makes responses still in flight be ignored.
         */
        private val readerStateListener = Observer<ReaderEvent> { state ->
            stateStore.update { current ->
                when (state) {
                    is ReaderEvent.ReaderInfoEvent -> reduceStartState(current, state)
                    is ContextState -> reduceContextState(current, state)
                    is CommandState -> reduceCommandState(current, state)
                    is BatchState -> reduceBatchState(current, state)
                    is FinishState -> reduceFinishState(current, state)
                    else -> resetSession(current)
                }
            }
        }
        /**
         * Keeps the session token and replaces only the user. A null config, null userInfo or null
         * UUID all clear the user, so later context, command and finish events fail with
         * AuthRequired.
         */
        private val userConfigListener = Observer<UserConfig?> { newUserConfig ->
            val userInfo = newUserConfig?.userInfo
            val userUuid = userInfo?.userUUID
            val userData =
                if (newUserConfig == null || userInfo == null || userUuid == null) null else UserData(
                    userUuid,
                    newUserConfig.userInfoHash,
                    newUserConfig.userInfo.currency
                )
            stateStore.update { current ->
                SessionState.Ready(userData, current.session)
            }
        }

        /**
         * Returns the same instance when the token is already 0; otherwise it drops the token to 0
         * and keeps the user. For example, with token 84000 and a request in flight, the state
         * becomes 0, and that request's callback then sees 84000 != 0 and does nothing.
         */
        private fun resetSession(current: SessionState): SessionState {
            return if (current.session == 0L) current else SessionState.Ready(
                current.userInfo,
                0L
            )
        }

        private fun reduceStartState(
            current: SessionState,
            readerState: ReaderEvent.ReaderInfoEvent
        ): SessionState {
            // The new token also goes into the SessionContext handed to the reader, together with
            // a freshly created network client. sendRequest later posts this conversation's
            // requests through that client.
            val newSession = platform.clock.getElapsedRealtime()
            val message = translations.translate(
                Translations.TranslationSource.Account,
                TranslationKeys.START_MESSAGE
            )
            reader.handle(
                ConfigurationState.Start(
                    message,
                    SessionContext(
                        newSession,
                        networkModule.createNetworkClient(
                            ClientType.CardPayment,
                            TransactionType.Payment
                        )
                    )
                )
            )
            // Only this reducer and resetSession change the token; every other reducer returns
            // current unchanged.
            return SessionState.Ready(current.userInfo, newSession)
        }

        private fun reduceContextState(
            current: SessionState,
            readerState: ContextState
        ): SessionState {
            // Without a user there is no key for the stored configuration, so the reader is told
            // AuthRequired and nothing else happens.
            if (current.userInfo == null) {
                val errorMessage = translations.translate(
                    Translations.TranslationSource.Account,
                    TranslationKeys.GENERIC_ERROR
                )
                reader.handle(
                    ConfigurationState.Failed(
                        ConfigurationError.AuthRequired,
                        errorMessage
                    )
                )
                return current
            }

            // The lookup is keyed by tag, user UUID, user info hash and the constant 22.
            // reduceFinishState saves under the same key, which is how a finished configuration is
            // found here later.
            val readerInfo = storage.find(
                tag,
                current.userInfo!!.userUuid,
                current.userInfo!!.userInfoHash,
                22
            )
            // Stored configuration is used only when all three hold: something is stored, the
            // reader model allows skipping, and the stored info is fresh for the current time and
            // the reader's software. This check comes before the network check, so a fresh stored
            // configuration completes without any connection.
            if (readerInfo != null && readerState.info.model.canSkipConfiguration && readerInfo.isFreshFor(
                    platform.clock.getCurrentTimeMillis(),
                    readerState.info.software
                )
            ) {
                Logger2.configuration.info("Configuration is up to date. Skip backend request")
                reader.handle(ConfigurationState.Done(readerInfo))
                return current
            }
            // An unknown connection type fails with NetworkError before any request is built.
            if (networkModule.connectionType is ConnectionType.Unknown) {
                val errorMessage = translations.translate(
                    Translations.TranslationSource.Account,
                    TranslationKeys.NETWORK_ERROR
                )
                reader.handle(
                    ConfigurationState.Failed(
                        ConfigurationError.NetworkError,
                        errorMessage
                    )
                )
                return current
            }
            // A stored "CONFIGURATION" batch that has a context is replayed to the reader instead
            // of asking the backend. A batch with a null context falls through to a fresh request.
            val batch = readerInfo?.namedCommands?.get("CONFIGURATION")
            val context = batch?.context
            if (batch != null && context != null) {
                reader.handle(ConfigurationState.Batch(batch.commands, context))
                return current
            }
            // First request to the backend: device, system and location info plus the reader's
            // serial and model identifier, in state READY_TO_ISSUE_COMMAND.
            val configuration = ReaderConfigurationBuilder.create(
                appInfo,
                platform.systemInfo,
                locationInfo.location
            )
                .withSerial(readerState.info.serial)
                .withIdentifier(readerState.info.model.getIdentifier(readerState.info.capabilities))
                .withState("READY_TO_ISSUE_COMMAND")
                .build()
            // Sent with the token that is current now. If the token changes before the answer
            // arrives, ResponseCallback discards the answer.
            sendRequest(
                readerState.info.model.configPath, readerState.configurationContext, current.session, readerState.info, configuration
            )
            return current
        }

        private fun reduceBatchState(
            current: SessionState,
            readerState: BatchState
        ): SessionState {
            // The number of results so far is the index of the next command to run. With 3
            // commands and 1 result, commands[1] is sent; with 3 results, all results go back with
            // the batch context as BatchResult. More results than commands also ends in
            // BatchResult.
            val numResults = readerState.results.size
            if (numResults < readerState.commands.size) {
                reader.handle(ConfigurationState.BatchCommand(readerState.commands[numResults].builder()))
            } else {
                reader.handle(ConfigurationState.BatchResult(readerState.results, readerState.context))
            }
            return current
        }

        private fun reduceCommandState(
            current: SessionState,
            readerState: CommandState
        ): SessionState {
            // Here the network check comes before the user check, the reverse of
            // reduceContextState. With neither available, the reader gets NetworkError.
            if (networkModule.connectionType is ConnectionType.Unknown) {
                val errorMessage = translations.translate(
                    Translations.TranslationSource.Account,
                    TranslationKeys.GENERIC_ERROR
                )
                reader.handle(
                    ConfigurationState.Failed(
                        ConfigurationError.NetworkError,
                        errorMessage
                    )
                )
                return current
            }
            if (current.userInfo == null) {
                val errorMessage = translations.translate(
                    Translations.TranslationSource.Account,
                    TranslationKeys.GENERIC_ERROR
                )
                reader.handle(
                    ConfigurationState.Failed(
                        ConfigurationError.AuthRequired,
                        errorMessage
                    )
                )
                return current
            }
            // Follow-up request in state RESPONSE_FROM_READER, carrying the reader's responses,
            // the user's currency and the backend context that came with the batch.
            val configuration = ReaderConfigurationBuilder.create(
                appInfo,
                platform.systemInfo,
                locationInfo.location
            )
                .withSerial(readerState.info.serial)
                .withIdentifier(readerState.info.model.getIdentifier(readerState.info.capabilities))
                .withState("RESPONSE_FROM_READER")
                .withResponses(readerState.results)
                .withCurrency(current.userInfo!!.currency.name)
                .withContext(readerState.context)
                .build()
            sendRequest(readerState.info.model.configPath, readerState.configurationContext, current.session, readerState.info, configuration)
            return current
        }

        private fun reduceFinishState(
            current: SessionState,
            readerState: FinishState
        ): SessionState {
            if (current.userInfo == null) {
                val errorMessage = translations.translate(
                    Translations.TranslationSource.Account,
                    TranslationKeys.GENERIC_ERROR
                )
                reader.handle(
                    ConfigurationState.Failed(
                        ConfigurationError.AuthRequired,
                        errorMessage
                    )
                )
                return current
            }

            // Stamped with the current wall-clock time, which isFreshFor compares against on a
            // later context event.
            val readerInfo = ReaderInfo.create(
                platform.clock.getCurrentTimeMillis(),
                readerState.info.software,
                readerState.pinByPassSupport,
                readerState.softwareUpdate,
                readerState.namedCommands
            )
            // Saved before Done is sent, under the same key that reduceContextState reads.
            storage.save(
                tag,
                current.userInfo!!.userUuid,
                current.userInfo!!.userInfoHash,
                22,
                readerInfo
            )
            reader.handle(ConfigurationState.Done(readerInfo))

            return current
        }

        /**
         * The callback captures the token passed in as current, not the live one, so the response
         * is judged against the session it was sent in. The request is logged only after postJson
         * returns.
         */
        private fun sendRequest(
            url: String,
            context: SessionContext,
            current: Long,
            readerInfo: CardReaderInfo,
            request: String
        ) {
            context.networkClient.postJson(
                url,
                request,
                ResponseCallback(current, readerInfo)
            )
            Logger2.configuration.info("App -> Backend $request")
        }

        /**
         * Both observers run on the given events loop, and the user config observer is registered
         * first.
         */
        fun start(eventsLoop: EventsLoop) {
            userConfig.observe(userConfigListener, eventsLoop)
            reader.state.observe(readerStateListener, eventsLoop)
        }

        /**
         * Detaches both observers; ConfigurationManager calls this when the tag is lost.
         */
        fun stop() {
            userConfig.removeObserver(userConfigListener)
            reader.state.removeObserver(readerStateListener)
        }

        /**
         * Carries the token and reader info from the moment the request was sent. When the
         * conversation finishes, the payload filter is built from this readerInfo.
         */
        inner class ResponseCallback(
            private val session: Long,
            private val readerInfo: CardReaderInfo
        ) : ApiClient.Callback2 {

            // Results of a request only count while its session is still the current one
            override fun onResponse(response: ApiClient.Response2) {
                // The token comparison runs inside stateStore.update, and the state is returned
                // unchanged, so a response never alters the session state itself.
                stateStore.update { current ->
                    if (session == current.session) {
                        processResponse(readerInfo, response)
                    }
                    current
                }
            }

            override fun onFailure(e: IOException) {
                Logger2.configuration.error("Request failed", e)
                // Failures are always logged, but the reader is told NetworkError only if the
                // session is still the one that sent the request.
                stateStore.update { current ->
                    if (session == current.session) {
                        val errorMessage = translations.translate(
                            Translations.TranslationSource.Account,
                            TranslationKeys.NETWORK_ERROR
                        )
                        reader.handle(
                            ConfigurationState.Failed(
                                ConfigurationError.NetworkError,
                                errorMessage
                            )
                        )
                    }
                    current
                }
            }
        }

        /**
         * Checks run in this order: HTTP status, empty body, parsed status, parsed success flag,
         * then the protocol state. The first failing check sends one Failed command and returns,
         * so at most one command reaches the reader per response. Only IOException is caught here.
         */
        private fun processResponse(readerInfo: CardReaderInfo, response: ApiClient.Response2) {
            try {
                if (!response.isSuccessful()) {
                    Logger2.configuration.info("App <- Backend http code: ${response.code}")

                    reader.handle(
                        ConfigurationState.Failed(
                            ConfigurationError.BackendError,
                            translations.translate(
                                Translations.TranslationSource.Account,
                                TranslationKeys.GENERIC_ERROR
                            )
                        )
                    )
                    return
                }

                val body = response.body
                Logger2.configuration.info("App <- Backend $body")

                // Null and empty bodies are both treated as EmptyResponse.
                if (body.isNullOrEmpty()) {
                    reader.handle(
                        ConfigurationState.Failed(
                            ConfigurationError.EmptyResponse,
                            translations.translate(
                                Translations.TranslationSource.Account,
                                TranslationKeys.GENERIC_ERROR
                            )
                        )
                    )
                    return
                }

                val apiResponse = responseParser.parse(body)
                // The parsed status is checked separately from the HTTP status, so a successful
                // HTTP reply that carries a non-200 status still fails as BackendError.
                if (apiResponse.status != 200) {
                    reader.handle(
                        ConfigurationState.Failed(
                            ConfigurationError.BackendError,
                            translations.translate(
                                Translations.TranslationSource.Account,
                                TranslationKeys.GENERIC_ERROR
                            )
                        )
                    )

                    if (apiResponse.status in 500..599) {
                        response.close()
                    }
                    return
                }

                if (!apiResponse.isSuccessful()) {
                    reader.handle(
                        ConfigurationState.Failed(
                            ConfigurationError.EmptyPayload,
                            translations.translate(
                                Translations.TranslationSource.Account,
                                TranslationKeys.GENERIC_ERROR
                            )
                        )
                    )
                    return
                }

                // The parsed state string picks the next step: ISSUE_READER_COMMAND and
                // COMMUNICATION_FINISHED are handled, and anything else fails as
                // UnsupportedConversation.
                val newState = apiResponse.parseWith(ReaderConfigurationParser())

                Logger2.configuration.info("Processing new protocol state: ${newState.state}")
                when (newState.state) {
                    "ISSUE_READER_COMMAND" -> {
                        // A batch without a context fails as EmptyContext. The context is what
                        // BatchResult later carries back together with the reader's results.
                        if (newState.context == null) {
                            reader.handle(
                                ConfigurationState.Failed(
                                    ConfigurationError.EmptyContext,
                                    translations.translate(
                                        Translations.TranslationSource.Account,
                                        TranslationKeys.GENERIC_ERROR
                                    )
                                )
                            )
                            return
                        }
                        reader.handle(
                            ConfigurationState.Batch(
                                newState.commands,
                                newState.context
                            )
                        )
                        return
                    }
                    "COMMUNICATION_FINISHED" -> {
                        // A new filter is built for each finished response from the reader info
                        // captured with the request. Only an accepted payload reaches the reader
                        // as Finish; a rejected one fails as InvalidConfiguration.
                        if (configurationValidatorFactory(readerInfo).accepts(newState)) {
                            reader.handle(
                                ConfigurationState.Finish(
                                    newState.namedCommands,
                                    newState.softwareUpdate,
                                    newState.pinByPassSupport
                                )
                            )
                            return
                        } else {
                            Logger2.configuration.warn("Configuration response payload is not valid")
                            reader.handle(
                                ConfigurationState.Failed(
                                    ConfigurationError.InvalidConfiguration,
                                    translations.translate(
                                        Translations.TranslationSource.Account,
                                        TranslationKeys.GENERIC_ERROR
                                    )
                                )
                            )
                            return
                        }
                    }
                    else -> {
                        Logger2.configuration.warn("Unsupported conversation ${newState.state}")
                        reader.handle(
                            ConfigurationState.Failed(
                                ConfigurationError.UnsupportedConversation,
                                translations.translate(
                                    Translations.TranslationSource.Account,
                                    TranslationKeys.GENERIC_ERROR
                                )
                            )
                        )
                        return
                    }
                }
            } catch (e: IOException) {
                // Any IOException thrown in the steps above is reported as NetworkError with the
                // network error text.
                Logger2.configuration.error("Response processing failed", e)
                reader.handle(
                    ConfigurationState.Failed(
                        ConfigurationError.NetworkError,
                        translations.translate(
                            Translations.TranslationSource.Account,
                            TranslationKeys.NETWORK_ERROR
                        )
                    )
                )
            }
        }
    }

}
