/*
 * Exposes a reader's colour and power state and builds one from integer-keyed byte arrays. The
 * first status array found is handed to ReaderStatusImpl.
 */
package cardreader.state

import android.util.SparseArray
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor

interface ReaderStatus {
    fun getColor(): ReaderColor
    fun getPowerState(): PowerState

    companion object {
        fun fromSparseArray(data: SparseArray<ByteArray>) : ReaderStatus? {
            // the status byte may come under either of these keys
            val status = when {
                // Key 89 is checked first, so it wins when both keys are present; with neither key
                // the result is null.
                data.indexOfKey(89) >= 0 -> data[89]
                data.indexOfKey(1271) >= 0 -> data[1271]
                else -> null
            }
            return status?.let { ReaderStatusImpl(it) }
        }
    }
}
