/*
 * Maps a browser login spec's isSignUp flag to the matching OAuth URI type, SIGNUP or LOGIN.
 */
package com.zalsavel.android.auth.tasks

import com.zalsavel.android.auth.OAuthBrowserLoginSpec
import com.zalsavel.android.auth.OAuthUriType

internal val OAuthBrowserLoginSpec.authUriType: OAuthUriType
    get() = when (isSignUp) {
        true -> OAuthUriType.SIGNUP
        false -> OAuthUriType.LOGIN
    }
