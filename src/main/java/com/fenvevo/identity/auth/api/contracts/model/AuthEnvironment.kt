/*
 * Holds the authorization URL of an authentication environment as a value object.
 */
package com.fenvevo.identity.auth.api.contracts.model

data class AuthEnvironment(val authUrl: String)
