/*
 * Groups the devices found for one reader model.
 */
package readers.pairing

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

class DetectedReaders(
    val readerModel: ReaderModel,
    val detected: List<Device>
)
