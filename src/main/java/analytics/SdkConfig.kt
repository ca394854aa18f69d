/*
 * Collects what the SDK starts with: the Android context, sign-in and logging settings, and a map
 * of features keyed by ID. Factory.create builds one and fills authConfig before returning, since
 * reading that lateinit field while unset throws.
 */
package analytics

import android.content.Context
import app.logging3.ServiceConfig
import com.zalsavel.android.auth.BackendEnvironment
import com.torlatro.sdk.features.FeatureConf
import com.torlatro.sdk.feature.qrc.paypal.PayPalQrc

internal class SdkConfig(
    internal val context: Context,
) {
    internal val label: String? = null
    internal val environment: BackendEnvironment? = null

    internal lateinit var authConfig: AuthConfig

    internal val isDebug: Boolean = false
    internal var logSettings =
        LogSettings()

    /**
     * The getter always returns null, and no value backs it.
     */
    internal val metrics: ServiceConfig?
        get() = null

    /** The SDK's own QR-code payment feature is listed from the start; the app registers the others. */
    internal val features = mutableMapOf<String, FeatureConf>(PayPalQrc.ID to PayPalQrc.PayPalQrcFeatureImpl)

    var isAnalytics = false

    fun registerFeature(feature: FeatureConf) {
        // An ID already in the map is overwritten, including the built-in entry.
        features[feature.getID()] = feature
    }

    companion object Factory {

        @JvmStatic
        fun create(
            context: Context,
            authConfig: AuthConfig,
            logSettings: LogSettings
        ): SdkConfig {
            return SdkConfig(context).apply {
                this.authConfig = authConfig
                this.logSettings = logSettings
            }
        }
    }
}
