package cardreader.ui.impl

import app.tracking.ReaderEventTracker
import cardreader.Translations

/**
 * Holds shared card reader sub-features
 */
interface CardReaderFeature {
    companion object Factory {
        /**
         * Throws until the cardReaderFeature holder is assigned, since it starts as null.
         */
        fun getFeature(): CardReaderFeature = cardReaderFeature ?: throw CardReaderNotInitializedException()
    }

    val translations: Translations
    val analytics: ReaderEventTracker
}
