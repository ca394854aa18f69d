/*
 * A health snapshot that holds whether the Bluetooth socket responded.
 */
package app.ralnenia

data class QuanetroHealth(
    val bluetoothSocketResponsive: Boolean
)
