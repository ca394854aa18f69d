/*
 * Bundles what an update run needs after preparation: the session, which ReaderUpdateRegistry
 * compares as text, the backend context string, the final command and the client for requests.
 */
package app.emv

import app.remote.ApiClient
import cardreader.Command

class UpdateContext(
    val session: Long,
    val context: String,
    val finalizeCommand: Command,
    val networkClient: ApiClient
)
