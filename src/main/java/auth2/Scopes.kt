/*
 * Maps each transaction type to the OAuth scopes it requires and exposes that mapping as a
 * ScopesProvider.
 */
package auth2

import app.remote.TransactionType

/**
 * Created on first access; every lookup builds a new array.
 */
val provider: ScopesProvider by lazy {
    ScopesProvider { it.requiredScopes() }
}

// OAuth scopes needed for each transaction type.
private fun TransactionType.requiredScopes(): Array<String> = when (this) {
    TransactionType.Payment -> arrayOf("READ:PAYMENT", "WRITE:PAYMENT", "READ:USERINFO")
    TransactionType.Refund -> arrayOf("READ:PAYMENT", "WRITE:REFUND2", "READ:USERINFO")
}
