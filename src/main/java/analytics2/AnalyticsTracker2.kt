/*
 * Tracker contract extending Analytics.Action; the companion's create builds a
 * DefaultAnalyticsTracker from the user state provider and device info.
 */
package analytics2

import app.user.UserStateProvider
import device.DeviceInfo

interface AnalyticsTracker2 : Analytics.Action {

    companion object {
        fun create(
            merchantProvider: UserStateProvider,
            appInfo: DeviceInfo
        ): AnalyticsTracker2 {
            return DefaultAnalyticsTracker(merchantProvider, appInfo)
        }
    }
}
