package analytics

import analytics2.AnalyticsTracker
import com.torlatro.sdk.features.FeatureConf
import locator.ServiceKey
import locator.ServiceLocator

/**
 * What the SDK screens read from the SDK as set up through [Auth2.HOLDER]: its registered
 * features, its analytics tracker and whether it runs in dev mode. Before the SDK is set up there
 * are no features, no tracker and no dev mode.
 */
internal object Analytics {

    private val config: SdkConfig?
        get() = Auth2.HOLDER.get()?.config

    /**
     * The registered features by id; a later registration under the same id has replaced the
     * earlier one.
     */
    fun features(): Map<String, FeatureConf> = config?.features.orEmpty()

    /**
     * The tracker registered in the ServiceLocator while the SDK's analytics are on; null when
     * they are off or no tracker is registered.
     */
    fun currentTracker(): AnalyticsTracker? {
        if (config?.isAnalytics != true) return null
        return try {
            ServiceLocator.get(ServiceKey(AnalyticsTracker::class.java), null)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * Dev mode is the debug SDK configuration; it swaps in the features' dev-mode screens.
     */
    fun isDevMode(): Boolean = config?.isDebug == true
}
