package app.http

import java.io.ByteArrayOutputStream
import java.io.OutputStreamWriter
import java.io.Writer

/**
 * The multipart subtypes; value() is the text after "multipart/".
 */
enum class MultipartType(private val text: String) {
    FORM_DATA("form-data"),
    MIXED("mixed");

    fun value(): String = text
}

/** Fills in one file part. */
typealias PartBuilderBlock = FilePart.FilePartBuilder.() -> Unit

internal fun buildFilePart(block: PartBuilderBlock): FilePart = FilePart.FilePartBuilder().apply(block).build()

/**
 * Runs [block] with a fresh byte stream and a UTF-8 writer on it.
 */
internal inline fun writeWith(block: (Pair<ByteArrayOutputStream, Writer>) -> Unit) {
    val outputStream = ByteArrayOutputStream()
    OutputStreamWriter(outputStream, Charsets.UTF_8).use { writer -> block(outputStream to writer) }
}

/** Appends what [outputStream] holds to [buffer], with its exact length. */
internal fun drainTo(buffer: ChainedInputStream, outputStream: ByteArrayOutputStream) {
    val bytes = outputStream.toByteArray()
    outputStream.reset()
    buffer.append(bytes.inputStream(), bytes.size.toLong())
}
