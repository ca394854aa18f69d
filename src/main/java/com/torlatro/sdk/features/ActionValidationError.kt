package com.torlatro.sdk.features

/**
 * Thrown when an action fails its own validation, with that failure as the cause.
 */
class ActionValidationError(cause: Throwable) : IllegalArgumentException("Invalid action: ${cause.message}", cause)
