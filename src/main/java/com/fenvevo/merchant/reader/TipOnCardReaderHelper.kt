/*
 * Turns the current order's gross amount into whole minor-unit integers for tipping on the card
 * reader, offers 10, 15 and 20 percent tip amounts, and writes a chosen tip back to the order in
 * major units. All amounts are read from and written to the shared OrderModel instance. Decimal
 * places are re-read from the server currency on every access, so each conversion follows the
 * current currency.
 */
package com.fenvevo.merchant.reader

import com.fenvevo.base.common.util.LocalMoneyFormatUtils
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.Models.OrderModel
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.util.StringUtils
import java.math.BigDecimal
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TipOnCardReaderHelper @Inject constructor(
    private val readerPreferencesManager: ReaderPreferencesManager,
    private val identityModel: IdentityModel
) {
    private val decimalPlaces: Int
        get() = LocalMoneyFormatUtils.getDecimalPlaces(identityModel.serverCurrencyCode)

    var showTipOnDevice = false

    /**
     * Example with gross 12.34 and "0.15": 1.8510, shifted two places gives 185.10, and toInt
     * truncates it to 185.
     */
    private fun getRateForPercentage(percentage: String): Int {
        return OrderModel.Instance().grossAmount
            .multiply(BigDecimal(percentage))
            .movePointRight(decimalPlaces)
            .toInt()
    }

    fun getCalculatedRates() = intArrayOf(
        getRateForPercentage(TEN_PERCENT_STRING),
        getRateForPercentage(FIFTEEN_PERCENT_STRING),
        getRateForPercentage(TWENTY_PERCENT_STRING)
    )

    /**
     * Example: 12.34 with two decimal places becomes 1234.
     */
    val totalAmount: Int
        get() = OrderModel.Instance()
            .grossAmount
            .movePointRight(decimalPlaces).toInt()

    /**
     * True only when the saved reader is a SOLO, the version check against
     * SUPPORTED_FROM_SOLO_VERSION does not report true, and the currency has exactly two decimal
     * places.
     */
    fun isTipOnDeviceAvailable(): Boolean {
        if (readerPreferencesManager.getSavedReaderType() != Reader.Type.SOLO) {
            return false
        }
        if (StringUtils.isLessThanSoftwareVersion(SUPPORTED_FROM_SOLO_VERSION,
                        readerPreferencesManager.getSavedReaderMainSoftwareVersion())
        ) {
            return false
        }
        return decimalPlaces == 2 // restrict to 2-decimal currencies
    }

    fun setTipAmount(tipAmount: Int) {
        // This is the inverse of the minor-unit conversion: 185 with two decimal places becomes
        // 1.85.
        val amount = BigDecimal(tipAmount).movePointLeft(decimalPlaces)
        OrderModel.Instance().setTipAmount(amount)
    }

    fun shouldDoSmartTipping(): Boolean {
        // BigDecimal's compareTo ignores scale, so 9.99 is below the threshold and 10.00 is not.
        return OrderModel.Instance().grossAmount < BigDecimal(SMART_TIPPING_THRESHOLD)
    }

    companion object {
        private const val TEN_PERCENT_STRING = "0.10"
        private const val FIFTEEN_PERCENT_STRING = "0.15"
        private const val TWENTY_PERCENT_STRING = "0.20"
        const val SUPPORTED_FROM_SOLO_VERSION = "3.3.12.1"
        private const val SMART_TIPPING_THRESHOLD = 10
    }
}
