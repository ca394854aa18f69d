/*
 * Builds the JSON body of a card transaction request. The constructor writes app, device and GPS
 * data into payload. The with-methods add fields to either payload or a separate references object
 * and return the builder for chaining. build nests references under REFERENCES and serialises
 * payload, so it belongs at the end of the chain.
 */
package cardreader.payment.json

import app.cardpayment.AccountType
import app.remote.putAppInfo
import app.remote.putByteArray
import app.remote.putByteArrayList
import app.remote.putDeviceInfo
import app.remote.putGpsCoordinates
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import device.DeviceInfo
import device.SystemInfo
import json.JsonArray
import json.JsonObject2
import session.SessionInfo
import java.util.Currency
import java.util.UUID

class TransactionRequestBuilderImpl(deviceInfo: DeviceInfo, systemInfo: SystemInfo, sessionInfo: SessionInfo?): PaymentRequestBuilder {

    /**
     * Top-level request fields.
     */
    val payload = JsonObject2()
    /**
     * Local UUID, tip and TransactionReference fields, attached to payload only inside build.
     */
    val references = JsonObject2()

    init {
        payload.putAppInfo(deviceInfo)
        payload.putDeviceInfo(systemInfo)
        payload.putGpsCoordinates(sessionInfo)
    }

    override fun withReference(reference: TransactionReference): PaymentRequestBuilder {
        // The reference writes its own fields into references rather than payload.
        reference.writeTo(references)
        return this
    }

    override fun withIdentifier(identifier: String) = apply {
        payload.put("READER_IDENTIFIER", identifier)
    }

    override fun withUuid(uuid: UUID) = apply {
        references.put("localUUID", uuid.toString())
    }

    override fun withState(state: String) = apply {
        payload.put("EMV_PROTOCOL_STATE", state)
    }

    override fun withCommandResponses(commandResponses: List<ByteArray>) = apply {
        // Each response stays a separate entry, unlike withResponseBytes.
        payload.putByteArrayList("RESPONSE_PAYLOADS", commandResponses)
    }

    override fun withContext(context: String) = apply {
        payload.put("CONVERSATION_CONTEXT", context)
    }

    override fun withAmount(amount: Long) = apply {
        payload.put("AMOUNT", amount)
    }

    override fun withResponseBytes(responseBytes: List<ByteArray>) = apply {
        // Joins all arrays end to end, e.g. [01 02] and [03] give [01 02 03]; an empty list gives
        // an empty array.
        val combinedBytes = responseBytes.fold(byteArrayOf()) { acc, bytes -> acc + bytes }
        payload.putByteArray("DESCRIPTORS_RESPONSE", combinedBytes)
    }

    override fun withTipAmount(tipAmount: Long) = apply {
        references.put("gratuityAmount", tipAmount)
    }

    override fun withTimeOffset(timeOffset: Long) = apply {
        payload.put("TRANSACTION_TIME_GMT_OFFSET", timeOffset)
    }

    override fun withInstallments(installments: Int, accountType: AccountType?) = apply {
        // Counts of 0 or 1 write nothing, e.g. 3 writes 3 and 1 is omitted; a null account type
        // writes no ACCOUNT_TYPE.
        if (installments > 1) payload.put("NR_INSTALLMENTS", installments)
        when (accountType) {
            AccountType.Credit -> payload.put("ACCOUNT_TYPE", "CREDIT")
            AccountType.Debit -> payload.put("ACCOUNT_TYPE", "DEBIT")
            else -> Unit
        }
    }

    override fun withFeatures(features: List<String>) = apply {
        // Strings are appended in list order; an empty list still writes an empty array.
        payload.put("EMV_PROTOCOL_FEATURES", features.fold(JsonArray()) { array, value -> array.put(value)})
    }

    override fun withCurrency(currency: Currency) = apply {
        // Writes the ISO 4217 code, e.g. "EUR".
        payload.put("currency", currency.currencyCode)
    }

    override fun withType(type: String) = apply {
        payload.put("READER_CONNECTION_TYPE", type)
    }

    override fun build(): String {
        // Fields added to references before this call appear in the output.
        payload.put("REFERENCES", references)
        return payload.toString()
    }

}
