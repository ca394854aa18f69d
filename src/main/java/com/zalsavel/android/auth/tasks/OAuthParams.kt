/*
 * Bundles a code string with an OAuthState into one immutable value.
 */
package com.zalsavel.android.auth.tasks

internal class OAuthParams(val code: String, val state: OAuthState)
