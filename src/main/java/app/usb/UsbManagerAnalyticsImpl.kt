/*
 * Logs USB disconnects as analytics events. start subscribes to the manager's event stream in this
 * IO scope. For each Disconnected item it sends one CardReader/Usb/Background "Disconnected" event
 * with an empty payload.
 */
package app.usb

import analytics2.AnalyticsEvent2
import analytics2.AnalyticsTracker
import json.JsonObject2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class UsbManagerAnalyticsImpl(
    ioDispatcher: CoroutineDispatcher,
    private val usbManager: UsbManager2,
    private val analytics: AnalyticsTracker,
) : UsbManagerAnalytics, CoroutineScope {
    /**
     * This context has no Job, so the collectors it launches have no parent that could cancel
     * them.
     */
    override val coroutineContext: CoroutineContext = ioDispatcher

    private fun logDeviceDisconnect() {
        usbManager.observeEvents()
            .filterIsInstance<Disconnected>()
            .onEach {
                analytics.track(
                    AnalyticsEvent2(
                        domain = "CardReader",
                        subdomain = "Usb",
                        page = "Background",
                        action = "Disconnected",
                        payload = JsonObject2()
                    )
                )
            }
            .launchIn(this)
    }

    /**
     * Each call launches another collector, so calling start twice tracks every disconnect twice.
     */
    override fun start() {
        logDeviceDisconnect()
    }
}
