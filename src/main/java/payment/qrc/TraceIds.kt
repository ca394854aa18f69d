/*
 * Derives a trace id by Base64-encoding the UUID's text form in URL-safe form without line wraps.
 */
package payment.qrc

import android.util.Base64
import java.util.UUID

internal object TraceIds {

    fun toTraceId(uuid: UUID): String {
        return base64Encode(uuid)
    }

    // Falls back to the plain UUID string when encoding fails.
    private fun base64Encode(uuid: UUID): String {
        return uuid.toString().let {
            val bytes = it.toByteArray()
            val encoded = try {
                // The encoder receives the 36 bytes of the UUID's text, not its 16 raw bytes, and
                // only AssertionError is caught.
                Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP)
            } catch (e: AssertionError) {
                null
            }
            encoded ?: it
        }
    }
}
