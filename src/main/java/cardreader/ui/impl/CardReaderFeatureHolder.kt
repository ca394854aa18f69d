package cardreader.ui.impl

/**
 * Instance returned by [CardReaderFeature.getFeature].
 */
@Volatile
var cardReaderFeature: CardReaderFeatureImpl? = null

/**
 * Reads and stores [cardReaderFeature], the instance the card reader feature builds on init.
 */
object CardReaderFeatureHolder {
    fun getInstance(): CardReaderFeatureImpl? = cardReaderFeature

    fun setInstance(instance: CardReaderFeatureImpl) {
        cardReaderFeature = instance
    }
}
