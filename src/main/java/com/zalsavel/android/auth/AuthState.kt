package com.zalsavel.android.auth

/**
 * Sign-in state of the auth library, reported to the listeners registered on [TorlatroAuth].
 */
enum class AuthState {
    INITIALIZING,
    LOGGED_OUT,
    LOGGING_IN,
    LOGGING_OUT,
    LOGGED_IN,
}
