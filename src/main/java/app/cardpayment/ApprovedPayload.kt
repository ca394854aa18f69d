package app.cardpayment

import com.torlatro.sdk.feature.cardreader.payment.TransactionReference

class ApprovedPayload(
    val state: String,
    val result: String,
    val amount: Long,
    val signatureRequired: Boolean,
    val signatureOptional: Boolean = false,
    val signaturePermissive: Boolean = false,
    val cardHolderName: String? = null,
    val cardLastDigits: String? = null,
    val applicationIdentifier: String? = null,
    val cardHash: String? = null,
    val referenceNumber: String? = null,
    val cardType: String? = null,
    val tsi: String? = null,
    val cardPaymentEntryMode: String? = null,
    val cardholderVerificationMethod: String? = null,
    val tvr: String? = null,
    val cardIssuingBank: String? = null,
    val maskedPan: String? = null,
    val applicationName: String? = null,
    val authorizationCode: String? = null,
    val cardPaymentUUID: String? = null,
    val suggestionEmail: String? = null,
    val suggestionPhone: String? = null,
    val suggestionPhoneCountryCode: String? = null,
    val installmentAmount: Long = 0,
    val nrOfInstallments: Int = 0,
    val mxFiid: String? = null,
    val mxCardType: String? = null,
    val mxPaymentMethodCode: Int? = null,
    val reference: TransactionReference? = null
)
