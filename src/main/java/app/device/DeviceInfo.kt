package app.device

import android.content.res.Resources
import hardware.DeviceCapabilities

/**
 * What the device the app runs on means for a card payment. Each flag is read when asked, from the
 * device's build and screen.
 */
object DeviceInfo {

    private const val TABLET_MIN_WIDTH_DP = 600

    /**
     * True on an integrated payment terminal: the payment runs on the device itself, so an error
     * state can finish the transaction on its own.
     */
    val isCancelSupported: Boolean
        get() = DeviceCapabilities.isIntegratedDevice()

    /**
     * True on an integrated payment terminal, whose own screen asks the customer for a tip.
     */
    val supportsTipping: Boolean
        get() = DeviceCapabilities.isIntegratedDevice()

    /**
     * True when the screen's smallest width is at least 600dp.
     */
    val isTablet: Boolean
        get() = Resources.getSystem().configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP
}
