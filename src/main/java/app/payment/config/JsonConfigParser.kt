/*
 * Turns a JSON configuration response into a TippingConfiguration2. The root object must carry
 * RESPONSE_CODE, and an optional PAYLOAD supplies the account-type flag, the installment settings
 * and the per-reader settings. parse reads the top-level fields and hands the payload to
 * parseInstallment and parseReaders, which return null or an empty map when there is no payload.
 * No state is kept between calls, so one parser can serve repeated parses.
 */
package app.payment.config

import app.payment.config.TippingConfiguration2.GratuityConfiguration
import app.payment.config.TippingConfiguration2.Installments
import app.payment.config.TippingConfiguration2.OfflineConfiguration
import app.payment.config.TippingConfiguration2.ReaderPaymentConfiguration
import app.payment.config.TippingConfiguration2.TippingStyleConfiguration
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import json.JsonException
import json.JsonObject2
import json.JsonTokener
import java.io.IOException

internal class JsonConfigParser : ConfigurationParser {

    @Throws(IOException::class)
    override fun parse(json: String): TippingConfiguration2 {
        try {
            // A top-level value that is not an object, such as a bare array or number, fails the
            // safe cast and is reported together with the raw input.
            val root = JsonTokener(json).nextValue() as? JsonObject2
                ?: throw IOException("Invalid response [$json]")
            if (!root.has("RESPONSE_CODE")) {
                throw IOException("RESPONSE_CODE field is missed")
            }

            val responseCode = root.getInt("RESPONSE_CODE")
            val payload = root.optObject("PAYLOAD")

            // The flag is false when the payload or the key is absent; the value is read as a
            // boolean only when the key is present.
            val accountTypeSelectionSupported = payload?.run {
                has("ACCOUNT_TYPE_SELECTION") && getBoolean("ACCOUNT_TYPE_SELECTION")
            } ?: false

            val installmentsConfiguration = parseInstallment(payload)
            val readerConfiguration = parseReaders(payload)

            return TippingConfiguration2(
                    responseCode,
                    accountTypeSelectionSupported,
                    readerConfiguration,
                    installmentsConfiguration
            )
        } catch (e: JsonException) {
            // Errors of type JsonException are rewrapped so that callers only ever handle IOException.
            throw IOException("Syntax error", e)
        }
    }

    private fun parseInstallment(payload: JsonObject2?): Installments? {
        // Installments are built only when INSTALLMENT_CONFIG, MIN_AMOUNT and OPTIONS are all
        // non-null; any gap yields null rather than an error.
        val installmentConfig = payload
                ?.takeUnless { it.isNull("INSTALLMENT_CONFIG") }
                ?.getObject("INSTALLMENT_CONFIG")
                ?.takeUnless { it.isNull("MIN_AMOUNT") || it.isNull("OPTIONS") }

        installmentConfig?.run {
            val options = getArray("OPTIONS")
            // OPTIONS is copied in order into an IntArray, so [3, 6, 12] becomes intArrayOf(3, 6,
            // 12).
            return Installments(
                options = (0 until options.length())
                        .map(options::getInt)
                        .toIntArray(),
                minimum = getInt("MIN_AMOUNT")
            )
        }

        return null
    }

    private fun parseReaders(payload: JsonObject2?): Map<ReaderModel, ReaderPaymentConfiguration> {
        val result = mutableMapOf<ReaderModel, ReaderPaymentConfiguration>()

        // Each payload key that names a known reader adds one map entry, and every other key is
        // skipped. Distinct keys map to distinct models, so no entry overwrites another.
        payload?.let{ jsonObject ->
            jsonObject.keys().forEach { readerKey ->
                if (!readerKey.contains("MIRIVO_DEVICE")) return@forEach
                val model = readerModelOf(readerKey) ?: return@forEach //ignore unknown readers
                val reader = jsonObject.getObject(readerKey)

                // If the GRATUITY object lacks TYPE, TYPES, MIN_PA_VERSION or CURRENCY_EXPONENT,
                // gratuity becomes null, but the reader is still added with its offline setting.
                val gratuity = reader.getObject("GRATUITY").takeUnless {gratuity ->
                    // skip invalid config
                    gratuity.isNull("TYPE")
                            || gratuity.isNull("TYPES")
                            || gratuity.isNull("MIN_PA_VERSION")
                            || gratuity.isNull("CURRENCY_EXPONENT")
                }?.run {
                    GratuityConfiguration(
                        isGratuityAvailable = getBoolean("AVAILABLE"),
                        style = getString("TYPE"),
                        currencyExponent = getString("CURRENCY_EXPONENT"),
                        availableStyles = (getArray("TYPES")).let { jsonArray ->
                            (0 until jsonArray.length()).map {
                                jsonArray.getJsonObject(it).run {
                                    val type = getString("TYPE")
                                    val minPaVersion = getString("MIN_PA_VERSION")
                                    val allowCents = getBoolean("ALLOW_CENTS")
                                    // Only PERCENTAGE styles carry preset percentages; for any
                                    // other type the list is null and PREDEFINED_PERCENTAGES is
                                    // not read.
                                    val percentages = if (type == "PERCENTAGE") {
                                        getArray("PREDEFINED_PERCENTAGES").let {
                                            (0 until it.length()).map { index ->
                                                it.getInt(index)
                                            }
                                        }
                                    } else {
                                        null
                                    }
                                    TippingStyleConfiguration(type, allowCents, percentages, minPaVersion)
                                }
                            }
                        }
                    )
                }
                // OFFLINE.AVAILABLE is read for every accepted reader, and no fallback value is
                // used.
                val offline = OfflineConfiguration(
                        reader.getObject("OFFLINE").getBoolean("AVAILABLE")
                )
                val readerConfiguration = ReaderPaymentConfiguration(gratuity, offline)
                result[model] = readerConfiguration
            }
        }

        return result
    }

}
