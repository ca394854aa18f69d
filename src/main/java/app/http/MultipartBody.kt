/*
 * Assembles a multipart body by appending header text, each file's input stream with its length,
 * and the closing delimiter to one ChainedInputStream. Each builder picks its boundary once: "==="
 * plus 32 hex digits plus "===". FormDataBuilder writes each part as delimiter, headers, blank
 * line, file bytes and CRLF. build() appends the final delimiter and passes the chained stream and
 * its total length to MultipartBody, whose content type quotes the boundary.
 */
package app.http

import java.io.File
import java.io.InputStream
import java.util.UUID

/**
 * 多部分消息体
 */
class MultipartBody(
    val stream: InputStream,
    val contentLength: Long,
    type: MultipartType,
    boundary: String,
) {

    /**
     * 内容类型
     */
    val contentType = "multipart/${type.value()}; boundary=\"$boundary\""

    /**
     * 消息体构造器
     */
    sealed class Builder(
        protected val type: MultipartType,
    ) {
        companion object {
            /**
             * 行结束符
             */
            protected const val CRLF = "\r\n"
        }

        /**
         * 分隔
         */
        protected val boundary = "===${UUID.randomUUID().toString().replace("-", "")}==="

        /**
         * 缓冲区
         */
        protected val buffer = ChainedInputStream()

        /**
         * 构建
         */
        fun build(): MultipartBody {
            // With no parts, the closing delimiter is skipped, and the result is an empty body of
            // length 0.
            if (buffer.totalLength > 0L) {
                writeWith { (outputStream, writer) ->
                    writer.append("--$boundary--").flush()
                    // The writer is flushed first, so its text is in outputStream before drainTo
                    // moves it into buffer.
                    drainTo(buffer, outputStream)
                }
            }

            // totalLength is read after the closing delimiter is appended, so it includes it.
            return MultipartBody(buffer, buffer.totalLength, type, boundary)
        }

        /**
         * 表单数据构造器
         */
        class FormDataBuilder : Builder(MultipartType.FORM_DATA) {

            /**
             * 新增文件部分
             *
             * @param name 名称
             * @param file 文件
             * @param fileName 文件名
             * @param contentType 内容类型
             */
            fun addFilePart(name: String, file: File, fileName: String?, contentType: MediaType): FormDataBuilder {
                // The part header is a delimiter line, a disposition using fileName or else the
                // file's own name, the type and encoding lines, and an empty line ending the
                // headers.
                writeWith { (outputStream, writer) ->
                    writer.append("--$boundary").append(CRLF)
                        .append("Content-Disposition: form-data; name=\"$name\"; filename=\"${fileName ?: file.name}\"").append(CRLF)
                        .append("Content-Type: ${contentType.headerValue}").append(CRLF)
                        .append("Content-Transfer-Encoding: binary").append(CRLF)
                        .append(CRLF)
                        .flush()
                    drainTo(buffer, outputStream)
                }

                // The file's size at this moment is what counts toward totalLength.
                buffer.append(file.inputStream(), file.length())

                // This CRLF ends the part's content before the next delimiter or the closing one.
                writeWith { (outputStream, writer) ->
                    writer.append(CRLF).flush()
                    drainTo(buffer, outputStream)
                }

                return this
            }

            /**
             * 新增部分
             *
             * @param block 代码块
             */
            fun addPart(block: PartBuilderBlock): FormDataBuilder {
                // Each block becomes exactly one file part.
                buildFilePart(block).also {
                    addFilePart(it.name, it.file, it.fileName, it.contentType)
                }
                return this
            }
        }
    }
}
