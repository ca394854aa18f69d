/*
 * Pairs a MIME type with an optional charset and provides shared common instances.
 */
package app.http

import java.nio.charset.Charset

class MediaType(val mimeType: String, val charset: Charset? = null) {
    /**
     * JSON gives application/json; charset="UTF-8", while OCTET_STREAM, having no charset, gives
     * just its MIME type.
     */
    val headerValue = mimeType + (charset?.let { """; charset="${charset.displayName()}"""" } ?: "")

    companion object {
        val PLAIN = MediaType("text/plain", Charsets.UTF_8)
        val JSON = MediaType("application/json", Charsets.UTF_8)
        val FORM_URLENCODED = MediaType("application/x-www-form-urlencoded", Charsets.UTF_8)
        val OCTET_STREAM = MediaType("application/octet-stream", null)

        @JvmStatic
        fun json() = JSON

        @JvmStatic
        fun octetStream() = OCTET_STREAM

        @JvmStatic
        fun formUrlEncoded() = FORM_URLENCODED
    }
}
