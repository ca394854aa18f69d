package analytics

import analytics2.AnalyticsTracker
import com.torlatro.sdk.features.FeatureConf

/**
 * The SDK's set-up as its screens read it: the features registered on the SdkConfig, by id, and
 * the tracker their failures go to.
 */
internal object Analytics {

    /**
     * Empty until the SDK is set up (ResourceAccess.resolve).
     */
    fun features(): Map<String, FeatureConf> = Auth2.HOLDER.get()?.config?.features.orEmpty()

    /**
     * The SDK sends no analytics of its own (its sign-in events go nowhere either, see
     * SdkAuthImpl), so there is no tracker and failures are not reported.
     */
    fun currentTracker(): AnalyticsTracker? = null
}
