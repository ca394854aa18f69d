package cardreader.ui.impl

/**
 * Thrown when the card reader feature is used before it was initialised.
 */
class CardReaderNotInitializedException : IllegalStateException("The card reader feature is not initialized")
