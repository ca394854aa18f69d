package com.zalsavel.android.auth.exceptions

/**
 * A call to the backend answered with a status outside 2xx.
 */
class HttpException(val statusCode: Int, val statusText: String?) :
    RuntimeException("HTTP $statusCode ${statusText.orEmpty()}".trim())
