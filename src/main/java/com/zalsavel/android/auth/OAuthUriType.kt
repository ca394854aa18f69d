package com.zalsavel.android.auth

/**
 * Which page of the sign-in server an authorize URI opens.
 */
enum class OAuthUriType {
    LOGIN,
    SIGNUP,
}
