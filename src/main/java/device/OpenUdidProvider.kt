/*
 * Keeps one persistent id under the openudid key and remembers the last value in memory.
 */
package device

import java.util.UUID

class OpenUdidProvider(private val prefs: KeyValueStore) {
    private var openUdid: String? = null

    /**
     * AD plus two dash-free UUIDs is 66 hex chars; the first 40 are AD followed by 38 hex digits.
     */
    internal fun generateSessionId(): String {
        return ("AD"
            + UUID.randomUUID()
            + UUID.randomUUID()).replace("-", "").substring(0, 40)
    }

    fun getOpenUdid(): String {
        // The cached value is the default, so once set it is returned when the key is missing,
        // without generating or storing again.
        return prefs.getOrPut("openudid", openUdid) {generateSessionId()}
            .also { openUdid = it }
    }

    companion object
}
