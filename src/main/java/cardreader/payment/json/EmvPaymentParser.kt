/*
 * Builds an ApprovedPayload from the JSON that concludes an EMV payment conversation. Only
 * EMV_PROTOCOL_STATE, AMOUNT and EMV_CONVERSATION_RESULT are required, and each missing one raises
 * IOException before any payload is built. Other strings become null when absent, signature flags
 * default to false and instalment values default to zero. The nested REFERENCES object goes to
 * TransactionReference.fromJson.
 */
package cardreader.payment.json

import app.cardpayment.ApprovedPayload
import app.remote.ApiResponse2.JsonParser
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import json.JsonException
import json.JsonObject2
import java.io.IOException

internal class EmvPaymentParser : JsonParser<ApprovedPayload> {

    override fun parse(json: JsonObject2): ApprovedPayload {
        try {
            // This value is not validated here; whatever is read is passed unchanged to
            // TransactionReference.fromJson at the end.
            val references = json.optJsonObject("REFERENCES")
            val state = getString(json, "EMV_PROTOCOL_STATE")
                ?: throw IOException("EMV_PROTOCOL_STATE field is missed or null")

            // -1 marks absence. Unlike RefundPayloadParser, no abs() is applied, so other negative
            // amounts pass through as they are.
            val amount = json.optLong("AMOUNT", -1L)
            if (amount == -1L) throw IOException("AMOUNT field is missed or null")

            val result = getString(json, "EMV_CONVERSATION_RESULT")
                ?: throw IOException("EMV_CONVERSATION_RESULT field is missed or null")

            // The three signature flags are read independently and no combination is rejected;
            // each one is false when absent.
            val signatureRequired = json.optBoolean("SIGNATURE_REQUIRED", false)
            val signatureOptional = json.optBoolean("SIGNATURE_OPTIONAL", false)
            val signaturePermissive = json.optBoolean("SIGNATURE_PERMISSIVE", false)
            val cardHolderName = getString(json, "CARDHOLDER_NAME")
            val cardLastDigits = getString(json, "CARD_LAST_DIGITS")
            val applicationIdentifier = getString(json, "APPLICATION_IDENTIFIER")
            val cardHash = getString(json, "CARD_HASH")
            val referenceNumber = getString(json, "REFERENCE_NUMBER")
            val cardType = getString(json, "CARD_TYPE")
            val tsi = getString(json, "TSI")
            val cardPaymentEntryMode = getString(json, "CARD_PAYMENT_ENTRY_MODE")
            val cardholderVerificationMethod = getString(json, "CARDHOLDER_VERIFICATION_METHOD")
            val tvr = getString(json, "TVR")
            val cardIssuingBank = getString(json, "CARD_ISSUING_BANK")
            val maskedPan = getString(json, "MASKED_PAN")
            val applicationName = getString(json, "APPLICATION_NAME")
            val authorizationCode = getString(json, "AUTHORIZATION_CODE")
            val cardPaymentUuid = getString(json, "CARD_PAYMENT_UUID")
            val suggestedEmail = getString(json, "LAST_RECEIPT_EMAIL")
            val suggestedPhone = getString(json, "LAST_RECEIPT_PHONE_NUMBER")
            val suggestedCountryCode = getString(json, "LAST_RECEIPT_COUNTRY_CODE")
            // When instalment data is absent, both this and the count below are zero rather than
            // null.
            val installmentAmount = json.optLong("INSTALLMENT_AMOUNT", 0L)
            val numberOfInstallments = json.optInt("NR_OF_INSTALLMENTS", 0)
            val mxFiid = getString(json, "MX_FIID")
            val mxCardType = getString(json, "MX_CARD_TYPE")
            // A missing code, read as -1, is turned into null by takeIf, while a code of 0 is kept
            // as 0.
            val mxPaymentMethod = json.optInt("MX_PAYMENT_METHOD", -1)
                .takeIf { it != -1 }
            // This runs only after every required-field check has passed.
            val reference = TransactionReference.fromJson(references)
            // Values are passed positionally, so adding or reordering a field in ApprovedPayload
            // means keeping this order in step.
            return ApprovedPayload(
                state,
                result,
                amount,
                signatureRequired,
                signatureOptional,
                signaturePermissive,
                cardHolderName,
                cardLastDigits,
                applicationIdentifier,
                cardHash,
                referenceNumber,
                cardType,
                tsi,
                cardPaymentEntryMode,
                cardholderVerificationMethod,
                tvr,
                cardIssuingBank,
                maskedPan,
                applicationName,
                authorizationCode,
                cardPaymentUuid,
                suggestedEmail,
                suggestedPhone,
                suggestedCountryCode,
                installmentAmount,
                numberOfInstallments,
                mxFiid,
                mxCardType,
                mxPaymentMethod,
                reference
            )
        } catch (e: JsonException) { // Wrap mapping exception to IO exception
            throw IOException("Syntax error", e)
        }
    }
}
