/*
 * Two-valued enum describing a power state, either off or on.
 */
package cardreader.state

enum class PowerState {
	PowerOff,
	PowerOn,
}
