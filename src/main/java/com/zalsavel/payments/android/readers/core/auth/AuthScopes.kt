package com.zalsavel.payments.android.readers.core.auth

import app.remote.TransactionType
import auth2.provider

/**
 * The OAuth scopes the backend's calls of one group need.
 */
object AuthScopes {
    fun forGroup(group: TransactionType): Array<String> = provider.scopesFor(group)
}
