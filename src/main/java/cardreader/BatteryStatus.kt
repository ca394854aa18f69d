package cardreader

/**
 * How a reader's battery is shown to the driver: charging, running low (30 % or less while not
 * charging), or neither.
 */
enum class BatteryStatus {
    Charging,
    LowLevel,
    NotCharging,
}
