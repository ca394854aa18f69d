/*
 * Three battery conditions; ReaderSnapshot imports cardreader.BatteryState instead of this enum.
 */
package app.cardpayment

enum class BatteryState {
    Charging,
    NotCharging,
    LowLevel,
}
