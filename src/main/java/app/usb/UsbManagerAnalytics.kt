/*
 * Factory and start hook for USB analytics; create builds an IO-dispatched implementation around a
 * USB manager and a tracker.
 */
package app.usb

import analytics2.AnalyticsTracker
import kotlinx.coroutines.Dispatchers

interface UsbManagerAnalytics {
    companion object UsbManagerAnalyticsFactory {
        fun create(
            usbManager: UsbManager2,
            analytics: AnalyticsTracker,
        ): UsbManagerAnalytics = UsbManagerAnalyticsImpl(
            ioDispatcher = Dispatchers.IO,
            usbManager = usbManager,
            analytics = analytics,
        )
    }

    fun start()
}
