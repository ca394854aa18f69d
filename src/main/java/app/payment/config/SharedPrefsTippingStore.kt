/*
 * Keeps tipping settings for each reader model and account in a dedicated preferences file, and
 * moves older keys into the per-model layout the first time they are read. Setters write through
 * apply, and a write for MirivoV2 is repeated for MirivoV1 so the two models stay in step. Readers
 * check legacy keys first: a legacy value that is found is removed, written under the new keys and
 * returned, so later calls read the per-model key instead. Missing values fall back to false, to
 * style 0 or to a default percentage list.
 */
package app.payment.config

import android.content.Context
import android.content.Context.MODE_PRIVATE
import app.cardpayment.Strings
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

class SharedPrefsTippingStore(context: Context) : TippingStore2 {

    private val tippingPrefs = context.getSharedPreferences("zalsaVel-SDK-Tipping", MODE_PRIVATE)
    /**
     * The app's default-named preferences file. It is used only to find and remove a deprecated
     * per-account tipping flag.
     */
    private val appPrefs = context.getSharedPreferences("${context.packageName}_preferences", MODE_PRIVATE)
    /**
     * Used when there is neither a usable stored list nor a default from the caller.
     */
    private val defaultPercentages = intArrayOf(15, 20, 25).asList()
    private val separator = ','

    private fun refundKey(accountUuid: String) = Strings.concat("refund-tipping-enabled-", accountUuid)

    /**
     * Keys embed the model's string form, so each model and account pair has its own entry.
     */
    private fun tippingEnabledKey(model: ReaderModel, accountUuid: String) = "tipping-enabled-$model-$accountUuid"

    private fun percentagesKey(model: ReaderModel, accountUuid: String) = "tipping-percentages-$model-$accountUuid"

    private fun styleKey(model: ReaderModel, accountUuid: String) = "tipping-style-$model-$accountUuid"

    override fun setPercentages(model: ReaderModel, accountUuid: String, percentages: List<Int>) {
        // The list is stored as one comma-joined string, so [15, 20, 25] becomes "15,20,25", and
        // the getters split it back.
        tippingPrefs.edit()
                .putString(
                        percentagesKey(model, accountUuid),
                        percentages.joinToString(separator.toString(), transform = Int::toString)
                )
                .apply()
        // Settings written for MirivoV2 are copied to MirivoV1 so both models read the same value.
        // The recursion stops because V1 is not V2.
        if (model == ReaderModel.MirivoV2) {
            setPercentages(ReaderModel.MirivoV1, accountUuid, percentages)
        }
    }

    override fun setRefundTippingEnabled(accountUuid: String, enabled: Boolean) =
            tippingPrefs
                    .edit()
                    .putBoolean(refundKey(accountUuid), enabled)
                    .apply()

    override fun isRefundTippingEnabled(accountUuid: String): Boolean =
            tippingPrefs.getBoolean(refundKey(accountUuid), false)

    override fun setStyle(model: ReaderModel, accountUuid: String, style: Int) {
        tippingPrefs.edit()
                .putInt(styleKey(model, accountUuid), style)
                .apply()
        // MirivoV2 is mirrored to MirivoV1 here, as in setPercentages.
        if (model == ReaderModel.MirivoV2) {
            setStyle(ReaderModel.MirivoV1, accountUuid, style)
        }
    }

    override fun setTippingEnabled(model: ReaderModel, accountUuid: String, enabled: Boolean) {
        tippingPrefs.edit()
                .putBoolean(tippingEnabledKey(model, accountUuid), enabled)
                .apply()
        if (model == ReaderModel.MirivoV2) {
            setTippingEnabled(ReaderModel.MirivoV1, accountUuid, enabled)
        }
    }

