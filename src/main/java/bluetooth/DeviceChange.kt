/*
 * Two-value marker telling whether a scanned device appeared or disappeared.
 */
package bluetooth

enum class DeviceChange {
    DeviceFound,
    DeviceLost
}
