package app.device

import hardware.DeviceCapabilities

/**
 * What the device the app runs on means for a card payment. Each flag is read when asked, from the
 * device's build.
 */
object DeviceInfo {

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
}
