package app.device

import cardreader.CommandHandler

/**
 * A reader handler that knows which link (for example "BLE" or "USB") its reader is connected
 * over.
 */
interface ConnectionTypeAware {
    val connectionType: String?
}

/**
 * The link the reader behind this handler is connected over, or null when the handler does not
 * report one.
 */
val CommandHandler.connectionType: String?
    get() = (this as? ConnectionTypeAware)?.connectionType

/**
 * The same link under the name the payment analytics use.
 */
fun CommandHandler.referenceOf(): String? = connectionType
