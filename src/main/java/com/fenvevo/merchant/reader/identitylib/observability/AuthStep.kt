package com.fenvevo.merchant.reader.identitylib.observability

/**
 * A step of the login: the single sign-on in the browser, or the SDK backend's own login.
 */
enum class AuthStep(val stepName: String) {
    SSO("auth.step.sso"),
    CUBE("auth.step.cube"),
}
