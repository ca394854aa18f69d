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

        // The reference is built from these attributes. gratuityAmount is added only when a
        // gratuity was given, so a null gratuity leaves the key absent.
        val attributes = JsonObject2().apply {
            put("apiReference", reference)
            gratuityAmount?.let { gas ->
                put("gratuityAmount", gas)
            }
        }

        // Every field other than amount and reference is fixed, so each result describes the same
        // approved card.
        return ApprovedPayload(
            currentState = "state",
            result = "result",
            amount = totalAmount,
            approved = true,
            aid = "A0000000031010",
            tid = "01086BED527FDA321CC8718F44839CD909378B4C",
            authorizationCode = "G5363OXS4K",
            cardBrand = "VISA",
            cardIssuer = null,
            entryMode = "CONTACTLESS_EMV",
            cardholderVerification = "None",
            terminalVerificationResults = "0000000000",
            transactionStatusInformation = null,
            maskedPan = "************0119",
            applicationName = "Visa Credit",
            referenceNumber = "123456",
            transactionId = "bdcf72bc-6037-11ed-a055-e2294a8ade3d",
            installmentAmount = 0L,
            installmentCount = 0,
            installmentPlan = null,
            dccInfo = null,
            receiptData = null,
            transactionReference = TransactionReference.fromJson(attributes)
        ).toResultPayload()
    }

    fun createTranslatedError(context: Context): FailureReason2.Error = FailureReason2.Error(TranslationsAdapter(context))

    fun createTranslatedWarning(context: Context): FailureReason2.Warning = FailureReason2.Warning(TranslationsAdapter(context))
}
