/*
 * Immutable value pairing user info and transaction config with their hash strings.
 */
package com.torlatro.android.entities

internal data class UserConfigImpl(
    override val userInfo: UserInfo,
    override val userInfoHash: String,
    override val transactionConfigHash: String,
    override val transactionConfig: TransactionConfig
) : UserConfig
