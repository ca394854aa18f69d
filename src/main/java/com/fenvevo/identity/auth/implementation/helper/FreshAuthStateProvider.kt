package com.fenvevo.identity.auth.implementation.helper

import javax.inject.Inject
import net.openid.appauth.AuthState

/**
 * Makes the state of a user who has not signed in.
 */
internal class FreshAuthStateProvider @Inject constructor() {
    fun getFreshAuthState(): AuthState = AuthState()
}
