package cardreader

/**
 * A command a payment session hands to a reader through CommandHandler.handle: the same type as
 * [Command2].
 */
typealias ReaderCommand = Command2
