/*
 * Describes a request body as a stream with its media type and length; create wraps the given
 * values without reading or checking them.
 */
package app.http

import java.io.InputStream

interface RequestBody {
    val contentType: MediaType
    val contentLength: Long
    val stream: InputStream

    companion object Factory {
        fun create(inputStream: InputStream, mediaType: MediaType, length: Long): RequestBody = object : RequestBody {
            override val stream: InputStream = inputStream
            override val contentLength: Long = length
            override val contentType: MediaType = mediaType
        }
    }
}
