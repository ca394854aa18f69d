/*
 * Wraps JSON lookups so that a JsonException comes back as null instead of propagating, and turns
 * backend refund error keys into RefundFailureReason values built with the given translations. The
 * internal functions only forward to the private ones, so callers outside see plain nullable
 * results or a reason.
 */
package com.torlatro.sdk.feature.cardreader.payment.refunds

import cardreader.Translations
import json.JsonException
import json.JsonObject2

/**
 * Returns null whenever getBoolean throws JsonException, so callers cannot tell an absent key from
 * a value of the wrong type.
 */
private fun evaluateKeyOrNull(jsonObject: JsonObject2, key: String) =
    try {
        jsonObject.getBoolean(key)
    } catch (e: JsonException) {
        null
    }

/**
 * Treats the string itself as JSON text; malformed input gives null rather than an exception.
 */
private fun parseKeyOrNull(key: String) =
    try {
        JsonObject2(key)
    } catch (e: JsonException) {
        null
    }

/**
 * Matching is exact. Unknown keys fall back to Failed, as do #RefundFailed and
 * #RefundNotApprovedByAcquirer, so a key without its leading # also yields Failed.
 */
private fun mapFailureReason(key: String, translations: Translations) =
    when (key) {
        "#RefundDateExpired" -> RefundFailureReason.RefundExpired(translations)
        "#RefundFailed" -> RefundFailureReason.Failed(translations)
        "#InvalidToken" -> RefundFailureReason.NotAuthorized(translations)
        "#RefundUnknownError" -> RefundFailureReason.TechnicalError(translations)
        "#RefundInsufficientFunds" -> RefundFailureReason.InsufficientFunds(translations)
        "#AlreadyRefunded" -> RefundFailureReason.AlreadyRefunded(translations)
        "#RefundAmountExceedOriginalAmount" -> RefundFailureReason.AmountTooHigh(translations)
        "#RefundNotApprovedByAcquirer" -> RefundFailureReason.Failed(translations)
        "#RefundOnlyFullAmoutAllowed" -> RefundFailureReason.PartialRefundNotSupported(translations)
        else -> RefundFailureReason.Failed(translations)
    }

internal fun evaluateKey(jsonObject: JsonObject2, key: String) = evaluateKeyOrNull(jsonObject, key)

internal fun parseKey(key: String) = parseKeyOrNull(key)

internal fun toRefundFailureReason(key: String, translations: Translations) = mapFailureReason(key, translations)
