package com.zalsavel.android.auth.tasks

/**
 * What an auth task does: a sign-in through the browser, a verify of the signed-in user, or a
 * sign-in from a token the app holds.
 */
enum class AuthTaskType {
    LOGIN,
    VERIFY,
    TOKEN_LOGIN,
}
