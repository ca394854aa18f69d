package com.fenvevo.base.common.token

/**
 * Sends the user to the login screen when the session is gone, keeping the deep link to return to.
 */
interface ExpiredTokenHandler {
    fun redirectToLogin(deeplink: String?)
}
