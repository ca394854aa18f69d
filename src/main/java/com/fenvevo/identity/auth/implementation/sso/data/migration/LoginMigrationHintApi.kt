/*
 * Declares a Retrofit endpoint that posts a username and password with an Authorization header.
 */
package com.fenvevo.identity.auth.implementation.sso.data.migration

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

internal interface LoginMigrationHintApi {

    /**
     * Returning the raw Response means HTTP error statuses come back as values rather than being
     * thrown.
     */
    @POST("/api/v1/compat/preauth")
    suspend fun requestAuthenticationHint(
        @Header("Authorization") token: String,
        @Body preAuthRequest: PreAuthRequest,
    ): Response<PreAuthResponse>
}
