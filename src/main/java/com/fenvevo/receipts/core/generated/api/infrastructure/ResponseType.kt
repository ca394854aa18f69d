package com.fenvevo.receipts.core.generated.api.infrastructure

/**
 * The class of an API response, by its HTTP status.
 */
enum class ResponseType {
    Success, Informational, Redirection, ClientError, ServerError
}
