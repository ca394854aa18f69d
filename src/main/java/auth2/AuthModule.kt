package auth2

import kotlinx.coroutines.flow.Flow

/**
 * The SDK's sign-in as seen by its modules: the merchant's sign-in state as it changes.
 */
interface AuthModule {
    fun authStates(): Flow<AuthState2>
}
