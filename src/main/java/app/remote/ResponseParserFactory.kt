package app.remote

import java.io.IOException

interface ResponseParserFactory {

    @Throws(IOException::class)
    fun parse(json: String): ApiResponse2

    /**
     * The holder is itself the default factory: callers take it as DEFAULT_FACTORY, or a new
     * parser from create().
     */
    companion object ParserFactoryHolder : ResponseParserFactory {
        val DEFAULT_FACTORY: ParserFactoryHolder
            get() = this

        @Throws(IOException::class)
        override fun parse(json: String): ApiResponse2 = create().parse(json)

        /**
         * This returns a new DefaultResponseParserFactory on every call; there is no cached
         * instance.
         */
        fun create(): ResponseParserFactory {
            return DefaultResponseParserFactory()
        }
    }
}
