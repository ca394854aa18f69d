/*
 * Produces a copy of a payment with its tracking reference set. Every other field is carried over
 * from the source, so the copy and the source differ only in trackingUniqueReference.
 */
package com.torlatro.sdk.feature.qrc.model

// A payment that already has a tracking reference is returned unchanged.
internal fun QrcPaymentImpl.withReference(trackingUniqueReference: String): QrcPaymentImpl {
    if (this.trackingUniqueReference != null) return this

    return QrcPaymentImpl(
        rawData = rawData,
        paymentType = type,
        uuid = uuid,
        receiverOrganization = receiverOrganization,
        amount = amount,
        currency = currency,
        country = country,
        referenceNumber = referenceNumber,
        createdAt = createdAt,
        references = references,
        commission = commission,
        details = details,
        trackingUniqueReference = trackingUniqueReference,
    )
}
