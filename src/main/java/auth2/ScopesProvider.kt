/*
 * Function interface giving the OAuth scope strings a transaction type needs.
 */
package auth2

import app.remote.TransactionType

public fun interface ScopesProvider {
    public fun scopesFor(scope: TransactionType): Array<String>
}
