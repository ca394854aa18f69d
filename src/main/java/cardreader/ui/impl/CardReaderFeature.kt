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

        /** The same instance as [getFeature], under the names the screens use. */
        val instance: CardReaderFeature
            get() = getFeature()

        fun get(): CardReaderFeature = getFeature()

        fun instance(): CardReaderFeature = getFeature()
    }

    val translations: Translations
    val analytics: ReaderEventTracker
}
