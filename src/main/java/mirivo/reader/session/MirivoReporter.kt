/*
 * Lazily creates, on first access, one shared logger for Mirivo finalize and abort traffic.
 */
package mirivo.reader.session

import app.logging3.Logger as Logger2

internal val Logger2.Companion.MirivoTransactionFinishedReporter: Logger2 by lazy {
    Logger2.get("MirivoTransactionFinishedReporter")
}
