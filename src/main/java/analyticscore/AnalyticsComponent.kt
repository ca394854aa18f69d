package analyticscore

import analytics.DependencyGraph
import analytics2.Dispatcher
import analytics2.DispatcherImpl
import analytics2.EventStorage
import analytics2.PushClient
import android.content.Context
import app.network.HttpClientFactory
import app.remote.ApiClient
import app.remote.RemoteService
import app.remote.TransactionType
import json.JsonObject2
import observable.ListenableState
import state.observable.Observer
import ui.EventsLoop

/**
 * Uploads the analytics events stored on this device to the backend's API service. The state is
 * Running while idle and Flushing while a [flush] sends them.
 */
class AnalyticsComponent internal constructor(
    private val storage: EventStorage,
    private val client: PushClient,
    private val eventsLoop: EventsLoop,
) {
    sealed class State {
        object Running : State() {
            override fun toString() = "Running"
        }

        object Flushing : State() {
            override fun toString() = "Flushing"
        }
    }

    val state = ListenableState<State>(State.Running)

    /**
     * Sends every stored batch, each with the dispatcher's retries; back to Running once nothing
     * is left or a batch failed too often. A flush while flushing is ignored.
     */
    fun flush() {
        eventsLoop.post {
            if (state.value is State.Flushing) return@post
            state.set(State.Flushing)
            val dispatcher = DispatcherImpl(client, storage, eventsLoop)
            dispatcher.state.observe(object : Observer<Dispatcher.DispatcherState> {
                override fun onChanged(state: Dispatcher.DispatcherState) {
                    if (state !is Dispatcher.DispatcherState.Idle) return
                    dispatcher.state.removeObserver(this)
                    this@AnalyticsComponent.state.set(State.Running)
                }
            })
            dispatcher.start()
        }
    }

    /** Posts one stored batch of [tag] to the API service's events path. */
    private class EventsClient(override val tag: String, private val api: ApiClient) : PushClient {
        override fun post(events: List<JsonObject2>, callback: ApiClient.Callback2) {
            api.postJson("events/$tag", events.joinToString(",", "{\"events\":[", "]}"), callback)
        }
    }

    companion object {
        /** The tag the SDK's analytics events are stored under. */
        const val TAG = "analytics"

        @Volatile
        private var instance: AnalyticsComponent? = null

        /**
         * The one component, made on first use from the SDK's network clients; the SDK must be set
         * up by then.
         */
        @Synchronized
        fun get(context: Context): AnalyticsComponent = instance ?: run {
            val network = DependencyGraph.registry?.getComponent(HttpClientFactory::class.java) as? HttpClientFactory
                ?: throw IllegalStateException("The SDK is not set up")
            val api = network.createNetworkClient(RemoteService.Api, TransactionType.Payment)
            AnalyticsComponent(EventStorage.create(context.applicationContext), EventsClient(TAG, api),
                EventsLoop.create("analytics"))
        }.also { instance = it }
    }
}
