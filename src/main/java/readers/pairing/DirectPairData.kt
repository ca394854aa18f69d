/*
 * Pairing input holding a code, a model, an optional Bluetooth address and a pairing type. The
 * color is kept as a raw integer and mapped to ReaderColor when asked for.
 */
package readers.pairing

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

data class DirectPairData(
    val code: String,
    private val color: Int,
    val model: ReaderModel,
    val bluetoothAddress: String?,
    val type: PairingType
) {
    // Raw color code: 0 is white, 1 is black
    fun getColor(): ReaderColor {
        // Any value other than 0 or 1, such as 2 or -1, maps to Unknown.
        return when (color) {
            0 -> {
                ReaderColor.White
            }
            1 -> {
                ReaderColor.Black
            }
            else -> {
                ReaderColor.Unknown
            }
        }
    }
}
