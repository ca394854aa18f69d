/*
 * Request body backed by a stream; its builders wrap a multipart builder and turn its result into
 * a StreamBody. MultipartBuilder passes each configure block to a form-data builder. build then
 * yields the chained stream, its length and the content type carrying the boundary.
 */
package app.http

import java.io.InputStream

/**
 * 流请求体
 */
class StreamBody(
    override val stream: InputStream,
    override val contentType: MediaType,
    override val contentLength: Long,
) : RequestBody {
    /**
     * 请求体构造器
     */
    sealed class Builder<TBuilder : MultipartBody.Builder> constructor(
        protected val builder: TBuilder,
    ) {
        /**
         * 构建
         */
        fun build(): StreamBody {
            return builder.build().let {
                // The multipart content type string is passed to MediaType, so the boundary
                // travels with the body.
                StreamBody(it.stream, MediaType(it.contentType), it.contentLength)
            }
        }

        /**
         * 消息体构造器
         */
        class MultipartBuilder : Builder<MultipartBody.Builder.FormDataBuilder>(MultipartBody.Builder.FormDataBuilder()) {

            /**
             * 配置
             *
             * @param block 代码块
             */
            fun configure(block: PartBuilderBlock): MultipartBuilder {
                // Configure can be called repeatedly; parts appear in call order.
                builder.addPart(block)
                return this
            }
        }
    }
}
