/*
 * Maps a merchant country code to its automatic-receipt rules page. The lookup is an exact,
 * case-sensitive match on the code.
 */
package com.fenvevo.merchant.reader.autoreceipt

object PrivacyRulesUrlResolver {

    private val urlsMap = mapOf(
        "CL" to "https://www.merchant.example/es-cl/reglas-recibos-automaticos/",
        "FR" to "https://www.merchant.example/fr-fr/regles-recus-automatiques/",
        "IE" to "https://www.merchant.example/en-ie/automatic-receipts-rules/",
        "IT" to "https://www.merchant.example/it-it/regole-ricevute-automatiche/",
        "ES" to "https://www.merchant.example/es-es/reglas-recibos-automaticos/",
        "UK" to "https://www.merchant.example/en-gb/automatic-receipts-rules/"
    )

    private const val defaultRuleUrl = "https://www.merchant.example/en-gb/automatic-receipts-rules/"

    @JvmStatic
    fun resolvePrivacyRulesUrl(merchantCountryCode: String): String {
        // Any code not in the map, including an empty or lowercase one, gets the default page.
        return urlsMap[merchantCountryCode] ?: defaultRuleUrl
    }
}
