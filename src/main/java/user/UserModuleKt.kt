package user

import app.user.UserModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The signed-in user's UUID, read off the main thread; null while no user config is available.
 */
suspend fun UserModule.awaitUserId(): String? = withContext(Dispatchers.IO) {
    userInfo?.userUUID
}
