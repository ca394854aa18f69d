package com.zalsavel.android.auth.exceptions

/**
 * The call needs a signed-in user and there is none.
 */
class UnauthorizedException(message: String = "Not logged in") : RuntimeException(message)
