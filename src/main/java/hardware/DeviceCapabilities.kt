package hardware

import android.content.res.Resources
import android.os.Build

/**
 * What the device itself offers for card payments, read from its build. An integrated device is a
 * payment terminal with its own card reader and screen, so the payment screens run on it instead
 * of on an external reader.
 */
object DeviceCapabilities {

    private const val TERMINAL_MANUFACTURER = "PAX"
    private const val TABLET_MIN_WIDTH_DP = 600
    private const val A920_MODEL = "A920"

    /**
     * True on a payment terminal (its manufacturer is the terminal maker), false on phones and
     * tablets.
     */
    fun isIntegratedDevice(): Boolean = Build.MANUFACTURER.orEmpty().equals(TERMINAL_MANUFACTURER, ignoreCase = true)

    /**
     * A tablet's smallest screen side is at least 600dp, read from the system configuration.
     */
    val isTablet: Boolean
        get() = Resources.getSystem().configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP

    /**
     * True only on the A920 terminal model.
     */
    fun isA920(): Boolean = isIntegratedDevice() && Build.MODEL.orEmpty().equals(A920_MODEL, ignoreCase = true)
}
