/*
 * Turns a charging flag and a level into a battery state; a level outside 0..100 gives Unknown
 * whatever the flag says.
 */
package cardreader

sealed class BatteryState {
    object Unknown : BatteryState()

    class Charging(val level: Int) : BatteryState()
    class Discharging(val level: Int) : BatteryState()

    companion object {
        fun of(isCharging: Boolean, level: Int): BatteryState {
            return when {
                level !in 0..100 -> Unknown
                isCharging -> Charging(level)
                else -> Discharging(level)
            }
        }
    }
}
