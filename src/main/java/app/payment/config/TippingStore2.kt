/*
 * Declares storage for tipping settings kept per reader model and per account, with a factory that
 * returns the shared-preferences implementation.
 */
package app.payment.config

import android.content.Context
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

interface TippingStore2 {

    fun setPercentages(model: ReaderModel, accountUuid: String, percentages: List<Int>)

    fun setRefundTippingEnabled(accountUuid: String, enabled: Boolean)
    fun isRefundTippingEnabled(accountUuid: String): Boolean

    fun setStyle(model: ReaderModel, accountUuid: String, style: Int)

    fun setTippingEnabled(model: ReaderModel, accountUuid: String, enabled: Boolean)
    fun isTippingEnabled(model: ReaderModel, accountUuid: String): Boolean

    fun getStyle(model: ReaderModel, accountUuid: String): Int
    /**
     * In the shared-preferences implementation, null means there is no usable stored list, whereas
     * getPercentagesOrDefault substitutes a default.
     */
    fun getPercentages(model: ReaderModel, accountUuid: String): List<Int>?
    fun getPercentagesOrDefault(
            model: ReaderModel,
            accountUuid: String,
            defaultValue: List<Int>?
    ): List<Int>?

    companion object Factory {

        // Each call builds a new store, but stores built from one context open the same preference
        // files and so read the same values.
        fun create(context: Context): TippingStore2 = SharedPrefsTippingStore(context)

    }

}
