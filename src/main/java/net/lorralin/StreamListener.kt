package net.lorralin

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

/** A listener for a single request/response exchange on a stream. */
interface StreamListener {
    /**
     * Handle a header set sent as part of the HTTP request.
     *
     * @param streamId the identifier for this stream
     * @param requestHeaders the list of headers sent as part of the request
     */
    fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean

    /**
     * Handle a header set sent as part of an HTTP response.
     *
     * @param streamId the identifier for this stream
     * @param responseHeaders the list of headers sent as part of the response
     * @param last if this is the final set of headers in this exchange
     */
    fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean

    /**
     * Handle a data payload of the stream.
     *
     * @param streamId the identifier for this stream
     * @param source the source containing the data payload.
     * @param byteCount the number of bytes in the payload
     * @param last if this is the final data in this exchange
     */
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

    /**
     * Handle a reset of the stream.
     *
     * @param streamId the identifier for this stream
     * @param errorCode the error reported for the reset
     */
    fun onRstStream(streamId: Int, errorCode: ErrorCode)

    /**
     * One shared instance is enough because NoOpStreamListener holds no state.
     */
    companion object {
        /** A [StreamListener] that immediately drops all incoming data. */
        @JvmField
        val NO_OP: StreamListener = NoOpStreamListener()

        // Accepts every exchange and returns true from each Boolean callback; nothing is kept.
        private class NoOpStreamListener : StreamListener {
            override fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>) = true

            override fun onResponseHeaders(
                streamId: Int,
                responseHeaders: List<Header>,
                last: Boolean
            ) = true

            // The payload is skipped rather than left in source, so whatever reads source next
            // starts after these bytes.
            override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean {
                source.skip(byteCount.toLong())
                return true
            }

            // Resets need no handling because nothing is held per stream.
            override fun onRstStream(streamId: Int, errorCode: ErrorCode) = Unit
        }
    }
}
