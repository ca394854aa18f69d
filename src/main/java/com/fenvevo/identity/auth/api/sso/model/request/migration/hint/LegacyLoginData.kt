/*
 * Carries legacy email, password and token as a plain data holder.
 */
package com.fenvevo.identity.auth.api.sso.model.request.migration.hint

data class LegacyLoginData(
    val email: String,
    val password: String,
    val token: String,
)
