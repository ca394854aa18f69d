package com.fenvevo.base.common.config

/**
 * Whether a merchant is signed in; screens that need a sign-in turn the user away otherwise.
 */
interface LoginStateProvider {
    fun isLoggedIn(): Boolean
}
