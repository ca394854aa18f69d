/*
 * Parses configuration JSON into a TippingConfiguration2; the factory always returns a
 * JsonConfigParser.
 */
package app.payment.config

import java.io.IOException

internal interface ConfigurationParser {
    companion object ConfigurationParserFactory {
        fun create(): ConfigurationParser =
            JsonConfigParser()
    }

    @Throws(IOException::class)
    fun parse(json: String): TippingConfiguration2
}
