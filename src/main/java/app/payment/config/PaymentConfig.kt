/*
 * Holds a payment configuration and moves it to and from a binary stream. The configuration covers
 * currency, transaction limits, the account-type flag, optional installments and a tipping entry
 * per reader model. write and read must stay in step field by field. The reader also takes a user
 * and a TippingStore2 because only part of each tipping entry is in the stream; the rest is looked
 * up from settings storage. The enable, disable and with methods never mutate: each returns a new
 * PaymentConfig, or this when nothing would change.
 */
package app.payment.config

import app.cardpayment.TransactionLimit
import app.lifecycle.ComponentException
import app.logging3.Logger as Logger2
import com.torlatro.android.entities.UserInfo
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import gratuity.GratuityMode
import gratuity.GratuityMode.ExtraAmountMode
import gratuity.GratuityMode.PercentageMode
import gratuity.GratuityMode.TotalAmountMode
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.Currency

/**
 * The constructor is internal, so code outside the module gets instances from
 * PaymentConfigReader.read or from the copying methods below. gratuityConfigs may hold null
 * entries; write skips them, and the reader-model lookups never match them.
 */
class PaymentConfig internal constructor(
    val currency: Currency,
    internal val configs: List<TransactionLimit>,
    val accountTypeSelectionEnabled: Boolean,
    val installmentConfig: InstallmentConfig?,
    val gratuityConfigs: List<GratuityConfig?>
) {
    /**
     * Tipping setup for one reader model. Only isAvailable, readerModel, availableStyles,
     * maxPercentage and allowCents go into the stream. apiStyle, settingStyle, customPercentages
     * and the enabled and refund flags are rebuilt by GratuityConfigReader.read from storage and
     * the user, so they do not survive a write and read round trip unchanged.
     */
    data class GratuityConfig(
        val readerModel: ReaderModel,
        val apiStyle: GratuityMode? = null,
        val settingStyle: GratuityMode,
        val customPercentages: List<Int>?,
        val availableStyles: List<GratuityMode>,
        val isAvailable: Boolean,
        val isEnabled: Boolean,
        val isRefundAvailable: Boolean,
        val isRefundEnabled: Boolean,
        val maxPercentage: Int,
        val allowCents: Boolean,
    ) {
        fun write(out: DataOutputStream) {
            out.writeBoolean(isAvailable)
            out.writeInt(readerModel.toInt())
            out.writeInt(availableStyles.size)
            // Each style is written as a type tag (1 extra amount, 2 total amount, 3 percentage)
            // followed by its data. GratuityConfigReader.read maps the same tags back, so the tags
            // must not change, and a new GratuityMode subtype needs a branch here and a matching
            // tag in read.
            availableStyles.forEach {
                when (it) {
                    is ExtraAmountMode -> {
                        out.writeInt(1)
                        // writeUTF stores a two-byte length followed by modified UTF-8, and throws
                        // UTFDataFormatException if the encoded value is longer than 65535 bytes.
                        out.writeUTF(it.value)
                    }
                    is TotalAmountMode -> {
                        out.writeInt(2)
                        out.writeUTF(it.value)
                    }
                    is PercentageMode -> {
                        // Example: percentages [15, 20, 25] are written as 3 (the tag), 3 (the
                        // count), 15, 20, 25, and then the value string.
                        out.writeInt(3)
                        out.writeInt(it.percentages.size)
                        for (percentage in it.percentages) {
                            out.writeInt(percentage)
                        }
                        out.writeUTF(it.value)
                    }
                }
            }
            out.writeInt(maxPercentage)
            out.writeBoolean(allowCents)
        }

        /**
         * Prints the same fields as the generated data-class toString, but under the name
         * Gratuity.
         */
        override fun toString(): String {
            return "Gratuity(readerModel=$readerModel, apiStyle=$apiStyle, settingStyle=$settingStyle, " +
                "customPercentages=$customPercentages, availableStyles=$availableStyles, " +
                "isAvailable=$isAvailable, isEnabled=$isEnabled, isRefundAvailable=$isRefundAvailable, " +
                "isRefundEnabled=$isRefundEnabled, maxPercentage=$maxPercentage, allowCents=$allowCents)"
        }

        companion object GratuityConfigReader {
            /**
             * Reads the fields in the exact order write emits them, then fills the rest from
             * tippingSettingsStorage for this reader and user. An unknown reader code, style tag
             * or stored style type throws IOException, which aborts the whole PaymentConfig read.
             */
            fun read(inp: DataInputStream, user: UserInfo, tippingSettingsStorage: TippingStore2): GratuityConfig {
                val isAvailable = inp.readBoolean()
                val readerModelCode = inp.readInt()
                val readerModel = ReaderModel.CREATOR.findByCode(readerModelCode)

                if (readerModel == null) {
                    throw IOException("Unknown reader model $readerModelCode")
                }

                // A count of zero or less yields an empty list, because 0 until n is empty for n
                // <= 0.
                val availableStyles = (0 until inp.readInt()).map {
                    when (val gratuityRequestType = inp.readInt()) {
                        1 -> ExtraAmountMode(inp.readUTF())
                        2 -> TotalAmountMode(inp.readUTF())
                        3 -> {
                            val percentages = (0 until inp.readInt()).map { inp.readInt() }
                            PercentageMode(percentages, inp.readUTF())
                        }
                        else -> throw IOException(
                            "Unknown gratuityRequestType $gratuityRequestType"
                        )
                    }
                }

                val maxPercentage = inp.readInt()
                val allowCents = inp.readBoolean()

                // The stored percentages are requested with a null fallback. When none are stored,
                // parseStyle gets [15, 20, 25]. customPercentages is read separately through
                // getPercentages.
                val defaultPercentages = tippingSettingsStorage.getPercentagesOrDefault(readerModel, user.userUUID, null)
                val style = parseStyle(
                    tippingSettingsStorage.getStyle(readerModel, user.userUUID),
                    defaultPercentages ?: listOf(15, 20, 25),
                    availableStyles
                )
                val customPercentages = tippingSettingsStorage.getPercentages(readerModel, user.userUUID)

                return GratuityConfig(
                    isAvailable = isAvailable,
                    readerModel = readerModel,
                    settingStyle = style,
                    customPercentages = customPercentages,
                    availableStyles = availableStyles,
                    isEnabled = tippingSettingsStorage.isTippingEnabled(readerModel, user.userUUID),
                    isRefundAvailable = user.betaFeatures.any { it == "isRefundTippingEnabled" },
                    isRefundEnabled = tippingSettingsStorage.isRefundTippingEnabled(user.userUUID),
                    maxPercentage = maxPercentage,
                    allowCents = allowCents
                )
            }

            /**
             * Turns the stored style code into a GratuityMode. The value string comes from the
             * first available style of the same kind. For code 3, the percentages come from
             * defaultTippingPercentages, not from that available style. Example: code 3 with
             * [ExtraAmountMode(a), PercentageMode([10], b)] and nothing stored gives
             * PercentageMode([15, 20, 25], b). It throws IOException when no style of that kind is
             * available or when the code is not 1 to 3.
             */
            private fun parseStyle(
                type: Int,
                defaultTippingPercentages: List<Int>,
                availableStyles: List<GratuityMode>
            ): GratuityMode {
                val value: String = when (type) {
                    1 -> availableStyles.firstOrNull { it is ExtraAmountMode }?.value
                    2 -> availableStyles.firstOrNull { it is TotalAmountMode }?.value
                    3 -> availableStyles.firstOrNull { it is PercentageMode }?.value
                    else -> throw IOException("Unknown gratuity type $type")
                } ?: throw IOException("Minimum PA version can't be null with, style: $type")

                // This when repeats the type codes; its else branch cannot be reached, because the
                // first when has already thrown for any other code.
                return when (type) {
                    1 -> ExtraAmountMode(value)
                    2 -> TotalAmountMode(value)
                    3 -> PercentageMode(defaultTippingPercentages, value)
                    else -> throw IOException("Unknown gratuity type $type")
                }
            }
        }
    }

    /**
     * Serialized as the minimum as a long, the option count as an int, then each option as an int.
     * For example, options [3, 6, 12] take 8 + 4 + 12 = 24 bytes.
     */
    class InstallmentConfig(
        val minimum: Long,
        val options: IntArray
    ) {
        fun write(out: DataOutputStream) {
            out.writeLong(minimum)
            out.writeInt(options.size)
            options.forEach { out.writeInt(it) }
        }

        companion object InstallmentConfigReader {
            fun read(inp: DataInputStream): InstallmentConfig {
                val minimum = inp.readLong()
                // IntArray's init lambda runs over the indices in order, so the ints are consumed
                // in the order write emitted them. A negative count throws
                // NegativeArraySizeException rather than IOException.
                val options = IntArray(inp.readInt()) { inp.readInt() }
                return InstallmentConfig(minimum, options)
            }
        }
    }

    /**
     * Returns this when no entry has refund tipping on. Otherwise every non-null entry is copied
     * with it off, and null entries stay null in their places.
     */
    fun disableRefundTipping(): PaymentConfig {
        val isAnyRefundEnabled = gratuityConfigs.any { it?.isRefundEnabled == true }
        return if (isAnyRefundEnabled) {
            PaymentConfig(
                currency,
                configs,
                accountTypeSelectionEnabled,
                installmentConfig,
                gratuityConfigs.map { it?.copy(isRefundEnabled = false) }
            )
        } else {
            this
        }
    }

    fun disableGratuity(readerModel: ReaderModel): PaymentConfig {
        // The lookup matches only the exact model. When MirivoV2 is given, MirivoV1 entries change
        // too, but only if an enabled MirivoV2 entry exists.
        val gratuityConfig = gratuityConfigs.firstOrNull { it?.readerModel == readerModel } ?: return this
        return if (!gratuityConfig.isEnabled) {
            this
        } else {
            // Every matching entry is updated, including a repeated entry for the same model, not
            // just the first one found.
            val updatedGratuityConfigs = gratuityConfigs.map {
                if (it != null && (it.readerModel == readerModel ||
                    it.readerModel == ReaderModel.MirivoV1 && readerModel == ReaderModel.MirivoV2)) {
                    it.copy(isEnabled = false)
                } else {
                    it
                }
            }
            PaymentConfig(
                currency,
                configs,
                accountTypeSelectionEnabled,
                installmentConfig,
                updatedGratuityConfigs
            )
        }
    }

    /**
     * An empty list returns this, because all() is true on it. A null entry counts as false, so a
     * list containing any null is rebuilt on every call, with the nulls left null.
     */
    fun enableRefundTipping(): PaymentConfig {
        val isAllRefundEnabled = gratuityConfigs.all { it?.isRefundEnabled ?: false }
        return if (isAllRefundEnabled) {
            this
        } else {
            PaymentConfig(
                currency,
                configs,
                accountTypeSelectionEnabled,
                installmentConfig,
                gratuityConfigs.map { it?.copy(isRefundEnabled = true) }
            )
        }
    }

    fun enableGratuity(readerModel: ReaderModel): PaymentConfig {
        // Same lookup and MirivoV1 rule as disableGratuity, with the opposite early return.
        val gratuityConfig = gratuityConfigs.firstOrNull { it?.readerModel == readerModel } ?: return this
        return if (gratuityConfig.isEnabled) {
            this
        } else {
            // Every matching entry is updated, including a repeated entry for the same model.
            val updatedGratuityConfigs = gratuityConfigs.map {
                if (it != null && (it.readerModel == readerModel ||
                    it.readerModel == ReaderModel.MirivoV1 && readerModel == ReaderModel.MirivoV2)) {
                    it.copy(isEnabled = true)
                } else {
                    it
                }
            }
            PaymentConfig(currency, configs, accountTypeSelectionEnabled, installmentConfig, updatedGratuityConfigs)
        }
    }

    /**
     * Uses the same lookup and MirivoV1 rule as disableGratuity, comparing against the apiStyle of
     * the first exact match. apiStyle is not part of the stream, so read always restores it as
     * null.
     */
    fun withApiStyle(readerModel: ReaderModel, mode: GratuityMode?): PaymentConfig {
        val gratuityConfig = gratuityConfigs.firstOrNull { it?.readerModel == readerModel } ?: return this
        return if (gratuityConfig.apiStyle == mode) {
            this
        } else {
            PaymentConfig(
                currency,
                configs,
                accountTypeSelectionEnabled,
                installmentConfig,
                gratuityConfigs.map {
                    if (it != null && (it.readerModel == readerModel ||
                        it.readerModel == ReaderModel.MirivoV1 && readerModel == ReaderModel.MirivoV2)) {
                        it.copy(apiStyle = mode)
                    } else {
                        it
                    }
                }
            )
        }
    }

    /**
     * Works like withApiStyle but sets settingStyle. That field is not in the stream either; read
     * rebuilds it from stored settings through parseStyle.
     */
    fun withSettingStyle(readerModel: ReaderModel, mode: GratuityMode): PaymentConfig {
        val gratuityConfig = gratuityConfigs.firstOrNull { it?.readerModel == readerModel } ?: return this
        return if (gratuityConfig.settingStyle == mode) {
            this
        } else {
            PaymentConfig(
                currency,
                configs,
                accountTypeSelectionEnabled,
                installmentConfig,
                gratuityConfigs.map {
                    if (it != null && (it.readerModel == readerModel ||
                        it.readerModel == ReaderModel.MirivoV1 && readerModel == ReaderModel.MirivoV2)) {
                        it.copy(settingStyle = mode)
                    } else {
                        it
                    }
                }
            )
        }
    }

    /**
     * The order of these writes is the stream format that PaymentConfigReader.read consumes.
     * Adding, removing or reordering a write breaks reading unless read changes in step.
     */
    fun write(out: DataOutputStream) {
        out.writeUTF(currency.currencyCode)
        out.writeInt(configs.size)
        configs.forEach { it.write(out) }
        out.writeBoolean(accountTypeSelectionEnabled)
        if (installmentConfig != null) {
            out.writeBoolean(true)
            installmentConfig.write(out)
        } else {
            out.writeBoolean(false)
        }
        // The count leaves out nulls and forEach skips them, so the count equals the number of
        // entries written, and read returns a list with no nulls.
        out.writeInt(gratuityConfigs.count { it != null })
        gratuityConfigs.forEach { it?.write(out) }
    }

    /**
     * Currently only support percentage mode
     */
    fun withCustomPercentages(readerModel: ReaderModel, percentages: List<Int>): PaymentConfig {
        // Unlike the other per-reader methods, this matches only the exact model, so MirivoV1
        // entries are not touched when MirivoV2 is given. It returns this unless the entry's
        // settingStyle is already a PercentageMode with different percentages.
        val gratuityConfig = gratuityConfigs.find { readerModel == it?.readerModel } ?: return this
        val style = gratuityConfig.settingStyle
        if (style is PercentageMode && style.percentages != percentages) {
            return PaymentConfig(
                currency,
                configs,
                accountTypeSelectionEnabled,
                installmentConfig,
                gratuityConfigs.map {
                    if (it != null && it.readerModel == readerModel) {
                        // The new PercentageMode keeps the old value string and takes the new
                        // percentages; customPercentages is set to the same list.
                        it.copy(
                            settingStyle = PercentageMode(percentages, style.value),
                            customPercentages = percentages
                        )
                    } else {
                        it
                    }
                }
            )
        }
        return this
    }

    companion object PaymentConfigReader {
        fun read(inp: DataInputStream, user: UserInfo, tippingSettingsStorage: TippingStore2): PaymentConfig {
            val currencyCode = inp.readUTF()
            // An unknown currency code makes Currency.getInstance throw IllegalArgumentException.
            // The exception is logged and rethrown as IOException, so callers deal with one
            // exception type for bad data.
            val currency = try {
                Currency.getInstance(currencyCode)
            } catch (e: IllegalArgumentException) {
                val message = "Failed to parse currency $currencyCode"
                Logger2.paymentConfiguration.error(message, ComponentException("payment-config-deserialize", message, e))
                throw IOException(e)
            }

            // Kotlin evaluates named arguments in the order they are written, so the order of the
            // arguments below is the read order and must match write.
            return PaymentConfig(
                currency = currency,
                configs = (0 until inp.readInt()).map { TransactionLimit.read(inp) }.toList(),
                accountTypeSelectionEnabled = inp.readBoolean(),
                installmentConfig = if (inp.readBoolean()) InstallmentConfig.read(inp) else null,
                gratuityConfigs = (0 until inp.readInt()).map {
                    GratuityConfig.read(inp, user, tippingSettingsStorage)
                }.toList()
            )
        }
    }
}
