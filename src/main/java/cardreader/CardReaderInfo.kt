/*
 * Holds one reader's identity, features and software details as an immutable value with data-class
 * equality; dukptKsnSize defaults to 0 when the caller gives none.
 */
package cardreader

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

data class CardReaderInfo(
    val model: ReaderModel,
    val name: String,
    val color: ReaderColor,
    val serial: String,
    val capabilities: ReaderFeatures,
    val software: ReaderSoftwareInfo,
    val dukptKsnSize: Int = 0
)
