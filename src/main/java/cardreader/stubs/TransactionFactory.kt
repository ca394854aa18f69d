/*
 * Builds stubbed card transaction outcomes. createResult makes an approved payload with fixed card
 * details, folds the optional gratuity into the amount, and puts the reference and gratuity into
 * JSON attributes that become the TransactionReference before converting it to a ResultPayload.
 * The error and warning builders each wrap a TranslationsAdapter over the given Context.
 */
package cardreader.stubs

import android.content.Context
import app.cardpayment.ApprovedPayload
import com.torlatro.sdk.feature.cardreader.payment.FailureReason2
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import com.torlatro.sdk.feature.cardreader.payment.toResultPayload
import json.JsonObject2

class TransactionFactory {
    fun createResult(reference: String, amount: Long, gratuityAmount: Long?): Transaction.ResultPayload {
        // The reported amount includes the gratuity
        val totalAmount = amount + (gratuityAmount ?: 0L)

        // gratuityAmount is stored only when given, so a null gratuity leaves just apiReference in
        // the attributes that TransactionReference.fromJson reads.
        val attributes = JsonObject2().apply {
            put("apiReference", reference)
            gratuityAmount?.let { gas ->
                put("gratuityAmount", gas)
            }
        }

        // The amount passed here is totalAmount: for example, amount 1000 with gratuity 150
        // reports 1150, and with a null gratuity it reports 1000.
        return ApprovedPayload(
            state = "state",
            result = "result",
            amount = totalAmount,
            signatureRequired = false,
            applicationIdentifier = "A0000000031010",
            cardHash = "01086BED527FDA321CC8718F44839CD909378B4C",
            authorizationCode = "G5363OXS4K",
            cardType = "VISA",
            cardIssuingBank = null,
            cardPaymentEntryMode = "CONTACTLESS_EMV",
            cardholderVerificationMethod = "None",
            tvr = "0000000000",
            tsi = null,
            maskedPan = "************0119",
            applicationName = "Visa Credit",
            referenceNumber = "123456",
            cardPaymentUUID = "bdcf72bc-6037-11ed-a055-e2294a8ade3d",
            installmentAmount = 0L,
            nrOfInstallments = 0,
            reference = TransactionReference.fromJson(attributes)
        ).toResultPayload()
    }

    fun createTranslatedError(context: Context): FailureReason2.Error = FailureReason2.Error(TranslationsAdapter(context))

    fun createTranslatedWarning(context: Context): FailureReason2.Warning = FailureReason2.Warning(TranslationsAdapter(context))
}
