package app.remote

import java.io.IOException

interface ResponseParserFactory {

    @Throws(IOException::class)
    fun parse(json: String): ApiResponse2

    companion object ParserFactoryHolder {
        /**
         * This returns a new DefaultResponseParserFactory on every call; there is no cached
         * instance.
         */
        fun create(): ResponseParserFactory {
            return DefaultResponseParserFactory()
        }
    }
}
