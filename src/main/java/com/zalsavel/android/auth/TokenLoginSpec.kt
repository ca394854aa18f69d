package com.zalsavel.android.auth

/**
 * A login without the browser, from a refresh token the app already holds.
 */
class TokenLoginSpec(val refreshToken: String) : LoginSpec()
