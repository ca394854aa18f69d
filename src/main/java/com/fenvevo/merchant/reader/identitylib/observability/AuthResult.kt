package com.fenvevo.merchant.reader.identitylib.observability

/**
 * How an authentication or one of its steps ended; [statusCode] goes on the span as status_code.
 */
enum class AuthResult(val statusCode: Int) {
    SUCCESS(0),
    ERROR(1),
    CANCELLED(2),
}
