/*
 * Builds a UserConfig from a UserConfigPayload, passing user info and transaction config through
 * the two constructor mappers, which default to new instances.
 */
package app.user2

import com.torlatro.android.entities.UserConfig

class UserConfigMapper(
        private val userInfoMapper: UserInfoMapper = UserInfoMapper(),
        private val transactionConfigMapper: TransactionConfigMapper = TransactionConfigMapper(),
) {

    fun toUserConfig(from: UserConfigPayload): UserConfig {
        return UserConfig (
            userInfo    = userInfoMapper.toUserInfo(from.userInfo),
            uuid        = from.name,
            key         = from.key,
            transactionConfig = transactionConfigMapper.map(from.transactionConfig)
        )
    }
}
