/*
 * Decodes power state and colour from the first byte of a status array.
 */
package cardreader.state

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor

class ReaderStatusImpl(data: ByteArray) : ReaderStatus {
    private val powerState: PowerState
    private val color: ReaderColor

    init {
        // An empty array reads as 0, which gives PowerOff.
        val status = data.getOrElse(0) { 0 }.toInt()
        // bits 5:6
        powerState = when ((status shr 5) and 0x03) {
            // For example, 0x21 shifted right by 5 and masked gives 1, so the reader is PowerOn.
            1 -> PowerState.PowerOn
            else -> PowerState.PowerOff
        }

        // bits 0:4
        color = when (data.getOrElse(0) { 0x7f }.toInt() and 0x1f) {
            // Same byte, low five bits; 0x21 gives 1 (Black). An empty array falls back to 0x7f,
            // giving 0x1f (Unknown).
            0x00 -> ReaderColor.White
            0x01 -> ReaderColor.Black
            0x02 -> ReaderColor.Ocean
            else -> ReaderColor.Unknown
        }
    }

    override fun getPowerState(): PowerState = powerState
    override fun getColor(): ReaderColor = color
}
