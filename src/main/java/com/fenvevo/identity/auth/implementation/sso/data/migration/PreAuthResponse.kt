/*
 * Response body for the preauth call, carrying a single hint string.
 */
package com.fenvevo.identity.auth.implementation.sso.data.migration

import androidx.annotation.Keep

@Keep
internal data class PreAuthResponse(val hint: String)
