package com.torlatro.sdk.feature.cardreader.payment

/**
 * The approved payload as the parcelable result handed to the caller. The reference is bound to
 * this payload; the receipt fields the approval does not carry stay empty, and the time is the
 * time of the conversion.
 */
internal inline fun app.cardpayment.ApprovedPayload.toResultPayload(): Transaction.ResultPayload =
    TransactionResultPayloadImpl(
        timestamp = System.currentTimeMillis(),
        batchNumber = null,
        receiptNumber = referenceNumber,
        merchantName = null,
        merchantId = null,
        terminalId = null,
        cardScheme = cardType,
        maskedPan = maskedPan,
        authorisationCode = authorizationCode,
        applicationLabel = applicationName,
        applicationId = applicationIdentifier,
        cardholderName = cardHolderName,
        amount = amount,
        currencyCode = 0,
        // Missing reference or key gives null, and so does a value that is not a whole number.
        tipAmount = reference?.getMetadataValue("gratuityAmount")?.toLongOrNull()?.toString(),
        statusMessage = result,
        entryMode = null,
        signature = null,
        reference = reference?.withSource(this),
        authorisationTime = null,
        receiptUrl = null,
    )
