/*
 * Exposes USB feature toggles that depend on the user's beta feature set. One shared flow of
 * feature names starts with the USB transport GA flag and feeds a lazily created implementation,
 * which turns the names into boolean flows. syncBetaFeatures attaches an observer to the user
 * configuration on the main events loop. Each change that carries a beta feature set replaces the
 * shared set and enables or disables the V2 attached activity.
 */
package app.usb

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.torlatro.android.entities.UserConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import state.observable.Observable
import state.observable.Observer
import ui.EventsLoop

interface UsbFeatureManager {
    companion object UsbFeatureManagerProvider {
        private var cachedInstance: UsbFeatureManager? = null

        /**
         * Starts with the GA flag so that transport is on before any configuration arrives. Each
         * sync replaces the whole set, so a flag absent from a later set turns its feature off.
         */
        private val betaFeatures = MutableStateFlow<Set<String>>(
            setOf("payments-sdk-android-cardreader-usb-transport-GA"),
        )

        /**
         * Synchronized, so concurrent first calls still create only one instance, and that
         * instance reads this shared betaFeatures flow.
         */
        @Synchronized
        fun getInstance(): UsbFeatureManager = cachedInstance ?: UsbFeatureManagerImpl(
            ioDispatcher = Dispatchers.IO,
            betaFeatures = betaFeatures,
        ).also { cachedInstance = it }

        /**
         * Updates beta features from the users configuration, as well as enabling or
         * disabling activities dependent on the beta features.
         */
        fun syncBetaFeatures(context: Context, userConfig: Observable<UserConfig?>) = userConfig
            .observe(UserConfigListener(context), EventsLoop.Main.get())

        private class UserConfigListener(private val context: Context) : Observer<UserConfig?> {
            override fun onChanged(state: UserConfig?) {
                // A null config, user info or feature set leaves both the flow and the component
                // state unchanged.
                state?.userInfo?.betaFeatures?.let {
                    betaFeatures.value = it

                    // The V2 flag alone decides whether the attach activity is enabled;
                    // DONT_KILL_APP keeps the app process running while the setting changes.
                    val enableV2 = it.contains("payments-sdk-android-cardreader-usb-transport-v2")
                    context.packageManager.setComponentEnabledSetting(
                        ComponentName(
                            context.packageName,
                            "com.torlatro.sdk.feature.cardreader.ui.readers.usb.V2ReaderUsbDeviceAttachedActivity",
                        ),
                        when (enableV2) {
                            true -> PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            else -> PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        },
                        PackageManager.DONT_KILL_APP,
                    )
                }
            }
        }
    }

    fun observeUsbTransport(): StateFlow<Boolean>

    fun observeUsbDock(): StateFlow<Boolean>

    fun observeUsbV2(): StateFlow<Boolean>
}
