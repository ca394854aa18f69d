/*
 * Allows fast contactless only when three conditions all hold: the entry mode is Contactless, the
 * user config lists a specific beta feature, and the device is not a tablet.
 */
package app.cardpayment

import hardware.DeviceCapabilities
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.payment.ContactlessPolicy

class FastContactlessPolicy: ContactlessPolicy {
    override fun isFastContactlessAllowed(method: CardEntryMode?, userConfig: UserConfig?): Boolean {
        return method == CardEntryMode.Contactless && hasFastContactlessBeta(userConfig) && !DeviceCapabilities.isTablet
    }

    fun hasFastContactlessBeta(userConfig: UserConfig?): Boolean {
        val beta = userConfig?.userInfo?.betaFeatures
        // A null config, user info or feature list makes the left side null, which the == true
        // check turns into false.
        return beta?.contains("payments-sdk-fast-contactless-android-6") == true
    }
}
