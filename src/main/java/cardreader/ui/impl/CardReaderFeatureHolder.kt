package cardreader.ui.impl

/**
 * Instance returned by [CardReaderFeature.getFeature].
 */
@Volatile
var cardReaderFeature: CardReaderFeatureImpl? = null
