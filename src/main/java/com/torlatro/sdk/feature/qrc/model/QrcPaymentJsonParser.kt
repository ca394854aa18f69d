/*
 * Builds a QrcPayment from a JSON object. Top-level fields are read with nullable readers. The
 * nested references, commission and details objects are parsed by the private helpers below only
 * when present, and the full JSON text is kept alongside. If uuid or amount reads as null, a
 * JsonException is thrown and no payment is built.
 */
package com.torlatro.sdk.feature.qrc.model

import json.JsonException
import json.JsonObject2
import app.json.reader.doubleOrNull
import app.json.reader.longOrNull
import app.json.reader.stringOrNull

fun JsonObject2.parsePayment(): QrcPayment {
    // Captured before any field is read, so the payment keeps the complete source text, including
    // keys that are not mapped to fields.
    val rawJson = this.toString()

    val type = stringOrNull("type")
    // uuid and amount are the only required top-level fields; a null read for either throws
    // instead of producing a partial payment.
    val uuid: String = stringOrNull("uuid") ?: throw JsonException("Broken json")
    val receiverOrganization = stringOrNull("receiverOrganization")
    val amount: Long = longOrNull("amount") ?: throw JsonException("Broken json")
    val currency = stringOrNull("currency")
    val country = stringOrNull("country")
    val referenceNumber = stringOrNull("referenceNumber")
    val createdAt = stringOrNull("createdAt")

    val references = optJsonObject("references")?.parseReferences()
    val commission = optJsonObject("commission")?.parseCommission()
    val details = optJsonObject("details")?.parseDetails()

    return QrcPaymentImpl(
        rawJson,
        type,
        uuid,
        receiverOrganization,
        amount,
        currency,
        country,
        referenceNumber,
        references,
        createdAt,
        commission,
        details
    )
}

/**
 * Every commission field is optional, and the nested model is parsed only when a model object
 * exists.
 */
private fun JsonObject2.parseCommission(): QrcPayment.Commission {
    return QrcPaymentCommissionImpl(
        totalAmount = longOrNull("totalAmount"),
        vatAmount = longOrNull("vatAmount"),
        vatRate = doubleOrNull("vatRate"),
        modelId = stringOrNull("modelId"),
        model = optJsonObject("model")?.parseCommissionModel()
    )
}

private fun JsonObject2.parseCommissionModel(): QrcPayment.Commission.Model {
    return QrcPaymentCommissionModelImpl(
        fixed = longOrNull("fixed"),
        percentage = doubleOrNull("percentage")
    )
}

private fun JsonObject2.parseDetails(): QrcPayment.Details {
    return QrcPaymentDetailsImpl(
        transactionId = stringOrNull("transactionId"),
        coordinates = optJsonObject("coordinates")?.parseCoordinates(),
    )
}

/**
 * Coordinates are optional as a whole, but once the object is present both latitude and longitude
 * must read as numbers, or parsing of the entire payment fails.
 */
private fun JsonObject2.parseCoordinates(): QrcCoordinates {
    return QrcCoordinates(
        latitude = doubleOrNull("latitude") ?: throw JsonException("Broken json"),
        longitude = doubleOrNull("longitude") ?: throw JsonException("Broken json")
    )
}

private fun JsonObject2.parseReferences(): BaseQrcReferences {
    // LinkedHashMap keeps entries in the order keys() yields them, and every value is read as a
    // string.
    val map = LinkedHashMap<String, String>()
    for (key in keys()) {
        map[key] = getString(key)
    }
    return QrcReferencesInternal(map)
}
