package app.device

import android.content.res.Configuration
import android.content.res.Resources

/**
 * What the device the app runs on offers to card payments. This app runs on drivers' phones and
 * tablets, not on payment terminals, so the terminal features (cancelling a payment from the
 * device, tipping on the device itself) are off; isTablet follows the screen's smallest width, as
 * the sw600dp resources do.
 */
object DeviceInfo {
    val isTablet: Boolean
        get() = Resources.getSystem().configuration.smallestScreenWidthDp.let {
            it != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED && it >= 600
        }

    val isCancelSupported: Boolean = false

    val supportsTipping: Boolean = false
}
