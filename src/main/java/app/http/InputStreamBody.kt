/*
 * Request body backed by a stream; its Builder serializes an object to JSON in memory, so the
 * length is the exact byte count.
 */
package app.http

import com.zalsavel.android.serialization.JsonSerializer
import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * 输入流请求体
 */
class InputStreamBody(
    override val stream: InputStream,
    override val contentType: MediaType,
    override val contentLength: Long,
) : RequestBody {
    /**
     * 请求体构造器
     */
    class Builder {

        var body: Any? = null

        /**
         * 构建
         */
        fun build(): InputStreamBody {
            // Throws IllegalArgumentException when body is still null.
            val json = JsonSerializer.serializeToString(requireNotNull(body))
            val bytes = json.toByteArray()
            // The length counts encoded bytes rather than characters, so it matches what the
            // stream yields.
            return InputStreamBody(ByteArrayInputStream(bytes), MediaType.json(), bytes.size.toLong())
        }
    }
}
