package com.fenvevo.merchant.reader.identitylib.observability

/**
 * The kind of authentication; the span is named "auth." plus [typeName].
 */
enum class AuthType(val typeName: String) {
    LOGIN("login"),
    SIGN_UP("sign_up"),
    AUTO_LOGIN("auto_login"),
}