    override fun isTippingEnabled(model: ReaderModel, accountUuid: String): Boolean {
        val deprecatedTippingFlagKey = Strings.concat("TIPPING_ENABLED_LOCALLY ", accountUuid)
        // The deprecated flag lives in appPrefs. It moves only to the requested model, and also to
        // MirivoV1 when that model is MirivoV2. It is then deleted, so later calls skip this
        // branch.
        if (appPrefs.contains(deprecatedTippingFlagKey)) {
            val value = appPrefs.getBoolean(deprecatedTippingFlagKey, false)
            appPrefs.edit().remove(deprecatedTippingFlagKey).apply()
            setTippingEnabled(model, accountUuid, value)
            return value
        }

        // The account-only key is migrated to MirivoV2 (and so MirivoV1) and MirivoTouchV1,
        // whatever model was asked for.
        val outdatedTippingKey = Strings.concat("tipping-enabled-", accountUuid)
        if (tippingPrefs.contains(outdatedTippingKey)) {
            val value = tippingPrefs.getBoolean(outdatedTippingKey, false)
            tippingPrefs.edit().remove(outdatedTippingKey).apply()
            setTippingEnabled(ReaderModel.MirivoV2, accountUuid, value)
            setTippingEnabled(ReaderModel.MirivoTouchV1, accountUuid, value)
            return value
        }

        // When no legacy key exists, an unset flag reads as false.
        return tippingPrefs.getBoolean(tippingEnabledKey(model, accountUuid), false)
    }

    override fun getStyle(model: ReaderModel, accountUuid: String): Int {
        val outdatedStyleKey = Strings.concat("tipping-style-", accountUuid)
        // As with the tipping flag, the account-only style key is moved to MirivoV2, MirivoV1 and
        // MirivoTouchV1 and returned, whatever model was asked for. Unset styles read as 0.
        if (tippingPrefs.contains(outdatedStyleKey)) {
            val value = tippingPrefs.getInt(outdatedStyleKey, 0)
            tippingPrefs.edit().remove(outdatedStyleKey).apply()
            setStyle(ReaderModel.MirivoV2, accountUuid, value)
            setStyle(ReaderModel.MirivoTouchV1, accountUuid, value)
            return value
        }

        return tippingPrefs.getInt(styleKey(model, accountUuid), 0)
    }

    override fun getPercentages(model: ReaderModel, accountUuid: String): List<Int>? {
        // A stored entry that is not an integer, such as "15,abc", makes the whole result null
        // instead of a partial list. A missing key also gives null.
        return try {
            tippingPrefs
                    .getString(percentagesKey(model, accountUuid), null)
                    ?.split(separator)?.map { it.toInt() }
                    ?.takeIf { it.isNotEmpty() }
        } catch (e: NumberFormatException) {
            null
        }
    }

    override fun getPercentagesOrDefault(
            model: ReaderModel,
            accountUuid: String,
            defaultValue: List<Int>?
    ): List<Int>? {
        val legacyKey = Strings.concat("tipping-percentages-", accountUuid)
        // The legacy list is migrated only when it parses. An unparseable list stays in place and
        // this call returns the caller's default or [15, 20, 25], so the same attempt repeats on
        // every call.
        if (tippingPrefs.contains(legacyKey)) {
            val value = try {
                tippingPrefs.getString(legacyKey, "")
                        ?.split(separator)?.map { it.toInt() }
                        ?.takeIf { it.isNotEmpty() }
            } catch (e: NumberFormatException) {
                null
            }

            if (value != null) {
                tippingPrefs.edit().remove(legacyKey).apply()
                //migrate to new keys
                setPercentages(ReaderModel.MirivoV2, accountUuid, value)
                setPercentages(ReaderModel.MirivoTouchV1, accountUuid, value)
                return value
            }

            return defaultValue ?: defaultPercentages
        }

        // Every path ends in a non-null list: the stored list, else the caller's default, else
        // defaultPercentages.
        return try {
            tippingPrefs
                    .getString(percentagesKey(model, accountUuid), "")
                    ?.split(separator)?.map { it.toInt() }
                    ?.takeIf { it.isNotEmpty() }
                    ?: defaultValue
        } catch (e: NumberFormatException) {
            null
        } ?: defaultValue ?: defaultPercentages
    }

}
