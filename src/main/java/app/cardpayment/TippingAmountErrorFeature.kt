package app.cardpayment

import hardware.DeviceCapabilities
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.payment.CardPaymentEligibility

class TippingAmountErrorFeature : CardPaymentEligibility {

    override fun isAvailable(userConfig: UserConfig): Boolean =
        !DeviceCapabilities.isA920() && userConfig.isEnabledFor()

    // Checks the android-v3-tipping-amount-error-stay beta flag
    fun UserConfig?.isEnabledFor(): Boolean {
        return this?.userInfo?.betaFeatures?.contains("android-v3-tipping-amount-error-stay") == true
    }
}
