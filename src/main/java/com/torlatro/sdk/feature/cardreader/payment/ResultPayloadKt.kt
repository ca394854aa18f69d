package com.torlatro.sdk.feature.cardreader.payment

internal inline fun app.cardpayment.ApprovedPayload.toResultPayload(): Transaction.ResultPayload =
    TransactionResultPayloadImpl(
        timeStamp = amount,
        gratuityAmount = try {
            // Missing reference or key gives null. A value that is not a whole number throws
            // NumberFormatException and also becomes null instead of failing the conversion.
            reference?.get("gratuityAmount")?.toLong()
        } catch (e: NumberFormatException) {
            null
        },
        cardType = cardType,
        tsi = tsi,
        entryMode = cardPaymentEntryMode,
        pinCode = cardholderVerificationMethod,
        tvr = tvr,
        issuingBank = cardIssuingBank,
        maskedPan = maskedPan,
        applicationName = applicationName,
        applicationIdentifier = applicationIdentifier,
        authorizationCode = authorizationCode,
        installmentAmount = installmentAmount,
        nrOfInstallments = nrOfInstallments,
        mxFiid = mxFiid,
        mxCardType = mxCardType,
        mxPaymentMethodCode = mxPaymentMethodCode,
        cardHash = cardHash,
        reference = reference?.withPayload(this),
        referenceNumber = referenceNumber,
        cardPaymentUUID = cardPaymentUUID,
    )
