package app.payment.config

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

/**
 * Domain representation of the parsed configuration
 */
internal class TippingConfiguration2(
    val code: Int,
    val accountTypeSelectionEnabled: Boolean,
    val readersPaymentConfiguration: Map<ReaderModel, ReaderPaymentConfiguration>,
    val installments: Installments?,
) {
    /**
     * These are plain classes, not data classes, so instances compare by reference.
     */
    class Installments(val options: IntArray, val minimum: Int)

    class GratuityConfiguration(
        val isGratuityAvailable: Boolean,
        val style: String,
        val availableStyles: List<TippingStyleConfiguration>,
        val currencyExponent: String,
    )

    /**
     * allowCents is private and nothing here reads it, so other classes cannot see it.
     * defaultPercentages is null for every style but PERCENTAGE.
     */
    class TippingStyleConfiguration(
        val style: String,
        private val allowCents: Boolean,
        val defaultPercentages: List<Int>?,
        val minimumVersion: String,
    ) {
    }

    /**
     * offlineConfiguration is private, and no member here exposes it.
     */
    class ReaderPaymentConfiguration(val gratuityConfiguration: GratuityConfiguration?, private val offlineConfiguration: OfflineConfiguration)
    class OfflineConfiguration(private val isEnabled: Boolean)
}
