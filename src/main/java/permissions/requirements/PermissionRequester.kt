/*
 * Contract for saving permission request results and checking single permissions; create builds
 * PermissionRequesterImpl from a Context.
 */
package permissions.requirements

import android.content.Context
import com.torlatro.sdk.core.permission.Prerequisite

interface PermissionRequester {

    suspend fun requestPermissions(result: Map<String, Boolean>)

    fun hasPermission(permission: Prerequisite.Permission): Boolean

    companion object {
        fun create(context: Context): PermissionRequester = PermissionRequesterImpl(context)
    }
}
