/*
 * Request body holding the username and password for the preauth call.
 */
package com.fenvevo.identity.auth.implementation.sso.data.migration

import androidx.annotation.Keep

@Keep
internal data class PreAuthRequest(
    val username: String,
    val password: String,
)
