/*
 * Sealed base for login task specifications, a kind of AuthTaskSpec.
 */
package com.zalsavel.android.auth

sealed class LoginSpec : AuthTaskSpec()
