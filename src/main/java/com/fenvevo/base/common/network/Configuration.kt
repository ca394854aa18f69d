/*
 * Holds the access token, environment URL and optional merchant code together.
 */
package com.fenvevo.base.common.network

data class Configuration(
    val accessToken: String,
    val environmentUrl: String,
    val merchantCode: String?,
)
