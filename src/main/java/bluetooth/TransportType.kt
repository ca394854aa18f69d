/*
 * Tells classic Bluetooth apart from Low Energy, for example in the type of a ScanFilter2.
 */
package bluetooth

enum class TransportType {
    Classic, LowEnergy
}
