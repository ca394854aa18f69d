package app.cardpayment

/**
 * Declaration order sets each constant's ordinal.
 */
internal enum class BatteryState {
    Charging,
    NotCharging,
    LowLevel,
}
