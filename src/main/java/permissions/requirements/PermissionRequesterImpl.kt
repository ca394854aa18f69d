package permissions.requirements

import android.content.Context
import com.torlatro.sdk.core.permission.Prerequisite

/**
 * Keeps the answers the user gave to permission requests, by permission name, in the app's
 * preferences. A permission counts as had when every one of its names was last answered with a
 * grant.
 */
internal class PermissionRequesterImpl(context: Context) : PermissionRequester {

    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override suspend fun requestPermissions(result: Map<String, Boolean>) {
        val editor = preferences.edit()
        result.forEach { (name, granted) -> editor.putBoolean(name, granted) }
        editor.apply()
    }

    override fun hasPermission(permission: Prerequisite.Permission): Boolean =
        permission.permissions.all { preferences.getBoolean(it, false) }

    private companion object {
        const val PREFERENCES_NAME = "permission_requests"
    }
}
