package com.torlatro.android.entities

/**
 * The signed-in merchant's user info and transaction config, each with the hash it was sent with.
 */
interface UserConfig {
    val userInfo: UserInfo
    val userInfoHash: String
    val transactionConfigHash: String
    val transactionConfig: TransactionConfig

    companion object {
        operator fun invoke(
            userInfo: UserInfo,
            uuid: String,
            key: String,
            transactionConfig: TransactionConfig,
        ): UserConfig = UserConfigImpl(userInfo, uuid, key, transactionConfig)
    }
}
