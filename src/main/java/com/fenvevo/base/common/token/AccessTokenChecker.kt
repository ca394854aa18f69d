package com.fenvevo.base.common.token

/**
 * Checks the signed-in merchant's access token when the app comes back to the foreground.
 */
interface AccessTokenChecker {
    fun checkAccessToken()
}
