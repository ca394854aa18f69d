/*
 * Sends HTTP requests through HttpURLConnection on a set coroutine context and returns the status,
 * body and headers as a Response2. post encodes a JSON string as UTF-8 for send, which sets
 * headers, optionally gzips and writes the body, then reads the reply. Both directions are logged
 * at debug level.
 */
package gardaria.quanetro

import app.logging2.Log2
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import java.util.Locale
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

class GardariaHTTPClient(
    private val sendContext: CoroutineContext = Executors.newSingleThreadExecutor().asCoroutineDispatcher() + CoroutineName("gardaria-http-client")
) {

    class Response2(val code: Int, val content: ByteArray, val headers: Map<String, List<String?>>) {
        val text get() = String(content, charset ?: Charsets.UTF_8)
        val contentType get() = headers["Content-Type"]?.firstOrNull() ?: ""
        /**
         * Takes the last ;-separated part containing charset= and the text after its first =, so
         * "text/html; charset=ISO-8859-1" gives ISO-8859-1; an unsupported name yields null and
         * text falls back to UTF-8.
         */
        val charset
            get() = contentType.split(";").lastOrNull {
                it.trim().contains("charset=")
            }?.split("=")
                ?.getOrNull(1)
                ?.let {
                    try {
                        Charset.forName(it)
                    } catch (e: UnsupportedCharsetException) {
                        null
                    }
                }
    }

    private fun readAll(stream: InputStream): List<Byte> {
        val buffer = ByteArray(8*1024)
        val bytes = mutableListOf<Byte>()
        // Reads until the stream reports end with -1; only positive counts are appended, each
        // chunk copied out of the 8 KiB buffer.
        do {
            val read = stream.read(buffer)
            if (read > 0) bytes += buffer.take(read)
        } while (read >= 0)
        return bytes
    }

    suspend fun post(url: URL, headers: Map<String, String>, jsonStr: String, useGzip: Boolean = true) =
        send(url, "POST", headers, Charsets.UTF_8, "application/json", jsonStr.toByteArray(), useGzip)

    suspend fun send(
        url: URL,
        method: String,
        headers: Map<String, String>,
        charset: Charset,
        mimeType: String,
        data: ByteArray,
        useGzip: Boolean
    ) = withContext(sendContext) {
        Log2.logger.debug(LOG_TAG, "Request - $url")
        val con = url.openConnection() as HttpURLConnection
        con.readTimeout = 5000
        con.connectTimeout = 5000
        con.requestMethod = method
        con.setRequestProperty("Content-Type", "$mimeType; charset=${charset.displayName().lowercase(Locale.US)}")
        // The body is sent compressed when the request says gzip.
        val body = if (useGzip) ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(data) } }.toByteArray() else data
        // The length is that of the bytes actually sent, which is the compressed size when gzip is
        // on.
        con.setRequestProperty("Content-Length", body.size.toString())
        if (useGzip) {
            con.setRequestProperty("Accept-Encoding", "gzip")
            con.setRequestProperty("Content-Encoding", "gzip")
        }
        // Caller headers are set last, so they replace any default of the same name set above.
        headers.forEach { (key, value) -> con.setRequestProperty(key, value) }
        Log2.logger.debug(LOG_TAG, "Headers = ${con.requestProperties.entries.joinToString { "${it.key}: ${it.value}" }}")
        Log2.logger.debug(LOG_TAG, "Data = ${String(data)}")
        con.useCaches = false
        con.instanceFollowRedirects = true
        // Output is opened only for non-empty data, and the stream is wrapped in a buffer unless
        // it is already buffered.
        if (data.isNotEmpty()) {
            con.doOutput = true
            con.outputStream.use { outStream ->
                (outStream as? BufferedOutputStream ?: BufferedOutputStream(outStream, 8 * 1024)).use {
                    it.write(body)
                    it.flush()
                }
            }
        }
        Response2(
            run {
                try {
                    // Reading the code completes the exchange; an IOException here is rethrown as
                    // ApiException.ResponseParseException.
                    con.responseCode
                } catch (e: IOException) {
                    throw ApiException.ResponseParseException(e)
                }
            },
            (if (con.responseCode >= 400) con.errorStream else con.inputStream)?.use { inputStream ->
                if (con.contentEncoding == "gzip") GZIPInputStream(inputStream).use { readAll(it) } else readAll(inputStream)
            }?.toByteArray() ?: ByteArray(0),
            con.headerFields
        ).also { response ->
            Log2.logger.debug(LOG_TAG, "Response - $method $url")
            Log2.logger.debug(LOG_TAG, "Headers = ${con.headerFields.entries.joinToString { "${it.key}: ${it.value}" }}")
            Log2.logger.debug(LOG_TAG, "Data = ${String(response.content)}")
        }
    }


    companion object {
        private const val LOG_TAG = "GardariaHTTPClient"
    }
}
