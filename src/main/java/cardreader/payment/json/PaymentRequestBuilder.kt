/*
 * Public chained builder for payment request bodies. Every setter returns the builder, so calls
 * chain until build() turns the collected values into a String. It accepts the widest set of
 * inputs in this package, from amount, tip, currency, type and instalments to reader responses,
 * features, time offset and conversation context. create() returns TransactionRequestBuilderImpl.
 */
package cardreader.payment.json

import app.cardpayment.AccountType
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import device.DeviceInfo
import device.SystemInfo
import session.SessionInfo
import java.util.Currency
import java.util.UUID

interface PaymentRequestBuilder {
    fun withReference(reference: TransactionReference): PaymentRequestBuilder
    fun withIdentifier(identifier: String): PaymentRequestBuilder

    fun build(): String

    fun withUuid(uuid: UUID): PaymentRequestBuilder

    fun withState(state: String): PaymentRequestBuilder

    fun withCommandResponses(responses: List<ByteArray>): PaymentRequestBuilder

    fun withContext(context: String): PaymentRequestBuilder
    fun withAmount(amount: Long): PaymentRequestBuilder
    fun withResponseBytes(responses: List<ByteArray>): PaymentRequestBuilder

    fun withTipAmount(value: Long): PaymentRequestBuilder
    fun withTimeOffset(value: Long): PaymentRequestBuilder
    /**
     * cardType is nullable, so instalments can be set without an AccountType.
     */
    fun withInstallments(installments: Int, cardType: AccountType?): PaymentRequestBuilder

    fun withFeatures(features: List<String>): PaymentRequestBuilder
    fun withCurrency(currency: Currency): PaymentRequestBuilder
    fun withType(type: String): PaymentRequestBuilder

    companion object {
        /**
         * Takes the same three inputs as the other builder factories here, and lastLocation may be
         * null.
         */
        fun create(
            appInfo: DeviceInfo,
            platformInfo: SystemInfo,
            lastLocation: SessionInfo?
        ): PaymentRequestBuilder = TransactionRequestBuilderImpl(appInfo, platformInfo, lastLocation)

    }
}
